/*
 * Hosts the game as an activity. onCreate publishes the instance statically, builds the GL view
 * and its renderer, initialises and starts the game thread, picks a touch handler and restores the
 * FacebookClient session and purchases. Lifecycle calls become game-side effects in a fixed order:
 * sound, textures, music and the loop are paused or resumed, and numbered commands are queued
 * through InputQueue. Touches are ignored until setReady is called, then passed to the handler and
 * throttled, and the back key is forwarded as queued key events.
 */
package midano.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import midano.system.purchase.AppPurchase;

import unnamed.FacebookClient;
import unnamed.FacebookRequestRunner;
import unnamed.FacebookSession;
import unnamed.ServiceBridge;
import unnamed.Analytics;

/**
* Main activity: hosts the GL view, the game thread, touch input,
* session handling and in-app purchases.
*/
public class Start extends Activity implements SensorEventListener {  
	
    /**
     * Set by setReady; until then, onTouchEvent drops every touch.
     */
    private static boolean ready = false;
    private static String appId = "YOUR_APP_ID";
    private static FacebookRequestRunner facebookRunner;
    public static Start instance;
    public static FacebookClient facebook;
    private GLSurfaceView glView;
    private GameThread gameLoop;
    private Thread gameThread;
    private TouchListener touchHandler;
    /**
     * Time of the previous touch, used to space touch handling at least 16 ms apart.
     */
    private long lastTouchTime;
    
    public static void setReady() {
        ready = true;
    }

    public final void signIn(String nextId) {
        if (ServiceBridge.isReady()) {
            // When ServiceBridge reports ready, a matching app id keeps the current client and
            // returns, and a different one signs out first; otherwise a new client is always
            // built.
            if (nextId.compareTo(FacebookSession.getAppId()) != 0) {
                signOut();
            } else {
                return;
            }
        }
        facebook = new FacebookClient(nextId);
        facebookRunner = new FacebookRequestRunner(facebook);
        // An invalid session starts authorisation with an empty permission list and a
        // FacebookListener tied to this activity.
        if (facebook.isSessionValid()) {
        } else {
            facebook.authorize(this, new String[0], new FacebookListener(this));
        }
    }
    
    public final void refresh() {
        onResume();
    }
    
    public final void signOut() {
        // Both static references are cleared after logout is requested, so a later signIn builds
        // fresh ones.
        facebookRunner.logout(this, new LogoutListener());
        facebook = null;
        facebookRunner = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is forwarded to the Facebook client.
        facebook.authorizeCallback(requestCode, resultCode, intent); 
    } 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUtils.logMessage("configuration changed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // no title bar!
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // Window features and flags must be set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // initialize instance
    	Start.instance = this; 	
        // instance is published before anything else here, because MusicPlayer and VideoLauncher
        // reach the activity through it.
        gameLoop = new GameThread();
        // Hardware volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // setup main view
        glView = new GLSurfaceView(this);
        
        // create the renderer
        GameRenderer renderer = new GameRenderer(this, gameLoop, glView);
        
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        glView.setRenderer(renderer);
        setContentView(glView);
           
        // The game loop needs the renderer, and it must be initialised before its thread starts.
        gameLoop.initialize(this, renderer);
        
        // select touch handler
        if (Build.VERSION.SDK_INT >= 5) {
            // API level 5 is where MotionEvent gained multi-pointer support, so older platforms
            // get the single-touch handler.
            touchHandler = new MultiTouchHandler();
        } else {
            touchHandler = new SingleTouchHandler();
        }
        
        facebook = new FacebookClient(appId);
        facebookRunner = new FacebookRequestRunner(facebook);
        // The client made here is replaced whenever signIn receives a different app id.
        FacebookSession.restoreSession(facebook, this);
        AppPurchase.init(this);
        
        // sensor manager
        getSystemService(Context.SENSOR_SERVICE);
        
        // initialize time
        lastTouchTime = System.currentTimeMillis();
        
        // start main game thread
        gameThread = new Thread(gameLoop);
        // The loop thread starts last, after the renderer, touch handler and services are in
        // place.
        gameThread.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppPurchase.dispose();
    }

    /**
     * Actual native button event handling here.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK) {
            // Back press and release become queued key events 48 and 49; returning false reports
            // the key as not consumed.
            InputQueue.queueKeyEvent(48, key);
        }
        return false;
    }
    
    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_BACK) {
            InputQueue.queueKeyEvent(49, key);
        }
        return false;
    }

    @Override
    protected void onPause() {
        
        SystemUtils.logMessage("===================on pause=====================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        
        // Sound, the GL view and textures are released first, and command 19 is queued before
        // music and the game loop pause.
        SoundManager.releaseAllChannels();
        glView.onPause();
        Graphics.release();
        SystemUtils.logMessage("Add event: 19");
        InputQueue.queueCommand(19);
        
        // pause music
        midano.media.MusicPlayer.pause();
        gameLoop.pause();
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        
        SystemUtils.logMessage("===================on resume=====================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("=================================================");
        SystemUtils.logMessage("super.onresume");
        
        // Unlike onPause, the superclass runs first here; the loop and GL view then resume, and
        // command 18 is queued last.
        super.onResume();
        
        SystemUtils.logMessage("super.onresume done");
        
        gameLoop.resume();
        glView.onResume();
        
        // clear existing video started
        midano.media.VideoLauncher.clearStarted();
        
        // play music
        midano.media.MusicPlayer.resume();
        
        SystemUtils.logMessage("Add event: 18");
        InputQueue.queueCommand(18);
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions span onStart to onStop, and purchases are restored on each start,
        // with their observer detached on each stop.
        Analytics.startSession(this, "YOUR_ANALYTICS_KEY");
        AppPurchase.restoreTransactions();
    };

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
        AppPurchase.detachObserver();
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (!ready)
            return false;
              
        // The handler sees every accepted touch before the throttle, so the sleep only delays the
        // return to the UI thread.
        touchHandler.onTouch(event);
        
        long now = System.currentTimeMillis();
        long diff = now - lastTouchTime;
        
        // Events under 16 ms apart block the UI thread for 16 ms, so a touch 5 ms after the last
        // one waits before returning; lastTouchTime keeps the time taken before the sleep.
        if (diff < 16) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {}
        }
        
        lastTouchTime = now;
        
        // handled
        return true;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	return false; // no trackball!
    }
}
