/*
 * Plays one sound resource at a time on a background thread that waits on this object's monitor
 * for play requests. play, stop, setLooping and shutdown change shared flags under that lock and
 * notify; run then releases the previous AudioTrack and builds a new one for the current sound. A
 * sound whose data is already in memory plays from a static track that is replayed after a
 * computed wait. Any other sound is streamed from its resource in buffer-sized chunks. run reads
 * sound and buffer when it builds a track, so setSound takes effect on the next play.
 */
package midano.system;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

public final class AudioPlayer implements Runnable {

	private InputStream in;
	private AudioTrack track;
	
	private boolean loop;
	/**
	 * started is the pending play request that run waits for; stopped ends the current playStatic
	 * or streamData loop.
	 */
	private boolean started;
	private boolean stopped;
	
	private int sound;
	private int buffSize;
	
	private Thread loader;
	private byte buffer[];
	/**
	 * Set only when run leaves its loop after shutdown has cleared loader.
	 */
	private boolean finished;
	
	public AudioPlayer() {
		
		// Initial streaming chunk size, for 44.1 kHz stereo 16-bit; setSound replaces it for a
		// streamed sound.
		buffSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		buffer = new byte[buffSize];
		
		// The loader thread starts at once but blocks in run until play sets started.
		loader = new Thread(this);		
		loader.setPriority(Thread.MAX_PRIORITY);
		loader.start();	
		
		playing = false;
	}

	private void playStatic(AudioTrack track) {
		
		while (!stopped) {
			track.play();

			// Playing time in ms is data length times 1000 over sample rate: 88200 and 44100 give
			// 2000, which is halved to 1000 when the channel config value is 3.
			final int length = (SoundManager.soundFormat[sound][3] * 1000) / SoundManager.soundFormat[sound][2];
			final int wait = (SoundManager.soundFormat[sound][0] == 3 ? length >> 1 : length);
			
			synchronized (this) {
				long w = wait;
				// A timed wait rather than a sleep, so stop, play or shutdown, which all notify,
				// can cut it short.
				try { wait(w); } catch (Exception e) {}
			}
			
			if (loop) {
				// Rewinds the static data so the next pass of the loop replays it from the start.
				track.stop();		
				track.reloadStaticData();							
				track.flush();
			} else {
				synchronized(this) {
					if (!stopped) {
						stopped = true;
					}
				}	
				break;
			}
		}
	}
	
	private void streamData(AudioTrack track) throws IOException {
		
		int len = 0;
		if (in == null) {
			in = openStream();
		}
		
		while (!stopped) {
			len = 0;
			// Fills the buffer with as many reads as needed; len becomes -1 only when the stream
			// ends with nothing read.
			do {
				if (len < buffer.length && len != -1) {
					int b = in.read(buffer, len, buffer.length - len);
					
					if(b == -1) {
						// Bytes read before the end are written first; the next pass reads the end.
						if (len == 0) len = -1;
						break;
					} else {
						len += b;
					}
				} else {
					break;
				}
			} while (true);
			
			if (len == -1) {
				if (loop) {
					in.close();
					in = openStream(); //restart
				} else {	
					synchronized (this) {
						if (!stopped) {
							stopped = true;
						}	
					}
					break;
				}
			} else {
				// A write that accepts fewer bytes than given ends streaming, as happens after
				// stop.
				if (len == track.write(buffer, 0, len)) {
					// sukses!
				} else {
					break;
				}
			}
		}
		
		// in is left null so the next streamed play opens a fresh stream.
		in.close();
		in = null;
		
		track.flush();	
	}

	private synchronized InputStream openStream() throws IOException {

		InputStream res = ResourceManager.openStream(ResourceManager.RES_AUDIO, sound);
		res.skip(44); //normaali wav-otsikko
		return res;
	}	
	
	public void restart() {
		
		loader = new Thread(this);		
		loader.setPriority(Thread.MAX_PRIORITY);
		loader.start();	
		finished = false;
	}
	
