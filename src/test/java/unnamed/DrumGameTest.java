package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13: the Drum minigame (9), as a room item of kind 7 starts it. */
public class DrumGameTest extends MinigameRun {
    @Test
    public void aHitScoresByDistanceAnEscapeCostsALifeAndTheResultGoesBack() throws Exception {
        GameState game = start(7);
        assertTrue(game instanceof DefenseGame);
        int xp = room.getPet().getValue(0), energy = room.getPet().getEnergy();
        steps("tap 377 268");
        // The first start charges the item's cost (level 0 of kind 7: 5) from the pet's energy.
        assertEquals(energy - 5, room.getPet().getEnergy());
        // An app pause pauses the round; its start button resumes it.
        steps("pause", "resume");
        assertEquals(4, num(game, "state"));
        steps("tap 377 268");
        assertEquals(2, num(game, "state"));
        // Level 0 has two lanes, at x 144 and 336. An enemy is tapped in the zone (y 240-280).
        FloatingSprite enemy = null;
        while (enemy == null) {
            steps("wait 20");
            for (ObjectList lane : (ObjectList[]) field(game, "enemyLanes")) {
                for (int j = 0; j < lane.size(); j++) {
                    FloatingSprite e = (FloatingSprite) lane.get(j);
                    enemy = e.getY() >= 250 && e.getY() < 270 ? e : enemy;
                }
            }
        }
        steps("tap " + ((int[]) field(game, "laneX"))[enemy.getKind()] + " " + (int) enemy.getY());
        // Zone points 20, plus 20 less the distance from the zone's centre (260), twice at it.
        int y = (int) enemy.getY();
        assertTrue(enemy.isFading());
        assertEquals(20 + (20 - Math.abs(260 - y)) * (y == 260 ? 2 : 1), num(game, "score"));
        assertEquals(2, num(game, "multiplier"));
        assertEquals(0, num(game, "missed"));

        // The enemies left alone escape: each costs a life and the multiplier.
        while (num(game, "missed") == 0) {
            steps("wait 20");
        }
        assertEquals(1, num(game, "missed"));
        assertEquals(1, num(game, "multiplier"));

        // Back pauses, back again hands the result to the room.
        int score = num(game, "score");
        steps("back", "back", "wait 3000");
        assertEquals(score, DefenseGame.bestScores[0]);
        assertSame(room, MainGame.engine.getState());
        assertTrue(room.getPet().getValue(0) > xp);
    }
}
