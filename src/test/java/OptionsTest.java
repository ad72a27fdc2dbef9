/*
 * Walks the options screen in English. The pointer wraps between PAUSE_O_LANG and
 * PAUSE_O_APPEARANCE, and appearance, volume and language each step with LEFT and RIGHT. Leaving
 * with the soft key writes the settings to the EXT_SYS record and the language record, and
 * switches the fonts and the Help text to Spanish.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void optionsStepAndWrapAndAreSavedOnLeaving() throws Exception {
        Phone.start("en-US");
        Phone.open(GameProg.MENU_OPTION);
        assertEquals(GameProg.STEP_SUB_M_OPTION, GameProg.gameStepSub);
        Phone.press(GameProg.UP);
        assertEquals(GameProg.PAUSE_O_LANG, GameProg.menuPtr);
        Phone.press(GameProg.DOWN);
        assertEquals(GameProg.PAUSE_O_APPEARANCE, GameProg.menuPtr);

        // LEFT from the starting appearance gives APP_STEALTH, and two RIGHTs from there give
        // APP_HIDDEN.
        Phone.press(GameProg.LEFT);
        assertEquals(GameProg.APP_STEALTH, GameProg.appearance);
        Phone.press(GameProg.RIGHT, GameProg.RIGHT);
        assertEquals(GameProg.APP_HIDDEN, GameProg.appearance);
        // RIGHT on the volume row reaches VOL_0, which also clears soundFlag.
        Phone.press(GameProg.DOWN, GameProg.RIGHT);
        assertEquals(GameProg.VOL_0, GameProg.sound_volume);
        assertFalse(GameProg.soundFlag);
        // LEFT on the language row steps from English to LANG_PT and then to LANG_SP.
        Phone.press(GameProg.DOWN, GameProg.LEFT);
        assertEquals(GameProg.LANG_PT, GameProg.langSelected);
        Phone.press(GameProg.LEFT);
        assertEquals(GameProg.LANG_SP, GameProg.langSelected);

        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        assertEquals(GameProg.STEP_SUB_M_MAIN, GameProg.gameStepSub);
        // In the newest EXT_SYS record, byte 1 holds the appearance and byte 2 the volume.
        byte[] sys = Phone.record(GameProg.EXT_SYS, 0);
        assertEquals(GameProg.APP_HIDDEN, sys[1]);
        assertEquals(GameProg.VOL_0, sys[2]);
        assertEquals(GameProg.LANG_SP, StartTest.savedLanguage());
        assertSame(GameProg.menu_font_uvw_sp, GameProg.menu_font_uvw);
        assertSame(GameProg.judge_font_uvw_sp, GameProg.judge_font_uvw);

        Phone.open(GameProg.MENU_HELP);
        assertEquals("Configuraciones-", GameProg.m_helpText.m_text[0]);
        Phone.press(GameProg.FIRE);
    }
}
