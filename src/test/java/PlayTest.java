/*
 * Plays charts with sound off and times each key press from the chart data itself. The first test
 * hits six arrows on time, lets the next arrow pass for a miss, and at the result screen checks
 * the high score in memory and in the EXT_SYS record. The second test lets an ONI chart run out of
 * life and checks that it ends in song select with no score saved.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Songs played with Sound Off, as MicroEmulator needs. */
public class PlayTest {

    /**
     * Maps lane index to key: lane bit 0 is LEFT, 1 DOWN, 2 UP and 3 RIGHT, matching the low four
     * bits of an actor id.
     */
    static final int[] LANE_KEYS = {GameProg.LEFT, GameProg.DOWN, GameProg.UP, GameProg.RIGHT};

    @BeforeClass
    public static void start() {
        Phone.start("en-US");
        Phone.soundOff();
    }

    /** Milliseconds from the song's start to a beat count, on the chart's steady tempo. */
    static long msOf(int beatCount) {
        // Interpolates linearly between the beatData rows {beat count, time} 1 and 2, then
        // converts time at 150 units a second to milliseconds. With RulesTest's chart (100 * BEAT
        // at 15000, 200 * BEAT at 30000), beat count 10 * BEAT gives 15000 - 13500 = 1500 units,
        // which is 10000 ms.
        int[] a = GameProg.beatData[1], b = GameProg.beatData[2];
        return (a[1] + (long) (beatCount - a[0]) * (b[1] - a[1]) / (b[0] - a[0])) * 1000 / 150;
    }

    /**
     * Counts every judgement from PERFECT through BOO, so misses are left out.
     */
    static int hits() {
        int n = 0;
        for (int j = GameProg.JUDGE_ID_PERFECT; j <= GameProg.JUDGE_ID_BOO; j++)
            n += GameProg.judgeCnt[j];
        return n;
    }

    @Test
    public void arrowsOnTimeAreHitsMissesCostLifeAndTheHighScoreIsSaved() throws Exception {
        Phone.startSong(0, GameProg.MENU_BEGINNER);
        Phone.waitFor("the chart clock", () -> GameProg.music_start > 0);
        int pressed = 6; // single arrows and a jump; the rest are left alone
        for (int k = 0; k < pressed; k++) {
            int lanes = GameProg.actorData[k][GameProg.ACTOR_DAT_ID] & 0xF;
            // Aims 30 ms before the arrow is due, inside the PERFECT window of under 10 units
            // (about 67 ms) that RulesTest checks.
            long at = GameProg.music_start + msOf(GameProg.actorData[k][GameProg.ACTOR_DAT_BC]) - 30;
            Phone.sleep(Math.max(0, at - System.currentTimeMillis()));
            // Every lane in the arrow's bits is pressed before any is released, so a jump lands as
            // one chord.
            for (int lane = 0; lane < 4; lane++)
                if ((lanes & 1 << lane) != 0)
                    Phone.game.keyPressed(LANE_KEYS[lane]);
            for (int lane = 0; lane < 4; lane++)
                if ((lanes & 1 << lane) != 0)
                    Phone.game.keyReleased(LANE_KEYS[lane]);
        }
        Phone.waitFor("the hits", () -> hits() == pressed, 2000);
        assertTrue(GameProg.judgeCnt[GameProg.JUDGE_ID_MAX_COMBO] > 1);
        assertEquals(0, GameProg.judgeCnt[GameProg.JUDGE_ID_MISS]);
        int life = GameProg.life;
        Phone.waitFor("a miss", () -> GameProg.judgeCnt[GameProg.JUDGE_ID_MISS] == 1, 5000);
        // A miss on Beginner costs 2 life and resets the combo.
        assertEquals(life - 2, GameProg.life);
        assertEquals(0, GameProg.combo_cnt);

        Phone.waitFor("the result screen", () -> GameProg.gameStepSub == GameProg.STEP_SUB_RESULT, 60000);
        int score = GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE];
        assertTrue(score > 0);
        assertEquals(score, GameProg.hi_score[0][GameProg.MENU_BEGINNER]);
        byte[] sys = Phone.record(GameProg.EXT_SYS, 0);
        // Bytes 4 to 7 of the newest EXT_SYS record are read as a little-endian int and must equal
        // the score.
        assertEquals(score, (sys[4] & 0xFF) | (sys[5] & 0xFF) << 8 | (sys[6] & 0xFF) << 16 | (sys[7] & 0xFF) << 24);
        Phone.press(GameProg.FIRE);
        Phone.waitFor("song select", () -> Phone.at(GameProg.STEP_MENU, GameProg.STEP_SUB_M_GAME));
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
    }

    @Test
    public void whenLifeRunsOutTheSongEndsWithoutAResult() {
        Phone.startSong(1, GameProg.MENU_ONI);
        // four misses empty an ONI life gauge, long before the song's end
        Phone.waitFor("song select", () -> Phone.at(GameProg.STEP_MENU, GameProg.STEP_SUB_M_GAME), 20000);
        assertTrue(GameProg.life <= 0);
        // With no result screen, the ONI score for song 1 stays 0.
        assertEquals(0, GameProg.hi_score[1][GameProg.MENU_ONI]);
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
    }
}
