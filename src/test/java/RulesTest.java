/*
 * Checks the game rules by calling GameProg directly while it idles in the main menu: scoring and
 * life, the final score formula, chart loading, timing judgements, freezes, save and load, word
 * wrap and scrolling text. chart() builds a small chart in GameProg's static arrays, and frame()
 * advances move_arrow to a given time. clearPlay resets the counters before each test because
 * every test writes the same static fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the started GameProg while it waits in the main menu. */
public class RulesTest {

    /**
     * Actor id bits for the left, up and right lanes.
     */
    static final int L = GameProg.ACTOR_ID_ARROW_L, U = GameProg.ACTOR_ID_ARROW_U, R = GameProg.ACTOR_ID_ARROW_R;
    static GameProg game;

    @BeforeClass
    public static void start() {
        Phone.start("en-US");
        Phone.mainMenu();
        game = Phone.game;
    }

    @Before
    public void clearPlay() {
        for (int i = 0; i < GameProg.JUDGE_ID_MAX; i++)
            GameProg.judgeCnt[i] = 0;
        GameProg.combo_cnt = 0;
        GameProg.life = GameProg.LIFE_START;
        GameProg.diffcult = GameProg.MENU_BEGINNER;
    }

    /** A chart at one beat a second (150 time units) from time 0, one arrow a beat from beat 10. */
    static void chart(int... ids) {
        // beatData rows are {beat count, time}: rows 1 and 2 are 100 beats and 15000 units apart,
        // which gives 150 units a beat, or one beat a second.
        GameProg.beat_max = 2;
        GameProg.beat_top = 1;
        GameProg.beatData[0] = new int[] {0, 0};
        GameProg.beatData[1] = new int[] {100 * GameProg.BEAT, 15000};
        GameProg.beatData[2] = new int[] {200 * GameProg.BEAT, 30000};
        GameProg.arrow_max = ids.length;
        GameProg.arrow_top = 0;
        for (int i = 0; i < ids.length; i++)
            GameProg.actorData[i] = new int[] {ids[i], (10 + i) * GameProg.BEAT, 0, 0, 0};
        GameProg.freeze_flag = 0;
        // A fresh per-lane freeze array keeps an earlier test's freeze from leaking in.
        GameProg.freeze_sw = new byte[4];
        GameProg.arrow_ldur = 0;
        GameProg.music_start = 0;
    }

    /** One frame of move_arrow at a time in 1/150 s (it is given milliseconds). */
    static void frame(int units) {
        // units * 20 / 3 equals units * 1000 / 150, so for example 1500 units become 10000 ms.
        GameProg.music_cnt = units * 20 / 3;
        game.move_arrow();
    }

    static void press(int key) {
        GameProg.actionKey = key;
        game.handleGameInput(key);
    }

    @Test
    public void addScoreChangesLifeByJudgementAndComboAndAddsTheComboBonus() {
        // The first PERFECT adds 2 life and starts the combo but scores nothing, since the bonus
        // is 10 times the combo before the hit, which is 0.
        game.add_score(GameProg.JUDGE_ID_PERFECT);
        assertEquals(GameProg.LIFE_START + 2, GameProg.life);
        assertEquals(0, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);
        assertEquals(1, GameProg.combo_cnt);
        GameProg.combo_cnt = 8;
        // With 8 in the combo, a PERFECT adds 10 × 8 = 80 points and 6 life instead of 2, and max
        // combo records the new 9.
        game.add_score(GameProg.JUDGE_ID_PERFECT);
        assertEquals(GameProg.LIFE_START + 2 + 2 * 3, GameProg.life);
        assertEquals(10 * 8, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);
        assertEquals(9, GameProg.judgeCnt[GameProg.JUDGE_ID_MAX_COMBO]);
        // A GREAT on a combo of 9 adds 5 × 9 = 45 points and 3 life.
        game.add_score(GameProg.JUDGE_ID_GREAT);
        assertEquals(GameProg.LIFE_START + 8 + 3, GameProg.life);
        assertEquals(80 + 5 * 9, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);
        // A BOO adds no points, takes 3 life and leaves the combo at 10.
        game.add_score(GameProg.JUDGE_ID_BOO);
        assertEquals(GameProg.LIFE_START + 11 - 3, GameProg.life);
        assertEquals(125, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);
        assertEquals(10, GameProg.combo_cnt);
        GameProg.diffcult = GameProg.MENU_ONI;
        // A MISS given to add_score only counts it: even on ONI, life stays at LIFE_START + 8.
        game.add_score(GameProg.JUDGE_ID_MISS);
        assertEquals(GameProg.LIFE_START + 8, GameProg.life);
        assertEquals(1, GameProg.judgeCnt[GameProg.JUDGE_ID_MISS]);
    }

