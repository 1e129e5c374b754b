/*
 * Runs the game's update loop on its own thread, alternating with GameRenderer. Each pass updates
 * the components, enables drawing, resumes the renderer and waits until the renderer calls wakeUp.
 * initialize must run before run, since run uses the renderer and the component list that
 * initialize sets. Before the loop the thread sets up timing, state storage and sound, then polls
 * every 50 ms until the GL context is marked initialized. While paused it sleeps in 100 ms steps,
 * and once terminated is set it ends the game and the process.
 */
package midano.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConnectionTask;

public final class GameThread implements Runnable {

	protected static Activity activity = null;
	private Lifecycle components[];
	private GameRenderer renderer;
	
	private boolean waiting;
	/**
	 * volatile because pause and resume are called from a thread other than the loop that reads
	 * it.
	 */
	private volatile boolean paused; 
	
	public static boolean initialized = false;
	
	public final void initialize(final Activity activity, final GameRenderer renderer) {

		this.renderer = renderer;
		
		waiting = false;
		paused = false;
		
		GameThread.activity = activity;
		
		//liitäntäkomponentit
		ArrayList<Lifecycle> components = new ArrayList<Lifecycle>();
    	// Components are updated in this order on every pass.
    	components.add(new ResourceManager());
    	components.add(new ConnectionTask());
    	components.add(new InputQueue());
    	
		this.components = components.toArray(new Lifecycle[] { });	
	}

	public final Lifecycle[] getComponents() {
		return components;
	}
	
	public final synchronized void wakeUp() {
		// Notifies only if run is parked in its wait.
		if (waiting) notify(); 
		waiting = false;
	}	

	public final void pause() {
		if (!paused) {
			System.currentTimeMillis();
			
			paused = true;
		}
	}
	
	public final void resume() {

		if (paused) {
			System.currentTimeMillis();
			paused = false;
			SystemUtils.logMessage("================== unpaused!!!!");
		}
	}
	
	public final void run() {

		try {
			SystemUtils.resetTimer(); //käynnistetään ajastin
			
			StateStorage.appContext = activity;
			SoundManager.initTables();
			// The effect channels, at full volume (level 3 of 0-3).
			unnamed.SoundManager.initChannels(3);
			
			//odotetaan kunnes gl asetettu oikein
			SystemUtils.logMessage("wait gl");
			while (!GlContext.isInitialized()) {
				SystemUtils.logMessage("try to sleep");
				try { Thread.sleep(50); } 
				catch (final InterruptedException e) {
					SystemUtils.logMessage("sleep ended");
				}
			}
			
			final long tm = System.currentTimeMillis();
			
			while (!SystemUtils.terminated) {

				int cyclesWaited = 0;
				while (paused)
				{
					try {
						Thread.sleep(100);
						cyclesWaited++;
						
						// while paused, refresh the app once its process is in the foreground again
						if (cyclesWaited >= 10) {
							// Ten sleeps of 100 ms, so the process list is checked about once a
							// second.
							ActivityManager mngr = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
							
							List<ActivityManager.RunningAppProcessInfo>  processes = mngr.getRunningAppProcesses();
							
							for (ActivityManager.RunningAppProcessInfo process : processes) {
								if (process.processName.equals(activity.getPackageName())) {
									if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
										Start app = (Start)activity;
										app.refresh();
									} 
								}
							}	
							cyclesWaited = 0;
						}
					} catch (InterruptedException e) {
						
						SystemUtils.logMessage("-------------------------pausing interrupted------------------");
					}
				}


				// The lock is held from the component updates through the wait, so the renderer's
				// wakeUp, which needs the same lock, can only get in once this thread is waiting
				// and cannot be lost.
				synchronized(this) {
					
					for(Lifecycle c:components) c.update();
					
					/*---määritetään renderöinti---*/
					Graphics.enable();
					renderer.resumeFrame();
					
					/*---odotetaan päivittäjää---*/
					try {
						waiting = true;
						wait();
					} catch (final InterruptedException e) {
						SystemUtils.logMessage("interrupted main sleep");
						waiting = false;
					}
					
					waiting = false;
				}		
			}			
			
			SystemUtils.game.end();
			
			activity.finish(); //lopetetaan aktiviteetti
			System.exit(0); 
			
		} finally {
			// Wakes any thread waiting on this object as run leaves.
			synchronized(this) { notify(); }
		} 
		
		SystemUtils.logMessage("Application Terminated");
	}
}
