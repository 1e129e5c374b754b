package unnamed;

import midano.system.Start;

/**
 * Loads the scene named by ServiceBridge.appId.
 */
final class ResumeTask implements Runnable
{
	@Override
	public final void run()
	{
		Start.instance.loadScene(ServiceBridge.appId);
	}
}
