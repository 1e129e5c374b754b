package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * The friends panel's requests from the room, against the game-server stand-in the device run
 * starts: the pet saved, another player's pet listed as a friend, its visit and its message read
 * back, and a token the server no longer knows.
 */
public class RoomFriendsTest extends RoomRun {

    private static int answer(PetSessionManager session) {
        int result = session.update();
        assertEquals(0, session.getState());
        return result;
    }

    @Test
    public void friendsVisitsAndMessagesComeFromTheServer() throws Exception {
        start();
        PetSessionManager session = PetSessionManager.getInstance();
        while (session.getState() != 0) {
            session.update();
        }
        String bob = otherPhone("connect?device_id=ANDR_other&c=0", "email=bob%40mail.example&password=pw&c2=0").getString("authtoken");
        otherPhone("save?token=" + bob + "&device_id=ANDR_other&c=0", "type=0&name=Kit&level=2&energy=40&happiness=50&c2=0");

        session.setServerConfig((ConnectionInfo) HotelRegistry.instance.lookup(0));
        assertTrue(session.login("ann@mail.example", "secret"));
        assertEquals(300, answer(session));
        assertTrue(session.save());
        assertEquals(300, answer(session));

        session.getFriends();
        assertEquals(300, answer(session));
        PetData friend = (PetData) session.getFriends().get(0);
        assertEquals("Kit", friend.getPetName());
        assertEquals("bob", friend.getOwnerName());

        int annsPet = 3 - friend.getPetId();
        assertEquals("ok", otherPhone("visit?token=" + bob + "&device_id=ANDR_other&pet_id=" + annsPet + "&scratched=true&challenged=false&c=0", null).getString("status"));
        assertEquals("ok", otherPhone("sendmessage?token=" + bob + "&device_id=ANDR_other&pet_id=" + annsPet + "&body=Hello+Rex%21&c=0", null).getString("status"));

        session.getMessages();
        assertEquals(300, answer(session));
        ChatMessage message = (ChatMessage) session.getMessages().get(0);
        assertEquals("Hello Rex!", message.getBody());
        assertEquals("Kit", message.getSenderName());

        assertTrue(session.save());
        assertEquals(300, answer(session));
        assertEquals(1, session.getVisitations().size());

        // a token the server does not know (as after its restart) logs the player out
        Field token = PetSessionManager.class.getDeclaredField("authToken");
        token.setAccessible(true);
        token.set(session, "0000000000000000000000000000000000000000");
        session.fetchRandom();
        assertEquals(301, answer(session));
        assertFalse(session.hasAuthToken());
    }
}
