package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J12: the Collect minigame (8), as a room item of kind 4 starts it. */
public class CollectGameTest extends MinigameRun {
    /** The first cell that is ready to touch and of one of the types, or -1. */
    private static int ready(GameState game, int... types) throws Exception {
        for (int i = 0; i < 9; i++) {
            for (int t : types) {
                if (ints(game, "cellTimers")[i] >= 0 && ints(game, "cellTypes")[i] == t) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Taps a ready cell of one of the types, else waits a little. */
    private void tap(GameState game, int... types) throws Exception {
        int i = ready(game, types);
        steps(i < 0 ? "wait 100" : "tap " + (160 + i % 3 * 80) + " " + (80 + i / 3 * 80));
    }

    @Test
    public void filledSlotsPayAComboOnTheLockCellABombCostsTimeAndTheResultGoesBack() throws Exception {
        GameState game = start(4);
        assertTrue(game instanceof BoardScreen);
        int xp = room.getPet().getValue(2);
        steps("tap 377 268");
        // An app pause pauses the round; its start button resumes it.
        steps("pause", "resume");
        assertEquals(4, num(game, "state"));
        steps("tap 377 268", "wait 5000");
        assertEquals(2, num(game, "state"));
        // A clock cell (3) at its age limit (5000 ms) is replaced, and drawn as its new type;
        // while none is ready, other cells that pay nothing swiped away make way for new ones.
        int c = -1;
        while (c < 0) {
            assertEquals(2, num(game, "state"));
            int i = ready(game, 3) < 0 ? ready(game, 0, 1, 2, 6, 7) : -1;
            steps(i < 0 ? "wait 20" : "drag " + (160 + i % 3 * 80) + " " + (80 + i / 3 * 80) + " " + (160 + i % 3 * 80) + " 5 60");
            for (int j = 0; j < 9; j++) {
                c = ints(game, "cellTypes")[j] == 3 && ints(game, "cellTimers")[j] == 5000 ? j : c;
            }
        }
        steps("wait 20");
        assertTrue(ints(game, "cellTimers")[c] < 0);
        CellSprite sprite = ((CellSprite[]) field(game, "cellSprites"))[c];
        assertEquals(BoardScreen.cellSpriteIds[ints(game, "cellTypes")[c]], sprite.imageId);
        while (num(game, "placedCount") < 5) {
            tap(game, 0, 1, 7);
        }
        // Row 0 of table 11 pays 10, 20 and 50 for types 0, 1 and 7; five slots multiply by 40.
        int points = 0;
        for (int t : ints(game, "slotTypes")) {
            points += t == 0 ? 10 : t == 1 ? 20 : 50;
        }
        while (num(game, "placedCount") == 5) {
            tap(game, 6);
        }
        steps("wait 400");
        int score = num(game, "score");
        assertEquals(points * 40, score);

        // Cells swiped up come back as new random ones, till a bomb is ready to tap.
        while (ready(game, 4) < 0) {
            int i = ready(game, 0, 1, 2, 3, 6, 7);
            steps(i < 0 ? "wait 100" : "drag " + (160 + i % 3 * 80) + " " + (80 + i / 3 * 80) + " " + (160 + i % 3 * 80) + " 5 60");
        }
        int time = num(game, "timeLeft");
        tap(game, 4);
        assertTrue(time - num(game, "timeLeft") >= 5000);

        // Back pauses on the score panel, back again hands the result to the room.
        score = num(game, "score");
        steps("back", "back", "wait 3000");
        assertEquals(score, BoardScreen.bestScores[0]);
        assertSame(room, MainGame.engine.getState());
        assertTrue(room.getPet().getValue(2) > xp);
    }
}
