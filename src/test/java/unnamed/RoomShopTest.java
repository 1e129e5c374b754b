package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J15: the shop's first food (type 93, 5 coins) is bought with coins and stands in the room. */
public class RoomShopTest extends RoomRun {
    @Test
    public void anItemBoughtWithCoinsIsPlacedInTheRoom() throws Exception {
        RoomScreen room = start();
        int coins = room.getAccountState().getCoins();
        assertEquals(0, room.getRoomSet().countType(93));
        steps("tap 30 110");
        until("the shop open", room::isBusy);
        steps("tap 165 160");
        until("the item in the room", () -> room.getRoomSet().countType(93) == 1);
        assertEquals(coins - 5, room.getAccountState().getCoins());
        assertEquals(1, room.getRoomSet().countType(93));
    }
}
