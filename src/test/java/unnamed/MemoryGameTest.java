package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: the Memory minigame (7), as a room item of kind 1 starts it. */
public class MemoryGameTest extends MinigameRun {
    @Test
    public void aCorrectSequenceScoresAWrongTapFlashesAndTheResultGoesBack() throws Exception {
        GameState game = start(1);
        assertTrue(game instanceof CodeBreakScreen);
        int xp = room.getPet().getValue(1);
        int[] x = {129, 241, 354}, answers = ints(game, "answers");
        steps("tap 377 268");
        // An app pause opens the overlay, a second one keeps it; its start button goes back to
        // the sequence.
        steps("pause", "resume", "pause", "resume");
        assertEquals(3, num(game, "state"));
        steps("tap 377 268");
        assertEquals(4, num(game, "state"));
        for (int i = 0; i < num(game, "sequenceLength"); i++) {
            steps("tap " + x[answers[i]] + " 179");
        }
        // The sequence done, a swipe right across the top scores the round: base 50 plus time.
        steps("drag 100 50 400 50 300", "wait 200");
        int score = num(game, "currentScore");
        assertTrue(score > 50);
        assertEquals(4, num(game, "state"));

        steps("tap " + x[(ints(game, "answers")[0] + 1) % 3] + " 179");
        assertEquals(6, num(game, "state"));
        assertTrue(num(game, "flashTimer") > 0);
        assertEquals(score, num(game, "currentScore"));
        // A drag below the top carries the panel with the finger to its edge, which ends the round too.
        steps("drag 100 250 400 250 300");
        assertEquals(4, num(game, "state"));

        // Pause, then close: the score is handed back to the room.
        steps("tap 457 22", "wait 200", "tap 418 50", "wait 3000");
        assertEquals(score, CodeBreakScreen.bestScores[0]);
        assertSame(room, MainGame.engine.getState());
        assertTrue(room.getPet().getValue(1) > xp);
    }
}
