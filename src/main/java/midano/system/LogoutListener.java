/*
 * A logout callback that only logs a completion message under its own tag.
 */
package midano.system;

import unnamed.LogoutCallback;

final class LogoutListener implements LogoutCallback
{
    @Override
    public final void onLogoutComplete()
    {
        SystemUtils.logTagged("Facebook", "Logout completed");
    }
}
