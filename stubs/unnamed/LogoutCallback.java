package unnamed;

/**
 * Stand-in for the sign-in SDK's logout listener (the SDK can't be had here).
 */
public interface LogoutCallback {
    void onLogoutComplete();
}