	public synchronized void setVolume(float volume) {
		
		Math.log10(volume);
		
		if (track != null) {
			// Maps volume linearly from 0..1 onto the track's range: 0 gives getMinVolume and 1
			// gives getMaxVolume. Without a track the value is not kept.
			float v = AudioTrack.getMinVolume() + (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume()) * volume;
			track.setStereoVolume(v, v);
		}			
	}
	
	public synchronized void setSound(final int i) {

		sound = i;
		// Returns early for a sound held in memory, which plays from a static track, and for one
		// not yet loaded; only a loaded streamed sound gets a buffer sized for its own rate,
		// channels and encoding.
		if (SoundManager.hasSoundData(sound) || !SoundManager.isLoaded(sound)) {
			return;
		}
		final int newbufSize = AudioTrack.getMinBufferSize(SoundManager.soundFormat[i][2], SoundManager.soundFormat[i][0], SoundManager.soundFormat[i][1]);
		if (newbufSize != buffSize) {
			buffSize = newbufSize;
			buffer = new byte[buffSize];
		}
	}
	
	public synchronized void setLooping(boolean l) {
		loop = l;		
	}
	
	/**
	 * Clearing loader, stopping the play and notifying makes run release the track and leave its
	 * loop, after which isFinished returns true.
	 */
	public synchronized void shutdown() {
		loader = null;
		stopped = true;
		notify();
	}
	
	public synchronized boolean isFinished() {
		return finished;
	}
	
	public synchronized int getSound() {
		return sound;
	}

	public synchronized void play() {

		if (SoundManager.isLoaded(sound)) {
			// stop ends the running playback loop, so run can return to the lock, release the old
			// track and pick up the new request.
			stop();
	
			started = true;
			notify();		
		}
	}
	
	public synchronized void stop() {
		if(track != null) {
			if (!stopped) {
				stopped = true;
				track.stop();
			} else {
				track.flush();
			}
		}
		 playing = false;
	}
	
	private boolean playing;
	
	public synchronized boolean isPlaying() {
		return prepared && playing;
	}
	
	private boolean prepared;
	
	public final void run() {

		do {
			synchronized (this) {
				// Blocks until play sets started or shutdown clears loader.
				while (!started && loader != null) {
					try {
						wait();
					} catch (final InterruptedException e) { }
				}
				
				// prepared means a track from an earlier play still exists; it is released before
				// a new one is built.
				if (prepared || loader == null) {
					if (track != null) {
						track.release();
						track = null;
						prepared = false;
					}
					if (loader == null) {
						break;
					}
					// Sound 0 is not played: the request is dropped and the thread goes back to
					// waiting.
					if (sound == 0) {
						started = false;
						continue;
					}
				}
				
				if (track == null) {
					try {
						// format row: [0] channel config, [1] encoding, [2] sample rate, [3] data length
						if (SoundManager.hasSoundData(sound)) {

							track = new AudioTrack(AudioManager.STREAM_MUSIC, SoundManager.soundFormat[sound][2], SoundManager.soundFormat[sound][0],
									SoundManager.soundFormat[sound][1],
									SoundManager.soundFormat[sound][3], AudioTrack.MODE_STATIC);
							// The first 44 bytes of the in-memory data are skipped, as openStream
							// does for streamed data.
							track.write(SoundManager.soundData[sound], 44, SoundManager.soundData[sound].length - 44);

						} else {
					
							in = openStream();
							track = new AudioTrack(AudioManager.STREAM_MUSIC, SoundManager.soundFormat[sound][2], SoundManager.soundFormat[sound][0],
									SoundManager.soundFormat[sound][1], buffSize,
									AudioTrack.MODE_STREAM);
						}
						
						prepared = true;
						playing = true;
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (track != null && !(SoundManager.hasSoundData(sound))) {
					track.flush();
					track.play();
				}
				
				// Clears the request and the stop flag before leaving the lock, so a stop that
				// arrives during playback is seen by the playback loop.
				started = false;
				stopped = false;
			}
			
			// Playback runs outside the lock so play, stop and shutdown can take it meanwhile.
			try {
				if (track != null) {
					
					if (!SoundManager.hasSoundData(sound)) {
						streamData(track);
					} else {
						playStatic(track);
					}
					if (!loop) {
						playing = false;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while(true);
		
		finished = true;	
	}
}
