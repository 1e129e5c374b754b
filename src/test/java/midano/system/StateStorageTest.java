/*
 * Writes a record of a string, a fixed-width int and a boolean to slot 3 through StateStorage,
 * reads it back field by field in the same order, and checks that slot 7, which this test never
 * wrote, reads as failure.
 */
package midano.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ByteBufferStream;

@RunWith(RobolectricTestRunner.class)
public class StateStorageTest {
    @Test
    public void aSavedRecordIsReadBackAndAMissingOneIsNot() {
        // The application context is set before any storage call, because StateStorage uses it for
        // the calls below.
        StateStorage.appContext = RuntimeEnvironment.getApplication();
        ByteBufferStream out = new ByteBufferStream();
        out.writeString("Rex");
        out.writeFixedInt(1234);
        out.writeBoolean(true);
        out.flip();
        assertTrue(StateStorage.writeState(3, out));

        ByteBufferStream in = new ByteBufferStream();
        assertTrue(StateStorage.readState(3, in));
        assertEquals("Rex", in.readString());
        assertEquals(1234, in.readInt());
        assertTrue(in.readBoolean());
        assertFalse(StateStorage.readState(7, new ByteBufferStream()));
    }
}
