package unnamed;

import midano.system.Start;

/**
 * Releases the engine held by Start.instance.
 */
final class StartTask2 implements Runnable
{
	@Override
	public final void run()
	{
		Start.instance.releaseEngine();
	}
}
