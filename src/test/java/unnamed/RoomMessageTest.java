package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J9: from the friends panel, a message written in the message view is sent through the
 * game-server stand-in (500 off the balance), and the other account reads it back.
 */
public class RoomMessageTest extends RoomRun {
    @Test
    public void aMessageIsSentAndReadBack() throws Exception {
        RoomScreen room = start();
        String bob = friend("type=0&name=Kit&level=2&energy=40&happiness=50&c2=0");
        PetSessionManager session = PetSessionManager.getInstance();
        int balance = room.getAccountState().getBalance();
        steps("tap 30 240");
        until("the friends list", () -> session.getFriends().size() > 0);
        steps("tap 395 281", "tap 95 115");
        until("the message dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        steps("type Hello Kit!", "tap 386 158");
        until("the message sent", () -> room.getAccountState().getBalance() == balance - 500);
        // The other phone reads it as the game reads its own messages.
        ChatMessage message = new ChatMessage();
        message.parse(otherPhone("getmessages?token=" + bob + "&device_id=ANDR_other&c=0", null).getArray("messages").getItem(0));
        assertEquals("Hello Kit!", message.getBody());
        assertEquals("Rex", message.getSenderName());
    }
}
