/*
 * Plays song 0 on Beginner with sound off and works the pause menu. Pausing freezes beat_cnt, and
 * Options and Help both return to the pause menu with the game still paused. Resume restarts the
 * song, with beat_cnt lower than before and no misses counted, and Exit returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseThenOptionsAndHelpComeBackResumeRestartsAndExitLeaves() {
        Phone.start("en-US");
        Phone.soundOff();
        Phone.startSong(0, GameProg.MENU_BEGINNER);
        // Waiting until arrow_top has moved puts beat_cnt well past its start, so the drop after
        // Resume can be seen.
        Phone.waitFor("the first arrow to pass", () -> GameProg.arrow_top > 0);
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        assertTrue(GameProg.isPaused);
        long beat = GameProg.beat_cnt;
        Phone.sleep(300);
        assertEquals(beat, GameProg.beat_cnt);

        // DOWN then FIRE from the first pause entry opens Options.
        Phone.press(GameProg.DOWN, GameProg.FIRE);
        assertEquals(GameProg.PAUSE_OPTION, GameProg.pauseStepSub);
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        assertEquals(GameProg.PAUSE_MAIN, GameProg.pauseStepSub);
        assertTrue(GameProg.isPaused);
        Phone.press(GameProg.DOWN, GameProg.FIRE);
        assertTrue(Phone.game.drawHelp);
        Phone.press(GameProg.FIRE);
        assertFalse(Phone.game.drawHelp);
        assertTrue(GameProg.isPaused);

        // From Help, two UPs put the pointer back on the first entry, Resume.
        Phone.press(GameProg.UP, GameProg.UP, GameProg.FIRE); // Resume
        Phone.waitFor("the restart", () -> Phone.at(GameProg.STEP_GAME, GameProg.STEP_SUB_START));
        assertFalse(GameProg.isPaused);
        Phone.waitFor("the chart clock", () -> GameProg.music_start > 0);
        // beat_cnt is lower than the value saved at the pause, so the song started over rather
        // than continuing.
        assertTrue(GameProg.beat_cnt < beat);
        assertEquals(0, GameProg.judgeCnt[GameProg.JUDGE_ID_MISS]);

        Phone.press(GameProg.KEY_SOFTKEY_LEFT, GameProg.UP, GameProg.FIRE); // Exit
        Phone.mainMenu();
        assertFalse(GameProg.isPaused);
    }
}
