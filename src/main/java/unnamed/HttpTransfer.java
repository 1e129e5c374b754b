/*
 * Sends a buffered request body over an HttpURLConnection and reads the response back into the
 * same buffer. The caller sets connection and fills buffer, then calls transfer. transfer writes
 * any pending bytes, clears the buffer, reads the whole body into it and flips it. On success
 * state becomes 3; on any I/O failure it becomes 4 and a line is logged. fetchResponseCode then
 * reads the status, also setting state 4 if that fails.
 */
package unnamed;

import midano.system.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class HttpTransfer {
    public int state;
    public HttpURLConnection connection;
    public DataStream buffer = new ByteStream();

    private void fail(String message) {
        this.state = 4;
        SystemUtils.logTagged("HttpInstance", message);
    }

    /**
     * Returns -1 when the status can't be read, after fail has marked the transfer as failed.
     */
    public final int fetchResponseCode() {
        if (this.state != 3) {
            new StringBuilder("Invalid state: ").append(this.state);
        }
        int responseCode = -1;
        try {
            responseCode = this.connection.getResponseCode();
        } catch (IOException e) {
            fail("Connection failed: " + e.getMessage());
        }
        return responseCode;
    }

    public final void transfer() {
        int offset;
        // With bytes pending, setDoOutput(true) comes before getOutputStream, so HttpURLConnection
        // sends a body and turns a default GET into POST. With none, no body is sent.
        if (this.buffer.remaining() > 0) {
            try {
                this.connection.setDoOutput(true);
                OutputStream output = this.connection.getOutputStream();
                // Writes remaining() bytes of the backing array, starting at offset position().
                output.write(this.buffer.toByteArray(), this.buffer.position(), this.buffer.remaining());
                output.flush();
                output.close();
            } catch (IOException e) {
                fail("Failed to write: " + e.getMessage());
                return;
            }
        }
        // The request bytes are done with, so the response is read into the same buffer after it
        // is cleared.
        this.buffer.clear();
        try {
            InputStream input;
            try {
                input = this.connection.getInputStream();
            } catch (IOException e) {
                // A status of 400 or more throws here; its body (the server's JSON error) is read
                // from the error stream, so that 401 answers reach the caller as meant.
                input = this.connection.getErrorStream();
                if (input == null) {
                    throw e;
                }
            }
            while (true) {
                offset = this.buffer.position();
                // Reads straight into the backing array from the current position up to capacity.
                // read returns -1 at end of stream, which ends the loop.
                int count = input.read(this.buffer.toByteArray(), offset, this.buffer.capacity() - offset);
                if (count < 0) {
                    break;
                }
                this.buffer.setPosition(offset + count);
                // When the array is full, a zero is written past the data and the position is
                // stepped back, so the next read resumes at the same offset. Without room, the
                // next read would ask for zero bytes.
                if (this.buffer.position() == this.buffer.capacity()) {
                    this.buffer.writeByte(0);
                    this.buffer.setPosition(this.buffer.position() - 1);
                }
            }
            // Flipped only after the whole body is in, so readers see the received bytes.
            this.buffer.flip();
        } catch (IOException e) {
            fail("Failed to read: " + e.getMessage());
            return;
        }
        this.state = 3;
    }
}
