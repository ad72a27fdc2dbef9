/*
 * Checks the SMS warning shown after a difficulty is picked, and that with sound on the chart
 * clock waits for the player's "started" event. Both tests leave the song through the pause menu's
 * Exit in leaveSong, so each test starts from the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS warning before a song, and the chart clock with Sound On. */
public class SongStartTest {

    @BeforeClass
    public static void start() {
        Phone.start("en-US");
    }

    static void leaveSong() {
        Phone.press(GameProg.KEY_SOFTKEY_LEFT);
        // The pause pointer is set straight to Exit instead of being stepped there.
        GameProg.menuPtr = GameProg.PAUSE_M_EXIT;
        Phone.press(GameProg.FIRE);
        Phone.mainMenu();
    }

    @Test
    public void theWarningShowsAfterTheDifficultyAndOkStartsTheSong() {
        Phone.open(GameProg.MENU_START);
        // One DOWN from the first difficulty picks MENU_LIGHT, which is checked once the song
        // starts.
        Phone.press(GameProg.DOWN, GameProg.FIRE);
        assertTrue(Phone.at(GameProg.STEP_MENU, GameProg.STEP_SMS_WARNING));
        assertTrue(GameProg.smsWarningMessage[GameProg.LANG_EN].startsWith(GameProg.smsWarningText.m_text[0]));
        // Without input the warning stays up after 500 ms; only FIRE moves on.
        Phone.sleep(500);
        assertTrue(Phone.at(GameProg.STEP_MENU, GameProg.STEP_SMS_WARNING));

        Phone.press(GameProg.FIRE);
        Phone.waitFor("the song", () -> GameProg.gameStep == GameProg.STEP_GAME);
        assertEquals(GameProg.MENU_LIGHT, GameProg.diffcult);
        // The warning's text box is dropped once the song starts.
        assertNull(GameProg.smsWarningText);
        leaveSong();
    }

    @Test
    public void withSoundOnTheChartClockStartsWhenThePlayerReportsStarted() {
        Phone.mainMenu();
        assertTrue(GameProg.soundFlag);
        Phone.startSong(0, GameProg.MENU_BEGINNER);
        Phone.waitFor("play", () -> GameProg.gameStepSub == GameProg.STEP_SUB_GAME);
        Phone.sleep(300);
        // During 300 ms of play, music_start and beat_cnt stay 0 until playerUpdate reports
        // "started"; that call sets music_start and lets beat_cnt advance.
        assertEquals(0, GameProg.music_start);
        assertEquals(0, GameProg.beat_cnt);
        Phone.game.playerUpdate(GameProg.player, "started", null);
        assertTrue(GameProg.music_start > 0);
        Phone.waitFor("the chart to move", () -> GameProg.beat_cnt > 0);
        leaveSong();
    }
}
