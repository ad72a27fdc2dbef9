/*
 * Checks the first start: the logos run in STEP_INIT, then the main menu appears in the locale's
 * language, and that language is saved as an int in record 1 of RMS_NAME. The test then deletes
 * the store and builds a new GameProg under other locales, or none, to check the language a first
 * start picks.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    /**
     * Reads the int at the start of record 1 of RMS_NAME, where the language index is saved.
     */
    static int savedLanguage() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(Phone.record(GameProg.RMS_NAME, 1))).readInt();
    }

    @Test
    public void logosThenMainMenuInTheLocalesLanguage() throws Exception {
        Phone.start("es-ES");
        assertEquals(GameProg.STEP_INIT, GameProg.gameStep);
        // The game is still in STEP_INIT halfway through LOGO_LOADING_TIMER, so the second logo
        // shows before the menu.
        Phone.waitFor("the second logo", () -> GameProg.loadingTimer > GameProg.LOGO_LOADING_TIMER / 2);
        assertEquals(GameProg.STEP_INIT, GameProg.gameStep);
        Phone.mainMenu();
        assertEquals(GameProg.LANG_SP, GameProg.langSelected);
        assertSame(GameProg.menu_font_uvw_sp, GameProg.menu_font_uvw);
        assertEquals(GameProg.LANG_SP, savedLanguage());

        // a first start elsewhere: English for en, Portuguese for anything but en and es, even a
        // one-letter locale or none at all
        String[] locales = {"en-GB", "pt-BR", "e", null};
        int[] languages = {GameProg.LANG_EN, GameProg.LANG_PT, GameProg.LANG_PT, GameProg.LANG_PT};
        for (int i = 0; i < locales.length; i++) {
            RecordStore.deleteRecordStore(GameProg.RMS_NAME);
            // Setting -1 keeps the assert from passing on the value left by the previous round.
            GameProg.langSelected = -1;
            if (locales[i] == null)
                System.clearProperty("microedition.locale");
            else
                System.setProperty("microedition.locale", locales[i]);
            // With the store deleted, the new GameProg picks the language afresh and saves it
            // again.
            new GameProg(ddr.m_instance);
            assertEquals(locales[i], languages[i], GameProg.langSelected);
            assertEquals(languages[i], savedLanguage());
        }
    }
}
