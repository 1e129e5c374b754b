/*
 * Plays one background track at a time through a single static MediaPlayer, which play builds from
 * a raw resource looked up by name at runtime. play only prepares the track and releases any
 * earlier one; playLooped starts it. The pause, resume and stop calls do nothing until play has
 * run once.
 */
package midano.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import midano.system.Start;

public final class MusicPlayer {

	private static MediaPlayer music;
	private static boolean started = false;
	
	public static void playLooped() {
		if (started) {
			music.setLooping(true);
			music.start();
		}
	}
	
	public static void play(String resource) {
    	
		if (started) {
			if (music != null) {
				music.release();
				music = null;
			}
			started = false;
		}
		
		int resourceId = Start.instance.getResources().getIdentifier(resource, "raw", Start.instance.getPackageName());
        music = MediaPlayer.create(Start.instance, resourceId);
        music.setAudioStreamType(AudioManager.STREAM_MUSIC);
        started = true;
	}
	
	public static void pause() {
		if (started) { music.pause(); }
	}
	
	public static void resume() {
		if (started) { music.start(); }
	}
	
	public static void stop() {
		if (started) { music.stop(); }
	}
	
}
