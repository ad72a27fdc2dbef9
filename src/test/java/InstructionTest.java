/*
 * Runs the instruction screen in Portuguese and checks it through GameProg's shared static fields.
 * The first test waits at each of five paused steps, checks that a non-freeze-end arrow stands
 * within half a beat of beat_cnt, and presses FIRE to go on until the main menu returns. The
 * second test leaves from step 0 with the left soft key.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstructionTest {

    @BeforeClass
    public static void start() {
        Phone.start("pt-BR");
    }

    /**
     * True only while the game is paused on this step, with instruction_cnt already one past it
     * and the text box showing the start of this step's Portuguese text.
     */
    static boolean showing(int step) {
        DashScrollableText text = GameProg.m_instructText;
        // drawInstruction builds the text box before it adds the text: wait for both
        return Phone.game.instruction_pause && GameProg.instruction_cnt == step + 1 && text != null
                && text.m_text != null && GameProg.g_sInstructText[GameProg.LANG_PT][step].startsWith(text.m_text[0]);
    }

    @Test
    public void itStopsAtEachStepWithItsTextAndEndsInTheMainMenu() {
        Phone.open(GameProg.MENU_INSTRUCTION);
        for (int step = 0; step < 5; step++) {
            int s = step;
            Phone.waitFor("step " + step, () -> showing(s));
            // Actors carrying the freeze-end bit are skipped, so aw lands on the first arrow from
            // arrow_top that is not a freeze end.
            int aw = GameProg.arrow_top;
            while ((GameProg.actorData[aw][GameProg.ACTOR_DAT_ID] & GameProg.ACTOR_ID_FREEZE_E) != 0)
                aw++;
            // the arrows the text explains stand at the step zone
            assertTrue(Math.abs(GameProg.actorData[aw][GameProg.ACTOR_DAT_BC] - GameProg.beat_cnt) < GameProg.BEAT / 2);
            Phone.press(GameProg.FIRE);
            assertFalse(Phone.game.instruction_pause);
        }
        Phone.mainMenu();
    }

    @Test
    public void theSoftKeyLeavesEarly() {
        Phone.open(GameProg.MENU_INSTRUCTION);
        Phone.waitFor("step 0", () -> showing(0));
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        assertTrue(Phone.at(GameProg.STEP_MENU, GameProg.STEP_SUB_M_MAIN));
        assertFalse(Phone.game.instruction_pause);
    }
}
