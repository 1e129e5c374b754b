package unnamed;

import java.lang.reflect.Field;

/**
 * The room (RoomRun), where an item of a minigame's kind is used: GameItem.use pushes the
 * minigame through RoomScreen.startMinigame with the item's level and cost.
 */
public abstract class MinigameRun extends RoomRun {
    RoomScreen room;

    /** The minigame that an item of this kind (1-9) starts from the room. */
    GameState start(int kind) throws Exception {
        room = start();
        int type = 0;
        while (UnitManager.lookup(type, 1) != kind) {
            type++;
        }
        new GameItem(type, room.getRoomSet()).use();
        steps("wait 500");
        return (GameState) MainGame.engine.getState();
    }

    /** A field of a screen, as its draw shows it. */
    static Object field(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    static int[] ints(Object screen, String name) throws Exception {
        return (int[]) field(screen, name);
    }

    static int num(Object screen, String name) throws Exception {
        return (Integer) field(screen, name);
    }
}
