/*
 * Checks server certificate chains for TLS. It first rejects a missing or empty chain or auth
 * type, then hands the chain to the platform's default X509 trust manager, which checks it against
 * the system certificate store. That manager is looked up again on every server check, so nothing
 * is kept between calls.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class ServerTrustManager implements X509TrustManager {

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) {}

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (chain == null || chain.length == 0 || authType == null || authType.length() == 0) {
      // Empty input fails with the same exception type as the system check, so callers handle one
      // failure type.
      throw new CertificateException("Missing server certificate chain or auth type");
    }
    systemTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    return null;
  }

  // The platform's trust manager backed by the system certificate store.
  private static X509TrustManager systemTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store.
      factory.init((KeyStore) null);
      TrustManager[] managers = factory.getTrustManagers();
      for (int i = 0; i < managers.length; i++) {
        if (managers[i] instanceof X509TrustManager) {
          return (X509TrustManager) managers[i];
        }
      }
    } catch (GeneralSecurityException e) {
      // Lookup or init failures are wrapped so that checkServerTrusted only throws
      // CertificateException.
      throw new CertificateException(e);
    }
    throw new CertificateException("No system X509TrustManager");
  }
}
