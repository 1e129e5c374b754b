package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * J7 from the room: the settings panel's hotel link opens the login screen (id 10), whose pages
 * (hotel list, login type, e-mail and password through the input dialog, account list) the device
 * plays against the game-server stand-in the run starts. One game start for the four cases.
 */
public class HotelLoginTest extends RoomRun {
    private PetSessionManager session;
    private HotelLoginScreen login;

    private Object field(String name) throws Exception {
        Field f = HotelLoginScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(login);
    }

    private int onTop() {
        return MainGame.engine.getState().id;
    }

    /** The settings panel's hotel link, the hotel list's OK and the login type: the given page. */
    private void openLogin(String type) throws Exception {
        steps("tap 30 297", "wait 300", "tap 270 220", "wait 300");
        assertEquals(10, onTop());
        assertEquals(1118, field("stateId"));
        steps("tap 360 282", "wait 300", "tap " + type, "wait 300");
    }

    /** E-mail and password typed into the input dialog, then Login. */
    private void credentials(String email, String password) throws Exception {
        if (email != null) {
            steps("tap 240 130", "wait 300", "type " + email, "wait 200");
        }
        steps("tap 240 190", "wait 300", "type " + password, "wait 200", "tap 360 282", "wait 1000");
    }

    /** The settings panel's logout. */
    private void logout() throws Exception {
        steps("tap 30 297", "wait 300", "tap 340 225", "wait 300", "tap 450 70", "wait 300");
        assertFalse(session.hasAuthToken());
    }

    @Test
    public void connectAHotelAccountFromTheRoom() throws Exception {
        start();
        session = PetSessionManager.getInstance();
        login = (HotelLoginScreen) ScreenHostRegistry.getScreen(10);

        // (a) the next hotel dragged into the middle of the list, then a first login registers
        // the account there; the room's session keeps its token
        steps("tap 30 297", "wait 300", "tap 270 220", "wait 300");
        int chosen = (Integer) field("selectedHotelIndex") + 2;
        steps("drag 300 120 150 120 300", "wait 500", "tap 360 282", "wait 300", "tap 360 160", "wait 300");
        assertEquals(1121, field("stateId"));
        assertEquals(HotelRegistry.instance.get(chosen), session.getServerConfig());
        credentials("ann@mail.example", "secret");
        assertEquals(2, onTop());
        assertTrue(session.hasAuthToken());
        assertEquals("ann", RoomScreen.getInstance().getAccountState().getPlayerName());
        logout();

        // (b) a wrong password is refused: the form again, saying so
        openLogin("360 160");
        credentials(null, "wrong");
        assertEquals(10, onTop());
        assertEquals(1121, field("stateId"));
        assertEquals(20002, field("errorCode"));
        assertFalse(session.hasAuthToken());
        // a second account on this device
        credentials("bob@mail.example", "pw");
        assertEquals(2, onTop());
        logout();

        // (d) sign-in: the sign-in stand-in's authorize, then fbconnect; the server's answer
        // for an identity new to it holds this device's two accounts
        openLogin("120 160");
        steps("wait 700");
        assertTrue(ServiceBridge.isReady());
        assertEquals(10, onTop());
        assertEquals(1114, field("stateId"));
        ArrayValue accounts = (ArrayValue) field("accountList");
        assertEquals(2, accounts.size());
        assertEquals("bob", accounts.getItem(1).getString("name"));

        // (c) picking the second account logs into it
        steps("tap 260 145", "wait 200", "tap 440 296", "wait 1000");
        assertEquals(2, onTop());
        assertTrue(session.hasAuthToken());
        assertEquals("bob", RoomScreen.getInstance().getAccountState().getPlayerName());
    }
}
