package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Saves: the pet, its room and the account come back as they were when the room is built anew. */
public class RoomRestartTest extends RoomRun {
    @Test
    public void theRoomComesBackAfterARestart() throws Exception {
        RoomScreen room = start("tap 30 110");
        until("the shop open", room::isBusy);
        steps("tap 165 160");
        until("the item in the room", () -> room.getRoomSet().countType(93) == 1);
        steps("tap 30 110", "pause");
        int coins = room.getAccountState().getCoins();

        RoomScreen again = new RoomScreen(MainGame.engine);
        again.setup();
        again.restart();
        assertEquals("Rex", again.getPet().getName());
        assertEquals(coins, again.getAccountState().getCoins());
        assertEquals(1, again.getRoomSet().countType(93));
    }
}
