/*
 * A byte channel that can also report through isReady whether it is ready.
 */
package unnamed;

import java.nio.channels.ByteChannel;

public interface ReadyChannel extends ByteChannel {

	boolean isReady();
}
