import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless mode, as a phone would,
 * and drives it through GameProg's key handlers, waiting on its state.
 */
class Phone {

    static GameProg game;

    static void start(String locale) {
        System.setProperty("microedition.locale", locale);
        // The tests read GameProg's statics directly, so the MIDlet has to load from the same
        // classes; its properties come from the built JAD.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/ddr.jad", "ddr"});
        // The MIDlet starts on another thread; sGameProg is set only once it is up.
        waitFor("the MIDlet", () -> ddr.sGameProg != null);
        game = ddr.sGameProg;
    }

    static void waitFor(String what, BooleanSupplier state) {
        waitFor(what, state, 20000);
    }

    /**
     * Polls every 5 ms and fails the test once timeoutMs has passed.
     */
    static void waitFor(String what, BooleanSupplier state, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases each key in turn. */
    static void press(int... keys) {
        for (int key : keys) {
            // Released at once, so no key stays held across frames.
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    static boolean at(int step, int sub) {
        return GameProg.gameStep == step && GameProg.gameStepSub == sub;
    }

    static void mainMenu() {
        waitFor("the main menu", () -> at(GameProg.STEP_MENU, GameProg.STEP_SUB_M_MAIN));
    }

    /** Waits for the main menu, steps down from its first entry to entry and presses FIRE. */
    static void open(int entry) {
        mainMenu();
        // The entry index is then exactly the number of DOWN presses.
        GameProg.menuPtr = 0;
        for (int i = 0; i < entry; i++)
            press(GameProg.DOWN);
        press(GameProg.FIRE);
    }

    /** From the main menu: Options, Sound Off, back to the main menu. */
    static void soundOff() {
        open(GameProg.MENU_OPTION);
        // DOWN moves to Volume, RIGHT sets VOL_0 and sound off, the soft key saves and leaves.
        press(GameProg.DOWN, GameProg.RIGHT, GameProg.KEY_SOFTKEY_LEFT);
        mainMenu();
    }

    /** From the main menu: Game Start, the song and difficulty, OK on the warning; waits for play. */
    static void startSong(int song, int difficulty) {
        open(GameProg.MENU_START);
        // Set directly instead of stepping with LEFT and RIGHT, which the 2 s window would slow.
        GameProg.music_number = (byte) song;
        // Difficulty counts DOWN presses from the first difficulty.
        for (int i = 0; i < difficulty; i++)
            press(GameProg.DOWN);
        press(GameProg.FIRE);
        waitFor("the SMS warning", () -> at(GameProg.STEP_MENU, GameProg.STEP_SMS_WARNING));
        press(GameProg.FIRE);
        waitFor("the song", () -> GameProg.gameStep == GameProg.STEP_GAME);
    }

    /** Record id of a store; 0 reads the newest record, as loadGame does. */
    static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            // Record ids start at 1; getNumRecords() is the newest id only while none were
            // deleted.
            return rs.getRecord(id > 0 ? id : rs.getNumRecords());
        } finally {
            // Closed even when the read fails, so no store is left open between tests.
            rs.closeRecordStore();
        }
    }
}
