package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
  // Captured when the class loads, before an instance can be installed as the default.
  private static final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  /**
   * The result always comes from the platform default verifier, and the host comparison does not
   * change it.
   */
  @Override
  public final boolean verify(String hostname, SSLSession session) {
    if (!hostname.equals(session.getPeerHost())) {
      String msg = "HTTPS Warning: URL Host: " + hostname + " vs. "
        + session.getPeerHost();
    }

    return defaultVerifier.verify(hostname, session);
  }
}
