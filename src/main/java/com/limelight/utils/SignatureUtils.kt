/*
 * Reads a package's signing data through PackageManager and renders it as colon-separated
 * uppercase hex. It gives either the RSA public-key modulus of the first signing certificate or a
 * message digest of this app's first signature. Each returns null when one of its caught
 * exceptions occurs.
 */
package com.limelight.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey

object SignatureUtils {

    /**
     * Each byte is masked to 0..255 and padded to two hex digits, so {0x0A, 0xFF} gives "0A:FF";
     * the trailing colon is deleted, and an empty array yields an empty string.
     */
    private fun bytesToHexString(bytes: ByteArray): String {
        val builder = StringBuilder()
        for (b in bytes) {
            val shortStr = Integer.toHexString(b.toInt() and 0xff)
            if (shortStr.length == 1) {
                builder.append('0')
            }
            builder.append(shortStr)
            builder.append(':')
        }
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString().uppercase()
    }

    /**
     * Works on any installed package name, parsing the first signature's bytes as an X.509
     * certificate; every exception is caught and mapped to null.
     */
    fun getApkSignatureModulus(context: Context, packageName: String): String? {
        try {
            // 获取指定包的签名信息（包含证书数据）
            val packageInfo = context.packageManager
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)

            // 获取签名数组（可能包含多个签名）
            val signatures = packageInfo.signatures
            val signature = signatures[0]  // 通常使用第一个签名
            // 构建 X509 证书工厂
            val cf = CertificateFactory.getInstance("X.509")
            // 将签名数据转换为证书
            val certificate = cf.generateCertificate(
                ByteArrayInputStream(signature.toByteArray())
            ) as X509Certificate

            // 获取证书的公钥
            val publicKey = certificate.publicKey
            // A non-RSA key makes this cast throw, which the catch below turns into null.
            val rsaPublicKey = publicKey as RSAPublicKey

            // 提取 modulus 并转换为十六进制字符串
            val modulus = rsaPublicKey.modulus
            // The BigInteger modulus is rendered in base 16 without leading zeros, then uppercased
            // and paired from the left, so "a4f1" becomes "A4:F1".
            val hexString = modulus.toString(16)

            // 格式化为以冒号分隔的大写十六进制
            val formattedModulus = hexString.uppercase()
                .chunked(2)
                .joinToString(":")

            Log.e("sigutil", "formattedModulus = $formattedModulus")
            return formattedModulus

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    /**
     * Hashes the first signature of this app's own package with the named MessageDigest algorithm,
     * such as "SHA-256", and formats it with bytesToHexString; only package-lookup and
     * unknown-algorithm failures are caught and mapped to null.
     */
    fun getSignature(context: Context, algorithm: String): String?{
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            val signature = signatures[0]
            val messageDigest = MessageDigest.getInstance(algorithm)
            messageDigest.update(signature.toByteArray())
            val digestBytes = messageDigest.digest()
            return bytesToHexString(digestBytes)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
