/*
 * Manages a pool of ten platform sound channels and music playback. initChannels allocates the
 * handles and sets a volume level. Effects go to the first idle channel from index 1 on, and
 * channel 0 is reached only by keyed sounds, lead volume and calls by index. setKeyMapping binds
 * fixed sounds to channels, some of them looping. Flags set by setSoundOptions gate effects and
 * music; both start false, so nothing plays before that call. Volumes use 65536 as full scale and
 * never go below 10.
 */
package unnamed;

public final class SoundManager implements Updatable {
	private static final int MAX_CHANNELS = 10;

	private static int volumeLevel;
	private static int[] channels;
	/**
	 * Holds the sound bound to each slot by bindKeyChannel, or -1 for none.
	 */
	private static int[] channelKeys;

	private static boolean sfxEnabled;
	private static boolean musicEnabled;

	static {
		channels = new int[MAX_CHANNELS];
		channelKeys = new int[MAX_CHANNELS];
	}

	/**
	 * Stops every channel, then allocates fresh handles and clears the key bindings through
	 * initChannels, keeping the stored level.
	 */
	public static void releaseChannels() {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			midano.system.SoundManager.stopChannel(channels[i]);
		}
		initChannels(volumeLevel);
	}

	public static void initChannels(int level) {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			channels[i] = midano.system.SoundManager.allocateChannel();
			channelKeys[i] = -1;
		}
		// For a non-negative level this keeps 0 to 3; for example, 5 becomes 1. A negative level
		// gives a negative remainder.
		SoundManager.volumeLevel = level % 4;
		applyVolumeCurve();
	}

	public static void setChannelVolume(int index, int volume) {
		int curVol = midano.system.SoundManager.getChannelSound(channels[index]);
		// Scales the requested volume by the percentage from toPercent, with a floor of 10.
		int scaled = (volume * StateHolder.instance.toPercent(curVol, 100)) / 100;
		if (scaled < 10) {
			scaled = 10;
		}
		midano.system.SoundManager.setChannelVolume(channels[index], scaled);
	}

	public static void setSoundOptions(boolean music, boolean sfx) {
		musicEnabled = music;
		sfxEnabled = sfx;

		if (!musicEnabled) {
			midano.media.MusicPlayer.stop();
		}
		if (!sfxEnabled) {
			stopEffects();
		}
	}

	public static int startSound(int soundId) {
		return allocateChannel(soundId);
	}

	public static void maxAllVolumes() {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			midano.system.SoundManager.setChannelVolume(channels[i], 65536);
		}
	}

	private static void bindKeyChannel(int channel, int soundType) {
		// A slot past the pool, or one already holding this sound, is left alone, so applying the
		// same preset again does not reset it.
		if (channel >= MAX_CHANNELS || channelKeys[channel] == soundType) {
			return;
		}
		midano.system.SoundManager.setChannelSound(channels[channel], soundType);
		// Looping is switched off first, then back on only for the six types tested below.
		midano.system.SoundManager.setChannelLooping(channels[channel], false);

		if (soundType == 46) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		if (soundType == 25) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		if (soundType == 23) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		if (soundType == 24) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		if (soundType == 26) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		if (soundType == 27) {
			midano.system.SoundManager.setChannelLooping(channels[channel], true);
		}
		channelKeys[channel] = soundType;
	}

	/**
	 * The search starts at 1, so channel 0 is never picked. Returns -1 when effects are off or all
	 * nine channels are busy. Volume is the percentage times 65536 / 100; for example, 50 gives
	 * 32768.
	 */
	public static int allocateChannel(int soundId) {
		if (!sfxEnabled) {
			return -1;
		}
		int i = 1;
		while (true) {
			if (i >= MAX_CHANNELS) {
				return -1;
			}
			if (!midano.system.SoundManager.isChannelPlaying(channels[i])) {
				break;
			}
			i++;
		}
		midano.system.SoundManager.setChannelSound(channels[i], soundId);
		midano.system.SoundManager.setChannelLooping(channels[i], false);

		int curVol = midano.system.SoundManager.getChannelSound(channels[i]);
		int scaled = (StateHolder.instance.toPercent(curVol, 100) * 65536) / 100;
		if (scaled < 10) {
			scaled = 10;
		}
		midano.system.SoundManager.setChannelVolume(channels[i], scaled);
		// Each new sound ends with playChannel, as boostChannel does.
		midano.system.SoundManager.playChannel(channels[i]);
		return i;
	}

	public static void setLeadChannelVolume() {
		int curVol = midano.system.SoundManager.getChannelSound(channels[0]);
		// 13107 is a fifth of full scale, so 100 percent gives 13107.
		int scaled = (StateHolder.instance.toPercent(curVol, 100) * 13107) / 100;
		if (scaled < 10) {
			scaled = 10;
		}
		midano.system.SoundManager.setChannelVolume(channels[0], scaled);
	}

	/**
	 * Resets channels 1 to 9 and leaves channel 0 at its lead volume.
	 */
	public static void restoreVolumes() {
		for (int i = 1; i < MAX_CHANNELS; i++) {
			int curVol = midano.system.SoundManager.getChannelSound(channels[i]);
			int scaled = (StateHolder.instance.toPercent(curVol, 100) * 65536) / 100;
			if (scaled < 10) {
				scaled = 10;
			}
			midano.system.SoundManager.setChannelVolume(channels[i], scaled);
		}
	}

	public static void stopChannel(int index) {
		// Ignores an index out of range, such as the -1 from a failed allocateChannel, and
		// releases the channel only while it plays.
		if (index < 0 || index >= MAX_CHANNELS) {
			return;
		}
		if (midano.system.SoundManager.isChannelPlaying(channels[index])) {
			midano.system.SoundManager.releaseChannel(channels[index]);
		}
	}

	public static void stopEffects() {
		// Starts at 1, so channel 0 keeps playing.
		for (int i = 1; i < MAX_CHANNELS; i++) {
			midano.system.SoundManager.releaseChannel(channels[i]);
		}
	}

	/**
	 * Preset 1 binds channels 0 to 8, preset 2 binds 1 to 5, and preset 0 only clears channelKeys,
	 * so the next bind sets its sound again. Every call then resets all volumes to the level
	 * curve.
	 */
	public static void setKeyMapping(int preset) {
		if (preset == 1) {
			bindKeyChannel(0, 46);
			bindKeyChannel(1, 49);
			bindKeyChannel(2, 50);
			bindKeyChannel(3, 51);
			bindKeyChannel(4, 52);
			bindKeyChannel(5, 53);
			bindKeyChannel(6, 54);
			bindKeyChannel(7, 55);
			bindKeyChannel(8, 56);
		}

		if (preset == 2) {
			bindKeyChannel(1, 25);
			bindKeyChannel(2, 24);
			bindKeyChannel(3, 23);
			bindKeyChannel(4, 26);
			bindKeyChannel(5, 27);
		}

		if (preset == 0) {
			for (int i = 0; i < MAX_CHANNELS; i++) {
				channelKeys[i] = -1;
			}
		}
		applyVolumeCurve();
	}

	public static void stopMusic() {
		midano.media.MusicPlayer.stop();
	}

	public static void boostChannel(int index) {
		if (!sfxEnabled) {
			return;
		}
		int curVol = midano.system.SoundManager.getChannelSound(channels[index]);
		int scaled = (StateHolder.instance.toPercent(curVol, 100) * 65536) / 100;
		if (scaled < 10) {
			scaled = 10;
		}
		midano.system.SoundManager.setChannelVolume(channels[index], scaled);
		midano.system.SoundManager.playChannel(channels[index]);
	}

	public static void stopAllMusic() {
		midano.media.MusicPlayer.stop();
	}

	/**
	 * Scene ids not listed here leave the music as it is.
	 */
	public static void playMusicForScene(int sceneId) {
		if (!musicEnabled) {
			return;
		}
		if (sceneId == 25) {
			midano.media.MusicPlayer.play("game_world_ambient_music");
			midano.media.MusicPlayer.playLooped();
		}
		if (sceneId == 46) {
			midano.media.MusicPlayer.play("drum_song_1");
			midano.media.MusicPlayer.playLooped();
		}
		if (sceneId == 47) {
			midano.media.MusicPlayer.play("drum_song_2_110610");
			midano.media.MusicPlayer.playLooped();
		}
		if (sceneId == 48) {
			midano.media.MusicPlayer.play("drum_song_3_110610");
			midano.media.MusicPlayer.playLooped();
		}
		if (sceneId == 37) {
			midano.media.MusicPlayer.play("banana_background_song");
			midano.media.MusicPlayer.playLooped();
		}
		if (sceneId == 57) {
			midano.media.MusicPlayer.play("typewriter_background_song");
			midano.media.MusicPlayer.playLooped();
		}
	}

	public static int findChannel(int channel) {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			// Compares each channel's sound with the argument, not its handle.
			if (midano.system.SoundManager.getChannelSound(channels[i]) == channel) {
				return i;
			}
		}
		return -1;
	}

	public static void resumeMusic() {
		if (musicEnabled) {
			midano.media.MusicPlayer.playLooped();
		}
	}

	private static void applyVolumeCurve() {
		for (int i = 0; i < MAX_CHANNELS; i++) {
			// vol = (level / 3)² × 65536: level 1 gives 7281, 2 gives 29127, 3 gives 65536, and 0
			// is raised to the floor of 10.
			int vol = (int) ((volumeLevel / 3.0f * (volumeLevel / 3.0f)) * 65536.0f);
			if (vol < 10) {
				vol = 10;
			}
			midano.system.SoundManager.setChannelVolume(channels[i], vol);
		}
	}
}
