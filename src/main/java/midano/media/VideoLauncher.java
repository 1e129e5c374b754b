/*
 * Starts the full-screen VideoPlayer activity by class name and keeps a static flag recording that
 * a launch happened. Start.onResume clears that flag, and VideoPlayer reads its raw resource name
 * from here.
 */
package midano.media;

import android.content.Intent;

import midano.system.Start;

public abstract class VideoLauncher {
    
    private static boolean started = false;
    
    public static void launch() {
        if (started) {
            clearStarted();
        }
        
        Intent playerIntent = new Intent();
        playerIntent.setClassName(Start.instance, "midano.media.VideoPlayer");
        Start.instance.startActivity(playerIntent);
        
        started = true;
    }
    
    public static String getVideoResourceName() {
        return "video";
    }
    
    public static void clearStarted() {
        if (started) {
            started = false;
        }
    }
    
    public static boolean isStarted() {
        return started;
    }

}
