package unnamed;

import java.nio.channels.ByteChannel;

/**
 * Adds a readiness query to a plain byte channel.
 */
public interface ByteStream2 extends ByteChannel {

	boolean isReady();
}
