/*
 * Polls a connection slot as a lifecycle task. init must run before update, because it allocates
 * the two-slot arrays that update reads. update moves slot 1 from state 1 to 2 once its channel is
 * ready, or to state 3 with the exception message when an IOException occurs.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import midano.system.Lifecycle;

public final class ConnectionTask implements Lifecycle {
	private static ReadyChannel[] connections;
	private static int[] states;
	private static String[] errors;
	static {
		ByteBuffer.wrap(new byte[1024]);
	}

	@Override
	public final void init() {
		connections = new ReadyChannel[2];
		states = new int[2];
		errors = new String[2];
	}

	@Override
	public final void update() {
		for (int i = 1; i <= 1; ++i) {
			if (states[1] == 1) {
				try {
					if (false) {
						throw (IOException) null;
					}

					if (connections[1].isReady()) {
						states[1] = 2;
					}
				} catch (IOException nativeResult) {
					String errorMsg = nativeResult.getMessage();
					if (errorMsg != null) {
						String logMsg = "Connection error: " + errorMsg;
					}

					// State 0 and an existing state 3 are left alone, so the first recorded error
					// message is kept.
					if (states[1] != 0 && states[1] != 3) {
						states[1] = 3;
						errors[1] = errorMsg;
					}
				}
			}
		}

	}
}
