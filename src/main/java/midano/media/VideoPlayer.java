/*
 * Copies a raw video resource to a file on external storage when the activity is created, then
 * plays that file full screen once its drawing surface exists. surfaceCreated builds and prepares
 * the MediaPlayer. onPrepared and onVideoSizeChanged each set a flag, and whichever sees both set
 * starts playback. The activity finishes on completion, on a touch release or on a copy or setup
 * error, and onPause and onDestroy release the player and clear both flags.
 */
package midano.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import midano.system.Graphics;

/**
 * Main video player 
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	
private static final String TAG = "VideoPlayer";
		
	private MediaPlayer player;
	private SurfaceView surfaceView; 
	private SurfaceHolder holder;
	/**
	 * Set in onCreate once the target directory exists, and passed to setDataSource in
	 * surfaceCreated; it stays null when storage or the directory is unavailable.
	 */
	private String videoPath;
	/**
	 * Both flags must be true before startPlayback runs; they are cleared whenever the player is
	 * released or rebuilt.
	 */
	private boolean videoSizeKnown = false;
	private boolean prepared = false;

	// called to release resources and close the player
	private void releasePlayer() {
		// The null check lets onPause and onDestroy both call this in turn without releasing
		// twice.
		if (player != null) {
			player.release();
			player = null;
		}
	}
	
	// reset player flags
	private void resetFlags() {
		prepared = false;
		videoSizeKnown = false;
	}
	
	// start playback
	private void startPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// Graphics reports logical size divided by scale, so multiplying by scale restores view
		// pixels when no render target is set; a 960x640 view with scale 2 reports 480x320 and is
		// sized back to 960x640.
		holder.setFixedSize(Graphics.getScreenWidth() * Graphics.scale, Graphics.getScreenHeight() * Graphics.scale);
        player.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onCompletion called");
        finish();
	}

    @Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
      	// Window features must be requested before setContentView, so this comes first.
      	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      	
      	// set content
      	int layoutId = getResources().getIdentifier("mediaplayer", "layout", getPackageName());
      	// The layout is found by name at runtime; getIdentifier yields 0 when no such resource
      	// exists.
      	setContentView(layoutId);
		
		// get the SurfaceView from the Layout
		int surfaceId = getResources().getIdentifier("surface", "id", getPackageName());
		surfaceView = (SurfaceView) findViewById(surfaceId);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
        // copy the video from the raw resource to external storage
        boolean success = true;
        
        try {
            // The raw resource name comes from VideoLauncher.getVideoResourceName().
            int resourceId = getResources().getIdentifier(VideoLauncher.getVideoResourceName(), "raw", getPackageName());
            // The copy targets a fixed relative path under the external storage root and is
            // rewritten on every create.
            File root = Environment.getExternalStorageDirectory();
            
            Log.d(TAG, "ROOT: " + root.toString());
            
            // storage not writable
            if (!root.canWrite()) {
                success = false;
                Log.d(TAG, "error: cannot write to storage");
            // storage writable, now try to write to it
            } else {
                InputStream input = new BufferedInputStream(getResources().openRawResource(resourceId), 8192);
                
                File videoFile = new File(root, "northwind/video.mp4");
                
                Log.d(TAG, "TARGET: " + videoFile.toString());
                
                // Reuses the directory if present, otherwise tries to create it; if both fail, the
                // input stream is closed and the activity finishes below.
                if (videoFile.getParentFile().exists() || videoFile.getParentFile().mkdirs()) {
                	videoPath = videoFile.getAbsolutePath();
                	
                	Log.d(TAG, "PATH " + videoPath.toString());
                	
    	            OutputStream output = new BufferedOutputStream(new FileOutputStream(videoFile), 8192);
    	            
                    byte[] buffer = new byte[8192];
                    int count;
                    
                    // read returns -1 only at the end of the stream, so chunks of up to 8192 bytes
                    // are written until the whole resource is copied.
                    while ((count = input.read(buffer)) >= 0) {
    	                output.write(buffer, 0, count);
    	            }
                    
                    input.close();
                    output.close();
                } else {
                    input.close();
                    success = false;
                    Log.d(TAG, "error: fucked up");
                }
            }
            
            if (!success) {
                finish();
            }
        } catch (IOException e) {
            // An IOException from opening or copying ends the activity after logging.
            Log.e(TAG, "error: " + e.getMessage(), e);
            finish();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		resetFlags();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releasePlayer();
		resetFlags();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared called");
		prepared = true;
		// The prepared and size callbacks may arrive in either order, so each one checks both
		// flags.
		if (prepared && videoSizeKnown) {
			startPlayback();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		// Only a finger release closes the video; other touch actions are reported as unhandled.
		if (action == MotionEvent.ACTION_UP) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mpp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
	
		// A zero dimension leaves videoSizeKnown false, so this call does not start playback.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		
		videoSizeKnown = true;
		if (prepared && videoSizeKnown) {
			startPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		
		// Clearing the flags first stops values left from an earlier surface from starting the new
		// player early.
		resetFlags();
		
		try {
			// initialize player
			player = new MediaPlayer();
			player.setDataSource(videoPath);
			// Uses the holder field, because the parameter of the same name shadows it.
			player.setDisplay(this.holder);
			// prepare blocks until the file is ready; a failure here or in setDataSource goes to
			// the catch and finishes the activity.
			player.prepare();
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);	
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}
	
}
