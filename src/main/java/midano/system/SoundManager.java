/*
 * Manages a static pool of ten AudioPlayer channels and a table of 67 sound clips read from
 * WAV-format audio resources. initTables must run before any other static call. allocateChannel
 * hands out the index of the first empty or finished slot, and the other channel methods act on
 * that index. loadSound parses the 44-byte header into soundFormat and keeps the whole resource in
 * soundData only for clips of up to two seconds.
 */
package midano.system;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class SoundManager
{
    public SoundManager mainSound;
    public SoundManager backupSound;

    public boolean enabled;

    /**
     * allocateChannel fills the first null slot, so used slots form an unbroken run from index 0;
     * releaseAllChannels depends on this.
     */
    private static AudioPlayer []channels;
    private static boolean []loaded;
    public static byte [][]soundData;
    /**
     * Holds one row per sound: [0] is the channel code (2 for mono, 3 for stereo), [1] the
     * sample-size code (3 for 8-bit, 2 for 16-bit), [2] the sample rate in Hz and [3] the data
     * size in bytes.
     */
    public static int [][]soundFormat;

    public static void initTables()
    {
        channels = new AudioPlayer[10];
        loaded = new boolean[67];
        soundData = new byte[67][];
        soundFormat = new int[67][4];
    }

    /**
     * Only negative indices are skipped, such as the -1 that allocateChannel returns when the pool
     * is full; any other index must name an allocated slot below 10.
     */
    public static void stopChannel(final int channel)
    {
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            channels[channel].shutdown();
        }
    }

    public static void setChannelSound(final int channel, final int soundIndex)
    {
        if (soundIndex < 0)
        {
            String s = "Invalid soundId: " + soundIndex;
        }

        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            channels[channel].setSound(soundIndex);
        }
    }

    public static void setChannelLooping(final int channel, final boolean looping)
    {
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            channels[channel].setLooping(looping);
        }
    }

    /**
     * Scans slots 0 to 9 and takes the first one that is null, creating a player, or whose player
     * reports finished, restarting it. It returns -1 when all ten are busy. Example: slots 0 and 1
     * playing and slot 2 finished gives 2, after the restart.
     */
    public static int allocateChannel()
    {
        int result = -1;

        for (int i = 0; i < 10; i++)
        {
            if (channels[i] == null)
            {
                channels[i] = new AudioPlayer();
                result = i;
                break;
            }
            else if (channels[i].isFinished())
            {
                channels[i].restart();
                result = i;
                break;
            }
        }
        return result;
    }

    public static int getChannelSound(final int channel)
    {
        int sound = 0;
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            sound = channels[channel].getSound();
        }

        return sound;
    }

    public static void setChannelVolume(final int channel, final int volume)
    {
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            // Volume is 16.16 fixed point: 65536 becomes 1.0 and 32768 becomes 0.5.
            channels[channel].setVolume(volume / 65536.0F);
        }
    }

    /**
     * Calls stop, through releaseChannel, on each slot from 0 up to the first null one; the
     * players stay in their slots.
     */
    public static void releaseAllChannels()
    {
        for (int i = 0; i < 10; i++)
        {
            if (channels[i] == null)
                break;
            releaseChannel(i);
        }
    }

    public static void playChannel(final int channel)
    {
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            channels[channel].play();
        }
    }

    public static void releaseChannel(final int channel)
    {
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            channels[channel].stop();
        }
    }

    public static boolean isChannelPlaying(final int channel)
    {
        boolean result = false;
        if (channel >= 0)
        {
            String s = "Invalid channel: " + channel;
            result = channels[channel].isPlaying();
        }

        return result;
    }

    /**
     * Becomes true once the header passes the format, channel, rate and bit checks, even when the
     * data chunk is empty or too long to keep; hasSoundData tells whether the bytes are in memory.
     */
    public final static boolean isLoaded(final int index)
    {
        return loaded[index];
    }
    protected final static boolean hasSoundData(final int index)
    {
        return soundData[index] != null;
    }

    public abstract boolean isReady();

    /**
     * Returns early, with loaded left false, on a missing resource, a format tag other than 1
     * (PCM), a channel count other than 1 or 2, a rate outside 11025 to 48000 Hz, or a sample size
     * other than 8 or 16 bits. An IOException is swallowed, and any fields already set stay as
     * they are.
     */
    public static void loadSound(final int soundIndex)
    {
        int bytesLoaded = 0;
            try
            {
                loaded[soundIndex] = false;
                ByteBuffer header = null;

                InputStream is = ResourceManager.openStream(ResourceManager.RES_AUDIO, soundIndex);

                if (is == null)
                {
                    SystemUtils.logMessage("Sound missing: " + soundIndex);
                    return;
                }

                header = ByteBuffer.allocate(44);
                header.order(ByteOrder.LITTLE_ENDIAN);
                is.read(header.array(), header.arrayOffset(), header.capacity());

                header.rewind();
                // Skips the 12-byte RIFF header and the fmt chunk's id and size, which lands on
                // the format tag at byte 20.
                header.position(header.position() + 20);

                if (header.getShort() != 1)
                    return;

                short channels = header.getShort();
                switch (channels)
                {
                    case 1:
                        soundFormat[soundIndex][0] = 2;
                        break;
                    case 2:
                        soundFormat[soundIndex][0] = 3;
                        break;
                    default:
                        return;
                }

                final int sampleRate = header.getInt();
                if (sampleRate > 48000 || sampleRate < 11025)
                    return;
                soundFormat[soundIndex][2] = sampleRate;

                // Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits per sample
                // at byte 34; the next chunk header then starts at byte 36.
                header.position(header.position() + 6);
                short bits = header.getShort();
                switch (bits)
                {
                    case 8:
                        soundFormat[soundIndex][1] = 3;
                        break;
                    case 16:
                        soundFormat[soundIndex][1] = 2;
                        break;
                    default:
                        return;
                }

                loaded[soundIndex] = true;
                // 1635017060 is the "data" chunk id read as a little-endian int.
                while (header.getInt() != 1635017060)
                {
                    // Skips the current chunk's body by its size, then reads the next chunk's id
                    // and size into the first 8 header bytes, where the loop test reads them.
                    is.skip(header.getInt());
                    header.rewind();
                    is.read(header.array(), header.arrayOffset(), 8);
                    header.rewind();
                }
                // With the standard 44-byte layout the loop body never runs, and this reads the
                // size at byte 40.
                final int dataSize = header.getInt();
                if (dataSize <= 0)
                    return;
                soundFormat[soundIndex][3] = dataSize;
                // Example: 16-bit stereo at 44100 Hz allows 2 * (44100 * 2000 * 2) / 1000 = 352800
                // bytes; at 48000 Hz the inner product is 192,000,000, which still fits in an int.
                int bytesPerSample = bits / 8, channelCount = channels;
                // Only sounds of up to two seconds are kept in memory.
                if (dataSize > channelCount * (sampleRate * 2000 * bytesPerSample) / 1000)
                    return;

                // Reopens the resource so the copy starts at byte 0 and includes the header,
                // instead of continuing past the chunks already read.
                is.close();

                is = ResourceManager.openStream(ResourceManager.RES_AUDIO, soundIndex);
                // The clip keeps the 44-byte header ahead of the data; the player writes from 44.
                soundData[soundIndex] = new byte[44 + dataSize];
                int read;
                // Stops at end of stream, or once the array is full, because a read of zero
                // remaining bytes returns 0.
                while ((read = is.read(soundData[soundIndex], bytesLoaded, soundData[soundIndex].length - bytesLoaded)) > 0)
                    bytesLoaded += read;
                is.close();
            }
            catch (IOException e)
            {
            }
    }
}