    @Test
    public void calcScoreGivesScoreMaxForAllPerfectAndAShareOfTheRestOtherwise() {
        // When all 100 arrows are PERFECT, calc_score gives exactly SCORE_MAX.
        GameProg.music_number = 0;
        GameProg.arrow_max = 100;
        GameProg.judgeCnt[GameProg.JUDGE_ID_PERFECT] = 100;
        game.calc_score();
        assertEquals(GameProg.SCORE_MAX, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);

        clearPlay();
        int[] counts = {50, 30, 10, 5, 5};
        System.arraycopy(counts, 0, GameProg.judgeCnt, 0, 5);
        // The 1000 already in the score is kept and the per-arrow shares are added to it; BOO and
        // the fifth count add nothing, and 999505 * 5 / 10 rounds down to 499752.
        GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE] = 1000;
        game.calc_score();
        // a step is (SCORE_MAX - 10 * (1 + ... + 99)) / 100 = 999505; GREAT earns 8/10 of it, GOOD 5/10
        assertEquals(1000 + 50 * 999505 + 30 * 799604 + 10 * 499752, GameProg.judgeCnt[GameProg.JUDGE_ID_SCORE]);
    }

    @Test
    public void loadStepDataExtrapolatesTheEndsAndPairsFreezes() {
        game.loadStepData(); // in the menu it reads the tutorial's chart, i.ssqm
        int n = GameProg.beat_max;
        // Twelve tempo rows are read; row 0 becomes {0, 0}, and row n + 1 is extrapolated to 52
        // beats at 5400.
        assertEquals(12, n);
        assertArrayEquals(new int[] {0, 0}, GameProg.beatData[0]);
        assertArrayEquals(new int[] {52 * GameProg.BEAT, 5400}, GameProg.beatData[n + 1]);

        int[][] a = GameProg.actorData;
        // Freeze-start bits are the lane bits shifted up one byte, and ACTOR_DAT_FREEZE_Y holds
        // one byte per lane, lane bit i in byte i, giving a length in 64ths of a beat.
        int id = GameProg.ACTOR_DAT_ID, fy = GameProg.ACTOR_DAT_FREEZE_Y, start = GameProg.ACTOR_ID_FREEZE_S;
        assertEquals(0, a[0][id] & start);
        assertEquals(U << 8, a[2][id] & start);     // a freeze on up from beat 16 to 18
        assertEquals(32 << 16, a[3][fy]);           // 2 beats in 64ths, in up's byte
        assertEquals((L | R) << 8, a[4][id] & start); // two freezes at once, 2 beats each
        assertEquals(32 | 32 << 24, a[5][fy]);
        assertEquals(48 << 8, a[7][fy]);            // 3 beats on down
    }

    @Test
    public void moveArrowJudgesByTheTimingErrorAndCountsAMissedArrow() {
        int[] error = {-3, 15, 21, 27}; // PERFECT under 10 units, GREAT 20, GOOD 25, BOO 30
        for (int judge = 0; judge < error.length; judge++) {
            clearPlay();
            // With arrow_ldur set to L, the frame at 1500 + e judges arrow 0, which is due at
            // 1500, e units off; -3, 15, 21 and 27 fall in PERFECT, GREAT, GOOD and BOO.
            chart(L);
            GameProg.arrow_ldur = L;
            frame(1500 + error[judge]);
            assertEquals("judge " + judge, 1, GameProg.judgeCnt[judge]);
        }
        clearPlay();
        chart(L);
        GameProg.arrow_ldur = L;
        // 30 units off is outside BOO, so the hit field stays 0.
        frame(1530);
        assertEquals(0, GameProg.actorData[0][GameProg.ACTOR_DAT_HIT]);

        // 153 units is more than a beat (150 units), so the arrow passes: arrow_top advances and
        // the miss costs 2 life on Beginner.
        frame(1500 + 153); // more than a beat late
        assertEquals(1, GameProg.arrow_top);
        assertEquals(1, GameProg.judgeCnt[GameProg.JUDGE_ID_MISS]);
        assertEquals(GameProg.LIFE_START - 2, GameProg.life);
        chart(L);
        GameProg.diffcult = GameProg.MENU_ONI;
        // The same late arrow on ONI costs 16 life.
        frame(1500 + 153);
        assertEquals(GameProg.LIFE_START - 2 - 16, GameProg.life);
    }

    @Test
    public void aFreezeHeldToItsEndScoresAndOneReleasedEarlyIsNg() {
        for (int held = 1; held >= 0; held--) {
            clearPlay();
            // a freeze on up from beat 10 to 12 and a right arrow at beat 11 in between
            chart(U | U << GameProg.ACTOR_ID_FREEZE_S_SFT, R, U | U << GameProg.ACTOR_ID_FREEZE_E_SFT);
            press(GameProg.UP);
            // Frames every 15 units from the freeze start at 1500 up to the right arrow at 1650.
            for (int t = 1500; t < 1650; t += 15)
                frame(t);
            press(GameProg.RIGHT);
            frame(1650);
            game.keyReleased(GameProg.RIGHT);
            if (held == 0)
                game.keyReleased(GameProg.UP);
            // The frames run on to 2085, past the freeze end due at 1800, so the end is judged in
            // both rounds.
            for (int t = 1665; t < 2100; t += 15)
                frame(t);
            int endHit = GameProg.actorData[2][GameProg.ACTOR_DAT_HIT];
            if (held == 1) {
                assertEquals(2, GameProg.judgeCnt[GameProg.JUDGE_ID_PERFECT]);
                assertEquals(GameProg.JUDGE_ID_OK, GameProg.judge_disp_kind);
                assertEquals(U, endHit);
            } else {
                assertEquals(1, GameProg.judgeCnt[GameProg.JUDGE_ID_PERFECT]);
                assertEquals(GameProg.JUDGE_ID_NG, GameProg.freeze_disp_kind[2]);
                assertEquals(U << 4, endHit);
            }
            // Whether the freeze is kept or dropped, it ends with no lane left in freeze_flag.
            assertEquals(0, GameProg.freeze_flag);
        }
    }

    @Test
    public void savedSettingsAndScoresLoadBackAndAScoreAboveMaxIsReset() {
        GameProg.appearance = GameProg.APP_SUDDEN;
        GameProg.sound_volume = GameProg.VOL_0;
        GameProg.hi_score[1][2] = 777;
        GameProg.hi_score[3][4] = GameProg.SCORE_MAX + 1;
        GameProg.saveGame();
        GameProg.appearance = GameProg.APP_VISIBLE;
        GameProg.sound_volume = GameProg.VOL_LV_MAX;
        // soundFlag is set to true so that clearing it can only come from loadGame reading VOL_0.
        GameProg.soundFlag = true;
        GameProg.hi_score[1][2] = 0;
        GameProg.loadGame();
        assertEquals(GameProg.APP_SUDDEN, GameProg.appearance);
        assertEquals(GameProg.VOL_0, GameProg.sound_volume);
        assertFalse(GameProg.soundFlag);
        assertEquals(777, GameProg.hi_score[1][2]);
        // The saved score above SCORE_MAX comes back as 0.
        assertEquals(0, GameProg.hi_score[3][4]);
    }

    @Test
    public void wordWrapBreaksAtNewlinesAndSplitsAWordWiderThanTheLine() throws Exception {
        DashFont font = new DashFont(Font.getDefaultFont());
        // A width of 500 leaves "one two" whole, and the empty line between the two newlines is
        // kept as an empty string.
        assertArrayEquals(new String[] {"one two", "", "three"}, WordWrap.WrapString(500, "one two\n\nthree", font));

        // The width fits "abcdef", so the 15-letter word cannot fit and is cut into pieces, which
        // assertPieces checks.
        int width = font.stringWidth("abcdef");
        String[] lines = WordWrap.WrapString(width, "ab abcdefghijklmno", font);
        assertEquals("ab", lines[0]);
        assertPieces(font, width, lines, 1, "abcdefghijklmno");
        // an address breaks just after its '@', then inside the rest
        width = font.stringWidth("support@pub");
        lines = WordWrap.WrapString(width, "support@publisher.example.com", font);
        assertEquals("support@", lines[0]);
        assertPieces(font, width, lines, 0, "support@publisher.example.com");
        // a split word followed by a newline still ends its line, with either kind of font
        width = font.stringWidth("abcdefghij");
        String[] split = {"abcdefghij", "k", "x"};
        assertArrayEquals(split, WordWrap.WrapString(width, "abcdefghijk\nx", font));
        // The same split results when a plain Font is passed instead of a DashFont.
        assertArrayEquals(split, WordWrap.WrapString(width, "abcdefghijk\nx", Font.getDefaultFont()));
        // a bitmap font given no format string takes its whole image as one cell
        assertEquals(2 * Image.createImage("/ascii02.png").getWidth(), new DashFont("/ascii02.png").stringWidth("ab"));
    }

    /** Lines from first on are non-empty, each fits width, and together they spell word. */
    static void assertPieces(DashFont font, int width, String[] lines, int first, String word) {
        String joined = "";
        for (int i = first; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].length() > 0 && font.stringWidth(lines[i]) <= width);
            joined += lines[i];
        }
        assertEquals(word, joined);
    }

    @Test
    public void scrollableTextScrollsNoFurtherThanItsText() {
        DashFont font = new DashFont(Font.getDefaultFont());
        int line = font.getHeight() + 2;
        // The window is three lines tall, each line the font height plus 2, so eight lines can
        // scroll at most 5 lines; ten DOWNs stop at 5 * line.
        DashScrollableText text = new DashScrollableText(new AEERect(0, 0, 200, 3 * line), 0xFFFFFF, 0, font);
        text.addText("1\n2\n3\n4\n5\n6\n7\n8");
        for (int i = 0; i < 10; i++)
            text.HandleAction(GameProg.DOWN);
        assertEquals(5 * line, text.scrollPosition);
        // One UP moves back one line.
        text.HandleAction(GameProg.UP);
        assertEquals(4 * line, text.scrollPosition);
        for (int i = 0; i < 10; i++)
            text.HandleAction(GameProg.UP);
        assertEquals(0, text.scrollPosition);

        // A single line fits the window, so DOWN leaves the scroll at 0.
        DashScrollableText fits = new DashScrollableText(new AEERect(0, 0, 200, 3 * line), 0xFFFFFF, 0, font);
        fits.addText("1");
        fits.HandleAction(GameProg.DOWN);
        assertEquals(0, fits.scrollPosition);
    }

    @Test
    public void alignedTextIsDrawnInsideItsWindowBesideTheScrollbar() {
        DashFont font = new DashFont(Font.getDefaultFont());
        // bar is w minus SCROLLBAR_WIDTH minus 1; text is looked for left of it, and the thumb at
        // bar + 3.
        int line = font.getHeight() + 2, w = 200, bar = w - DashScrollableText.SCROLLBAR_WIDTH - 1;
        Image image = Image.createImage(w, 3 * line);
        DashScrollableText centered = new DashScrollableText(new AEERect(0, 0, w, 3 * line), 0xFFFFFF, 0, font);
        centered.setAlign(Graphics.TOP | Graphics.HCENTER);
        // Drawing before any text is set must not throw.
        centered.Draw(image.getGraphics()); // no text yet
        // taller than the window: its first line at the top, and a thumb in the scrollbar
        centered.setText("top\n\n\n\n\n\n\nend");
        centered.Draw(image.getGraphics());
        assertTrue(lit(image, 2, 2, bar - 1, line));
        assertTrue(lit(image, bar + 3, 2, bar + 4, line));

        image = Image.createImage(w, 3 * line);
        DashScrollableText right = new DashScrollableText(new AEERect(0, 0, w, 3 * line), 0xFFFFFF, 0, font);
        right.setAlign(Graphics.TOP | Graphics.RIGHT);
        right.setText("right");
        right.Draw(image.getGraphics());
        assertTrue(lit(image, 2, 2, bar - 1, line));
        // A single right-aligned line fits, so nothing is lit from bar to w - 2: the text stops
        // before bar and no thumb is drawn.
        assertFalse(lit(image, bar, 2, w - 2, line));
    }

    /** Whether any pixel from (x0, y0) up to but not including (x1, y1) is other than black. */
    static boolean lit(Image image, int x0, int y0, int x1, int y1) {
        // With a scan length of x1 - x0 the rectangle's rows are packed into rgb with no gaps.
        int[] rgb = new int[(x1 - x0) * (y1 - y0)];
        image.getRGB(rgb, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        for (int pixel : rgb)
            if ((pixel & 0xFFFFFF) != 0)
                return true;
        return false;
    }
}
