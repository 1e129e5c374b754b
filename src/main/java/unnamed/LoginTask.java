package unnamed;

import midano.system.Start;

/**
 * Signs in with the app id ServiceBridge.appId.
 */
final class LoginTask implements Runnable
{
	@Override
	public final void run()
	{
		Start.instance.signIn(ServiceBridge.appId);
	}
}
