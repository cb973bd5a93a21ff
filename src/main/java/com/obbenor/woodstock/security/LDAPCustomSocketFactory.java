/*
 * Supplies TLS sockets for LDAP connections, limited to the configured TLS versions. init builds
 * one shared SSLContext from the key-store and trust-store named by the javax.net.ssl system
 * properties. getDefault runs init on first use and wraps that context's socket factory in a new
 * instance. Each createSocket overload delegates to the wrapped factory and then restricts the
 * socket's enabled protocols using the static tlsVersions set by init, so init must have completed
 * before sockets are made. The document's buildJndiProperties names this class as the JNDI LDAP
 * socket factory when the custom socket factory is enabled and the security protocol is ssl.
 */
package com.obbenor.woodstock.security;

import com.obbenor.security.ssl.TLSVersions;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * LDAPCustomSocketFactory
 * This simple implementation of a outbound socket factory for SSL connections
 * uses the javax.net.ssl key-store and trust-store system properties and the
 * configured TLS version for the connections.
 *
 *
 */
@SuppressWarnings("unused")
public class LDAPCustomSocketFactory extends SocketFactory
{
    /**
     * Volatile so that a context published by init in one thread is seen by getDefault in other
     * threads; it stays null until an init call completes without exception.
     */
    private static volatile SSLContext sslContext = null;

    private static final Logger AUTHLOG = SecurityManager.getInstance().getAuthenticationLogger();

    /**
     * Set by init and read by every createSocket call to pick the enabled protocols; shared by all
     * instances.
     */
    private static TLSVersions tlsVersions = null;
    /**
     * Per-instance factory taken from the shared context; every socket this class returns is
     * created through it.
     */
    private SSLSocketFactory sslSocketFactory = null;

    LDAPCustomSocketFactory(SSLSocketFactory sSSLSocketFactory)
    {

       this.sslSocketFactory = sSSLSocketFactory;

    }

    /**
     * Method getDefault.
     * 
     * @return SocketFactory
     */
    public static SocketFactory getDefault()
    {

	// init runs only while no context has been published; after that, each call reuses the same
	// context.
	if (sslContext == null) {
	    init();
        }

	// Each call returns a new wrapper, but all wrappers draw sockets from the one shared
	// SSLContext.
	return new LDAPCustomSocketFactory(sslContext.getSocketFactory());

    }

    public static void init() {

        // A store whose path property is absent is skipped below, and its manager array is passed
        // to the context as null.
        String keyStoreFile = System.getProperty("javax.net.ssl.keyStore");
        AUTHLOG.logInfo("Key store file is " + keyStoreFile);
        String keyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
        String trustStoreFile = System.getProperty("javax.net.ssl.trustStore");
        AUTHLOG.logInfo("Trust store file is " + trustStoreFile);
        String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            AUTHLOG.logInfo("Key store default type is " + KeyStore.getDefaultType());

            KeyManagerFactory kmFactory = null;
            // Without a key-store path, kmFactory stays null and context.init receives null key
            // managers, so the provider's default key managers apply.
            if (keyStoreFile != null) {
                kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                AUTHLOG.logInfo("Key manager factory default algorithm is " + KeyManagerFactory.getDefaultAlgorithm());
                char[] keyStorePassphrase = keyStorePassword.toCharArray();
                try (FileInputStream keyStoreStream = new FileInputStream(keyStoreFile)) {
                    keyStore.load(keyStoreStream, keyStorePassphrase);
                }
                kmFactory.init(keyStore, keyStorePassphrase);
            }

            TrustManagerFactory tmFactory = null;
            if (trustStoreFile != null) {
                tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                AUTHLOG.logInfo("Trust manager factory default algorithm is " + TrustManagerFactory.getDefaultAlgorithm());
                char[] trustStorePassphrase = trustStorePassword.toCharArray();
                try (FileInputStream trustStoreStream = new FileInputStream(trustStoreFile)) {
                    trustStore.load(trustStoreStream, trustStorePassphrase);
                }
                // The trust manager factory needs only the loaded store; the passphrase is used
                // just to read the file.
                tmFactory.init(trustStore);
            }

            // The same TLSVersions object supplies both the protocol alias for
            // SSLContext.getInstance and the protocol list that each socket enables.
            tlsVersions  = new TLSVersions(AuthenticationService.TLS_VERSION);
            AUTHLOG.logInfo("TLS_VERSION = " + AuthenticationService.TLS_VERSION);

            SSLContext context = SSLContext.getInstance(tlsVersions.getTLSAlias());

            KeyManager[] keyManager = kmFactory == null ? null : kmFactory.getKeyManagers();
            TrustManager[] trustManager = tmFactory == null ? null : tmFactory.getTrustManagers();

            // A null SecureRandom lets the provider choose its default randomness source.
            context.init(keyManager, trustManager, null);
            // Assigned only after every step has succeeded, so getDefault never sees a partly
            // built context.
            sslContext = context;
        } catch (Exception ex) {
            // Any failure is logged and not rethrown, leaving sslContext as it was before this
            // call.
            AUTHLOG.logException("LDAPCustomSocketFactory.getDefault() failed", ex);
        }

    }

    /**
     * Method createSocket.
     * 
     * @param host
     * @param port
     * @return Socket
     * @throws IOException
     * @throws UnknownHostException
     * @see SSLSocketFactory#createSocket(String, int)
     */
    @Override
    public Socket createSocket (String host, int port)	    throws IOException, UnknownHostException
    {
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
        // Replaces the protocols the context would enable by default with the configured list, so
        // only those TLS versions can be negotiated; the other overloads do the same.
        socket.setEnabledProtocols(tlsVersions.getNewProtocols());
        return socket;
    }

    /**
     * Method createSocket.
     * 
     * @param host
     * @param port
     * @return Socket
     * @throws IOException
     * @see SSLSocketFactory#createSocket(InetAddress, int)
     */
    @Override
    public Socket createSocket (InetAddress host, int port) throws IOException
    {
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
        socket.setEnabledProtocols(tlsVersions.getNewProtocols());
        return socket;
    }

    /**
     * Method createSocket.
     * 
     * @param host
     * @param port
     * @param clientHost
     * @param clientPort
     * @return Socket
     * @throws IOException
     * @throws UnknownHostException
     * @see SSLSocketFactory#createSocket(String, int, InetAddress, int)
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
	    throws IOException, UnknownHostException
    {
        // Also binds the local side to clientHost and clientPort before applying the same protocol
        // restriction.
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port, clientHost, clientPort);
        socket.setEnabledProtocols(tlsVersions.getNewProtocols());
        return socket;
    }

    /**
     * Method createSocket.
     * 
     * @param address
     * @param port
     * @param clientAddress
     * @param clientPort
     * @return Socket
     * @throws IOException
     * @see SSLSocketFactory#createSocket(InetAddress, int, InetAddress, int)
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort)
	    throws IOException
    {
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(address, port, clientAddress, clientPort);
        socket.setEnabledProtocols(tlsVersions.getNewProtocols());
        return socket;
    }
}
