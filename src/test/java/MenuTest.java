/*
 * Drives the main menu, song select, About and Help in English by key presses and checks
 * GameProg's static menu state after each press. Each test starts from the main menu through
 * Phone.mainMenu or Phone.open and ends back there, so the tests do not depend on the order in
 * which they run against the one started game.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu, song select, About and Help. */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Phone.start("en-US");
    }

    @Test
    public void upAndDownWrapOverTheSixEntriesAndFireOpensTheChosenOne() {
        Phone.mainMenu();
        // The pointer is set directly to the first entry, so UP shows the wrap to the last entry,
        // MENU_QUIT, and DOWN shows the wrap back.
        GameProg.menuPtr = 0;
        Phone.press(GameProg.UP);
        assertEquals(GameProg.MENU_QUIT, GameProg.menuPtr);
        Phone.press(GameProg.DOWN);
        assertEquals(GameProg.MENU_START, GameProg.menuPtr);

        // screens[i] is the sub-step that entry i opens; index 4 stays on the main-menu sub-step,
        // and drawHelp is expected only for MENU_HELP.
        int[] screens = {GameProg.STEP_SUB_M_GAME, GameProg.STEP_SUB_M_INSTRUCTION, GameProg.STEP_SUB_M_OPTION,
                GameProg.STEP_SUB_M_ABOUT, GameProg.STEP_SUB_M_MAIN, GameProg.STEP_SUB_M_QUIT};
        // The key that leaves each screen: the left soft key for the first three entries, FIRE for
        // the last three.
        int[] back = {GameProg.KEY_SOFTKEY_LEFT, GameProg.KEY_SOFTKEY_LEFT, GameProg.KEY_SOFTKEY_LEFT,
                GameProg.FIRE, GameProg.FIRE, GameProg.FIRE};
        for (int entry = 0; entry < screens.length; entry++) {
            Phone.open(entry);
            assertEquals("entry " + entry, screens[entry], GameProg.gameStepSub);
            assertEquals(entry == GameProg.MENU_HELP, Phone.game.drawHelp);
            Phone.press(back[entry]);
        }
        Phone.mainMenu();
    }

    @Test
    public void songSelectStepsThroughSongsAndDifficultiesAndGoesBack() {
        Phone.open(GameProg.MENU_START);
        assertEquals(GameProg.STEP_SUB_M_GAME, GameProg.gameStepSub);
        GameProg.music_number = 0;
        // LEFT from song 0 wraps to the last song, SONG_MAX - 1.
        Phone.press(GameProg.LEFT);
        assertEquals(GameProg.SONG_MAX - 1, GameProg.music_number);
        Phone.press(GameProg.RIGHT); // within 2 s: ignored
        assertEquals(GameProg.SONG_MAX - 1, GameProg.music_number);
        // Waits out the 2 s in which a second song change is ignored, so this RIGHT wraps back to
        // song 0.
        Phone.sleep(2100);
        Phone.press(GameProg.RIGHT);
        assertEquals(0, GameProg.music_number);

        // UP from the first difficulty wraps to MENU_ONI, and two DOWNs from there reach
        // MENU_LIGHT.
        Phone.press(GameProg.UP);
        assertEquals(GameProg.MENU_ONI, GameProg.menuPtr);
        Phone.press(GameProg.DOWN, GameProg.DOWN);
        assertEquals(GameProg.MENU_LIGHT, GameProg.menuPtr);
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        assertEquals(GameProg.STEP_SUB_M_MAIN, GameProg.gameStepSub);
        assertEquals(GameProg.MENU_START, GameProg.menuPtr);
    }

    @Test
    public void aboutShowsTheJadVersionAndHelpScrollsWhileDownIsHeld() throws Exception {
        Phone.open(GameProg.MENU_ABOUT);
        String[] about = GameProg.ttdAboutText.m_text;
        assertEquals("DDR", about[0]);
        // The jad in target must carry a MIDlet-Version line equal to the second line of the About
        // text.
        String jad = new String(Files.readAllBytes(Paths.get("target/ddr.jad")), "UTF-8");
        assertTrue(jad.contains("MIDlet-Version: " + about[1] + "\n"));
        assertTrue(String.join(" ", about).contains("All Rights Reserved."));
        Phone.press(GameProg.FIRE);
        assertEquals(GameProg.STEP_SUB_M_MAIN, GameProg.gameStepSub);
        assertFalse(Phone.game.ttdAbout);

        Phone.open(GameProg.MENU_HELP);
        assertEquals("Game Settings-", GameProg.m_helpText.m_text[0]);
        // DOWN is pressed without a release so the text keeps scrolling until it has passed one
        // scroll_jump; the scroll is then sampled 300 ms after release and must not move in the
        // next 500 ms.
        Phone.game.keyPressed(GameProg.DOWN);
        Phone.waitFor("help to scroll", () -> GameProg.m_helpText.scrollPosition > GameProg.m_helpText.scroll_jump);
        Phone.game.keyReleased(GameProg.DOWN);
        Phone.sleep(300);
        int stopped = GameProg.m_helpText.scrollPosition;
        Phone.sleep(500);
        assertEquals(stopped, GameProg.m_helpText.scrollPosition);
        Phone.press(GameProg.FIRE);
        assertFalse(Phone.game.drawHelp);
        // Closing Help puts the scroll back at the top.
        assertEquals(0, GameProg.m_helpText.scrollPosition);
    }
}
