/*
 * Supplies TLS sockets for the Apache HTTP client and trusts a server only if every certificate in
 * its chain is signed by one certificate taken from a given key store. A static block probes a
 * default socket once per class load to compute a TLS-only protocol list and, before Lollipop, a
 * cipher list. upgradeTLS then applies both lists to every socket this factory creates. The
 * constructor builds an SSLContext around a custom trust manager and installs strict hostname
 * checking. createSocket(Socket, String, int, boolean) applies that check once TLS is layered over
 * the plain connection.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 类说明：设备证书工具类
 * 用内置证书校验服务器证书，并重写create socket 方法，创建自己的socket 连接
 *
 */
public class SecureSocketFactory extends SSLSocketFactory {

    private static final String LOG_TAG = "SecureSocketFactory";
    private final SSLContext     sslCtx;
    private final X509Certificate[] acceptedIssuers;

    /**
     * Both lists are filled once by the static block below; a null list means a socket keeps its
     * own defaults.
     */
    static  String[]     protocols = null;
    static  String[]     cipherSuites = null;

    static{
        SSLSocket socket = null;
        try {
            // An unconnected throwaway socket from the platform default factory. It is used only
            // to ask which protocols and cipher suites this runtime supports, and the finally
            // block closes it.
            socket = (SSLSocket) SSLSocketFactory.getSocketFactory().createSocket();
            if(null != socket){
                LinkedList<String> tlsProtocols = new LinkedList<String>();
                //过滤SSL 保留TLS
                for(String protocol : socket.getSupportedProtocols()){
                    // Matches "SSL" case-insensitively: from SSLv3, TLSv1, TLSv1.1 and TLSv1.2,
                    // only the three TLS entries are kept.
                    if(protocol.toUpperCase().contains("SSL")){

                    }else{
                        tlsProtocols.add(protocol);
                    }
                }
                protocols = tlsProtocols.toArray(new String[tlsProtocols.size()]);

                // Only older releases get an explicit cipher list. On Lollipop and later,
                // cipherSuites stays null and sockets keep their default suites.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<String> allowedCiphers = Arrays.asList(
                            // TLS1.2 ciphers
                            "TLS_RSA_WITH_AES_256_GCM_SHA384",
                            "TLS_RSA_WITH_AES_128_GCM_SHA256",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
                            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
                            "TLS_ECHDE_RSA_WITH_AES_128_GCM_SHA256",

                            // TLS1.0 ciphers
                            "TLS_RSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
                    );

                    List<String> availableCiphers = Arrays.asList(socket.getSupportedCipherSuites());
                    HashSet<String> preferredCiphers = new HashSet<String>(allowedCiphers);
                    // Keeps only the listed suites this runtime supports, then adds back every
                    // suite enabled by default. The result therefore never enables fewer suites
                    // than a default socket.
                    preferredCiphers.retainAll(availableCiphers);
                    // add default enabled ciphers
                    preferredCiphers.addAll(new HashSet<String>(Arrays.asList(socket.getEnabledCipherSuites())));
                    cipherSuites = preferredCiphers.toArray(new String[preferredCiphers.size()]);
                }

            }
        }
        catch (IOException e) {
            // An IOException here makes class initialization fail, so the first use of this class
            // throws ExceptionInInitializerError.
            throw new RuntimeException(e);
        }finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SecureSocketFactory(KeyStore keyStore, String alias) throws CertificateException,
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        // The base constructor builds its own context from the key store. Both createSocket
        // overrides instead take their sockets from sslCtx, built below.
        super(keyStore);

        final KeyStore ks = keyStore;

        // The alias must name a certificate entry. Its public key is the only key that server
        // chains are verified against.
        final Certificate cert = ks.getCertificate(alias);

        cert.toString();
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(cert.getEncoded());
        X509Certificate ca;
        try {
            // Parses the stored certificate's encoding again as X.509 so that its validity dates
            // can be checked.
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(byteInputStream);
        } finally {
            AsyncHttpClient.silentCloseInputStream(byteInputStream);
        }

        if (ca == null) {
            throw new CertificateException("Embedded SSL certificate has expired.");
        } else {
            // check if valid
            ca.checkValidity();
            // Reached only when the embedded certificate is within its validity dates. Otherwise
            // checkValidity has already thrown and no factory is built.
            this.acceptedIssuers = new X509Certificate[]{ca};
            // prepare the SSL context
            SSLContext ctx = SSLContext.getDefault();
            // A fresh TLS context whose only trust manager is the one below. Passing null key
            // managers and a null random source leaves those to the provider's defaults.
            ctx = SSLContext.getInstance("TLS");

            ctx.init(null, new TrustManager[]{ new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType)
                        throws CertificateException {
                    // not implemented
                }

                // Rejects a null or empty chain and a missing authentication type. Otherwise every
                // certificate in the chain must be within its dates and verify against the
                // embedded certificate's public key. A leaf plus an intermediate therefore passes
                // only if both were signed with that key.
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    GeneralSecurityException gse = null;
                    if ((chain != null) && (chain.length != 0)) {
                        if ((authType != null) && (authType.length() != 0)) {
                            Log.i("SecureSocketFactory",
                                    "Chain includes " + chain.length
                                            + " certificates.");
                            try {
                                for (X509Certificate serverCert : chain) {
                                    Log.i(LOG_TAG, "Server Certificate Details:");
                                    Log.i(LOG_TAG, "---------------------------");
                                    Log.i(LOG_TAG, "IssuerDN: "
                                            + serverCert.getIssuerDN().toString());
                                    Log.i(LOG_TAG, "SubjectDN: "
                                            + serverCert.getSubjectDN().toString());
                                    Log.i(LOG_TAG, "Serial Number: "
                                            + serverCert.getSerialNumber());
                                    Log.i(LOG_TAG,
                                            "Version: "
                                                    + serverCert.getVersion()
                                    );
                                    Log.i(LOG_TAG,
                                            "Not before: "
                                                    + serverCert.getNotBefore()
                                                    .toString());
                                    Log.i(LOG_TAG,
                                            "Not after: "
                                                    + serverCert.getNotAfter().toString()
                                    );
                                    Log.i(LOG_TAG, "---------------------------");

                                    // An expired or not-yet-valid certificate throws a
                                    // CertificateException subclass straight out of this method,
                                    // outside the gse handling, and still fails the handshake.
                                    serverCert.checkValidity();

                                    // verify against the embedded certificate's key
                                    PublicKey pk = cert.getPublicKey();

                                    serverCert.verify(pk);
                                }
                            } catch (InvalidKeyException e) {
                                gse = e;
                            } catch (NoSuchAlgorithmException e) {
                                gse = e;
                            } catch (NoSuchProviderException e) {
                                gse = e;
                            } catch (SignatureException e) {
                                gse = e;
                            }
                        } else {
                            gse = new CertificateException(
                                    "Authentication type is invalid.");
                        }
                    } else {
                        gse = new CertificateException(
                                "Certificate chain is invalid.");
                    }
                    // Any collected error, whether a bad chain, a missing auth type or a failed
                    // signature check, is logged and rethrown as a CertificateException, which
                    // aborts the handshake.
                    if (gse != null) {
                        Log.e(LOG_TAG, "Certificate error", gse);
                        throw new CertificateException(gse);
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    // Advertises the embedded certificate as the only acceptable issuer.
                    return acceptedIssuers;
                }
            } }, null);

            this.sslCtx = ctx;

            // createSocket uses whichever verifier is current when it connects, so a later
            // setHostnameVerifier call replaces this one.
            setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
    }

    /**
     * Applies the TLS-only protocol list to each socket, plus the merged cipher list before
     * Lollipop; a null list leaves the socket's own setting.
     */
    private void upgradeTLS(SSLSocket ssl) {
        if (protocols != null) {
            ssl.setEnabledProtocols(protocols);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && cipherSuites != null) {
            ssl.setEnabledCipherSuites(cipherSuites);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException{
        // Writes the requested host into the connected socket's address before TLS is layered on
        // top.
        injectHostname(socket, host);
        // Wraps the already connected plain socket in TLS; autoClose decides whether closing the
        // TLS socket also closes the plain one.
        Socket ssl = sslCtx.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
            // 与基类一样校验主机名
            getHostnameVerifier().verify(host, (SSLSocket) ssl);
        }
        return ssl;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket: no host is known yet, so no hostname check happens here.
        Socket ssl = sslCtx.getSocketFactory().createSocket();
        if (ssl instanceof SSLSocket) {
            upgradeTLS((SSLSocket) ssl);
        }
        return ssl;
    }

    /**
     * Uses reflection to set the private hostName field of the socket's InetAddress to host. Any
     * exception, such as a missing field or an unconnected socket with no address, is swallowed
     * and the socket is used as it is.
     */
    private void injectHostname(Socket socket, String host) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                field.set(socket.getInetAddress(), host);
            }
        } catch (Exception ignored) {
        }
    }
}
