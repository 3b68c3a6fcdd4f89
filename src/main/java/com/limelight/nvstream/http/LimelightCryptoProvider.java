package com.limelight.nvstream.http;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The client's own key and certificate, presented to the streaming host over TLS.
 */
public interface LimelightCryptoProvider {
    X509Certificate getClientCertificate();

    PrivateKey getClientPrivateKey();
}
