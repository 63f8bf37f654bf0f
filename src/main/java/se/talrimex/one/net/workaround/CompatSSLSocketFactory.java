/*
 * Wraps an SSLSocketFactory and enables every protocol the platform supports on the sockets it
 * creates, so that older devices also offer TLS 1.1 and 1.2.
 */
package se.talrimex.one.net.workaround;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each socket-creating method delegates first and then passes the result through enableProtocols.
 * The cipher-suite queries pass straight through unchanged.
 */
public class CompatSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public CompatSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The no-argument form returns an unconnected socket. Its protocols are set here, before
        // it connects, so the later handshake already offers them.
        return enableProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This form layers TLS over an existing connected socket s. The returned socket is the
        // wrapper, and the protocols are set on it.
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * A socket that is not an SSLSocket is returned untouched. The enabled protocols must be set
     * before the handshake starts, which is why this runs right after each socket is created and
     * before it goes back to the caller.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Enabling the full supported list widens what the handshake offers, without dropping
            // any protocol that was enabled by default.
            sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
        }
        return socket;
    }
}
