/*
 * Supplies the stream code with a LimelightCryptoProvider holding the client's certificate and
 * private key. When either file is missing from the app's files directory, a fresh 2048-bit RSA
 * pair and a self-signed SHA256withRSA certificate are made and both files written. Every call
 * then reads both files back and wraps what it read. The method is synchronized on the class, so
 * two callers cannot generate and write pairs at once.
 */
package com.limelight.binding;

import android.content.Context;
import com.limelight.nvstream.http.LimelightCryptoProvider;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Platform pieces the streaming code needs from Android.
 */
public class PlatformBinding {
    private static final String CERT_FILE = "client.crt";
    private static final String KEY_FILE = "client.key";

    /**
     * The client's RSA key and self-signed certificate, made on first use and kept in the app's
     * files.
     */
    public static synchronized LimelightCryptoProvider getCryptoProvider(Context context) {
        File certFile = new File(context.getFilesDir(), CERT_FILE);
        File keyFile = new File(context.getFilesDir(), KEY_FILE);
        try {
            // If only one file exists, both are made again, so a lone key or certificate is never
            // paired with a new one.
            if (!certFile.exists() || !keyFile.exists()) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keyPair = generator.generateKeyPair();
                Date now = new Date();
                X500Name name = new X500Name("CN=Jinsu Client");
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                                new Date(now.getTime() + 20L * 365 * 24 * 3600 * 1000), name, keyPair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
                // The certificate is stored DER-encoded and the RSA key in its PKCS#8 encoding,
                // which is what the X.509 and PKCS8EncodedKeySpec reads below expect.
                Files.write(certFile.toPath(), cert.getEncoded());
                Files.write(keyFile.toPath(), keyPair.getPrivate().getEncoded());
            }
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(Files.newInputStream(certFile.toPath()));
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
            // The provider holds the objects read here; later changes to the files do not reach
            // it.
            return new LimelightCryptoProvider() {
                @Override
                public X509Certificate getClientCertificate() {
                    return cert;
                }

                @Override
                public PrivateKey getClientPrivateKey() {
                    return key;
                }
            };
        } catch (Exception e) {
            // Any failure in generating, writing or reading comes out as one unchecked exception,
            // with the cause kept.
            throw new IllegalStateException("Cannot make the client certificate", e);
        }
    }
}
