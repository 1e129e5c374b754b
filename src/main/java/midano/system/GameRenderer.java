/*
 * Draws each frame on the GL thread in lockstep with GameThread. The game thread updates the
 * components and calls resumeFrame; the renderer then updates and renders the game, flushes the
 * quad batch, wakes the game thread and waits on its own monitor until the next resumeFrame. The
 * waiting flags on both sides let each notify fire only while the other thread is parked. Surface
 * callbacks set the GL handle, the viewport and the screen size, and the first surface creation
 * also initializes the components and starts the game.
 */
package midano.system;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {

	private Context context;
	private GameThread gameThread;

	private static int heapSize;
	private static MemoryClassProvider heapSizeChecker;
	
	private boolean waiting;
	private GLSurfaceView surfaceView;
	
	public GameRenderer(final Context context, final GameThread gameThread, GLSurfaceView surfaceView) {
		this.context = context;
		this.gameThread = gameThread;
		waiting = false;
		this.surfaceView = surfaceView; 
		
		heapSize = 16;
		// Picks the handler class by API level; the 16 only stands until getMemoryClass returns.
		if (android.os.Build.VERSION.SDK_INT >= 5) {
			heapSizeChecker = new MultiTouchHandler();
		} else {
			heapSizeChecker = new SingleTouchHandler();
		}
		heapSize = heapSizeChecker.getMemoryClass(this.context);
		
		/*---dbg---*/
		SystemUtils.logMessage("====================================heap size: "+heapSize);	
		
	}

	/**
	 * Notifies only while onDrawFrame is parked in its wait; otherwise it just clears the flag.
	 */
	public final synchronized void resumeFrame() {
		if (waiting) notify();
		waiting = false;
	}
	
	public final void onDrawFrame(final GL10 gl) { 
		
		// A frame is drawn only after the game thread has enabled Graphics; otherwise the call
		// returns at once.
		if(Graphics.active && SystemUtils.terminated == false) {
			synchronized (this) {
				
				GlContext.setGl(gl);
				/*---piirretään kuva---*/
				Graphics.reloadTextures();	//flush ja lähetyspuskurit
				
				final long beginFrame = System.currentTimeMillis();
				SystemUtils.game.update();
				
				Graphics.setMode(1);
				Graphics.setClip(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				// Resets the renderer's cached GL state, so its first draw call sets the mode and
				// texture again.
				QuadRenderer.resetState();			
				SystemUtils.game.render();
				
				// Sends the quads still batched before the game thread is woken.
				QuadRenderer.flush(); 
				Graphics.active = false;
				gameThread.wakeUp();
				
				/*---odotetaan päivittäjää---*/	
				try {
					waiting = true;
					wait();
				} catch(final InterruptedException e) {
					waiting = false;
				}
				
				waiting = false;
			}
		} 
	}
	
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		
		SystemUtils.logMessage("==================gl size change===============");
		
		GlContext.setGl(gl);
		gl.glViewport(0, 0, width, height);	
		
		SystemUtils.logMessage("========================================================resize1");

		Graphics.onResize(width, height);	
		
		SystemUtils.logMessage("==================gl size change end===============");
	}
	
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		
		SystemUtils.logMessage("================gl created==================");
		final String supportedExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
		final String glVersion = gl.glGetString(GL10.GL_VERSION);
		final String glRenderer = gl.glGetString(GL10.GL_RENDERER);
		
		/*---dbg---*/
		SystemUtils.logMessage("extensions: "+supportedExtensions);
		SystemUtils.logMessage("version: "+glVersion);
		SystemUtils.logMessage("renderer: "+glRenderer);
		
		final boolean es2 = glVersion.contains("2") || glVersion.contains("1.1");
		final boolean vbo = es2 || supportedExtensions.contains("vertex_buffer_object");
		
		/*---käynnistetään quadrendereri---*/
		QuadRenderer.init();			
		
		GlContext.setGl(gl);
		Graphics.initView(surfaceView);
		
		// Components and the game start only once per process because initialized is static; a
		// recreated surface only rebuilds the quad buffers and the view.
		if(!GameThread.initialized) {
			
			Log.i("MIDANO","init components");
			
			Graphics.initRenderer();
			
			Lifecycle[] c = gameThread.getComponents();
			for(Lifecycle lc:c) lc.init();
			
			GameThread.initialized = true;

			Log.i("[MIDANO]","init app instance");
			
			SystemUtils.game.start();	
			
			Start.setReady();
		}		
		
		// Releases GameThread from its polling loop, so it comes after the component init above.
		GlContext.markInitialized(); //alustetaan

		SystemUtils.logMessage("================gl created end ==================");
	}
}
