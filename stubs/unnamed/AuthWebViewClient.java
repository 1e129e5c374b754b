package unnamed;

import android.webkit.WebViewClient;

/**
 * Stand-in for the sign-in SDK's web view client of its login dialog (the SDK can't be had here).
 * The stand-in client signs in without the dialog, so this one never sees a page.
 */
final class AuthWebViewClient extends WebViewClient {
    AuthWebViewClient(AuthDialog dialog) {
    }
}
