/*
 * Builds and caches in static fields a Netty server SslContext, plus a client SSLContext with its
 * socket factory and hostname verifier. The server side uses a fresh 2048-bit RSA key pair and a
 * self-signed SHA256WithRSA certificate; the client side uses trust managers whose check methods
 * have empty bodies and a verifier that returns true for every host. init stores the application
 * context and fills every field, so before it runs the getters and readiness checks return null or
 * false. A failure on either side leaves that side's fields null, which isServerHttpsReady and
 * isClientHttpsReady report.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.vivo.easy.logger.EasyLog;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;


public class SslContextFactory {
    private static final String TAG = "SSLContextFactoryUtil";
    private static Context appContext = null;

    /**
     * Eagerly created instance with a private constructor; all state lives in static fields, so
     * the instance carries none.
     */
    private static final SslContextFactory instance = new SslContextFactory();
    private static SslContext nettySslContext; //netty 证书

    /**
     * init fills these four together; isClientHttpsReady needs all of them non-null.
     */
    private static TrustManager[] trustAllManagers;//信任所有证书
    private static SSLContext trustAllSslContext;
    private static SSLSocketFactory trustAllSocketFactory;
    private static HostnameVerifier trustAllHostnameVerifier;

    private SslContextFactory() {
    }

    private static X509Certificate createSelfSignedCertificate(KeyPair keyPair) throws
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, CertificateException, OperatorCreationException {
        // The current default locale is saved, English is made the default while the certificate
        // is built, and the saved locale is set back before returning.
        Locale locale = Locale.getDefault();
        setAppLocale(Locale.ENGLISH);
        // Issuer and subject share this fixed name and the certificate is signed with the pair's
        // own private key, so it is self-signed; every certificate made here has serial 1.
        String signer = "C=CN, CN=vivo";
        X500Name issuerName = new X500Name(signer);
        BigInteger serial = BigInteger.valueOf(1);
        // Validity starts 365 days back: 365 × 86,400 = 31,536,000 fits in an int, and the final
        // 1000L widens the product to long, giving 31,536,000,000 ms with no overflow.
        Date notBefore = new Date(System.currentTimeMillis() - 365 * 86400 * 1000L);
        Date notAfter = new Date(253402300799000L);
        X500Name subject = new X500Name(signer);
        PublicKey publicKey = keyPair.getPublic();
        JcaX509v3CertificateBuilder certGen = new JcaX509v3CertificateBuilder(
                issuerName, serial, notBefore, notAfter, subject, publicKey);
        JcaContentSignerBuilder jcaContentSignerBuilder =
                new JcaContentSignerBuilder("SHA256WithRSA");
        PrivateKey privateKey = keyPair.getPrivate();
        ContentSigner contentSigner = jcaContentSignerBuilder.build(privateKey);
        X509CertificateHolder holder = certGen.build(contentSigner);
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        X509Certificate cert = converter.getCertificate(holder);
        // The certificate must be valid at the current time and verify against its own public key,
        // otherwise the exception from checkValidity or verify leaves the method.
        cert.checkValidity(new Date());
        cert.verify(keyPair.getPublic());
        setAppLocale(locale);
        return cert;
    }

    /**
     * 设置默认语言并更新应用配置的语言
     *
     * @param locale 目标语言
     */
    private static void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = appContext.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        appContext.createConfigurationContext(config);
    }

    /**
     * 用随机生成的自签名证书创建Netty服务端SslContext
     *
     * @return sslContext，失败时为null
     */
    public static SslContext createServerSslContext() {
        SslContext sslContext = null;
        try {
            // Every call generates a new key pair and certificate, so each call gives a different
            // server identity.
            KeyPair keyPair = generateRsaKeyPair();
            X509Certificate cert = createSelfSignedCertificate(keyPair);
            PrivateKey privateKey = keyPair.getPrivate();

            // The single self-signed certificate is the whole chain Netty presents with this
            // private key.
            sslContext = SslContextBuilder.forServer(privateKey, cert)
                    .build();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CertificateException | OperatorCreationException | SignatureException | InvalidKeyException | SSLException e) {
            EasyLog.error(TAG, "generateRandomSslContextForNettyServer: e " + e);
        }
        // Also reached after a caught failure, so an error yields two log lines: the cause, then
        // the null result.
        if (sslContext == null) {
            EasyLog.error(TAG, "generateRandomSslContextForNettyServer error, return null.");
        }
        return sslContext;
    }

    public static SslContextFactory getInstance() {
        return instance;
    }

    public static SslContext getNettySslContext() {
        return nettySslContext;
    }

    private static HostnameVerifier createTrustAllHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }

    private static TrustManager[] createTrustAllManagers() {
        EasyLog.info(TAG, "getTrustAllCerts ");
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(
                            X509Certificate[] chain,
                            String authType) {
                    }

                    @Override
                    public void checkServerTrusted(
                            X509Certificate[] chain,
                            String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
    }


    private static SSLContext createTrustAllSslContext() {
        EasyLog.info(TAG, "getTrustAllSSLContext ");
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array means this context holds no client key; trustAllManagers
            // must be set first, which init does on the line before calling this.
            sslContext.init(null, trustAllManagers,
                    new java.security.SecureRandom());
            EasyLog.info(TAG, "getTrustAllSSLContext SSLContext = " + sslContext);
            return sslContext;
        } catch (Exception e) {
            EasyLog.error(TAG, "getTrustAllSSLContext: e " + e);
            return null;
        }
    }


    public static boolean isClientHttpsReady() {
        return trustAllSslContext != null
                && trustAllSocketFactory != null
                && trustAllManagers != null
                && trustAllHostnameVerifier != null;
    }

    public static boolean isServerHttpsReady() {
        return nettySslContext != null;
    }

    private static KeyPair generateRsaKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048, new SecureRandom());
        return gen.generateKeyPair();
    }

    public static void init(Context context) {
        SslContextFactory.appContext = context;
        // The server context is built after appContext is stored, because certificate creation
        // calls setAppLocale, which reads it.
        nettySslContext = createServerSslContext();

        trustAllManagers = createTrustAllManagers();

        trustAllSslContext = createTrustAllSslContext();
        // Factory and verifier are set only with a usable SSL context and cleared otherwise, so a
        // repeated init after a failure leaves no earlier values behind.
        if (trustAllSslContext != null) {
            trustAllSocketFactory = trustAllSslContext.getSocketFactory();
            trustAllHostnameVerifier = createTrustAllHostnameVerifier();
        } else {
            trustAllSocketFactory = null;
            trustAllHostnameVerifier = null;
        }

        boolean openServerHttps = true;
        boolean openClientHttpsAll = true;
        EasyLog.info(TAG, String.format("openClientHttpsAll: %b, openServerHttps: %b", openClientHttpsAll, openServerHttps));
        EasyLog.info(TAG, String.format("selfServerHttps: %b, selfClientHttps: %b", isServerHttpsReady(), isClientHttpsReady()));
    }
}
