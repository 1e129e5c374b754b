/*
 * Logs the room's player in, flips the music and sound options with two taps on the settings panel
 * and checks the live options against the record read back from storage slot 2. Slot 3 holds a
 * record after the connect answer and must be empty once the logout tap has run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import midano.system.StateStorage;

import org.junit.Test;

/**
 * J6: in the settings panel the music and sound toggles change the options, which are saved; a
 * logout (after a connect to the game-server stand-in) ends the session.
 */
public class RoomSettingsTest extends RoomRun {
    @Test
    public void togglesAreSavedAndLogoutEndsTheSession() throws Exception {
        RoomScreen room = start();
        PetSessionManager session = PetSessionManager.getInstance();
        session.setServerConfig((ConnectionInfo) HotelRegistry.instance.lookup(0));
        assertTrue(session.login("ann@mail.example", "secret"));
        until("the connect answer", session::hasAuthToken);
        // Checking that slot 3 has a record here is what gives the final check that it is gone its
        // meaning.
        assertTrue(StateStorage.readState(3, new ByteStream()));

        DailyRewardState options = room.getAccountState();
        boolean music = options.isMusicOn(), sound = options.isSoundOn();
        // Each option is compared with its value from before the taps, so a tap that hit nothing,
        // or hit both toggles, fails.
        steps("shot room", "tap 30 300", "shot settings", "tap 118 125", "tap 193 125");
        assertNotEquals(music, options.isMusicOn());
        assertNotEquals(sound, options.isSoundOn());
        // A fresh DailyRewardState filled from slot 2 shows what a new start would read, not the
        // object the room still holds.
        DailyRewardState saved = new DailyRewardState();
        DataStream record = new ByteStream();
        assertTrue(StateStorage.readState(2, record));
        saved.deserialize(record);
        assertEquals(options.isMusicOn(), saved.isMusicOn());
        assertEquals(options.isSoundOn(), saved.isSoundOn());

        // No until follows the steps, so the logout tap must clear the token and slot 3 within the
        // steps themselves.
        steps("tap 394 224", "shot logout");
        assertFalse(session.hasAuthToken());
        assertFalse(StateStorage.readState(3, new ByteStream()));
    }
}
