/*
 * Stand-in for a cloud computer's streaming host, which cannot be had here. It answers
 * serverinfo over TLS with its own certificate (which the platform stand-in hands out as
 * ServerCert) and asks for the client's certificate; on its control port it takes the
 * controller states the app sends, prints each one and keeps them in `received`. It renders
 * nothing.
 */
package com.limelight.stubs

import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.zip.CRC32
import java.util.zip.Deflater
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/**
 * Generates a fresh 2048-bit RSA key and a one-year self-signed certificate for each instance.
 * start() then binds, on free ports of the given address, a TLS socket that requires client
 * certificates and a plain control socket; each has a daemon accept loop that gives every
 * connection its own thread. The trust manager accepts any client chain and records its first
 * certificate in clientCertificates. httpsPort, controlPort and podInfo() throw until start() has
 * run. A second start() does nothing, and stop() only closes the two listeners.
 */
class StreamingHost(val address: String = "127.0.0.1") {
    val uniqueId: String = BigInteger(64, SecureRandom()).toString(16).uppercase().padStart(16, '0')
    val certificate: X509Certificate
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val clientCertificates: MutableList<X509Certificate> = Collections.synchronizedList(mutableListOf())
    private val sslContext: SSLContext
    private var httpsServer: SSLServerSocket? = null
    private var controlServer: ServerSocket? = null

    init {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val name = X500Name("CN=Streaming Host Stand-in")
        val now = Date()
        certificate = JcaX509CertificateConverter().getCertificate(
            JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.time), now, Date(now.time + 86_400_000L * 365), name, keyPair.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)))
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setKeyEntry("host", keyPair.private, CharArray(0), arrayOf(certificate))
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, CharArray(0)) }.keyManagers
        val anyClient = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                clientCertificates.add(chain[0])
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = throw UnsupportedOperationException()
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, arrayOf(anyClient), SecureRandom()) }
    }

    val httpsPort: Int get() = httpsServer!!.localPort
    val controlPort: Int get() = controlServer!!.localPort

    @Synchronized
    fun start(): StreamingHost {
        if (httpsServer != null) return this
        val bind = InetAddress.getByName(address)
        httpsServer = (sslContext.serverSocketFactory.createServerSocket(0, 50, bind) as SSLServerSocket).apply { needClientAuth = true }
        controlServer = ServerSocket(0, 50, bind)
        thread(isDaemon = true, name = "host-https") { accept(httpsServer!!, ::serveHttps) }
        thread(isDaemon = true, name = "host-control") { accept(controlServer!!, ::serveControl) }
        return this
    }

    /** The pod the platform stand-in assigns: this host's address, ports and certificate. */
    fun podInfo() = JsonObject().apply {
        addProperty("Name", "stand-in-pod")
        addProperty("Ip", address)
        addProperty("ServerCert", Base64.getUrlEncoder().encodeToString(certificate.encoded))
        // A real GameStream host uses separate ports for HTTPS, plain HTTP, RTSP, video, audio and
        // control. This stub points every listed port at either its one TLS socket or its one
        // line-based control socket.
        addProperty("Port47984", httpsPort)
        addProperty("Port47989", httpsPort)
        addProperty("Port47999", controlPort)
        addProperty("Port48010", controlPort)
        addProperty("Port48000", controlPort)
        addProperty("Port47998", controlPort)
    }

    private fun accept(server: ServerSocket, serve: (Socket) -> Unit) {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (e: Exception) { return }
            thread(isDaemon = true) { socket.use { runCatching { serve(it) } } }
        }
    }

    private fun serveHttps(socket: Socket) {
        val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
        val requestLine = reader.readLine() ?: return
        while (!reader.readLine().isNullOrEmpty()) { }
        val path = requestLine.split(" ").getOrElse(1) { "/" }
        val (status, body) = if (path.startsWith("/serverinfo")) {
            200 to "<?xml version=\"1.0\" encoding=\"utf-8\"?><root status_code=\"200\"><hostname>stand-in-pod</hostname>" +
                "<uniqueid>$uniqueId</uniqueid><HttpsPort>$httpsPort</HttpsPort><state>SUNSHINE_SERVER_FREE</state></root>"
        } else {
            404 to "<root status_code=\"404\"/>"
        }
        val bytes = body.toByteArray()
        socket.getOutputStream().apply {
            write("HTTP/1.1 $status OK\r\nContent-Type: text/xml\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    private fun serveControl(socket: Socket) {
        BufferedReader(InputStreamReader(socket.getInputStream())).forEachLine { line ->
            println("[host stand-in] controller: $line")
            received.add(line)
        }
    }

    fun stop() {
        httpsServer?.close()
        controlServer?.close()
    }

    /** A 16 by 16 grey PNG for every image the app asks for. */
    fun placeholderImage(): ByteArray {
        fun chunk(type: String, data: ByteArray): ByteArray {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            return java.nio.ByteBuffer.allocate(12 + data.size).putInt(data.size).put(type.toByteArray()).put(data)
                .putInt(crc.value.toInt()).array()
        }
        val raw = ByteArray(16 * (1 + 16 * 3)) { i -> if (i % 49 == 0) 0 else 0x5F }
        val deflater = Deflater().apply { setInput(raw); finish() }
        val compressed = ByteArray(1024).let { it.copyOf(deflater.deflate(it)) }
        val header = java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put(8).put(2).put(0).put(0).put(0).array()
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) + chunk("IDAT", compressed) + chunk("IEND", ByteArray(0))
    }
}
