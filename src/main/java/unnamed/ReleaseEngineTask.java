package unnamed;

import midano.system.Start;

/**
 * Signs out through Start.instance.
 */
final class ReleaseEngineTask implements Runnable
{
	@Override
	public final void run()
	{
		Start.instance.signOut();
	}
}
