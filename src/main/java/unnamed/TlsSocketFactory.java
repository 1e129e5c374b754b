package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Sockets come from this class's own TLS context, not from the truststore handed to the
 * superclass.
 */
final class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext context;

	public TlsSocketFactory(KeyStore truststore) throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		super(truststore);
		
		this.context = SSLContext.getInstance("TLS");
		// Default trust managers: server certificates are checked against the platform trust store
		this.context.init(null, null, null);
	}
	
	public final Socket createSocket() throws IOException {
		return this.context.getSocketFactory().createSocket();
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes the underlying one. The host name is checked against the certificate, as
	 * the superclass does.
	 */
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) this.context.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
