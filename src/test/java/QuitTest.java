/*
 * Opens the quit screen and checks that FIRE on its starting choice goes back to the main menu. It
 * then reopens the screen, answers Yes, and checks that this saves a planted high score and
 * destroys the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {

    @Test
    public void noGoesBackAndYesSavesAndDestroysTheMidlet() throws Exception {
        Phone.start("en-US");
        Phone.open(GameProg.MENU_QUIT);
        assertEquals(GameProg.STEP_SUB_M_QUIT, GameProg.gameStepSub);
        Phone.press(GameProg.FIRE); // No
        assertEquals(GameProg.STEP_SUB_M_MAIN, GameProg.gameStepSub);

        // From the main menu the left soft key brings back the quit screen, and RIGHT moves to
        // Yes.
        Phone.press(GameProg.KEY_SOFTKEY_LEFT, GameProg.RIGHT);
        assertEquals(GameProg.STEP_SUB_M_QUIT, GameProg.gameStepSub);
        GameProg.hi_score[2][3] = 1234;
        Phone.press(GameProg.FIRE); // Yes
        Phone.waitFor("the MIDlet to be destroyed", () -> ddr.sGameProg == null);
        byte[] sys = Phone.record(GameProg.EXT_SYS, 0);
        // Offset of hi_score[2][3] in the record: four bytes come before the scores, each score
        // takes 4 bytes, and rows are MENU_DIFF_MAX long; only the low two bytes are compared.
        int d = 4 + 4 * (2 * GameProg.MENU_DIFF_MAX + 3);
        assertEquals(1234, (sys[d] & 0xFF) | (sys[d + 1] & 0xFF) << 8);
    }
}
