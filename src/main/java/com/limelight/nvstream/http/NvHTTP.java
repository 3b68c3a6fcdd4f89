package com.limelight.nvstream.http;

import android.util.Xml;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.Proxy;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTPS requests to a streaming host. The host must present exactly the certificate the platform
 * server handed out for it; the client presents the crypto provider's certificate.
 */
public class NvHTTP {
    private final String uniqueId;
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrlHttps;

    public NvHTTP(ComputerDetails.AddressTuple address, int httpsPort, String uniqueId,
                  X509Certificate serverCert, LimelightCryptoProvider cryptoProvider) throws IOException {
        this.uniqueId = uniqueId == null || uniqueId.isEmpty() ? "0123456789ABCDEF" : uniqueId;
        this.baseUrlHttps = new HttpUrl.Builder().scheme("https").host(address.address).port(httpsPort).build();
        try {
            X509TrustManager trustManager = new PinnedTrustManager(serverCert);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(new KeyManager[]{new ClientKeyManager(cryptoProvider)},
                    new X509TrustManager[]{trustManager}, new SecureRandom());
            httpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier((hostname, session) -> true)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The host's serverinfo XML, or null when the host does not answer or refuses the request.
     * A host that is likely online gets longer to answer.
     */
    public String getServerInfo(boolean likelyOnline) {
        HttpUrl url = baseUrlHttps.newBuilder().addPathSegment("serverinfo")
                .addQueryParameter("uniqueid", uniqueId)
                .addQueryParameter("uuid", UUID.randomUUID().toString()).build();
        int timeout = likelyOnline ? 7000 : 2000;
        OkHttpClient client = httpClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of the first element named tag; when there is none, null, or an exception if
     * throwIfMissing.
     */
    public static String getXmlString(String xml, String tagname, boolean throwIfMissing)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(tagname)) {
                return parser.nextText();
            }
        }
        if (throwIfMissing) {
            throw new XmlPullParserException("Missing element: " + tagname);
        }
        return null;
    }

    /**
     * The apps of a host's applist XML: each App element with its AppTitle, ID and
     * IsHdrSupported.
     */
    public static LinkedList<NvApp> getAppListByReader(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        LinkedList<NvApp> apps = new LinkedList<>();
        String title = null;
        String id = null;
        boolean hdr = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "App":
                        title = null;
                        id = null;
                        hdr = false;
                        break;
                    case "AppTitle":
                        title = parser.nextText();
                        break;
                    case "ID":
                        id = parser.nextText();
                        break;
                    case "IsHdrSupported":
                        hdr = "1".equals(parser.nextText());
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("App") && title != null && id != null) {
                apps.add(new NvApp(title, id, hdr));
            }
        }
        return apps;
    }

    private static class PinnedTrustManager implements X509TrustManager {
        private final X509Certificate serverCert;

        PinnedTrustManager(X509Certificate serverCert) {
            this.serverCert = serverCert;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Not a server");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (serverCert == null || chain == null || chain.length == 0 || !chain[0].equals(serverCert)) {
                throw new CertificateException("The host's certificate is not the one it was given");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static class ClientKeyManager implements X509KeyManager {
        private final LimelightCryptoProvider provider;

        ClientKeyManager(LimelightCryptoProvider provider) {
            this.provider = provider;
        }

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return "client";
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return new X509Certificate[]{provider.getClientCertificate()};
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return provider.getClientPrivateKey();
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[]{"client"};
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
