package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * J8 and J10: the friends panel lists another account's pet from the game-server stand-in; its
 * Visit opens the pet card, and closing the card records the visit, which the other account's
 * next save lists.
 */
public class RoomFriendsPanelTest extends RoomRun {

    @Test
    public void aFriendsPetIsListedAndVisited() throws Exception {
        RoomScreen room = start();
        String kit = "type=0&name=Kit&level=2&energy=40&happiness=50&c2=0";
        String save = "save?token=" + friend(kit) + "&device_id=ANDR_other&c=0";
        PetSessionManager session = PetSessionManager.getInstance();
        steps("tap 30 240");
        until("the friends list", () -> session.getFriends().size() > 0);
        steps("tap 165 281");
        until("the pet card", () -> room.cardOpen);
        assertEquals(0, otherPhone(save, kit).getArray("visitations").size());
        steps("tap 450 72");
        assertFalse(room.cardOpen);
        until("the visit sent", () -> session.getState() == 0);
        assertEquals(1, otherPhone(save, kit).getArray("visitations").size());
    }
}
