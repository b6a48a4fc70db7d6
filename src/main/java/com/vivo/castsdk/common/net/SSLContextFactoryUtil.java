/*
 * Builds the TLS material the SDK uses on both sides of a connection. For the server it makes a
 * Netty SslContext from a freshly generated RSA key pair and self-signed certificate. For the
 * client it makes an SSLContext, a socket factory and a hostname verifier that accept any
 * certificate and any host. init must run first and receive a Context, because certificate
 * generation switches the locale through mContext. Until then every getter returns null. Results
 * are kept in static fields, and the two isSelf methods report whether each side was set up.
 */
package com.vivo.castsdk.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.vivo.easy.logger.EasyLog;

import org.spongycastle.asn1.x500.X500Name;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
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

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class SSLContextFactoryUtil {

    public static final boolean HTTPS_CLIENT_DEFAULT = true;
    public static final boolean HTTPS_SERVER_DEFAULT = true;
    private static final String TAG = "SSLContextFactoryUtil";
    /**
     * Both flags are fixed at true and are only written to init's log.
     */
    private static final boolean openClientHttpsAll = HTTPS_CLIENT_DEFAULT;
    private static final boolean openServerHttps = HTTPS_SERVER_DEFAULT;
    /**
     * Subject and issuer are the same name, so the certificate names itself as issuer, and it is
     * signed with its own key.
     */
    private static final String SUBJECT = "C=CN, CN=examplecast";
    private static final String ISSUER = "C=CN, CN=examplecast";
    /**
     * Read by setLocale and null until init runs. Generating a certificate before then throws a
     * NullPointerException, which the narrow catch in generateRandomSslContextForNettyServer does
     * not handle.
     */
    private static Context mContext;
    private static SslContext sslContextForNettyServer;
    private static SSLContext sslContextForClient;
    private static TrustManager[] trustAllCertsManagers;
    private static HostnameVerifier hostnameVerifier;
    private static SSLSocketFactory sslSocketFactory;
    /**
     * Only an instance is held here; all state and methods are static.
     */
    private static SSLContextFactoryUtil INSTANCE = new SSLContextFactoryUtil();

    private static X509Certificate generateRandomCertificate(KeyPair keyPair)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, CertificateException, OperatorCreationException {
        // The current default locale is saved and English is forced while the names and dates are
        // built, then restored just before returning.
        Locale defaultLocale = Locale.getDefault();
        setLocale(Locale.ENGLISH);
        X500Name issuer = new X500Name(ISSUER);
        // Every generated certificate uses serial number 1.
        BigInteger serial = BigInteger.ONE;
        long NOT_BEFORE_SPAN = 1000L * 60 * 60 * 24 * 365;  // 1 year
        long NOT_AFTER_VALUE = 253402300799000L;  // 9999-12-31 23:59:59
        // Moving notBefore back a year keeps the certificate valid for a peer whose clock runs
        // behind this device's.
        Date notBefore = new Date(System.currentTimeMillis() - NOT_BEFORE_SPAN);
        Date notAfter = new Date(NOT_AFTER_VALUE);
        X500Name subject = new X500Name(SUBJECT);
        PublicKey publicKey = keyPair.getPublic();

        // A version 1 certificate carries only issuer, serial, validity, subject and public key,
        // with no extensions.
        org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder v1CertBuilder =
                new org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder(issuer,
                        serial,
                        notBefore,
                        notAfter,
                        subject,
                        publicKey);
        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate());
        X509CertificateHolder holder = v1CertBuilder.build(contentSigner);
        JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();
        X509Certificate cert = certConverter.getCertificate(holder);
        // The certificate must be valid now and must verify against its own public key. Otherwise
        // the exception goes back to the server-context builder, which logs it and returns null.
        cert.checkValidity(new Date());
        cert.verify(keyPair.getPublic());
        setLocale(defaultLocale);
        return cert;
    }

    private static KeyPair generateRandomKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA key pair is made on each call, so every init produces a different
        // server identity.
        instance.initialize(2048, new SecureRandom());
        return instance.generateKeyPair();
    }

    /**
     * Returns null after logging when any of the listed checked exceptions occurs. Other runtime
     * exceptions propagate to the caller.
     */
    public static SslContext generateRandomSslContextForNettyServer() {
        try {
            KeyPair keyPair = generateRandomKeyPair();
            X509Certificate certificate = generateRandomCertificate(keyPair);
            return SslContextBuilder.forServer(keyPair.getPrivate(), certificate).build();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CertificateException | OperatorCreationException | SignatureException | InvalidKeyException | SSLException e) {
            EasyLog.d(TAG, "generateRandomSslContextForNettyServer: e " + e);
        }
        EasyLog.d(TAG, "generateRandomSslContextForNettyServer error, return null.");
        return null;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static SSLContextFactoryUtil getInstance() {
        return INSTANCE;
    }

    public static SSLContext getSslContextForClient() {
        return sslContextForClient;
    }

    public static SslContext getSslContextForNettyServer() {
        return sslContextForNettyServer;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Creates a single trust manager whose checks return without looking at the chain. Every
     * client and server certificate is accepted, and no issuers are advertised.
     */
    private static TrustManager[] getTrustAllCerts() {
        EasyLog.h(TAG, "getTrustAllCerts ");
        return new TrustManager[]{
                new X509TrustManager() {
                    @SuppressLint("SecDev_Trans_04_02")
                    @Override
                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                    }

                    @SuppressLint("SecDev_Trans_04_02")
                    @Override
                    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
    }

    public static TrustManager[] getTrustAllCertsManagers() {
        return trustAllCertsManagers;
    }

    /**
     * Reports every hostname as matching the session, whatever its certificate says.
     */
    private static HostnameVerifier getTrustAllHostnameVerifier() {
        return new HostnameVerifier() {
            @SuppressLint("SecDev_Trans_04_01")
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return true;
            }
        };
    }

    /**
     * Takes its trust managers from the static field, so getTrustAllCerts must have filled it
     * first. Any failure is logged and gives null.
     */
    private static SSLContext getTrustAllSSLContext() {
        EasyLog.h(TAG, "getTrustAllSSLContext ");
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, getTrustAllCertsManagers(), new SecureRandom());
            EasyLog.h(TAG, "getTrustAllSSLContext SSLContext = " + sslContext);
        } catch (Exception e) {
            EasyLog.d(TAG, "getTrustAllSSLContext: e " + e);
            return null;
        }
        return sslContext;
    }

    public static void init(Context context) {
        mContext = context;
        // Order matters here. mContext must be set before the certificate is generated, and
        // trustAllCertsManagers must be set before getTrustAllSSLContext reads it.
        sslContextForNettyServer = generateRandomSslContextForNettyServer();
        trustAllCertsManagers = getTrustAllCerts();
        sslContextForClient = getTrustAllSSLContext();
        // The socket factory and verifier are set only when the client context exists, so all four
        // client pieces are present or the last three fields are null.
        if (sslContextForClient != null) {
            sslSocketFactory = sslContextForClient.getSocketFactory();
            hostnameVerifier = getTrustAllHostnameVerifier();
        } else {
            sslSocketFactory = null;
            hostnameVerifier = null;
        }
        EasyLog.h(TAG, String.format("openClientHttpsAll: %b, openServerHttps: %b", openClientHttpsAll, openServerHttps));
        EasyLog.h(TAG, String.format("selfServerHttps: %b, selfClientHttps: %b", isSelfNettySeverSupportHttps(), isSelfClientSupportHttps()));
    }

    public static boolean isSelfClientSupportHttps() {
        // True only when every client-side piece built by init is present.
        return sslContextForClient != null && sslSocketFactory != null && trustAllCertsManagers != null && hostnameVerifier != null;
    }

    public static boolean isSelfNettySeverSupportHttps() {
        return sslContextForNettyServer != null;
    }

    /**
     * Changes both the JVM default locale and mContext's resource configuration. On Android N and
     * later it also replaces the locale list.
     */
    private static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = mContext.getResources().getConfiguration();
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
        }
        // The Context created here is not kept.
        mContext.createConfigurationContext(configuration);
    }
}
