/*
 * Plays sounds through AudioPlayer under Robolectric and checks what reaches the track by summing
 * the bytes that every shadowed AudioTrack receives. Each test polls with await until a byte count
 * or a finished state is reached.
 */
package midano.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An effect channel's player writes a sound's whole data to its track, whether the clip is held in
 * memory (up to 2 s) or streamed, and a shutdown ends a looping play.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * Each test gets a fresh instance, so the count starts at zero for each test.
     */
    private final AtomicInteger written = new AtomicInteger();

    @Before
    public void countWrites() {
        SoundManager.initTables();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
    }

    @Test
    public void aClipInMemoryIsPlayedWholeAndShutdownEndsItsLoop() throws Exception {
        SoundManager.loadSound(1);
        AudioPlayer player = new AudioPlayer();
        player.setSound(1);
        player.play();
        // Sound 1 is expected to be 551 bytes: wait until that many arrive, then check that no
        // more than that were written.
        await(() -> written.get() >= 551);
        assertEquals(551, written.get());

        // A looping play keeps writing, so only shutdown can make isFinished true within await's
        // limit.
        player.setLooping(true);
        player.play();
        Thread.sleep(200);
        player.shutdown();
        await(player::isFinished);
        assertTrue(player.isFinished());
    }

    @Test
    public void aStreamedSoundIsPlayedToItsLastByte() throws Exception {
        // 2 s and 100 bytes at 11025 Hz, 8-bit mono: longer than a clip held in memory.
        int size = 22150;
        // Keeps the first 40 header bytes of s1 and puts the data size at offset 40,
        // little-endian. This gives a 44-byte WAV header followed by 22150 zero bytes of data.
        byte[] header = Files.readAllBytes(new File("src/main/resources/s1").toPath());
        File sound = new File("target/test-classes/s66");
        Files.write(sound.toPath(), ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).put(header, 0, 40).putInt(size).array());
        try {
            SoundManager.loadSound(66);
            AudioPlayer player = new AudioPlayer();
            player.setSound(66);
            player.play();
            await(() -> written.get() >= size);
            // Exactly size bytes means the 44-byte header never reaches the track.
            assertEquals(size, written.get());
            player.shutdown();
        } finally {
            Files.delete(sound.toPath());
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart, which is about 10 s. It returns without failing,
        // so the caller's assert reports a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }
}
