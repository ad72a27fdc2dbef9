/*
 * Runs a four-lane rhythm game on a full-screen MIDP canvas. A thread in run() calls gameLogic,
 * then repaints about nine times a second. The platform's key callbacks go through handleInput and
 * set lane, freeze and menu flags that the next gameLogic tick reads. gameStep picks the phase
 * (logo, menu, play, exit) and gameStepSub the screen within it; nearly all state is static and
 * shared by the input, logic and paint paths. A song loads its chart into beatData and actorData,
 * move_arrow turns elapsed music time into beat units and judges arrows by their timing error, and
 * settings, scores and language persist in record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The class is both the drawing surface and the Runnable the frame thread runs. It also registers
 * itself on each Player it creates, so music start and close events come back through
 * playerUpdate.
 */
public final class GameProg extends Canvas implements Runnable, PlayerListener {
	
	/**
	 * Locale prefix, read in the constructor only when no language is stored: lower-cased and cut
	 * to two characters. changeHelpText uses it again as a fallback.
	 */
	public static String g_sDeviceLang;

	/**
	 * Help text per language, indexed by langSelected (0, 1, 2 as LANG_EN, LANG_SP, LANG_PT);
	 * changeHelpText loads one entry into m_helpText.
	 */
	public static String[] g_sHelpText = { 

	"Game Settings-\n" +
	"When 'Game Start' is selected, press D-pad left, right, Key 4, or 6 to select different music tracks.\n\n" +
	"To change game difficulty settings press the D-pad up, down, Key 2, or 8.\n\n" +

	"Options-\n" +
	"Appearance: The way the arrows appear on the screen.\n" +
	"Visible: Arrows are visible for the entire screen.\n" + 
	"Hidden: Arrows become hidden half way up the screen.\n" + 
	"Sudden: Arrows become visible half way up the screen.\n" + 
	"Stealth: Arrows appear when the key needs to be pressed.\n\n" + 

	"Sound: Defines whether the music will be played.\n\n" +
	"Gameplay-\n" +
	"When the game has started, press the corresponding keys to the rising arrows once they scroll over the corresponding arrow keys.\n\n" +

	"If two arrows appear at the same time, press both correspondent keys at the same time.\n\n" +

	"If a freeze arrow appears, press and hold the corresponding key. Do not release the key in the middle of a freeze arrow or you will get a NG.\n\n" +

	"If you continuously press the wrong keys, your dance gauge will decrease until the game is over.\n\n" +

	"Pausing the game will cause the level to restart on resume.\n\n" +
	
	
	"Controls\n" +
	"Up Arrow:\n" +
	"   D-Pad UP, 2, 5\n" +
	"Down Arrow:\n" +
	"   D-Pad Down, 8, 0\n" +
	"Left Arrow:\n" +
	"   D-Pad Left, 1, 4, 7\n" +
	"Right Arrow:\n" +
	"   D-Pad Right, 3, 6, 9\n" +
	"Pause:\n" +
	"   Right Softkey\n\n" +
	
	"Press OK to continue...",
	//	Spanish
	"Configuraciones-\n" +
	
	"Tan pronto se seleccione 'Empezar Juego', presione izquierda o derecha en el D-pad o las teclas 4 y 6 para seleccionar diferentes canciones.\n\n" +

	"Para cambiar la dificultad del juego, presione arriba o abajo en el D-pad o las teclas 2 ó 8.\n\n" +

	"Opciones-\n" +
	"Apariencia: Como las flechas aparecen en la pantalla.\n" +
	"Visible: las flechas aparecen durante toda la pantalla.\n" +
	"Oculto: las flechas se ponen visibles solamente en la mitad de bajo de la pantalla.\n" +
	"Súbito: las flechas se ponen visibles solamente en la mitad superior de la pantalla.\n" +
	"Furtivo: las flechas aparecen solo cuando se las debe ser presionar.\n\n" +

	"Sonido: Define si la canción será tocada o no.\n\n" +

	"Como jugar-\nCuando el juego comienza, presione las teclas correspondientes a las flechas que surgen en la parte de bajo de la pantalla cuando ellas están sobre el marcador.\n\n" +

	"Si dos flechas aparecen de una sola vez, presione ambas las teclas simultáneamente o use las teclas correspondientes detalladas en la sección de controles.\n\n" +

	"Si una flecha continua aparece, presione y mantenga la tecla correspondiente. No suelte  la tecla durante la flecha continua sino usted va a recibir una evaluación '¡Ay!'.\n\n" +

	"Si usted presiona teclas erradas muchas veces, su indicador de danza se va a disminuir, lo que puede causar el fin del juego.\n" +
	"Al pausar el juego, el nivel será reiniciado cuando se reanuda la partida.\n\n" +

	"Controles-\n" +
	"Flecha Arriba:\n" +
	"   D-Pad Arriba, 2, 5\n" +
	"Flecha Abajo:\n" +
	"   D-Pad Abajo, 8, 0\n" +
	"Flecha Izquierda:\n" +
	"   D-Pad Izquierda, 1, 4, 7\n" +
	"Flecha Derecha:\n" +
	"   D-Pad Derecha, 3, 6, 9\n" +
	"Pausar:\n" +
	"   Tecla de función Derecha\n\n" +
	
	"Presione OK para seguir...",
	//	Portuguese
	"Configurações-\n" +

	"Quando 'Iniciar Jogo' for selecionado, pressione esquerda ou direita no D-pad ou as teclas 4 e 6 para selecionar diferentes músicas.\n\n" +

	"Para alterar a dificuldade do jogo, pressione cima ou baixo no D-pad ou as teclas 2 ou 8.\n\n" +

	"Opções-\n" +
	"Aparência: Como as setas aparecem na tela.\n" +
	"Visível: As setas aparecem durante toda a tela.\n" +
	"Oculto: As setas ficam ocultas na metade final da tela.\n" +
	"Súbito: As setas tornam-se visíveis na metade final da tela.\n" +
	"Furtivo: As setas aparecem apenas quando precisam ser pressionadas.\n\n" +

	"Som: Define se a música será tocada.\n\n" +

	"Como jogar-\n" +
	"Quando o jogo começar, pressione as teclas correspondentes às setas que surgem na parte de baixo da tela quando elas estiverem sobre o marcador.\n\n" +

	"Caso duas setas apareçam ao mesmo tempo, pressione ambas as teclas ao mesmo tempo ou use as teclas correspondentes detalhadas na seção de controles.\n\n" +

	"Caso uma seta contínua apareça, pressione e segure a tecla correspondente. Não solte a tecla durante a seta contínua ou você receberá uma avaliação 'Putz'.\n\n" +

	"Caso você pressione teclas erradas muitas vezes, o seu indicador de dança vai ser decrementado, o que pode ocasionar o fim da partida.\n" +
	"Pausar o jogo fará o nível ser reiniciado ao se resumir a partida.\n\n" +

	"Controles\n" +
	"Seta Cima:\n" +
	"   D-Pad Cima, 2, 5\n" +
	"Seta Baixo:\n" +
	"   D-Pad Baixo, 8, 0\n" +
	"Seta Esquerda:\n" +
	"  D-Pad Esquerda, 1, 4, 7\n" +
	"Seta Direita:\n" +
	"   D-Pad Direita, 3, 6, 9\n" +
	"Pausar:\n" +
	"   Tecla de função Direita\n\n" +
	
	"Pressione OK para continuar..."
	};


	//INSTRUCTIONS TEXT

	public static String[][] g_sInstructText = { 

	{ "When the arrows rise to this point. Press the corresponding keys.", 
	"Press both keys if two different marks appear at the same time.",
	"When there is a freeze arrow, hold down the key input.",
	"When two freeze arrows appear at the same time, hold down the key input for both.",
	"Do not release the key input in the middle, or you will get a NG.\n\nIf you continuously press the wrong keys, your dance gauge will decrease until you lose the game." },

	// 	Spanish
	{ "Cuando las flechas llegaren en este punto, presione las teclas correspondientes.", 
	"Presione ambas teclas si dos flechas emergieren al mismo tiempo.",
	"Cuando hay una flecha contínua, mantenga presionada la tecla.",
	"Cuando dos flechas contínuas emergieren al mismo tiempo, mantenga presionadas ambas teclas.",
	"No largue la tecla hasta el fin, o gañarás un ¡AY!\n\nSi tu presionares muchas teclas incorrectas, tu medida de baile se reducirá hasta que el juego se termine." },

	// 	Portuguese
	{ "Quando as setas chegarem neste ponto, pressione as teclas correspondentes.",
	"Pressione ambas teclas se duas setas aparecerem ao mesmo tempo.",
	"Quando houver uma seta contínua, aperte e segure a tecla.",
	"Quando duas setas contínuas aparecerem ao mesmo tempo, aperte e segure ambas teclas.",
	"Não solte o botão no meio, ou você ganhará uma avaliação PUTZ.\n\nSe você pressionar muitas teclas erradas, sua barra de dança diminuirá até que você perca o jogo." } };

	//SMS warning message	
	static DashScrollableText smsWarningText = null;
	/**
	 * Indexed by langSelected; setSMSWarningScreen wraps the chosen entry in smsWarningText before
	 * each game starts.
	 */
	public static String smsWarningMessage[] = {
//		English
		"Warning: if you get a SMS message while playing, the music will stop. Pause the game and go back to it, in order to resume.", 
//		Spanish
		"Atención: Si recibe un mensaje SMS mientras está jugando, el sonido cesará. Para reanudarlo, pause el juego y vuelva enseguida.",
//		Portuguese
		"Atenção: caso receba um SMS durante o jogo, o som cessará. Para reiniciá-lo,pause o jogo e retorne em seguida."
	};
	
	/**
	 * Set by the key handler on the SMS warning screen and consumed by the next menu tick in
	 * gameLogic, which then sets beginGame, so the game starts on the frame thread.
	 */
	public static boolean exitWarning = false;
	
	public String sSoundPlaying = "menu"; //menu / inGame
	
	/**
	 * Polled at the end of every frame in run(); once set, the loop clears the player and calls
	 * the parent's destroyApp.
	 */
	public boolean quitRequest = false;
	
	public String plEventDebug = null; //event string sent out by player listener
	public String hnEventDebug = null; //event string sent out by hideNotify
	
	/**
	 * Set when the pause menu resumes. playerUpdate uses it to restart music after the player
	 * reports closed, and clears it once a started event arrives.
	 */
	public boolean returnFromPause = false; //have we paused the game
	
    public String sVersionNumber;
	
	/**
	 * Horizontal shift added to every lane position (lane * ARROW_WH + ARROW_XOFS + arrowOffset),
	 * so lane 0 starts at 28 px and lane 3 at 160 px.
	 */
	public int arrowOffset = 20;
	/**
	 * Vertical shift subtracted from the y positions on the result screen.
	 */
	public int resultOffset = 0;
	
    /**
     * Opened and closed within each saveLang or loadLang call; it is not kept open between calls.
     */
    private static RecordStore lang_store;
    /**
     * Name of the store that holds only the language choice; settings and scores go to the
     * separate EXT_SYS store.
     */
    public static String RMS_NAME = "DDR";
    /**
     * -1 until loadLang finds a stored value or the constructor derives one from the locale. After
     * that it is 0..2 and is used directly as an array index into every per-language table.
     */
    public static int langSelected = -1; 
    //Cheat variables
    public static boolean cheatActive = false;
    //Help screen variables
    public static boolean helpAboutScrollUP   = false;
    /**
     * Both scroll flags are set on press and cleared on release while help or about is shown, so
     * they describe held keys rather than single key events.
     */
    public static boolean helpAboutScrollDOWN = false;
    
    public static boolean keySoft1, keySoft2 = false;
    
    public static int prevLangSelected = -1; //used to determine if a language reload is taking place
	
		
	public long cycleStartTime = 0;
	
	/**
	 * Reset to zero before each use in drawResult, so star rows are drawn FONT_H high.
	 */
	public static int starAdjust = 0;

    static final short FRAME_RATE	 = 9;
    static final short ONE_SECOND    = 1000;
    /**
     * 1000 / 9 = 111 ms with integer division; run() sleeps off whatever part of this budget a
     * frame did not use.
     */
    static final int MS_PER_FRAME    = ONE_SECOND / FRAME_RATE;
    
    static final boolean SOUND_SUPPORT     = true;

    /**
     * Number of songs. It sizes hi_score and the song selection wrap, and with MENU_DIFF_MAX it
     * fixes the save record layout.
     */
    static final int SONG_MAX              = 5;
    
    static final int DANCER_MAX            = 3;

    static final int SONG_S                = 0;
    static final int SONG_E                = 5;

    static final int MD_MOTION_SET         = 1 << 30;
    static final int MD_MOTION_LOOP        = 1 << 29;
    static final int MD_MOTION_NO_LOOP     = 0;

    static final int MATRIX_W0             = 0;

    static final int MODEL_MAX             = 3;
    static final int MODEL_NUM             = 3;

    static final int IMAGE_MODEL           = 2;

    /**
     * Key codes compared directly against keyPressed values. The negative codes are the
     * directional and select keys, and FIRE and KEY_NUM5 are accepted as the same confirm action
     * throughout.
     */
    static final int UP                    = -1;
    static final int DOWN                  = -2;
    static final int LEFT                  = -3;
    static final int RIGHT                 = -4;
    static final int FIRE                  = -5;
    
    /**
     * Only KEY_SOFTKEY_LEFT is tested by the input handlers; its caption is drawn at the right
     * edge because drawSoftkeyOnRight is true.
     */
    static final int KEY_SOFTKEY_RIGHT     = -6;
    static final int KEY_SOFTKEY_LEFT      = -7;
    static final boolean drawSoftkeyOnRight= true;

    /**
     * Number, star and pound keys are matched by their character codes, which is how MIDP reports
     * them.
     */
    static final int KEY_NUM1			   = '1';

    static final int KEY_NUM2			   = '2';

    static final int KEY_NUM3			   = '3';

    static final int KEY_NUM4			   = '4';

    static final int KEY_NUM5			   = '5';

    static final int KEY_NUM6			   = '6';

    static final int KEY_NUM7			   = '7';

    static final int KEY_NUM8			   = '8';

    static final int KEY_NUM9			   = '9';

    static final int KEY_NUM0			   = '0';

    static final int KEY_STAR			   = '*';

    static final int KEY_POUND			   = '#';
    
    /**
     * When true, keyPressed watches for the crush_keys sequence; it starts false.
     */
    static boolean crushing_enabled        = false;
    
    /**
     * Toggled by a complete crush_keys sequence. While it is true, move_arrow marks every due lane
     * as hit, grades it with the tightest window and pays out freeze ends as held.
     */
    static boolean crush_state			   = false;
    
    /**
     * Matched one key at a time. Any key that breaks the run sends crush_cursor back to 0, and
     * that key is not counted as a new first key. Example: *, 2, 7, 8, 7, 4 toggles crush_state;
     * *, 2, 5 resets at the 5.
     */
    static final int[] crush_keys		   = { KEY_STAR, KEY_NUM2, KEY_NUM7, KEY_NUM8, KEY_NUM7, KEY_NUM4 };
    
    static int		   crush_cursor		   = 0;

    /**
     * Record store for settings and high scores; loadGame opens the same store through the literal
     * "sys".
     */
    static final String EXT_SYS							= "sys";
    static final String EXT_MIDI						= "sm";
    static final String EXT_SSQ							= "ss";
    static final String EXT_BG							= "sb";
    static final String EXT_POL							= "cp";
    static final String EXT_MOT							= "cm";
    static final String EXT_TEX							= "ct";

    /**
     * Default 240 x 320 layout. The constructor overwrites both values with the real canvas size
     * and recomputes MENU_Y, JUDGE_Y, COMBO_Y and APP_LINE, whose initialisers used these
     * defaults.
     */
    static int SCREEN_VIEW_W              = 240;
    static int SCREEN_VIEW_H              = 320;
    static final short LOGO_W               = 136;
    static final short LOGO_H               =  30;
    static final short LOGO_TT_W            = 138;
    static final short LOGO_TT_H            = 156;
    static final byte  ARROW_WH            = 44;
    static final byte  ARROW_WH_BIG        = 64;
    /**
     * On a 320 px screen the menu list starts at y = 185.
     */
    static int MENU_Y                 = (SCREEN_VIEW_H - 135);
    static final short FONT_H               = 16;
    static final short FONT_H2              = 16;
    static final short RANK_H               = 32;
    static final short MENU_H               = 20;
    static final short S_NUM_W              = 8;
    /**
     * Score digits are 8 px cells in IM_MENU_FONT2 from u = 32 at v = 48, so digit n sits at u =
     * 32 + 8n. drawScore takes its padding glyph from the cell just before, at u = 24.
     */
    static final short S_NUM_U              = 8  * 4;
    static final short S_NUM_V              =  16 * 3;
    static final short C_NUM_W              = 12;
    /**
     * Combo digits are 12 px cells in IM_MENU_FONT at v = 80, with digit n at u = 12n.
     */
    static final short C_NUM_U              = 8 * 0;
    static final short C_NUM_V              = 16 * 5;
    static final short LIFE_W               =  8;
    static final short LIFE_H               =  16;
    /**
     * Top of the receptor row. An arrow reaches it when its beat equals beat_cnt; arrows further
     * ahead are drawn lower, 44 px per beat.
     */
    static final byte  STEP_ZONE_Y          = 24;
    static final byte  ARROW_XOFS           = 8;
    static final short FONT_W               = 16;
    /**
     * Judgement text sits one font line above the screen centre: 160 - 16 = 144 on a 320 px
     * screen. COMBO_Y is likewise 240 - 16 = 224.
     */
    static int JUDGE_Y					= ((SCREEN_VIEW_H >> 1) - FONT_H);
    static int COMBO_Y					= ((3 * (SCREEN_VIEW_H >> 2)) - FONT_H);
  
    static final short S_NUM_W2             = 8;
    static final short MENU_H2              = 16;
    static final short SUPPORT_W            = 128;
    static final short SUPPORT_H            = 104;

    /**
     * Values for gameStep; gameLogic, paint and handleInput each switch on it.
     */
    static final short STEP_INIT            = 0;
    static final short STEP_MENU            = 1;
    static final short STEP_GAME            = 2;
    static final short STEP_EXIT            = 3;
    
    /**
     * Values for gameStepSub while gameStep is STEP_MENU. They reuse the numbers of the play
     * sub-states below, so a check on gameStepSub means something only together with gameStep.
     * RATING and SCORES share 7.
     */
    static final short STEP_SUB_M_MAIN        = 0;
    static final short STEP_SUB_M_GAME        = 1;
    static final short STEP_SUB_M_INSTRUCTION = 2;
    static final short STEP_SUB_M_OPTION      = 3;
    static final short STEP_SUB_M_ABOUT       = 4;
    static final short STEP_SUB_M_QUIT        = 5;
    static final short STEP_SUB_M_GL        = 6;
    static final short STEP_SUB_M_RATING        = 7;
    static final short STEP_SUB_M_SCORES        = 7;
    static final short STEP_SUB_M_LOADING		= 666;
    static final short STEP_BACK_FROM_PAUSE_OPTION	= 667;
    static final short STEP_BACK_FROM_MAIN_OPTION	= 668;
    static final short STEP_BACK_FROM_INSTRUCTIONS	= 669;
    static final short STEP_SMS_WARNING	= 670;
    static final short STEP_GAME_BEGIN	= 671;

    /**
     * Values for pauseStepSub: the pause list, or the options box shown over the game.
     */
    static final short PAUSE_MAIN           = 0;
    static final short PAUSE_OPTION         = 1;

    /**
     * Order of the pause list. drawPause draws glyph rows MENU_RESUME + index, so these values
     * must stay in step with MENU_RESUME..MENU_END.
     */
    static final short PAUSE_M_RESUME       = 0;
    static final short PAUSE_M_OPTION       = 1;
    static final short PAUSE_M_HELP   = 2;
    static final short PAUSE_M_EXIT         = 3;

    /**
     * Rows of the options box. drawOption draws labels from MENU_APPEARANCE + row, and
     * handleGameInput_option wraps the cursor over PAUSE_O_NUM_OPTIONS rows.
     */
    static final short PAUSE_O_APPEARANCE   = 0;
    static final short PAUSE_O_VOLUME       = 1;
    static final short PAUSE_O_LANG         = 2;
    static final short PAUSE_O_NUM_OPTIONS	= 3;

    /**
     * Values of appearance, applied on every arrow draw by drawImage_arrow; the option handler
     * wraps them between APP_VISIBLE and APP_STEALTH.
     */
    static final byte  APP_VISIBLE          = 0;
    static final byte  APP_HIDDEN           = 1;
    static final byte  APP_SUDDEN           = 2;
    static final byte  APP_STEALTH          = 3;
    /**
     * The screen middle (160 on a 320 px screen), the dividing line for the hidden and sudden
     * appearance modes.
     */
    static int APP_LINE               = ( SCREEN_VIEW_H >> 1);

    /**
     * Entries of sound_vol_tbl. sound_volume is a level 0..VOL_LV_MAX that indexes that table, not
     * one of these values.
     */
    static final byte  VOL_0                = 0;
    static final byte  VOL_25               = 18;
    static final byte  VOL_50               = 35;
    static final byte  VOL_75               = 53;
    static final byte  VOL_100              = 70;
    static final byte  VOL_LV_MAX           = 4;
    
    static final byte  DANCER_RANDOM        = 0;
    static final byte  DANCER_EMI           = 1;
    static final byte  DANCER_RAGE          = 2;
    static final byte  DANCER_OFF          = 3;

    /**
     * Values of langSelected and indexes into every per-language text array.
     */
    static final byte  LANG_EN		        = 0;
    static final byte  LANG_SP				= 1;
    static final byte  LANG_PT				= 2;

    /**
     * Play sub-states in order. Several checks use < or <=, so START (0) and GAME (1) count as
     * active play, and END onward is the post-song phase.
     */
    static final short STEP_SUB_START       = 0;
    static final short STEP_SUB_GAME        = 1;
    static final short STEP_SUB_END         = 2;
    static final short STEP_SUB_RESULT      = 3;
    static final short STEP_SUB_RETRY       = 4;

    /**
     * Slots in ImageW. Loaders fill a slot only while it is null, except IM_BACKGROUND, which
     * loadGameImages replaces on every call.
     */
    static final short IM_BACKGROUND        = 0;
    static final short IM_SPRITE            = 1;
    static final short IM_SPRITE1           = 2;
    static final short IM_SPRITE2           = 3;
    static final short IM_SPRITE3           = 4;
    static final short IM_SPRITE4           = 5;
    static final short IM_SPRITE5           = 6;
    static final short IM_LIFE_FRAME        = 7;
    static final short IM_LIFE              = 8;
    static final short IM_MENU_BCK          = 9;
    static final short IM_MENU_FONT         = 10;
    static final short IM_MENU_FONT2        = 11;
    static final short IM_MENU_FONT3        = 12;
    static final short IM_LOGO              = 13;
    static final short IM_SUPPORT           = 14;
    static final short IM_SONG_TITLE        = 15;
    static final short IM_TT_LOGO        	= 16;
    static final short IM_LANG				= 17;

    static final short IMAGE_NUM            = 18;

    static final short SND_TITLE            = 0;
    static final short SND_GAME             = 1;

    static final short SND_VOLUME           = 70;
    /**
     * Loop markers passed to playSound, which turns them into Player loop counts of -1 (endless)
     * and 1.
     */
    static final short SND_LOOP             = -1;
    static final short SND_NO_LOOP          = 1;

    static final short QUIT_YES             = 0;
    static final short QUIT_NO              = 1;

    static final int BLACK               = 0x000000;
    static final int WHITE               = 0xFFFFFF;
    static final int PINK                = 0xFF2040;

    static final short LEVEL_BACKGRND_A     = 0;
    /**
     * Ticks spent in STEP_INIT before systemInit runs: 30 ticks of about 111 ms is roughly 3.3 s,
     * split between the two logos in paint.
     */
    static final short LOGO_LOADING_TIMER   = 30;
    /**
     * Ticks in STEP_SUB_START before play moves to STEP_SUB_GAME; move_arrow already runs during
     * them.
     */
    static final short GAME_START_TIMER     = 15;
    
    /**
     * While true, keyPressed sends keys only to the help overlay, and paint draws the help text
     * over everything else.
     */
    public boolean drawHelp    = false;
    /**
     * True while the about screen is open; it enables that screen's scroll keys and its per-tick
     * text update.
     */
    public boolean ttdAbout    = false;
    /**
     * Entry 0 is the title; entries 1 to 3 are the body text per language, picked as 1 +
     * langSelected when the about screen opens.
     */
    public String konamiAboutText[] = {
    		"DDR",
    		"2004 2006 Example Mobile\nStudios, Inc.\n\nAll Rights Reserved.\n\n" +
    				"Published by Example Mobile Studios.\n\n" +
    				"Check out more games at:\n" +
    				"www.publisher.example\n\n" +
    				"Support:\n" +
    				"support@publisher.example\n\n\n" +
    				"Ported and Localized by Sample Port House\n\n" +
    				"For support, contact\n" +
    				"help@porter.example",
    		
//    		Spanish
    		
    		"2004 2006 Example Mobile\nStudios, Inc.\n\nTodos los derechos reservados.\n\n" +
    				"Publicado por Example Mobile Studios.\n\n" +
    				"Más juegos en:\n" +
    				"www.publisher.example\n\n" +
    				"Para apoyo:\n" +
    				"support@publisher.example\n\n\n" +
    				"Portado y Localizado por Sample Port House\n\n" +
    				"Para apoyo, hacer contacto con\n" +
    				"help@porter.example",
    				
//    		Portuguese
    		"2004 2006 Example Mobile\nStudios, Inc.\n\nTodos os direitos reservados.\n\n" +
    				"Publicado por Example Mobile Studios.\n\n" +
    				"Confira mais jogos em:\n" +
    				"www.publisher.example\n\n" +
    				"Suporte:\n" +
    				"support@publisher.example\n\n\n" +
    				"Portado e Localizado por Sample Port House\n\n" +
    				"Para suporte, entrar em contato por\n" +
    				"help@porter.example"
    };
    
    /**
     * Built fresh each time the about screen opens and set to null when it closes.
     */
    static DashScrollableText ttdAboutText = null;

    /**
     * Main menu positions held in menuPtr; the main list wraps over 0..MENU_QUIT.
     */
    static final short MENU_START           = 0;
    static final short MENU_INSTRUCTION     = 1;
    static final short MENU_OPTION          = 2;
    static final short MENU_ABOUT           = 3;
    static final short MENU_HELP            = 4;
    static final short MENU_QUIT            = 5;
    static final short MENU_ITEM_TOTAL1     = 6;
    static final short MENU_ITEM_OFS        = -1;
    /**
     * Difficulty positions on the song screen. The chosen one becomes diffcult, indexes hi_score
     * and sets how many charts loadStepData reads.
     */
    static final short MENU_BEGINNER        = 0;
    static final short MENU_LIGHT           = 1;
    static final short MENU_STANDARD        = 2;
    static final short MENU_HEAVY           = 3;
    static final short MENU_ONI             = 4;
    /**
     * MENU_BACK is also 5. It is used as a menu_font_uvw row for the softkey caption, not as a
     * list position.
     */
    static final short MENU_DIFF_MAX        = 5;
    static final short MENU_BACK            = 5;
    static final short MENU_ITEM_TOTAL2     = 6;

    /**
     * Fixed rows of menu_font_uvw for glyphs drawn outside the lists; every language table must
     * keep the same row order.
     */
    static final short MENU_STAR            = 13;
    static final short MENU_ARROW_L         = 14;
    static final short MENU_ARROW_R         = 15;
    static final short MENU_SURE            = 16;
    static final short MENU_YES             = 17;
    static final short MENU_YES2            = 18;
    static final short MENU_NO              = 19;
    static final short MENU_NO2             = 20;
    static final short MENU_SCORE           = 21;
    static final short MENU_RESUME          = 22;
    static final short MENU_OPTIONS         = 23;
    static final short PAUSE_MENU_HELP      = 24;
    static final short MENU_END             = 25;
    static final short MENU_APPEARANCE      = 26;
    static final short MENU_VOLUME          = 27;
    static final short MENU_DANCER          = 28;
    static final short MENU_VISIBLE         = 29;
    static final short MENU_HIDDEN          = 30;
    static final short MENU_SUDDEN          = 31;
    static final short MENU_STELTH          = 32;
    static final short MENU_VOLUME_0        = 33;
    static final short MENU_VOLUME_25       = 34;
    static final short MENU_VOLUME_50       = 35;
    static final short MENU_VOLUME_75       = 36;
    static final short MENU_VOLUME_100      = 37;
    static final short MENU_VOLUME_P        = 38;
    static final short MENU_RANDOM          = 39;
    static final short MENU_EMI             = 40;
    static final short MENU_RAGE            = 41;
    /**
     * Seven animation frames each for the left and right cursor glyphs, stepped by drawCursor.
     */
    static final short MENU_CURSOR_L1       = 42;
    static final short MENU_CURSOR_L2       = 43;
    static final short MENU_CURSOR_L3       = 44;
    static final short MENU_CURSOR_L4       = 45;
    static final short MENU_CURSOR_L5       = 46;
    static final short MENU_CURSOR_L6       = 47;
    static final short MENU_CURSOR_L7       = 48;
    static final short MENU_CURSOR_R1       = 49;
    static final short MENU_CURSOR_R2       = 50;
    static final short MENU_CURSOR_R3       = 51;
    static final short MENU_CURSOR_R4       = 52;
    static final short MENU_CURSOR_R5       = 53;
    static final short MENU_CURSOR_R6       = 54;
    static final short MENU_CURSOR_R7       = 55;
    static final short MENU_PAUSE		    = 56;
    static final short MENU_OPT_BACK        = 57;

    /**
     * BLINK_TIMER = 4 * 6 + 1 = 25; blinkTimer counts down once per menu tick and restarts at 25.
     */
    static final short BLINK_INTERVAL		= 4;
    static final short BLINK_TIMER			= BLINK_INTERVAL * 6 + 1;

    /**
     * Size of the settings record: 4 header bytes plus 5 songs x 5 difficulties x 4 bytes per
     * score, which is 104.
     */
    static final int SAVE_NUM        = 104;

    /**
     * actorData columns: ID holds flags, BC the arrow's beat position, FREEZE_Y one 8-bit freeze
     * length per lane, HIT the hit lanes plus NG marks in bits 4-7, HIT_ANM the flash countdown.
     * In ID, bits 0-3 are lanes left, down, up and right; bits 4-7 lanes where a freeze ends; bits
     * 8-11 lanes where one starts; bits 12-14 missed, hit and deleted.
     */
    static final byte  ACTOR_DAT_ID            = 0;
    static final byte  ACTOR_ID_ARROW_L        = 1 << 0;
    static final byte  ACTOR_ID_ARROW_D        = 1 << 1;
    static final byte  ACTOR_ID_ARROW_U        = 1 << 2;
    static final byte  ACTOR_ID_ARROW_R        = 1 << 3;
    /**
     * 0xF << 8 = 0xF00 and 0xF << 4 = 0xF0; the *_SFT constants shift a single lane bit into these
     * nibbles.
     */
    static final short ACTOR_ID_FREEZE_S       =  (ACTOR_ID_ARROW_L | ACTOR_ID_ARROW_D | ACTOR_ID_ARROW_U | ACTOR_ID_ARROW_R) << 8;
    static final short ACTOR_ID_FREEZE_E       =  (ACTOR_ID_ARROW_L | ACTOR_ID_ARROW_D | ACTOR_ID_ARROW_U | ACTOR_ID_ARROW_R) << 4;
    static final short ACTOR_ID_MISS           = 0x1 << 12;
    static final short ACTOR_ID_HIT            = 0x2 << 12;
    static final short ACTOR_ID_DEL            = 0x4 << 12;
    static final byte  ACTOR_ID_FREEZE_S_SFT   = 8;
    static final byte  ACTOR_ID_FREEZE_E_SFT   = 4;
    static final byte  ACTOR_DAT_BC            = 1;
    static final byte  ACTOR_DAT_FREEZE_Y      = 2;
    static final byte  ACTOR_ID_FREEZE_Y_SFT   = 8;
    /**
     * Mask of one lane's freeze length inside ACTOR_DAT_FREEZE_Y; lane a uses bits 8a to 8a + 7.
     */
    static final int   ACTOR_ID_FREEZE_Y       = 0xFF;
    static final byte  ACTOR_DAT_HIT           = 3;
    static final byte  ACTOR_DAT_HIT_ANM       = 4;
    static final byte  ACTOR_DAT_MAX           = 5;

    /**
     * Upper bound on arrows in one chart; a chart's arrow_max must not exceed it.
     */
    static final int   ACTOR_MAX               = 384;

    static final byte  ARROW_BIG_OFS           = (ARROW_WH_BIG - ARROW_WH) / 2;
    static final byte  ARROW_ANIM              = 4;

	/**
	 * Turns a stored freeze length into pixels as length * 275 / 100. Lengths are beat units >> 6
	 * and one beat (1024) is 44 px, so 64 units become 2.75 px.
	 */
	static final int   FREEZE_Y_RATE           = 275;

	/**
	 * One beat in beat units; beatData, eventData and actorData positions all use this scale.
	 */
	static final int   BEAT                    = 1024;

	/**
	 * Rows in beatData: a chart's tempo points plus the two extrapolated ends must fit in 32.
	 */
	static final int   BEAT_DAT_MAX            = 8       * 4;

	static final int   MIDI_MAX                = 21504;

    /**
     * Largest chart file initInputStream reads; bytes beyond it are not read.
     */
    static final int SSQM_MAX = 8192;

	static final int   BG_MAX                  = 17408;

	static final int   POL_MAX                 = 12288;

	static final int   MOT_MAX                 = 97280;

	static final int   TEX_MAX                 = 7168;

	/**
	 * Indexes into eventData, each a beat position read from the chart. event_control consumes
	 * them in order, and play ends once beat_cnt reaches the MusicEnd entry.
	 */
	static final byte EVENT_DAT_Ready              = 0;//準備
	static final byte EVENT_DAT_HereWeGo           = 1;//スタート
	static final byte EVENT_DAT_JudgeEnd           = 2;
	static final byte EVENT_DAT_MusicEnd           = 3;//クリア、ロスト
	static final byte EVENT_DAT_MAX                = 4;

	/**
	 * Timing windows in step units (150 per second): under 10 is perfect, under 20 great, under 25
	 * good, under 30 boo. That is about 67, 133, 167 and 200 ms either side of the beat.
	 */
	static final byte JUDGE_TM_PERFECT             = 10;
	static final byte JUDGE_TM_GREAT               = 20;
	static final byte JUDGE_TM_GOOD                = 25;
	static final byte JUDGE_TM_BOO                 = 30;

	/**
	 * Indexes into judgeCnt, judge_tbl and the judgement glyph tables. Values below JUDGE_ID_MAX
	 * are counters; 7 and up name result-screen rows or extra glyphs, and several share a number.
	 */
	static final byte JUDGE_ID_PERFECT             = 0;
	static final byte JUDGE_ID_GREAT               = 1;
	static final byte JUDGE_ID_GOOD                = 2;
	static final byte JUDGE_ID_BOO                 = 3;
	static final byte JUDGE_ID_MISS                = 4;
	static final byte JUDGE_ID_MAX_COMBO           = 5;
	static final byte JUDGE_ID_SCORE               = 6;
	static final byte JUDGE_ID_MAX                 = 7;
	static final byte JUDGE_ID_RESULT              = 7;

	static final byte JUDGE_ID_OK                  = 8;
	static final byte JUDGE_ID_NG                  = 9;
	static final byte JUDGE_ID_LINE1               = 8;
	static final byte JUDGE_ID_LINE2               = 9;
	static final byte JUDGE_ID_LINE3               = 10;
	static final byte JUDGE_ID_RANK                = 11;

	static final byte RESULT_ID_MAX                = 12;
	static final byte RESULT_STAR_MAX              = 2;
	static final byte JUDGE_ID_STAR_L              = 10;
	static final byte JUDGE_ID_STAR_R              = 11;
	static final byte JUDGE_ID_COMBO               = 12;
	static final byte JUDGE_ID_PINK_STAR		   = 13;

	/**
	 * Indexes into rank_font_uvw; drawResult derives the rank from the score's ten-millions digit.
	 */
	static final byte RANK_ID_SS               = 0;
	static final byte RANK_ID_S                = 1;
	static final byte RANK_ID_A                = 2;
	static final byte RANK_ID_B                = 3;
	static final byte RANK_ID_C                = 4;
	static final byte RANK_ID_D                = 5;

	/**
	 * life runs 0..64. Non-ONI play starts at 32 and ONI at 64, and gameLogic clamps anything
	 * above 64 back each tick.
	 */
	static final byte LIFE_MAX                 = 64;
	static final byte LIFE_START               = 32;

	/**
	 * event_control raises ambient by BEAT per call from 0, so it reaches 4096 after four calls
	 * and then stops.
	 */
	static final int  AMBIENT_MAX              = 0x1000;

	/**
	 * Display durations in frames: judgement 4, combo 8, event banner 12, end fade 24, freeze
	 * release grace 4.
	 */
	static final byte JUDGE_DISP_TIME          = ARROW_ANIM;
	static final byte COMBO_DISP_TIME          = ARROW_ANIM * 2;
	static final byte EVENT_DISP_TIME          = ARROW_ANIM * 3;
	static final byte END_FADE_TIME            = ARROW_ANIM * 6;
	static final byte FREEZE_SW_TIME           = ARROW_ANIM;

	/**
	 * Row in instruction_font_uvwh where the hint-arrow frames start; rows 0..5 are text boxes.
	 */
	static final byte INSTRUCTION_MAX          = 6;

	/**
	 * Score of a chart with every arrow perfect. loadGameSub also zeroes any stored score above
	 * it.
	 */
	static final int SCORE_MAX                 = 100000000;

	/**
	 * Combo bonus factor per judgement: add_score adds factor x current combo, so a perfect earns
	 * 10 per combo step, a great 5, the rest nothing.
	 */
	static byte[] combo_bonus_tbl = { 10, 5, 0, 0, 0 };
	/**
	 * Tenths of the base per-arrow score each judgement earns in calc_score.
	 */
	static byte[] judge_per_tbl = { 10, 8, 5, 0, 0 };
	/**
	 * Windows tried in order by move_arrow; the first one the timing error fits gives the
	 * judgement.
	 */
	static short[] judge_tbl = { JUDGE_TM_PERFECT, JUDGE_TM_GREAT, JUDGE_TM_GOOD, JUDGE_TM_BOO };

	/**
	 * Points at one of the per-language tables; setTextVectorPosition swaps the reference. Each
	 * row is {u, v, width} of a glyph in a font sheet, in the order drawImage takes them.
	 */
	static short[][] judge_font_uvw = new short[13][3];
	static short[][] judge_font_uvw_en = {
		{0, 0, 80}, {0, 16, 64}, {64, 16, 48}, {0, 32, 32}, {80, 0, 48}, {0, 80, 80},
		{0, 66, 48}, {64, 64, 56}, {32, 32, 24}, {96, 32, 24}, {0, 48, 32}, {32, 48, 32}, {56, 32, 40},
		{113, 48, 16} };
	static short[][] judge_font_uvw_sp = {
		{0, 0, 74}, {0, 16, 83}, {75, 0, 53}, {0, 32, 30}, {83, 16, 45}, {0, 80, 77},
		{0, 66, 53}, {56, 64, 72}, {30, 32, 21}, {92, 32, 26}, {0, 48, 32}, {32, 48, 32}, {52, 32, 37},
		{113, 48, 16} };
	static short[][] judge_font_uvw_pt = {
		{0, 0, 80}, {1, 16, 56}, {84, 0, 36}, {0, 32, 30}, {71, 16, 57}, {0, 80, 80},
		{0, 66, 53}, {56, 64, 72}, {30, 32, 21}, {89, 32, 39}, {0, 48, 32}, {32, 48, 32}, {51, 32, 38},
		{113, 48, 16} };

	// u == 998 marks the help entry, u == 999 the lobby entry; both are drawn from separate images
	static short[][] menu_font_uvw = new short[58][3];
	/**
	 * The main menu uses rows 6..11 and the song screen rows 0..4; the MENU_* constants index the
	 * rest.
	 */
	static short[][] menu_font_uvw_en = {
		{80, 48, 48}, {0, 64, 27}, {26, 64, 48}, {74, 64, 35}, {0, 96, 36},
		{0, 192, 32}, {0, 0, 56}, {0, 32, 41}, {56, 32, 40}, {96, 32, 32}, {998, 999, 25}, {0, 48, 24}, {0, 48, 24},
		{0, 128, 20}, {80, 80, 16}, {96, 80, 16}, {0, 176, 72}, {72, 176, 24}, {96, 176, 24}, {96, 192, 16},
		{112, 192, 16}, {0, 208, 28}, {32, 112, 40}, {40, 96, 40}, {998, 999, 25}, {72, 112, 20}, {0, 127, 60},
		{80, 96, 32}, {29, 160, 49}, {64, 127, 32}, {0, 144, 34}, {40, 144, 38}, {80, 144, 36}, {17, 176, 17},
		{12, 176, 12}, {28, 176, 12}, {44, 176, 12}, {0, 176, 16}, {84, 176, 12}, {0, 26, 35}, {0, 13, 39},
		{0, 0, 50}, {64, 192, 8}, {72, 192, 8}, {80, 192, 8}, {88, 192, 8}, {96, 192, 8}, {104, 192, 8},
		{112, 192, 8}, {0, 192, 8}, {8, 192, 8}, {16, 192, 8}, {24, 192, 8}, {32, 192, 8}, {40, 192, 8},
		{48, 192, 8}, {0, 112, 32}, {36, 176, 25} };
	static short[][] menu_font_uvw_sp = {
		{82, 48, 40}, {1, 64, 23}, {27, 64, 37}, {66, 64, 27}, {0, 96, 43},
		{0, 192, 32}, {0, 0, 43}, {0, 32, 66}, {68, 32, 47}, {96, 16, 53}, {998, 999, 25}, {0, 48, 22}, {0, 48, 22},
		{0, 128, 20}, {80, 80, 16}, {96, 80, 16}, {0, 176, 77}, {79, 176, 10}, {96, 176, 10}, {96, 192, 14},
		{112, 192, 14}, {0, 208, 34}, {33, 112, 47}, {44, 96, 47}, {998, 999, 25}, {82, 113, 15}, {0, 127, 53},
		{93, 96, 34}, {87, 160, 31}, {70, 127, 33}, {0, 144, 33}, {35, 144, 32}, {68, 144, 34}, {52, 176, 45},
		{12, 176, 12}, {28, 176, 12}, {44, 176, 12}, {0, 176, 51}, {84, 176, 12}, {0, 26, 35}, {0, 13, 39},
		{0, 0, 50}, {64, 192, 8}, {72, 192, 8}, {80, 192, 8}, {88, 192, 8}, {96, 192, 8}, {104, 192, 8},
		{112, 192, 8}, {0, 192, 8}, {8, 192, 8}, {16, 192, 8}, {24, 192, 8}, {32, 192, 8}, {40, 192, 8},
		{48, 192, 8}, {0, 112, 31}, {99, 176, 33} };
	static short[][] menu_font_uvw_pt = {
		{82, 48, 40}, {1, 64, 23}, {27, 64, 37}, {66, 64, 27}, {0, 96, 43},
		{0, 192, 29}, {0, 0, 52}, {0, 32, 52}, {54, 32, 39}, {91, 16, 30}, {998, 999, 25}, {0, 48, 20}, {0, 48, 20},
		{0, 128, 17}, {80, 80, 16}, {96, 80, 16}, {0, 176, 66}, {68, 176, 18}, {96, 176, 18}, {81, 192, 20},
		{107, 192, 20}, {0, 208, 34}, {33, 112, 47}, {50, 96, 38}, {998, 999, 25}, {82, 112, 17}, {0, 127, 51},
		{92, 96, 22}, {75, 160, 31}, {68, 127, 33}, {0, 144, 33}, {35, 144, 32}, {68, 144, 34}, {35, 176, 48},
		{12, 176, 12}, {28, 176, 12}, {44, 176, 12}, {0, 176, 33}, {84, 176, 12}, {0, 26, 35}, {0, 13, 39},
		{0, 0, 50}, {64, 192, 8}, {72, 192, 8}, {80, 192, 8}, {88, 192, 8}, {96, 192, 8}, {104, 192, 8},
		{112, 192, 8}, {0, 192, 8}, {8, 192, 8}, {16, 192, 8}, {24, 192, 8}, {32, 192, 8}, {40, 192, 8},
		{48, 192, 8}, {0, 112, 31}, {85, 176, 29} };

	/**
	 * Shared by all languages: setTextVectorPosition points it at the English table in every
	 * branch.
	 */
	static short[][] rank_font_uvw = new short[6][3];
	static short[][] rank_font_uvw_en = {
		{0, 96, 56}, {56, 96, 36}, {92, 96, 36}, {20, 128, 36}, {56, 128, 36}, {92, 128, 36} };

	/**
	 * Rows 0..5 are {u, v, width, height} of the tutorial text boxes, with heights replaced in the
	 * constructor from the screen height. Rows 6..9 are 32 x 32 hint-arrow frames drawn from
	 * im_background.
	 */
	static int[][] instruction_font_uvwh = {
		{0, 0, 164, 36}, {0, 36, 164, 36}, {0, 72, 164, 36}, {0, 108, 164, 52},
		{0, 160, 164, 36}, {0, 196, 164, 52}, {0, 0, 32, 32}, {32, 0, 32, 32}, {64, 0, 32, 32}, {96, 0, 32, 32} };

	/**
	 * Rows indexed by the EVENT_DAT_* kind hold {u, v, width, height} in IM_MENU_FONT3; rows 2 and
	 * 3 also serve as the end-of-song text.
	 */
	static short[][] event_font_uvwh = new short[4][3];
	static short[][] event_font_uvwh_en = { {0, 56, 72, 20}, {0, 76, 104, 16}, {0, 0, 124, 28}, {0, 28, 104, 28} };
	static short[][] event_font_uvwh_sp = { {0, 56, 110, 20}, {2, 76, 71, 16}, {0, 0, 134, 28}, {0, 28, 127, 28} };
	static short[][] event_font_uvwh_pt = { {0, 56, 114, 20}, {0, 76, 83, 16}, {0, 0, 118, 28}, {0, 28, 143, 28} };

	/**
	 * Sheet position of each lane's arrow, indexed by lane 0..3; u is lane x 44.
	 */
	static short[][] arrow_uv = { {0, 0}, {44, 0}, {88, 0}, {132, 0}, {176, 0}, {220, 0}, {264, 0}, {308, 0} };

	/**
	 * Each row is {duration in beats, start distance, start y offset, start x angle, start y
	 * angle, end distance, end y offset, end x angle, end y angle}. camera_control interpolates
	 * linearly from the start values to the end values over the duration.
	 */
	static short[][] camera_tbl = {
		{16, 3000, 1400, 0, 0, 3000, 1400, 0, 0}, {8, 1000, 1400, 0, 0, 1000, 1400, 0, 0},
		{8, 2000, 1400, 192, 0, 2000, 1400, 192, 0}, {8, 1500, 1400, 16, 0, 1500, 1400, 16, 0},
		{8, 3000, 1400, 0, 0, 3000, 1400, 0, 64}, {8, 1500, 0, 0, 0, 800, 2000, 0, 0},
		{8, 2000, 1400, 192, 0, 2000, 1400, 0, 0}, {8, 1500, 1400, 16, 192, 1500, 1400, 16, 0} };

	/**
	 * Maps sound_volume level 0..4 to the value passed to playSound.
	 */
	static short[] sound_vol_tbl = { VOL_0, VOL_25, VOL_50, VOL_75, VOL_100 };

	static DashScrollableText m_helpText = null;
	static DashScrollableText m_instructText = null;

	/**
	 * Parent passed to the constructor; run() calls its destroyApp on quit.
	 */
	static ddr sParent;
	/**
	 * While null, paint stores the Graphics it receives in graphics, which every draw helper uses.
	 */
	static Image bufferedImage;
	static Graphics graphics;
	static RecordStore saveRecord;
	static Random random = new Random(System.currentTimeMillis());

    /**
     * The single MIDI player. pauseSounds and clearSounds close it and set it to null, and
     * loadSound builds a new one only while it is null.
     */
    static Player player;
    /**
     * Images by IM_* slot, shared by the menu, game and result drawing.
     */
    static Image[] ImageW             = new Image[IMAGE_NUM];
    static Image m_glImage 		      = null;
    static Image m_helpImg            = null;
    static Image m_imgNext            = null;
    static Image m_tutorialImg        = null;

    /**
     * Incremented once per frame in run() and allowed to wrap; its low bits drive the cursor and
     * hint animations.
     */
    static byte power_on_timer;
    static int ptr;
    static int ambient;
    static int SI, SoundLoop, SV;

    static int screenX;
    static int screenY;

    static short loadingTimer;
    static int gameStep;
    /**
     * Holds a STEP_SUB_M_* value while in the menu and a STEP_SUB_* value while playing; the two
     * sets reuse the same numbers.
     */
    static int gameStepSub;
    static int pauseStepSub;
    
    static int joyTrg, joyW;
    static int keyTrg, keyW;
    static boolean saveFlag;
    /**
     * True only when sound_volume is at VOL_LV_MAX. playSound plays nothing while it is false, and
     * gameLogic then starts the music clock itself.
     */
    static boolean soundFlag;
    /**
     * Record bytes for settings and scores; SAVE_NUM gives the layout.
     */
    static byte[] saveData = new byte[SAVE_NUM];

    /**
     * One-shot requests, read and cleared by checkSoundLogic at the end of each gameLogic call.
     * playSndTitle starts the looping track, playSndGameA the single play-through.
     */
    static boolean playSndTitle = false;
    static boolean playSndGameA;
    /**
     * Last key code seen by handleInput or keyReleased; the handlers test it and the raw keyCode
     * interchangeably.
     */
    static int actionKey;

    static short im_background; 

	/**
	 * Set from the song screen, or forced to beginner by the tutorial. ONI changes the life rules
	 * in gameInit, add_score and move_arrow.
	 */
	static int diffcult; //Difficulty level
    static int life;
    /**
     * music_cnt holds elapsed milliseconds when run() sets it, and step units (150 per second)
     * after move_arrow rescales it in place. beat_cnt is the interpolated beat position.
     * music_start is the wall-clock origin, with 0 meaning not yet started.
     */
    static long music_cnt, music_cnt_old, beat_cnt, beat_cnt_old, beat_old, music_start;

    /**
     * arrow_top is the first actorData row not yet passed; arrow_max is the row count of the
     * loaded chart.
     */
    static int arrow_top, arrow_max;
    /**
     * beat_top is the beatData row whose segment contains the current time. It starts at 1 so that
     * row beat_top - 1 exists; beat_max is the number of tempo rows read.
     */
    static int beat_top, beat_top_old, beat_max;
    
    static byte combo_disp_timer;
    static byte event_disp_kind;
    static byte event_disp_timer;
    static byte judge_disp_kind;
    static byte judge_disp_timer;

    static byte event_cnt;
    static short combo_cnt;
    /**
     * One bit per lane, set when a freeze start is hit and cleared when its key is released or the
     * freeze end is scored.
     */
    static byte freeze_flag;
    static byte rank;

    static byte camera_no;
    /**
     * Beat positions where the current camera shot started and where it ends.
     */
    static long camera_timer_s, camera_timer_e;

    /**
     * Counts tutorial pauses seen so far; drawInstruction shows text entry instruction_cnt - 1.
     */
    static byte instruction_cnt;

	static int[] eventData = new int[EVENT_DAT_MAX];
	/**
	 * Counters for each JUDGE_ID below JUDGE_ID_MAX: perfect to miss, the best combo and the
	 * running score.
	 */
	static int[] judgeCnt  = new int[JUDGE_ID_MAX];
	/**
	 * One row per arrow in chart order, with ACTOR_DAT_* columns.
	 */
	static int[][] actorData = new int[ACTOR_MAX][ACTOR_DAT_MAX];

	/**
	 * Tempo map: each row is {beat position, time in step units}. Rows 1..beat_max come from the
	 * chart; rows 0 and beat_max + 1 are extrapolated.
	 */
	static int[][] beatData = new int[BEAT_DAT_MAX][2];
	/**
	 * Judgement recorded when a lane's freeze start is hit and paid out when the freeze end
	 * arrives; MISS when the start was missed.
	 */
	static byte[] freeze_judge = new byte[4];
	static byte[] freeze_disp_kind = new byte[4];
	static byte[] freeze_disp_timer = new byte[4];
	/**
	 * Per-lane hold countdown. A press sets FREEZE_SW_TIME, a release lowers it by one, and
	 * move_arrow counts it down from there to 0, where the lane's freeze is dropped.
	 */
	static byte[] freeze_sw = new byte[4];

    // Game data
	static int[][] hi_score = new int[SONG_MAX][MENU_DIFF_MAX];
	static byte[] midi = new byte[MIDI_MAX];
	/**
	 * Shared chart buffer. initInputStream refills it in place, so ssqm_is, a stream over this
	 * same array, sees the new chart after it is reset.
	 */
	static byte[] ssqm = new byte[SSQM_MAX];	
	static byte[] bg = new byte[BG_MAX];	

	static InputStream midi_is = new ByteArrayInputStream(midi); 

	static InputStream ssqm_is = new ByteArrayInputStream(ssqm); 
	static InputStream bg_is = new ByteArrayInputStream(bg); 
	static byte[] pol = new byte[POL_MAX];	
	static byte[] mot = new byte[MOT_MAX];	
	static byte[] tex = new byte[TEX_MAX];	

	/**
	 * Per result row, the current position and slide speed (the LINE rows use it as a y position).
	 * Set when the end fade finishes and moved every frame in drawResult.
	 */
	static short[] result_x = new short[RESULT_ID_MAX];
	static short[] result_spd = new short[RESULT_ID_MAX];

	/**
	 * Two stars drifting across the result screen; a star that leaves the right edge is respawned
	 * with a random start, row and speed.
	 */
	static short[] star_x = new short[RESULT_STAR_MAX];
	static short[] star_y = new short[RESULT_STAR_MAX];
	static short[] star_spd = new short[RESULT_STAR_MAX];
	
	/**
	 * Per-lane press animation countdown, set to ARROW_ANIM by a key press and lowered by
	 * drawArrow.
	 */
	static byte[] arrow_timer  = new byte[4];

	/**
	 * Set by confirm keys during play and cleared by move_arrow, which does not run on the result
	 * screen, so a press there lasts until gameLogic reads it.
	 */
	static boolean select;
	/**
	 * Lanes pressed since the last move_arrow call, one bit per lane; move_arrow reads it and then
	 * clears it.
	 */
	static byte arrow_ldur;
	static short gameStepTimer;
	/**
	 * menuPtr is the cursor of whichever list is active. menuTmr is the slide animation, set to +3
	 * or -3 on a move and decayed toward 0 by drawMenu.
	 */
	static short menuPtr, menuTmr;
	/**
	 * Selected song; its number also names the song resources /n.mid, /n.ssqm and /n.png.
	 */
	static byte music_number, model_number, music_max, model_max;
    static byte music_res_max, model_res_max;
	/**
	 * appearance and sound_volume are saved by saveGame; sound_volume is a level 0..4.
	 */
	static byte appearance, sound_volume, dancer_mode, dancer_cnt, Lang_Select;

	/**
	 * Consumed by the next menu tick in gameLogic, which switches to STEP_GAME and reloads the
	 * chart.
	 */
	static boolean beginGame; //Are we starting a game

	/**
	 * True while the pause overlay is up; gameLogic skips play updates and keys go to the pause
	 * handlers.
	 */
	static boolean isPaused;

	static short blinkTimer; //Blinking elements


	/**
	 * Frame counter wrapped at timeRate in paint.
	 */
	static short framesUsed;
	static int timeRate;

    DataInputStream input;

    static int[] debug = new int[8];

    static String errStr = "";

	static final boolean m_useDoubleBuffer = false;
	/**
	 * Set by hideNotify and cleared by showNotify; playerUpdate does not restart menu music while
	 * it is true.
	 */
	public static boolean appIsHidden = false;

    /**
     * Sizes the layout to the real canvas, restores or derives the language, selects the matching
     * glyph tables and preloads the two logo images shown during STEP_INIT. Nothing moves until a
     * thread runs run().
     */
    public GameProg(ddr parent) {
    	
    	super();
    	setFullScreenMode(true);
    	
    	sizeChanged(super.getWidth(), super.getHeight());
    	
    	appIsHidden = false;
    	
    	// Layout values derived from the screen size are recomputed here because their
    	// initialisers used the 240 x 320 defaults.
    	SCREEN_VIEW_W = super.getWidth();
    	SCREEN_VIEW_H = super.getHeight();
    	JUDGE_Y = ((SCREEN_VIEW_H >> 1) - FONT_H);
    	COMBO_Y = ((3 * (SCREEN_VIEW_H >> 2)) - FONT_H);
    	APP_LINE = ( SCREEN_VIEW_H >> 1);
    	MENU_Y = (SCREEN_VIEW_H - 135);
    	
    	// Tutorial text box heights follow the screen height; rows 0..3 get a third of it, 106 px
    	// on a 320 px screen.
    	instruction_font_uvwh[0][3] = SCREEN_VIEW_H / 3;
    	instruction_font_uvwh[1][3] = SCREEN_VIEW_H / 3;
    	instruction_font_uvwh[2][3] = SCREEN_VIEW_H / 3;
    	instruction_font_uvwh[3][3] = SCREEN_VIEW_H / 3;
    	instruction_font_uvwh[4][3] = (2 * SCREEN_VIEW_H / 3) - 30;
    	instruction_font_uvwh[5][3] = SCREEN_VIEW_H / 3 - 130;
    	
    	
    	
        // Shown on the about screen under the title.
        sVersionNumber = parent.getAppProperty("MIDlet-Version");
        
        music_res_max = SONG_MAX;
        music_max = SONG_MAX;
        
        model_res_max = MODEL_NUM;
        model_max = MODEL_MAX;

    	sParent = parent;
        graphics = null;

        try {
          Thread.sleep(100);
        }
        catch (Exception ex) {}

        screenX = getWidth();

        screenY = SCREEN_VIEW_H;

        loadingTimer = 0;
        gameStep = STEP_INIT;
        
        // The stored language is read first; the locale is consulted only when nothing was stored.
        loadLang();
        
        if ( langSelected == -1 ) {
        	g_sDeviceLang = System.getProperty("microedition.locale");
        	if ( g_sDeviceLang == null ) g_sDeviceLang = "";
        	//Truncate after 2 characters so en-us or en-uk comes out just en.
        	g_sDeviceLang = g_sDeviceLang.toLowerCase().substring(0, Math.min(2, g_sDeviceLang.length()));
        	
        	// A null locale becomes the empty string and falls through to Portuguese; "es-MX"
        	// becomes "es" and selects Spanish.
        	if ( g_sDeviceLang.equals("en") ) {
        		langSelected = LANG_EN;
        	} else if ( g_sDeviceLang.equals("es") ) {
        		langSelected = LANG_SP;
        	} else { 
        		//Anything that isn't either english OR spanish defaults to portuguese
        		langSelected = LANG_PT;
        	}
        	
        	// Stored so later launches skip the locale check.
        	saveLang();
        }
        prevLangSelected = langSelected; // initialize so we can tell if we need to reload language images
        
        // Must follow the language decision, since it picks the glyph tables by langSelected.
        setTextVectorPosition(langSelected);

        
        // Created empty here; changeHelpText replaces it with the localised text when help opens.
        m_helpText = new DashScrollableText(
				new AEERect(0, 0, getWidth(), getHeight()-20), 
				WHITE, 
				BLACK,
				new DashFont(Font.getDefaultFont())
		);
        
        // Both logos must exist before paint shows them during STEP_INIT. A failed load leaves the
        // slot null, and loadMenuImages tries IM_LOGO again later.
        try {
        	if ( ImageW[IM_LOGO] == null ) {
        		ImageW[IM_LOGO] = Image.createImage("/konami_logo.png");
        	}
        	if ( ImageW[IM_TT_LOGO] == null ) {
        		ImageW[IM_TT_LOGO] = Image.createImage("/ttd.png");
        	}
        } catch ( Exception e ) {
        	//
        }

        //framesUsed initialization
        framesUsed = 0;
		KeyClear();
		
		// paint wraps framesUsed at this value.
		timeRate = FRAME_RATE;
    }
    
    /**
     * Points the shared glyph tables at one language's set; any value other than English or
     * Spanish selects Portuguese. Tables are swapped by reference, so editing through the shared
     * names changes the per-language arrays themselves.
     */
    public void setTextVectorPosition(int lang) {
    	if ( lang == LANG_EN ) {
			judge_font_uvw = judge_font_uvw_en;
			menu_font_uvw = menu_font_uvw_en;
			rank_font_uvw = rank_font_uvw_en;
			event_font_uvwh = event_font_uvwh_en;
		} else if ( lang == LANG_SP ) {
			judge_font_uvw = judge_font_uvw_sp;
			menu_font_uvw = menu_font_uvw_sp;
			rank_font_uvw = rank_font_uvw_en;
			event_font_uvwh = event_font_uvwh_sp;
		} else {
			judge_font_uvw = judge_font_uvw_pt;
			menu_font_uvw = menu_font_uvw_pt;
			rank_font_uvw = rank_font_uvw_en;
			event_font_uvwh = event_font_uvwh_pt;
		}
    }

    /**
     * Writes langSelected as a 4-byte DataOutputStream int. Returns true after closing the store,
     * false on any exception.
     */
    public static boolean saveLang() {

        try {
            lang_store = RecordStore.openRecordStore(RMS_NAME, true);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream outData = new DataOutputStream(out);

            byte[] toStorage = null;

            outData.writeInt(langSelected);

            // outData.flush saves the data into out
            outData.flush();
            // then I get it as an byte[]
            toStorage = out.toByteArray();
            // A store with at most one record gets the bytes added twice; after that, record 1 is
            // overwritten in place. loadLang reads only when more than one record exists, so a
            // fresh store needs both adds before the value can be read back.
            if (lang_store.getNumRecords() <= 1) {
                // no slot has been used yet so we just create it
            	lang_store.addRecord(toStorage, 0, toStorage.length); 
            	lang_store.addRecord(toStorage, 0, toStorage.length);
            } else {
                // some slot has been already used
                lang_store.setRecord(1, toStorage, 0, toStorage.length);
            }
            out.reset();
            outData.close();
            outData=null;
            out.close();
            out=null;
            lang_store.closeRecordStore();
            lang_store = null;
            return true;
        } 
        catch(Exception e){
        	return false;
        }
    }

    /**
     * Leaves langSelected unchanged when the store has fewer than two records or any step throws;
     * errors are swallowed.
     */
    public static void loadLang() {
        try {
            lang_store = RecordStore.openRecordStore(RMS_NAME, true);
            if(lang_store.getNumRecords() > 1) {
              byte[] inBytes = lang_store.getRecord(1);
              ByteArrayInputStream in = new ByteArrayInputStream(inBytes) ;
              DataInputStream inData = new DataInputStream(in);
              langSelected = inData.readInt();
              inData.close();
              in.close();
              inData=null;
              in=null;
            }
            lang_store.closeRecordStore();
        } catch (Exception e) {}

    }
    
    public boolean realizedCheck = false;
    public long realizedTime = 0;

    /**
     * Called by the Player on its own event thread. It restarts music after a pause once the old
     * player reports closed, restarts menu music when its player closes while the main menu is
     * visible, and sets music_start on the first started event in play so the chart clock matches
     * audible playback.
     */
    public void playerUpdate(Player player, String event, Object obj) {
    	
    	plEventDebug = event;
    	
    	// resumeSounds replays lastSound with the stored loop and volume; clearing first drops any
    	// player that is left over.
    	if ( returnFromPause && event.equals("closed") ) {
    		//clear the music cache...
    		clearSounds();
	    	resumeSounds();
    	} else if ( returnFromPause && event.equals("started") ) {
    		returnFromPause = false;
    	}
    	
    	if (gameStep == STEP_MENU && gameStepSub == STEP_SUB_M_MAIN &&
    			event.equals("closed") && !appIsHidden )
    		
    		resumeSounds();    			
    	
    	//Only set the music start time if we're at the start of the game...
    	if ( event.equals("started") && music_start == 0 && gameStep == STEP_GAME)
    		music_start = System.currentTimeMillis();
    }
    
    /**
     * True while the tutorial waits on a text box; run() then stops refreshing startTime, so the
     * music clock stands still.
     */
    boolean instruction_pause = false;
    /**
     * Milliseconds of music elapsed when the tutorial paused; 0 means not recorded yet.
     */
    long instruction_pause_time = 0;
    
    
    /**
     * Called when the canvas leaves the screen. pauseSet(1) stops the player and, during active
     * play, raises the pause overlay.
     */
    protected void hideNotify()
    {
    	appIsHidden = true;
    	pauseSet( 1 );
    	hnEventDebug = "hideNotify";
    }

    /**
     * pauseSet(0) restarts music, except on the menu's options and tutorial screens and during
     * active play, where the pause overlay waits for the player's choice.
     */
    protected void showNotify()
    {
    	appIsHidden = false;
    	pauseSet( 0 );
    }

    /**
     * Frame loop: refreshes the music clock, runs one logic step, paints synchronously, then
     * sleeps off the rest of the 111 ms budget. The loop has no exit of its own; quitRequest hands
     * control to the parent's destroyApp.
     */
    public void run() {
 
    	long startTime = 0;
    	while (true) {
    		// startTime keeps its last value while the tutorial is paused, which freezes music_cnt
    		// at the moment of the pause.
    		if (!instruction_pause)
    			startTime = System.currentTimeMillis();

    		// Until music_start is set, music_cnt keeps whatever value it had.
    		if (music_start > 0){
    	
    			music_cnt = startTime - music_start; 
    		}
		
    		// Key handlers run outside this loop and can set music_start after startTime was
    		// taken, which makes the difference negative for one frame.
    		if (music_cnt < 0)
    			music_cnt = 0;
			//Handle game logic
			try {
				// A failing logic step is printed and the frame still paints, so one bad tick does
				// not stop the loop.
				gameLogic();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	
			//paint object
			repaint();
				
			//draw while paint object
			serviceRepaints();

			//calculate rendering time in game
			long currTime = System.currentTimeMillis() - startTime;
	
			//check if we need to wait longer between frames...
			if ( currTime < MS_PER_FRAME ) {
				try {
					// A frame that overruns its budget is not made up; the next frame simply
					// starts late.
					Thread.sleep(MS_PER_FRAME - currTime);
				} catch (Exception e) { };
			
			}
			
			
            power_on_timer++;

            // Checked after painting, so the last frame is shown before the player is cleared.
            if ( quitRequest ) {
            	clearSounds();
            	try {
            		sParent.destroyApp( false );
            	} catch ( Exception e ) {}
            }
    	}
    }

    void GameExit() {

    }

    void KeyClear()
    {
        joyW = 0;
	    joyTrg = 0;
	    keyW = 0;
        keyTrg = 0;
    }

    void ImageClear() {

    }

	void SoundStart() {

	}

	/**
	 * flag 1 means hidden, 0 shown. Hiding stops any player; during START or GAME it also opens
	 * the pause list and records pause_start_time. Showing restarts music only outside active play
	 * and outside the menu's options and tutorial screens.
	 */
	void pauseSet(int flag) {
	
    	
    	if ( flag == 1 )
    		pauseSounds();

    	// pause
    	if(gameStep == STEP_GAME && gameStepSub <= STEP_SUB_GAME)
        {
    		if ( flag == 1 ) {
              pause_start_time = System.currentTimeMillis();
              isPaused = true;
              menuPtr = 0;
    		}
        }
        else if ( flag == 0
        		   	&& (gameStep != STEP_MENU ||
        		   		(gameStepSub != STEP_SUB_M_OPTION 
        		   		    && gameStepSub != STEP_SUB_M_INSTRUCTION) 
        	)	)
        	resumeSounds();
    }

    /**
     * Runs on the platform's event thread. The help overlay takes every key; the about screen
     * takes its scroll keys but still passes every key to handleInput; finally the key is checked
     * against the crush sequence.
     */
    protected void keyPressed(int keyCode) {
    	
        if (drawHelp) {
        	// Closing help resets its scroll position, so the next opening starts at the top.
        	if ( keyCode == FIRE || keyCode == KEY_NUM5) {
        		drawHelp = false;
        		m_helpText.scrollPosition = 0;
        		helpAboutScrollUP   = false;
        		helpAboutScrollDOWN = false;
        	}
        	else if ( keyCode == UP || keyCode == KEY_NUM2 ) {
        		helpAboutScrollUP = true;
        	}
        	else if ( keyCode == DOWN || keyCode == KEY_NUM8 ) {
        		helpAboutScrollDOWN = true;
        	}        	
        	return;
        }
        
    	// Confirm or the softkey still reach handleMenuInput_about through handleInput and close
    	// the screen.
    	if (gameStep == STEP_MENU && ttdAbout) {
    		
        	if ( keyCode == UP || keyCode == KEY_NUM2 ) {
        		helpAboutScrollUP = true;
        	}
        	else if ( keyCode == DOWN || keyCode == KEY_NUM8 ) {
        		helpAboutScrollDOWN = true;
        	}
    	}
    	
    	handleInput(keyCode);
    	
    	if (crushing_enabled)
    		if (keyCode == crush_keys[crush_cursor]) {
    			crush_cursor++;
    			if (crush_cursor >= crush_keys.length) {
    				crush_state = !crush_state;
    				System.out.println("crushing in progress: " + crush_state);
    				crush_cursor = 0;
    			}
    		} else {
    			crush_cursor = 0;
    		}
    }

	/**
	 * Mirrors keyPressed: scroll flags set on press are cleared on release. Lanes are then mapped
	 * with the same keys as presses, plus * for left and # for right.
	 */
	protected void keyReleased(int keyCode) {
		
		if (drawHelp){
			if ( keyCode == UP || keyCode == KEY_NUM2) {
        		helpAboutScrollUP = false;
        	}
        	else if ( keyCode == DOWN || keyCode == KEY_NUM8) {
        		helpAboutScrollDOWN = false;
        	}        	
        	
		}
		
    	if (gameStep == STEP_MENU && ttdAbout) {
    		
        	if ( keyCode == UP || keyCode == KEY_NUM2 ) {
        		helpAboutScrollUP = false;
        	}
        	else if ( keyCode == DOWN || keyCode == KEY_NUM8 ) {
        		helpAboutScrollDOWN = false;
        	}
    	}
    	
		// The released key picks the lane. A release only lowers freeze_sw from FREEZE_SW_TIME,
		// letting move_arrow count it down.
		actionKey = keyCode;
		if ( !isPaused && (actionKey == UP || keyCode == KEY_NUM2 || keyCode == KEY_NUM5) ) {
			freeze_sw[2]--;
		} else if ( !isPaused && (actionKey == DOWN || keyCode == KEY_NUM8 || keyCode == KEY_NUM0) ) {
			freeze_sw[1]--;
		} else if ( !isPaused && (actionKey == LEFT || keyCode == KEY_NUM1 || keyCode == KEY_NUM4 || keyCode == KEY_NUM7 || keyCode == KEY_STAR) ) {
			freeze_sw[0]--;
		} else if ( !isPaused && (actionKey == RIGHT || keyCode == KEY_NUM3 || keyCode == KEY_NUM6 || keyCode == KEY_NUM9 || keyCode == KEY_POUND) ) {
			freeze_sw[3]--;
		}
	}
	
    /**
     * Dispatches by gameStep and gameStepSub; sub-screens not listed ignore keys. actionKey is set
     * first because every handler tests it.
     */
    void handleInput(int keyCode) {
    	
    	actionKey = keyCode;
    	
    	//Call handle[State]Input
    	
    	switch (gameStep)
    	{
    	case STEP_MENU:
    		if ( gameStepSub == STEP_SUB_M_MAIN )
        		handleMenuInput_main(keyCode);
    		else if ( gameStepSub == STEP_SUB_M_GAME )
    			handleMenuInput_game(keyCode);
    		else if ( gameStepSub == STEP_SUB_M_INSTRUCTION )
    			handleMenuInput_inst(keyCode);
    		else if ( gameStepSub == STEP_SUB_M_ABOUT )
    			handleMenuInput_about(keyCode);
    		else if ( gameStepSub == STEP_SUB_M_QUIT )
    			handleMenuInput_quit(keyCode);
    		else if ( gameStepSub == STEP_SUB_M_OPTION )
    			handleGameInput_option(keyCode);
    		else if (gameStepSub == STEP_SMS_WARNING)
    			handleGameInput_warning(keyCode);
    		break;
    	case STEP_GAME:
    		// During play, keys go to the lanes, the pause list or the options box depending on
    		// isPaused and pauseStepSub.
    		if ( !isPaused )
        		handleGameInput(keyCode);
    		else if ( pauseStepSub == PAUSE_MAIN )
    			handleGameInput_pause(keyCode);
    		else //Pause options
    			handleGameInput_option(keyCode);
    		break;
    	case STEP_EXIT:
    		handleMenuInput_exit(keyCode);
    		break;
    	}
    }
    
	/**
	 * Set while loadInstruction resets and reloads the chart on the key thread, so the frame
	 * thread's tutorial tick does not run move_arrow on half-loaded data.
	 */
	private static boolean gameTutorialLock = false;

    //Functions that handle individual states
    
    void handleMenuInput_main(int keyCode) {
		
		// Up and down wrap the cursor over the six entries; menuTmr is set to -3 or +3 so drawMenu
		// slides the list over the next frames.
		if ( actionKey == UP || keyCode == KEY_NUM2 ) {
			menuTmr = -3;
			menuPtr--;
			if (menuPtr < 0)
				menuPtr = MENU_QUIT;
        } else if ( actionKey == DOWN || keyCode == KEY_NUM8 ) {
            menuTmr = 3;
            menuPtr++;
            if (menuPtr > MENU_QUIT)
				menuPtr = 0;
		} else if ( keyCode == KEY_SOFTKEY_LEFT ) {
			gameStepSub = STEP_SUB_M_QUIT;
			menuPtr = 0;
		} else if ( actionKey == FIRE || keyCode == KEY_NUM5 ) {
		    // Once START sets menuPtr to 0, the checks below compare against other positions, so
		    // this case ends here without a return.
		    if ( menuPtr == MENU_START ) {
				gameStepSub = STEP_SUB_M_GAME;
				menuPtr = 0;
            }
        	if ( menuPtr == MENU_INSTRUCTION ) {
        		loadInstruction(); 
        		return;
        	}
            // Options pauses the music; leaving through reloadLanguage requests the title track
            // again.
            if ( menuPtr == MENU_OPTION ) {
				gameStepSub = STEP_SUB_M_OPTION;
				showDancerNagImage = false; //reset nag screen
				menuPtr = 0;
    			pauseSounds();
				return;
            }
            if ( menuPtr == MENU_HELP ) { //Help
				drawHelp = true;				
				changeHelpText(); //load correct text...
				return;
            }
            // The about text is rebuilt on each visit: title, app version, then the body for
            // langSelected. The store is read again first so the language is current.
            if ( menuPtr == MENU_ABOUT ) {
				gameStepSub = STEP_SUB_M_ABOUT;
				ttdAbout = true;

				loadLang();
				ttdAboutText = new DashScrollableText(
						new AEERect(0, 0, getWidth(), getHeight()-20), 
						WHITE, 
						BLACK,
						new DashFont(Font.getDefaultFont())
				);
				// With no language known the about text stays empty.
				if ( langSelected != -1) {
			        ttdAboutText.addText( konamiAboutText[0] );
			        ttdAboutText.addText( sVersionNumber );
			        ttdAboutText.addText( konamiAboutText[1+langSelected] );
				} else {
					
					System.out.println("langSelected not selected o.O");
				}
					
				return;
            }
            if ( menuPtr == MENU_QUIT ) {
				gameStepSub = STEP_SUB_M_QUIT;
				menuPtr = 0;
				return;
            }
		}
    }
    
    /**
     * Time of the last accepted song change; changes less than 2000 ms after it are ignored.
     */
    long lastKeyTime = 0;
    
    /**
     * Song screen: up and down pick the difficulty (wrapping 0..4), left and right pick the song
     * (wrapping 0..music_max - 1), and confirm records diffcult and shows the SMS warning before
     * play.
     */
    void handleMenuInput_game(int keyCode) {
    	byte music_number_old = music_number;
    	
		if ( actionKey == UP || keyCode == KEY_NUM2 ) {
			menuTmr = -3;
			menuPtr--;
			if (menuPtr < 0)
				menuPtr = MENU_ONI;
        } else if ( actionKey == DOWN || keyCode == KEY_NUM8 ) {
            menuTmr = 3;
            menuPtr++;
            if (menuPtr >= MENU_DIFF_MAX)
				menuPtr = MENU_BEGINNER;
		}
		else if ( actionKey == LEFT || keyCode == KEY_NUM4 ) {
    		// Example: right at 5000 ms is accepted and sets lastKeyTime to 5000; another right at
    		// 6500 ms is ignored, and one at 7001 ms is accepted.
    		long thisKeyTime = System.currentTimeMillis();
    		if ( thisKeyTime - lastKeyTime > 2000L ) {
    			lastKeyTime = thisKeyTime;
    			//Music Selection
    			music_number--;
    			if ( music_number < 0 )
    				music_number = (byte)(music_max-1);
    		}
		}
		else if ( actionKey == RIGHT || keyCode == KEY_NUM6 ) {
    		long thisKeyTime = System.currentTimeMillis();
    		if ( thisKeyTime - lastKeyTime > 2000L ) {
    			lastKeyTime = thisKeyTime;
    			//Music Selection
    			music_number++;
    			if ( music_number >= music_max )
    				music_number = 0;
    		}
		}
		else if ( actionKey == FIRE || keyCode == KEY_NUM5 ) {
			try{
	            diffcult = menuPtr;
	            setSMSWarningScreen();
	            gameStepSub = STEP_SMS_WARNING;
	            System.out.println("going into game");
			}
			catch( Exception e){}
		} else if ( keyCode == KEY_SOFTKEY_LEFT ) {
			gameStepSub = STEP_SUB_M_MAIN;
			menuPtr = MENU_START;

		}
		
		// A song change stops the current track and requests the title track again, which
		// playSound then loads for the new music_number.
		if (music_number_old != music_number) {
    		clearSounds();
            playSndTitle = true;
        }
    }
    
    /**
     * Confirm acts only while the tutorial is paused: it clears the pause, moves music_start so
     * the clock resumes 2000 ms past the pause point, and steps beat_top past the segment that
     * caused the pause.
     */
    void handleMenuInput_inst(int keyCode) {
		if ( keyCode == FIRE || keyCode == KEY_NUM5 ) {
			if (instruction_pause) {
				instruction_pause = false;
				// Example: paused at 12000 ms of music, the clock resumes at 14000 ms.
				music_start = System.currentTimeMillis() - instruction_pause_time - 2000;
				System.out.println("set start to " + music_start + ", ipt " + instruction_pause_time);
				instruction_pause_time = 0;
				beat_top++;
			}
		} else if ( actionKey == UP || keyCode == KEY_NUM2 ) {
			if (instruction_pause)
				m_instructText.HandleAction(UP);
        } else if ( actionKey == DOWN || keyCode == KEY_NUM8 ) {
        	if (instruction_pause)
        		m_instructText.HandleAction(DOWN);
		} else if ( keyCode == KEY_SOFTKEY_LEFT ) {
			instruction_pause = false;
			instruction_pause_time = 0;
			setupMenu(STEP_SUB_M_MAIN);
		}
    }
    
    /**
     * Closing drops the text object; it is rebuilt on the next visit.
     */
    void handleMenuInput_about(int keyCode) {
		if ( actionKey == FIRE || keyCode == KEY_NUM5 
			|| keyCode == KEY_SOFTKEY_LEFT ) {
			ttdAbout = false;
			ttdAboutText = null;
			gameStepSub = STEP_SUB_M_MAIN;
		} 
    }
    
    /**
     * menuPtr toggles between 0 and 1. Confirming at 1 saves settings and scores and then asks
     * run() to quit; at 0 it returns to the main menu.
     */
    void handleMenuInput_quit(int keyCode) {
		if ( actionKey == LEFT || keyCode == KEY_NUM4
				|| actionKey == RIGHT || keyCode == KEY_NUM6 ) {
			menuPtr = (short)(1-menuPtr);
		} else if ( actionKey == FIRE || keyCode == KEY_NUM5) {
			if (menuPtr == 1) {
				saveGame();
				quitRequest = true;
			} else {
				gameStepSub = STEP_SUB_M_MAIN;
			}
		}
    }

    int OpenBrowser(){
        int ret = 0;
        
        return ret;
    }

    /**
     * Toggles between the two choices drawn by drawExit.
     */
    void handleMenuInput_exit(int keyCode) {
    	if ( actionKey == UP || keyCode == KEY_NUM2 
				|| actionKey == DOWN || keyCode == KEY_NUM8) {
			menuPtr = (short)(1-menuPtr);
    	}
    }

    /**
     * Applies one judgement: counts it, moves life by (2 - judge) x rate (not on ONI), adds the
     * combo bonus, and extends the combo on perfect or great. rate is 1 + combo / 4, capped at 3.
     * Example: at combo 8, a perfect gives rate 3, life +6, score +10 x 8 = 80, then combo 9; a
     * boo gives life -3.
     */
    void add_score(int judge) {
        int rate_life = 1 + (combo_cnt >> 2);
        if (rate_life > 3)
            rate_life = 3;

        judgeCnt[judge]++;
        if (diffcult != MENU_ONI)
            life += (JUDGE_ID_GOOD - judge) * rate_life;
        // The bonus uses the combo as it was before this hit is added.
        judgeCnt[JUDGE_ID_SCORE] += combo_bonus_tbl[judge] * combo_cnt;
        // Good or worse does not reset the combo here; move_arrow resets it when it picks a
        // judgement past GREAT.
        if (judge <= JUDGE_ID_GREAT) {
            combo_cnt++;
            if (combo_cnt > judgeCnt[JUDGE_ID_MAX_COMBO])
                judgeCnt[JUDGE_ID_MAX_COMBO] = combo_cnt;
            // The combo counter is shown only from 4 onward.
            if (combo_cnt > 3)
                combo_disp_timer = COMBO_DISP_TIME;
        }
    }

    /**
     * Advances at most one event per call. The loop finds the first event at or after event_cnt
     * whose beat has passed, but the banner is chosen from event_cnt and the counter moves by one.
     * Once two events are past, ambient climbs by BEAT per call up to AMBIENT_MAX.
     */
    void event_control() {
        int i;

        for (i = event_cnt; i < EVENT_DAT_MAX; i++) {
            if (eventData[i] <= beat_cnt) {
                if (event_cnt == EVENT_DAT_Ready) {
                    event_disp_kind = EVENT_DAT_Ready;
                    event_disp_timer = EVENT_DISP_TIME;
                } else if (event_cnt == EVENT_DAT_HereWeGo) {
                    event_disp_kind = EVENT_DAT_HereWeGo;
                    event_disp_timer = EVENT_DISP_TIME;
                }
                event_cnt++;
                break;
            }
        }
        if (event_cnt >= 2 && ambient != AMBIENT_MAX) {
            ambient += BEAT;
            LightSet(0, 0, AMBIENT_MAX, BEAT * 3 / 4, ambient);
        }
    }

    long old_mc = 0;

    /**
     * Advances the chart by one frame: rescales music_cnt, finds the tempo segment, interpolates
     * beat_cnt, moves arrow_top past arrows gone by, judges the next two arrows against the lanes
     * pressed since the last call, scores freeze ends and releases, and records misses. music_cnt
     * must be in milliseconds on entry, so it may run only once per refresh by run().
     */
    void move_arrow() {
        int i;
        long mc;

        // convert elapsed milliseconds into step data time units
        music_cnt = music_cnt * 150 / 1000;
        // beat_top moves by at most one row per call. Example: 2000 ms becomes 300 units, and
        // beat_top advances once 300 exceeds that row's time.
        for (i = beat_top; i < beat_max; i++) {
            if (music_cnt > beatData[i][1]) {
                beat_top++;
                break;
            }
        }

        // a beat segment of zero length pauses the tutorial
        if (beatData[beat_top][0] - beatData[beat_top - 1][0] == 0) {
            if (gameStepSub == STEP_SUB_M_INSTRUCTION) {
                instruction_pause = true;
                if (instruction_pause_time == 0) {
                    instruction_pause_time = System.currentTimeMillis() - music_start;
                    System.out.println("killed start at " + music_start + ", ipt " + instruction_pause_time);
                }
            }
            // Returning here skips judging, so nothing is scored while the segment holds the
            // tutorial.
            return;
        }

        // Linear interpolation inside the segment: beat = b0 + (t - t0) x (b1 - b0) / (t1 - t0).
        // Example: b0 = 0, t0 = 0, b1 = 1024, t1 = 150 and music_cnt 75 give beat_cnt 512, half a
        // beat.
        beat_cnt = music_cnt - beatData[beat_top - 1][1];
        beat_cnt *= beatData[beat_top][0] - beatData[beat_top - 1][0];
        beat_cnt /= beatData[beat_top][1] - beatData[beat_top - 1][1];
        beat_cnt += beatData[beat_top - 1][0];

        // mc is the beat position one beat behind now; arrows before it are treated as gone.
        if (beat_cnt > BEAT)
            mc = beat_cnt - BEAT;
        else
            mc = 0;
        old_mc = music_cnt;

        int arrow_top_old = arrow_top;
        // arrow_top moves by at most one row per call, so a dense burst is retired over several
        // frames.
        for (i = arrow_top; i < arrow_max; i++) {
            if (actorData[i][ACTOR_DAT_BC] < mc) {
                arrow_top = i + 1;
                break;
            }
        }

        // Only the two arrows from arrow_top are judged. For each, the inverse interpolation turns
        // its beat position back into step-unit time, and mc_df is the absolute timing error.
        for (int arw = arrow_top; arw < arrow_top + 2 && arw < arrow_max; arw++) {
            mc = actorData[arw][ACTOR_DAT_BC] - beatData[beat_top - 1][0];
            mc *= beatData[beat_top][1] - beatData[beat_top - 1][1];
            mc /= beatData[beat_top][0] - beatData[beat_top - 1][0];
            mc += beatData[beat_top - 1][1];
            long mc_df = abs((int)(mc - music_cnt));
            // f holds the lanes where this arrow ends a freeze; those lanes count by holding, not
            // by pressing.
            int f = (actorData[arw][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) >> ACTOR_ID_FREEZE_E_SFT;

            // Within the widest window, each lane of the arrow counts as hit when its key was
            // pressed since the last call.
            if (mc_df < JUDGE_TM_BOO) {
                for (i = 0; i < 4; i++) {
                    if ((actorData[arw][ACTOR_DAT_ID] & (1 << i)) != 0 && (f & (1 << i)) == 0) {
                        // With cheatActive the test is reversed: a lane is marked hit when it was
                        // not pressed since the last call.
                        if (cheatActive) {
                            if (crush_state || (arrow_ldur & (1 << i)) == 0)
                                actorData[arw][ACTOR_DAT_HIT] |= 1 << i;
                        } else if (crush_state || (arrow_ldur & (1 << i)) != 0) {
                            actorData[arw][ACTOR_DAT_HIT] |= 1 << i;
                        }
                    }
                }
            }

            // end of a freeze arrow
            if (arw == arrow_top && (actorData[arw][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) != 0
                    && (actorData[arw][ACTOR_DAT_ID] & ACTOR_ID_MISS) == 0
                    && (mc_df < JUDGE_TM_GOOD || mc <= music_cnt)) {
                // A freeze end is scored once, when it is inside the good window or its time has
                // passed; MISS marks it done. Each lane gets the judgement saved at its start, and
                // this end's lanes are removed from freeze_flag.
                actorData[arw][ACTOR_DAT_ID] |= ACTOR_ID_MISS;
                for (i = 0; i < 4; i++) {
                    if (crush_state || (f & (1 << i) & freeze_flag) != 0) {
                        add_score(freeze_judge[i]);
                        judge_disp_kind = JUDGE_ID_OK;
                        judge_disp_timer = JUDGE_DISP_TIME;
                        actorData[arrow_top][ACTOR_DAT_HIT_ANM] = ARROW_ANIM;
                        actorData[arrow_top][ACTOR_DAT_ID] |= ACTOR_ID_HIT;
                        actorData[arrow_top][ACTOR_DAT_HIT] |= 1 << i;
                    }
                }
                freeze_flag &= ~f;
            }

            // An arrow is judged once all its lanes that are not freeze ends are hit, and HIT
            // makes later frames skip it. The first window in judge_tbl that the error fits gives
            // the grade; good or boo break the combo.
            if ((actorData[arw][ACTOR_DAT_HIT] & 0xF & ~f) == (actorData[arw][ACTOR_DAT_ID] & 0xF & ~f)
                    && (actorData[arw][ACTOR_DAT_ID] & ACTOR_ID_HIT) == 0) {
                actorData[arw][ACTOR_DAT_HIT_ANM] = ARROW_ANIM;
                actorData[arw][ACTOR_DAT_ID] |= ACTOR_ID_HIT;
                int jdg = -1;
                for (i = 0; i < 4; i++) {
                    if (crush_state || mc_df < judge_tbl[i]) {
                        jdg = judge_disp_kind = (byte)i;
                        judge_disp_timer = JUDGE_DISP_TIME;
                        if (i > JUDGE_ID_GREAT) {
                            combo_disp_timer = 0;
                            combo_cnt = 0;
                        }
                        break;
                    }
                }
                if (jdg != -1) {
                    if ((actorData[arw][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_S) != 0) {
                        // start of a freeze: the score is given when it ends
                        for (i = 0; i < 4; i++) {
                            if ((actorData[arw][ACTOR_DAT_HIT] & (1 << i)) != 0
                                    && (actorData[arw][ACTOR_DAT_ID] & (1 << (i + ACTOR_ID_FREEZE_S_SFT))) != 0) {
                                freeze_judge[i] = (byte)jdg;
                                freeze_flag |= 1 << i;
                            }
                        }
                    } else {
                        add_score(jdg);
                    }
                }
            }
        }

        // an arrow scrolled past without being hit
        if (arrow_top_old != arrow_top
                && (actorData[arrow_top_old][ACTOR_DAT_ID] & (ACTOR_ID_MISS | ACTOR_ID_HIT | ACTOR_ID_FREEZE_E)) == 0) {
            // A passed arrow that was neither hit nor missed, and is not a freeze end, counts as a
            // miss: life drops by 16 on ONI and 2 otherwise, and the combo resets.
            actorData[arrow_top_old][ACTOR_DAT_ID] |= ACTOR_ID_MISS;
            judgeCnt[JUDGE_ID_MISS]++;
            if (diffcult == MENU_ONI)
                life -= 16;
            else
                life -= 2;
            // A missed freeze start stores MISS for its lanes and sets the NG bit on the next
            // arrow using each lane, which drawArrow then paints in the failed style.
            for (i = 0; i < 4; i++) {
                if ((actorData[arrow_top_old][ACTOR_DAT_ID] & (1 << i)) != 0
                        && (actorData[arrow_top_old][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_S) != 0) {
                    freeze_judge[i] = JUDGE_ID_MISS;
                    int j;
                    for (j = arrow_top_old + 1; j < arrow_max; j++) {
                        if ((actorData[j][ACTOR_DAT_ID] & (1 << i)) != 0)
                            break;
                    }
                    if (j < arrow_max)
                        actorData[j][ACTOR_DAT_HIT] |= 1 << (i + 4);
                }
            }
            judge_disp_kind = JUDGE_ID_MISS;
            judge_disp_timer = JUDGE_DISP_TIME;
            combo_disp_timer = 0;
            combo_cnt = 0;
        }

        // released freeze keys
        byte freeze_flag_old = freeze_flag;
        // Example: a release drops freeze_sw from 4 to 3; this loop takes it to 2, 1 and 0 over
        // three calls, and at 0 the lane's freeze is dropped. A new press in between puts it back
        // to 4, where it stays.
        for (i = 0; i < 4; i++) {
            if (freeze_sw[i] > 0 && freeze_sw[i] != FREEZE_SW_TIME)
                freeze_sw[i]--;
            if (freeze_sw[i] == 0)
                freeze_flag &= ~(1 << i);
            // When a held freeze is dropped before its end, the NG bit goes on the lane's coming
            // freeze end and NG is shown for that lane.
            if ((freeze_flag_old & (1 << i)) != 0 && (freeze_flag & (1 << i)) == 0) {
                int j;
                for (j = arrow_top; j < arrow_max; j++) {
                    if ((actorData[j][ACTOR_DAT_ID] & (1 << i)) != 0
                            && (actorData[j][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) != 0)
                        break;
                }
                if (j < arrow_max) {
                    actorData[j][ACTOR_DAT_HIT] |= 1 << (i + 4);
                    freeze_disp_kind[i] = JUDGE_ID_NG;
                    freeze_disp_timer[i] = JUDGE_DISP_TIME;
                }
            }
        }

        // Clearing arrow_ldur makes each press count for one judging pass only.
        music_cnt_old = music_cnt;
        beat_cnt_old = beat_cnt;
        select = false;
        arrow_ldur = 0;
    }

    long pause_start_time = 0;

    /**
     * Records lane presses for move_arrow: sets the lane bit, starts the hold counter at
     * FREEZE_SW_TIME and the receptor animation. Key 5 is also the up lane, except on the result
     * screen, where it falls through to the confirm branch. The softkey pauses during START or
     * GAME and confirms afterwards.
     */
    void handleGameInput(int keyCode) {
		if ( !isPaused && (actionKey == UP || keyCode == KEY_NUM2 || keyCode == KEY_NUM5) && gameStepSub != STEP_SUB_RESULT){
			arrow_ldur |= 1 << 2;
			freeze_sw[2] = FREEZE_SW_TIME;
			arrow_timer[2] = ARROW_ANIM;
		} else if ( !isPaused && (actionKey == DOWN || keyCode == KEY_NUM8 || keyCode == KEY_NUM0) ) {
			arrow_ldur |= 1 << 1;
			freeze_sw[1] = FREEZE_SW_TIME;
			arrow_timer[1] = ARROW_ANIM;
		} else if ( !isPaused && (actionKey == LEFT || keyCode == KEY_NUM1 || keyCode == KEY_NUM4 || keyCode == KEY_NUM7) ) {
			arrow_ldur |= 1 << 0;
			freeze_sw[0] = FREEZE_SW_TIME;
			arrow_timer[0] = ARROW_ANIM;
		} else if ( !isPaused && (actionKey == RIGHT || keyCode == KEY_NUM3 || keyCode == KEY_NUM6 || keyCode == KEY_NUM9) ) {
			arrow_ldur |= 1 << 3;
			freeze_sw[3] = FREEZE_SW_TIME;
			arrow_timer[3] = ARROW_ANIM;
		} else if ( !isPaused && (actionKey == FIRE || keyCode == KEY_NUM5) ) {
			select = true;
		} else if ( keyCode == KEY_SOFTKEY_LEFT) {
			if (gameStepSub <= STEP_SUB_GAME) {
				pause_start_time = System.currentTimeMillis();
				isPaused = true;
				pauseSounds();
				menuPtr = 0;
			} else
				select = true;
		}
    }
    
    /**
     * The pause list wraps over its four entries. Resuming does not continue the song: it returns
     * to STEP_MENU with beginGame set, and the next gameLogic tick reinitialises and restarts the
     * chart from the beginning.
     */
    void handleGameInput_pause(int keyCode) {
		boolean resume = false;
    	
    	if (actionKey == UP || keyCode == KEY_NUM2 ) {
			if (menuPtr == PAUSE_M_RESUME)
				menuPtr = PAUSE_M_EXIT;
			else
				menuPtr--;
		} else if ( actionKey == DOWN || keyCode == KEY_NUM8 ) {
			if (menuPtr == PAUSE_M_EXIT)
				menuPtr = PAUSE_M_RESUME;
			else
				menuPtr++;
		} else if ( keyCode == KEY_SOFTKEY_LEFT ) {
    		resume = true;
    		returnFromPause = true;
    	} else if ( actionKey == FIRE || keyCode == KEY_NUM5 ) {
    		
    		System.out.println("" + menuPtr);
			if ( menuPtr == PAUSE_M_RESUME ) {
    			resume = true;
    			returnFromPause = true;
    		} else if( menuPtr == PAUSE_M_OPTION ) {
    			pauseStepSub = PAUSE_OPTION;
    			showDancerNagImage = false;
    			menuPtr = 0;
    		} else if ( menuPtr == PAUSE_M_HELP ) {
    			System.out.println("should be going to help");
    			drawHelp = true;
    			changeHelpText();
    			return;
    		} else {
    			//PAUSE_M_EXIT
    			System.out.println("going to STEP_SUB_M_MAIN from in game? gtfo3");
    			// Quitting from pause drops the game and shows the main menu; setupMenu requests
    			// the title music.
    			isPaused = false;
    			setupMenu(STEP_SUB_M_MAIN);
    		}
    	}
    	
		if ( resume ) {
			isPaused = false;
			music_start += System.currentTimeMillis() - pause_start_time;
			gameStep = STEP_MENU;
			beginGame = true;
			dancer_cnt--;
		}
    }
    
    /**
     * Serves the options box both from the main menu and from pause. Volume flips between 0 and
     * VOL_LV_MAX; appearance wraps 0..3 and language 0..2. Changes apply in memory at once and are
     * saved when the softkey leaves through reloadLanguage; soundFlag follows the volume after
     * every key.
     */
    void handleGameInput_option(int keyCode) {
		boolean chg = false;
		boolean exi = false;

		if ( actionKey == UP || keyCode == KEY_NUM2 ) {
			if( menuPtr == PAUSE_O_APPEARANCE ) {
				menuPtr = PAUSE_O_NUM_OPTIONS-1;
			}
			else{
				menuPtr--;
			}
            chg = true;
         } else if ( actionKey == DOWN || keyCode == KEY_NUM8 ) {
			if( menuPtr == PAUSE_O_NUM_OPTIONS-1 ) {
				menuPtr = PAUSE_O_APPEARANCE;
			}
			else{
				menuPtr++;
			}
			chg = true;
		} else if ( actionKey == LEFT || keyCode == KEY_NUM4 ) {
			if( menuPtr == PAUSE_O_APPEARANCE ){
				appearance--;
			}
			else if( menuPtr == PAUSE_O_VOLUME ){
				sound_volume = (sound_volume == 0) ? VOL_LV_MAX : 0;
			}
			else{
				langSelected--;
				showDancerNagImage = true;
			}
			chg = true;
		} else if ( actionKey == FIRE || keyCode == KEY_NUM5
				|| actionKey == RIGHT || keyCode == KEY_NUM6 ) {
			if( menuPtr == PAUSE_O_APPEARANCE ){
				appearance++;
			}
			else if( menuPtr == PAUSE_O_VOLUME ){
				sound_volume = (sound_volume == 0) ? VOL_LV_MAX : 0;
			}
			else{
				langSelected++;
				showDancerNagImage = true;
			}
			chg = true;
		} else if ( keyCode == KEY_SOFTKEY_LEFT ) {
			reloadLanguage();
		}
            
             // Wrap after the change: appearance -1 becomes APP_STEALTH and 4 becomes APP_VISIBLE;
             // the language wraps between LANG_EN and LANG_PT the same way.
             if ( appearance < 0 ) {
                appearance = APP_STEALTH;
             } else if ( appearance > APP_STEALTH ) {
                 appearance = APP_VISIBLE;
             }
             if ( sound_volume < 0 ) {
                sound_volume = VOL_LV_MAX;
             } else if ( sound_volume > VOL_LV_MAX ) {
                 sound_volume = VOL_0;
             }
             if ( langSelected < 0 ) {
                langSelected = LANG_PT;
             } else if ( langSelected > LANG_PT ) {
                langSelected = LANG_EN;
             }

    	soundFlag = (sound_volume == VOL_LV_MAX);
    }

    /**
     * Builds the 104-byte record, deletes the store and recreates it with only this record. Errors
     * are ignored.
     */
    static void saveGame() {
        clearSaveData();
        saveData[1] = appearance;
        saveData[2] = sound_volume;
        saveData[3] = dancer_mode;
        int d = 4;
        for (int i = 0; i < SONG_MAX; ++i) {
            for (int j = 0; j < MENU_DIFF_MAX; ++j, d += 4) {
                // Scores are written little-endian, byte 0 holding bits 0-7, at offset 4 + 4 x
                // (song x 5 + difficulty); song 2 on heavy (3) is at offset 56.
                saveData[d + 0] = (byte)(hi_score[i][j] >> 0 & 0xFF);
                saveData[d + 1] = (byte)(hi_score[i][j] >> 8 & 0xFF);
                saveData[d + 2] = (byte)(hi_score[i][j] >> 16 & 0xFF);
                saveData[d + 3] = (byte)(hi_score[i][j] >> 24 & 0xFF);
            }
        }
        try {
            RecordStore.deleteRecordStore(EXT_SYS);
        } catch (RecordStoreException ex) {
        }
        try {
            saveRecord = RecordStore.openRecordStore(EXT_SYS, true);
            saveRecord.addRecord(saveData, 0, saveData.length);
            saveRecord.closeRecordStore();
        } catch (RecordStoreException ex) {

        }
    }
    
    /**
     * Leaves the options box: back to the pause list with the cursor on Options, or to the main
     * menu with the cursor on Option and the title music requested. Settings and language are
     * saved on every exit; glyph tables and images are reloaded only when the language changed.
     */
    private void reloadLanguage() {
		if ( gameStep == STEP_GAME ) {
			pauseStepSub = PAUSE_MAIN;
			menuPtr = PAUSE_M_OPTION;
		} else {
			gameStepSub = STEP_SUB_M_MAIN;
			menuPtr = MENU_OPTION;
			playSndTitle = true;
			playSndGameA = false;
		}
		
		saveGame();
		saveLang();
		
		if ( prevLangSelected != langSelected ) {
			setTextVectorPosition(langSelected);
			reloadLocaleImages();
		}
		prevLangSelected = langSelected;

	}
    
    /**
     * Starts the tutorial on the key thread: resets play state at beginner difficulty, loads the
     * chart (initInputStream picks /i.ssqm because gameStep is STEP_MENU) and starts the clock.
     */
    private void loadInstruction() {
		gameTutorialLock = true;
		gameStepSub = STEP_SUB_M_INSTRUCTION;
		menuPtr = 0;
		beat_cnt = 0;
		diffcult = MENU_BEGINNER;
		gameInit();
		gameLoading();
		music_start = System.currentTimeMillis();
		gameTutorialLock = false;
    }
    
            //Loading helper methods
        static void loadGame() {
            // Clearing first means a failed load leaves zeros in the buffer; the live settings
            // keep the values systemInit set, since loadGameSub runs only after a successful read.
            clearSaveData();

            try {

                saveRecord = RecordStore.openRecordStore("sys", true);
                int id = saveRecord.getNumRecords();
                // Record ids start at 1, so getNumRecords is the id of the newest record. An empty
                // store throws, keeps the cleared defaults and is closed again in the catch.
                saveData = saveRecord.getRecord(id);
                saveRecord.closeRecordStore();
                loadGameSub();
            } catch (RecordStoreException ex) {
                try { saveRecord.closeRecordStore(); } catch (Exception e) {}
            }
        }

        /**
         * Unpacks the layout written by saveGame; soundFlag is recomputed because only the volume
         * level is stored.
         */
        static void loadGameSub() {

            appearance = saveData[1];
            sound_volume = saveData[2];
            soundFlag =
                    (sound_volume == VOL_LV_MAX);
            dancer_mode = saveData[3];

            int d = 4;
            for (int i = 0; i < SONG_MAX; i++) {
                for (int j = 0; j < MENU_DIFF_MAX; j++, d += 4) {
                    hi_score[i][j] = ( ((saveData[d + 3] & 0xFF) << 24)
                                      + ((saveData[d + 2] & 0xFF) << 16) + ((saveData[d + 1] & 0xFF) << 8)
                                      + ((saveData[d + 0] & 0xFF) << 0));
                    // A decoded value above SCORE_MAX is treated as invalid and reset to 0.
                    if (hi_score[i][j] > SCORE_MAX)
                        hi_score[i][j] = 0;
                    
                }
            }
        }

        static void clearSaveData() {
            for (int i = SAVE_NUM-1; i >= 0; i--)
		        saveData[i] = 0;
        }
        

        /**
         * Reads a whole resource in 256-byte chunks; after a read error it returns what was read
         * so far.
         */
        protected static byte[] getFile(String filename) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataInputStream dis = new DataInputStream(baos.getClass().getResourceAsStream(filename));
          if ( dis == null )
        	  return null;
          byte[] tempdata = new byte[256];
          int bytesread = 0;
          try {
	          for (bytesread = dis.read(tempdata);
	               bytesread > 0;
	               bytesread = dis.read(tempdata)) {
	              baos.write(tempdata, 0, bytesread);
	          }
          } catch ( Exception e ) {
        	try {
        		dis.close();
                return baos.toByteArray();
        	} catch ( Exception e2 ) {
        		return null;
        	}
          }
          dis = null;
          return baos.toByteArray();
        }
        
        static void load3DImages(int inWork, int inImage, int inFlag) {
        }

        /**
         * Slots already filled are kept, so a language change needs reloadLocaleImages to empty
         * the font slots first. The next, help and tutorial images are recreated on every call. A
         * failure stops loading at that image and leaves the remaining slots as they were.
         */
        static void loadMenuImages() {
        	try 
        	{
        		if ( ImageW[IM_LANG] == null ) {
	        		ImageW[IM_LANG] = Image.createImage("/language.png");		
        		}
        		if( ImageW[IM_MENU_BCK] == null ) {
        			ImageW[IM_MENU_BCK] = Image.createImage("/title0000.png");
        		}
        		if ( langSelected == LANG_EN ) {
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_en.png");
        			}
        			if ( ImageW[IM_LOGO] == null ) {
        				ImageW[IM_LOGO] = Image.createImage("/konami_logo.png");
        			}
        			if ( ImageW[IM_SUPPORT] == null ) {
        				ImageW[IM_SUPPORT] = Image.createImage("/konami_support.png");
        			}
        			if ( ImageW[IM_SONG_TITLE] == null ) {
        				ImageW[IM_SONG_TITLE] = Image.createImage("/song.png");
        			} 
        			m_imgNext = Image.createImage("/next_en.png");
        			m_helpImg = Image.createImage("/help_en.png");
        			m_tutorialImg = Image.createImage("/tutorial.png");
        		} else if ( langSelected == LANG_SP ){
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_sp.png");
        			}
        			if ( ImageW[IM_LOGO] == null ) {
        				ImageW[IM_LOGO] = Image.createImage("/konami_logo.png");
        			}
        			if ( ImageW[IM_SUPPORT] == null ) {
        				ImageW[IM_SUPPORT] = Image.createImage("/konami_support.png");
        			}
        			if ( ImageW[IM_SONG_TITLE] == null ) {
        				ImageW[IM_SONG_TITLE] = Image.createImage("/song.png");
        			}
        			m_imgNext = Image.createImage("/next_sp.png");
        			m_helpImg = Image.createImage("/help_sp.png");
        			m_tutorialImg = Image.createImage("/tutorial.png");
        		}
        		else{
        			//PT
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_pt.png");
        			}
        			if ( ImageW[IM_LOGO] == null ) {
        				ImageW[IM_LOGO] = Image.createImage("/konami_logo.png");
        			}
        			if ( ImageW[IM_SUPPORT] == null ) {
        				ImageW[IM_SUPPORT] = Image.createImage("/konami_support.png");
        			}
        			if ( ImageW[IM_SONG_TITLE] == null ) {
        				ImageW[IM_SONG_TITLE] = Image.createImage("/song.png");
        			}
        			m_imgNext = Image.createImage("/next_pt.png");
        			m_helpImg = Image.createImage("/help_pt.png");
        			m_tutorialImg = Image.createImage("/tutorial.png");
        		}
        		
        	} catch ( Exception e ) {
        		
        	}
        }
        
        /**
         * Empties the language-dependent slots and loads the current language's versions; the
         * shared IM_LANG sheet is kept.
         */
        static void reloadLocaleImages() {
        	//Unload
			ImageW[IM_MENU_FONT]  = null;
			ImageW[IM_MENU_FONT2] = null;
			m_imgNext             = null;
			m_helpImg             = null;
			ImageW[IM_MENU_FONT3] = null;
			//Load
			
			try {
				// IM_LANG holds the names of all languages, so it is loaded only when missing.
				if ( ImageW[IM_LANG] == null ) {
	        		ImageW[IM_LANG] = Image.createImage("/language.png");		
        		}
				if ( langSelected == LANG_EN ) {
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_en.png");
        			}
        			m_imgNext = Image.createImage("/next_en.png");
        			m_helpImg = Image.createImage("/help_en.png");
        		} else if ( langSelected == LANG_SP ){
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_sp.png");
        			}
        			m_imgNext = Image.createImage("/next_sp.png");
        			m_helpImg = Image.createImage("/help_sp.png");
        		} else{
        			//PT
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_pt.png");
        			}
        			m_imgNext = Image.createImage("/next_pt.png");
        			m_helpImg = Image.createImage("/help_pt.png");
        		}
        		
        	} catch ( Exception e ) {
        		
        	}			
        }

        /**
         * Arrow, life and font sheets are loaded once; the background is replaced on every call.
         * On the menu (the tutorial) it is the sheet drawInstruction takes its hint arrows from,
         * in play the song's own image.
         */
        static void loadGameImages() {
        	try {
        		if ( ImageW[IM_SPRITE] == null ) {
	        		ImageW[IM_SPRITE] = Image.createImage("/arrow0000.png");
        		}
        		if ( ImageW[IM_SPRITE1] == null ) {
        			ImageW[IM_SPRITE1] = Image.createImage("/arrow0001.png");
        		}
        		if ( ImageW[IM_SPRITE3] == null ) {
        			ImageW[IM_SPRITE3] = Image.createImage("/arrow0003.png");
        		}
        		if ( ImageW[IM_SPRITE4] == null ) {
        			ImageW[IM_SPRITE4] = Image.createImage("/arrow0004.png");
        		}
				if ( ImageW[IM_SPRITE5] == null ) {
	        		ImageW[IM_SPRITE5] = Image.createImage("/arrow0005.png");
                }
                if ( ImageW[IM_LIFE_FRAME] == null ) {
                    ImageW[IM_LIFE_FRAME] = Image.createImage("/frame00.png");
                }
				if ( ImageW[IM_LIFE] == null ) {
	        		ImageW[IM_LIFE] = Image.createImage("/UI_life00.png");
				}
				if ( gameStep == STEP_MENU ) {
					ImageW[IM_BACKGROUND] = Image.createImage("/ascii02.png");
				} else {
                    // Song backgrounds are named by number, so song 3 uses /3.png.
                    ImageW[IM_BACKGROUND] = Image.createImage("/" + music_number + ".png");
				}
				im_background = IM_BACKGROUND;
				
				if ( langSelected == LANG_EN ) {
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_en.png");
        			}
        			m_helpImg = Image.createImage("/help_en.png");
        			m_imgNext = Image.createImage("/next_en.png");
        		} else if ( langSelected == LANG_SP ){
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_sp.png");
        			}
        			m_helpImg = Image.createImage("/help_sp.png");
        			m_imgNext = Image.createImage("/next_sp.png");
        		}
        		else{
        			//PT
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_pt.png");
        			}
        			m_helpImg = Image.createImage("/help_pt.png");
        			m_imgNext = Image.createImage("/next_pt.png");
        		}
				
        	}catch( Exception e ){
        		e.printStackTrace();
        	}
        }

        /**
         * Makes sure the three font sheets the result screen draws from are loaded for the current
         * language.
         */
        static void loadResultImages() {
        	try {
        		if ( langSelected == LANG_EN ) {
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_en.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_en.png");
        			} 
        		} else if ( langSelected == LANG_SP ){
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_sp.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_sp.png");
        			}
        		}
        		else {
        			// PT
        			if ( ImageW[IM_MENU_FONT] == null ) {
        				ImageW[IM_MENU_FONT] = Image.createImage("/ascii00_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT2] == null ) {
        				ImageW[IM_MENU_FONT2] = Image.createImage("/ascii01_pt.png");
        			}
        			if ( ImageW[IM_MENU_FONT3] == null ) {
        				ImageW[IM_MENU_FONT3] = Image.createImage("/text00_pt.png");
        			}
        		}
        	} catch ( Exception e ) {
        		//
        	}
        	
        }
	
	/**
	 * lastSound is the song number of the current player, -1 before the first playSound; lastLoop
	 * and lastVol keep the arguments so resumeSounds can repeat the call.
	 */
	static int lastSound = -1;
	static int lastLoop;
	static int lastVol;
	
	static int newSound = -1;
    Image dancerNagImage;
	
	/**
	 * Replays the last requested track; before any playSound call it does nothing.
	 */
	void resumeSounds() {
		try {
			 if ( lastSound != -1)
				 playSound(lastSound, lastLoop, lastVol);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops and closes the player without deallocating it; the next loadSound builds a new one,
	 * playing from the start of the file.
	 */
	static void pauseSounds() {
		try {
			 if ( player != null) {
				 player.stop();
				 player.close();
				 player = null;
			 }
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like pauseSounds, but also deallocates before closing and requests a garbage collection.
	 */
	void clearSounds() {
		try {
			 if ( player != null) {
				 player.stop();
				 player.deallocate();
				 player.close();
				 player = null;
			 }
			 
			 System.gc();
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}
	
        /**
         * The file played is picked by music_number, not by snd. With soundFlag false nothing
         * plays, but the loop and volume are still recorded for resumeSounds.
         */
        void playSound(int snd, int loop, int vol ) {
        	
        	if ( lastSound == -1 )
        		lastSound = music_number;
        		
        	newSound = music_number;
        	
        	lastLoop = loop;
        	lastVol = vol;
            // loop and no_loop has vary in mobile games
            if (loop == SND_LOOP) {
              loop = -1;
            } else if (loop == SND_NO_LOOP) {
              loop = 1;
            }

        if (soundFlag) {
          try {
        	  
        	  	// A change of song clears the old player, so loadSound builds one for the new file
        	  	// instead of restarting the old one.
        	  	if ( newSound != lastSound ) {
	        	  	clearSounds();
	        	  	lastSound = newSound;
	        	}
          	
	            loadSound(music_number, loop);
            
          } catch (Exception ex) {
        	  ex.printStackTrace();
          }
        }
    }

    /**
     * With no player, creates, realises, prefetches and starts a MIDI player and registers this
     * object for its events; otherwise it restarts the existing player. A failure closes the
     * partial player so the next call tries again.
     */
    void loadSound(byte music, int loop) {
      if (player == null) {
        try {
          // The song number names the file, so song 3 plays /3.mid.
          InputStream is = this.getClass().getResourceAsStream("/" + music + ".mid");
          player = Manager.createPlayer(is, "audio/midi");
          player.addPlayerListener(this);
          player.setLoopCount(loop);
          player.realize();
          player.prefetch();
          player.start();
      } catch (Exception ex) {
          if (player != null) {
            player.close();
            player = null;
          }
          System.err.println("Problem creating player");
        }
      } else {
        try {
          player.start();
        } catch (Exception ex) {
          System.out.println(ex);
        }
      }
    }
    
    static void setupInGameSound() {
    	playSndGameA = true;
    	playSndTitle = false;
    }

    /**
     * Fills the shared ssqm buffer with the tutorial chart on the menu or the song's chart in
     * play, then rewinds ssqm_is so read8 starts at byte 0. Bytes past the end of a shorter file
     * keep their earlier contents.
     */
    void initInputStream() {
      input = null;
      try {
        if(gameStep == STEP_MENU) {
          input = new DataInputStream(this.getClass().getResourceAsStream("/i.ssqm"));
        }
        else {
          // Charts are named like the music: song 3 reads /3.ssqm.
          input = new DataInputStream(this.getClass().getResourceAsStream("/" + music_number + ".ssqm"));
        }
        // One read may return only part of the file, so it is repeated until the end or SSQM_MAX.
        for (int n = 0, r; n < SSQM_MAX && (r = input.read(ssqm, n, SSQM_MAX - n)) > 0; n += r);
        input.close();
        ssqm_is.reset();
      }
      catch(Exception e){

      }
    }

    /**
     * Reads one unsigned byte from the chart buffer, or -1 past its end; an exception gives 0.
     */
    int read8() {
      int b = 0;
      try {
        b = ssqm_is.read();
      }
      catch(Exception e) {

      }
      return b;
    }

    /**
     * Assembles four bytes little-endian: the bytes 01 02 00 00 give 0x0201 = 513.
     */
    int read32() {
      int i = read8();
      i += read8() << 8;
      i += read8() << 16;
      i += read8() << 24;
      return i;
    }

    /**
     * Parses a chart: beat_max tempo rows of {beat, time}, four event beats, then one arrow list
     * per difficulty, of which only the one for diffcult is kept. Each list is arrow_max beat
     * positions followed by arrow_max flag bytes.
     */
    void loadStepData() {


    initInputStream();

    int i,d,j,a,f;
    int fa;

    beat_max = read32();

    // Row 0 has time 0; its beat is extrapolated below from rows 1 and 2.
    beatData[0][1] = 0;

    for(i = 1; i < beat_max + 1; i++){
        beatData[i][0] = read32();
        beatData[i][1] = read32();
    }

    // extrapolate one entry before the first and one after the last
    beatData[0][0] = beatData[1][0];
    // Example: rows 1 and 2 at {4096, 300} and {5120, 375} give row 0 the beat 4096 - 1024 x 300 /
    // 75 = 0. The chart needs at least two tempo rows for this.
    beatData[0][0] -= (beatData[2][0] - beatData[1][0]) * beatData[1][1] / (beatData[2][1] - beatData[1][1]);
    // i is beat_max + 1 after the loop, so this row extends the last segment's slope past the end.
    beatData[i][0] = beatData[i-1][0] + (beatData[i-1][0] - beatData[i-2][0]);
    beatData[i][1] = beatData[i-1][1] + (beatData[i-1][1] - beatData[i-2][1]);

    for(i = 0; i < EVENT_DAT_MAX; i++)
      eventData[i] = read32();

    // step charts are stored one after another; read until the selected difficulty
    for (d = 0; d <= diffcult; d++) {
        // Earlier difficulties are read and overwritten in turn, leaving only the selected one in
        // actorData.
        arrow_max = read32();
        for(i = 0; i < arrow_max; i++) {
          actorData[i][ACTOR_DAT_BC] = read32();
          actorData[i][ACTOR_DAT_FREEZE_Y] = actorData[i][ACTOR_DAT_HIT] = actorData[i][ACTOR_DAT_HIT_ANM] = 0;
        }
        for(i = 0; i < arrow_max; i++) {
          // The low nibble is the lane set; the high nibble lists lanes whose freeze ends at this
          // arrow.
          actorData[i][ACTOR_DAT_ID] = read8();
          fa = (actorData[i][ACTOR_DAT_ID] & 0xF0) >> 4;
          if (fa != 0) {
            for(a = 0; a < 4; a++) {
              if ((fa & 1 << a) != 0) {
                // The freeze start is the nearest earlier arrow using the same lane; a chart must
                // have one for every freeze end.
                for (j = i-1; j >= 0; j--) {
                  if ((actorData[j][ACTOR_DAT_ID] & (1 << a)) != 0 )
                    break;
                }
                actorData[j][ACTOR_DAT_ID] |= 1 << a << ACTOR_ID_FREEZE_S_SFT;
                // The length is stored in units of 64 beat units: a freeze of 2048 units stores
                // 32, drawn as 32 x 275 / 100 = 88 px, the same as two beats of scroll.
                f = (actorData[i][ACTOR_DAT_BC] - actorData[j][ACTOR_DAT_BC]) >> 6;
                actorData[i][ACTOR_DAT_FREEZE_Y] |= f << 8 * a;
              }
            }
          }
        }
    }


    }

    /**
     * Enters a menu screen with the cursor at 0 and title music requested; the menu images are
     * loaded first.
     */
    void setupMenu(int mode){
        loadMenuImages();
        gameStep = STEP_MENU;
        gameStepSub = mode;
        playSndTitle = true;
        menuPtr = 0;
    }

	/**
	 * Runs once, when the logo phase ends: sets default options, lets loadGame overwrite them from
	 * the store, then opens the main menu.
	 */
	void systemInit()
	{
		beginGame = false;
		blinkTimer = BLINK_TIMER; //Blinking elements

        appearance = APP_VISIBLE;
        sound_volume = VOL_LV_MAX;
        soundFlag = (sound_volume == VOL_LV_MAX);
        dancer_mode = DANCER_RANDOM;

        debug[0] = debug[1] = debug[2] = 9999;

        loadGame();
        setupMenu(STEP_SUB_M_MAIN);
        music_number = 0;

	}

    /**
     * Resets all per-play state. life starts full on ONI and at half otherwise. freeze_judge
     * starts at JUDGE_ID_MISS.
     */
    void gameInit() {
        int i;

        for (i = 0; i < JUDGE_ID_MAX; i++) {
          judgeCnt[i] = 0;
        }

        // 0 means unstarted; playerUpdate, or gameLogic when sound is off, sets it once play
        // begins.
        music_start = 0;

        arrow_top = 0;
	    // beat_top starts at 1 because move_arrow reads row beat_top - 1.
	    beat_top_old = beat_top = 1;
	    combo_cnt = 0;
	    event_cnt = 0;
	    music_cnt = 0;
	    beat_cnt = 0;
	    beat_old = 0;

	    combo_disp_timer = 0;
	    judge_disp_timer = 0;
	    event_disp_timer = 0;

        instruction_cnt = 0;

	    // On ONI judgements do not raise life and a miss costs 16, so four misses from 64 end the
	    // song.
	    if (diffcult == MENU_ONI)
		    life = LIFE_MAX;
	    else
		    life = LIFE_START;

        // freeze_judge starts at MISS so that a freeze end whose start was never judged pays out a
        // miss.
        for (i = 0; i < 4; i++) {
    	    arrow_timer[i]= 0;
            freeze_sw[i] = 0;
            freeze_judge[i] = JUDGE_ID_MISS;
            freeze_disp_timer[i] = 0;
        }

        camera_no = 0;
        camera_timer_s = 0;
        // The first camera shot lasts camera_tbl[0][0] beats.
        camera_timer_e = camera_tbl[camera_no][0] * BEAT;

	    freeze_flag = 0;
	    select = false;
	    arrow_ldur = 0x0;
        ambient            = 0;
        LightSet(0, 0, AMBIENT_MAX, BEAT * 3 / 4, ambient);

        isPaused = false;
      input = null;

	    // The previous track is stopped; in play, the game track is requested for the next
	    // checkSoundLogic.
	    clearSounds();
      if (gameStep == STEP_GAME)
    	  setupInGameSound();
    }

	/**
	 * Images first, then the chart; gameStep decides which chart and background are used.
	 */
	void gameLoading()
	{
		loadGameImages();
		loadStepData();
	}

	/**
	 * Draws a freeze body of ofs pixels upward from y_end + 22, in whole 44 px tiles plus one
	 * partial tile taken from the lower part of the frame. The frame row shows state: held (row
	 * 4), failed (row 5) or waiting (row 1). Example: ofs 100 draws tiles of 44, 44 and 12 px.
	 */
	void draw_freeze_base(int id, int y_end, int ofs, int miss)
	{
        int v, vv, h;
        int x, y;

        if ((freeze_flag & (1 << id)) != 0)
            vv = ARROW_WH * 4;
        else if (miss != 0)
            vv = ARROW_WH * 5;
        else
            vv = ARROW_WH * 1;
        x = id * ARROW_WH + ARROW_XOFS + arrowOffset;
        int u = arrow_uv[id][0];
        y = y_end + ARROW_WH / 2;
        while (ofs > 0) {
            if (ofs >= ARROW_WH) {
                y -= ARROW_WH;
                h = ARROW_WH;
                v = vv;
            }
            else {
                y -= ofs;
                h = ofs;
                v = vv + (ARROW_WH - ofs);
            }
            drawImage_arrow(IM_SPRITE5, x , y, ARROW_WH, h, u, v);
            ofs -= h;
        }
    }

	/**
	 * Draws the receptors, then the arrows of the visible window back to front, then the held-lane
	 * overlays. An arrow's y is (beat - beat_cnt) x 44 / 1024 + 24, so it rises 44 px per beat and
	 * meets the receptors when its beat arrives; two beats ahead it is at y = 112.
	 */
	void drawArrow() {
	    int i, id, u, v, x, y, fr, beat, ptn;

	    // Rounded beat index; a receptor with no running press animation shows frame 4 on the
	    // frame where this index changes.
	    beat = (int)(beat_cnt + 512) >> 10;
        y = STEP_ZONE_Y;
        for (i = 0; i < 4; i++) {
              x = i * ARROW_WH + ARROW_XOFS + arrowOffset;
              u = i * ARROW_WH;
              if (arrow_timer[i] > 0){
                arrow_timer[i]--;
                v = (3 - arrow_timer[i]) * ARROW_WH;
              }
              else if (beat != beat_old) {
                v = ARROW_WH * 4;
              }
              else{
            	v = 0;
              }
              // A held lane's receptor is replaced by the overlay drawn at the end.
              if ((freeze_flag & (1 << i)) == 0){
                   drawImage(IM_SPRITE3, x, y, ARROW_WH, ARROW_WH, u, v);
              }
        }
        beat_old = beat;

	    	// ptn picks one of four note animation frames per beat, advancing every 256 beat
	    	// units.
	    	beat = (int)beat_cnt >> 8;
	        ptn = (beat % 4) * ARROW_WH;


        beat = (int)beat_cnt >> 10;
        fr = 0;
        // find the last arrow that is on screen or belongs to an open freeze
        for (i = arrow_top; i < arrow_max; i++){
        	if((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_S) != 0)
        		fr |= (actorData[i][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_S) >> ACTOR_ID_FREEZE_S_SFT;
        	if((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) != 0)
        		fr &= ~((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) >> ACTOR_ID_FREEZE_E_SFT);
          // The scan may stop past five beats ahead only when no freeze started in the window is
          // still open, so a long hold's end arrow stays in range.
          if (fr == 0 && (int)(actorData[i][ACTOR_DAT_BC] - beat_cnt) > 5 * BEAT) {
        	  break;
          }
        }

      //draw back to front
      for (; i >= arrow_top; i--) {
        // Walking back to front lets nearer arrows cover later ones.
        if ((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_DEL) != 0)
        	continue;

        for (int j = 0; j < 4; j++){
          if ((actorData[i][ACTOR_DAT_ID] & (1 << j )) != 0) {
            id = j;
            x = id * ARROW_WH + ARROW_XOFS + arrowOffset;

            //hit flash
            if (actorData[i][ACTOR_DAT_HIT_ANM] > 0 && (actorData[i][ACTOR_DAT_HIT] & (1 << j)) != 0) {
              // The flash is drawn at the receptor row from the 64 px sheet, one frame per
              // remaining count.
              y = STEP_ZONE_Y - ARROW_BIG_OFS;
              u = id * ARROW_WH_BIG;
              //WH_BIG is 10 off to any side
              v = (3 - actorData[i][ACTOR_DAT_HIT_ANM]) * ARROW_WH_BIG ;
              drawImage_arrow(IM_SPRITE4, x - ARROW_BIG_OFS, y, ARROW_WH_BIG, ARROW_WH_BIG, u, v);
            }

            //draw the arrow step location
            y = ((int)(actorData[i][ACTOR_DAT_BC] - beat_cnt) * ARROW_WH) / BEAT + STEP_ZONE_Y;
            u = arrow_uv[id][0];
            v = arrow_uv[id][1];
            //the start of a freeze is drawn together with its end
            if ((actorData[i][ACTOR_DAT_ID] & (1 << (j + ACTOR_ID_FREEZE_S_SFT))) == 0) {
              // An unhit freeze end draws the body, the head cap and the tail cap; yy is the body
              // height recovered from the stored length.
              if ((actorData[i][ACTOR_DAT_ID] & (1 << (j + ACTOR_ID_FREEZE_E_SFT))) != 0 && (actorData[i][ACTOR_DAT_HIT] & (1 << j )) == 0) {
                int yy = actorData[i][ACTOR_DAT_FREEZE_Y] >> (ACTOR_ID_FREEZE_Y_SFT * j) & ACTOR_ID_FREEZE_Y;
                yy *= FREEZE_Y_RATE;
                yy /= 100;
                // While held, the body is cut so its head stays on the receptor row, and the
                // shorter length is stored back. Rounding shrinks it slightly: 50 px stores 18,
                // which reads back as 49 px.
                if ((freeze_flag & (1 << j)) != 0) {
                    if (y - yy < STEP_ZONE_Y) {
                        yy = y - STEP_ZONE_Y;
                    }
                }
	            draw_freeze_base(j, y, yy, actorData[i][ACTOR_DAT_HIT] & (1 << (j + 4)));
                drawImage_arrow(IM_SPRITE5, x, y - yy, ARROW_WH, ARROW_WH, u, 0);
                yy *= 100;
                yy /= FREEZE_Y_RATE;
                actorData[i][ACTOR_DAT_FREEZE_Y] &= ~((ACTOR_ID_FREEZE_Y) << (ACTOR_ID_FREEZE_Y_SFT * j) );
                actorData[i][ACTOR_DAT_FREEZE_Y] |= yy << (ACTOR_ID_FREEZE_Y_SFT * j);
                drawImage_arrow(IM_SPRITE5, x, y, ARROW_WH, ARROW_WH, u, ARROW_WH * 2);
              }
              else if ((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_HIT) == 0) {
                if((actorData[i][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_S) != 0)
                	drawImage_arrow(IM_SPRITE5, x, y, ARROW_WH, ARROW_WH, u, 0);
                else {
                    int note;
                    // Arrows on a whole beat use IM_SPRITE; those on a half or quarter beat use
                    // IM_SPRITE1. Example: beat 2048 uses IM_SPRITE, 2560 uses IM_SPRITE1.
                    if ((actorData[i][ACTOR_DAT_BC] / 256 & 1) != 0){
                        note = IM_SPRITE1;
                    } else if ((actorData[i][ACTOR_DAT_BC] / 512 & 1) != 0){
                        note = IM_SPRITE1;
                    } else {
                        note = IM_SPRITE;
                    }
                	drawImage_arrow(note, x, y, ARROW_WH, ARROW_WH, u, v + ptn);
                }
              }
            }
          }
        }
        // Counts the hit flash down once per drawn row.
        if (actorData[i][ACTOR_DAT_HIT_ANM] > 0)
          actorData[i][ACTOR_DAT_HIT_ANM]--;
      }

        y = STEP_ZONE_Y;
        for (i = 0; i < 4; i++) {
          x = i * ARROW_WH + ARROW_XOFS + arrowOffset;
          u = i * ARROW_WH;
          if (arrow_timer[i] > 0){
            arrow_timer[i]--;
            v = (3 - arrow_timer[i]) * ARROW_WH;
          }
          else{
            v = 0;
          }
          if ((freeze_flag & (1 << i)) != 0){
               drawImage_arrow(IM_SPRITE5, x, y, ARROW_WH, ARROW_WH, u, ARROW_WH * 3);
          }
        }

    }

	/**
	 * Final score: SCORE_MAX when every arrow is perfect; otherwise a base per arrow scaled by
	 * judgement, on top of the combo bonus gathered during play. The base sets aside the largest
	 * possible bonus: for 100 arrows, bonus_max = 10 x (1 + ... + 99) = 49500 and step_p =
	 * (100000000 - 49500) / 100 = 999505, so a great adds 799604. A new best is stored and saved
	 * at once.
	 */
	void calc_score()
	{
		int i;
		if (arrow_max == judgeCnt[JUDGE_ID_PERFECT])
		  judgeCnt[JUDGE_ID_SCORE] = SCORE_MAX;
		else {
		  int bonus_max = 0;
		  for (i = 1; i < arrow_max; i++)
		    bonus_max += combo_bonus_tbl[JUDGE_ID_PERFECT] * i;
		  int step_p = (SCORE_MAX - bonus_max) / arrow_max;
		  for (i = 0; i < 4; i++)
		    judgeCnt[JUDGE_ID_SCORE] += judgeCnt[i] * (step_p * judge_per_tbl[i] / 10);
		}

		if( hi_score[music_number][diffcult] < judgeCnt[JUDGE_ID_SCORE] ){
		    hi_score[music_number][diffcult] = judgeCnt[JUDGE_ID_SCORE];
		    saveGame();

		}

		try{
            if( ddr.m_instance.gamelobbyActive )
            {
            }
        }
        catch( Exception e ) {
          e.printStackTrace();
        }
	}

	/**
	 * Draws the end fade and the result screen. While gameStepTimer is 12 or more (the first half
	 * of its countdown from 24), star rows slide in from both sides, x1 growing by 35 px a frame;
	 * below 12, and on the whole result screen, the background is plain black.
	 */
	void drawResult() {
        int i;
        int x, x1, x2, y, ww, u, v, w, h, s;

        if (gameStepTimer < (END_FADE_TIME >> 1)) {
            graphics.setColor(BLACK);
            graphics.fillRect(0, 0, screenX, screenY);
        }
        else {
            graphics.setColor(BLACK);
            x1 = (END_FADE_TIME - gameStepTimer) * 35;
            x2 = SCREEN_VIEW_W - x1;
            ww = SCREEN_VIEW_W;
            y = screenY - FONT_W - resultOffset;
            for (i = 0; y >= - FONT_W; i++) {
                int j = JUDGE_ID_STAR_L + (i & 0x01);
                u = judge_font_uvw[j][0];
                v = judge_font_uvw[j][1];
                w = judge_font_uvw[j][2];
                if ((i & 1) == 0) {
                    x = x1 - w - ww;
                    graphics.fillRect(0, y, x, FONT_W);
                }
                else {
                    x = x2 + ww;
                    graphics.fillRect(x + w, y, screenX - x, FONT_W);
                }
                starAdjust = 0;
                if(y > (SCREEN_VIEW_H >> 1) - FONT_H) {
                	s = FONT_H - starAdjust;
                	ww -= FONT_H - 1;
                }
                else {
                	s = FONT_H - starAdjust;
                	ww += FONT_H - 1;
                }
            	drawImage(IM_MENU_FONT, x, y, w, s, u, v);
                y++;
                y -= FONT_H;
            }
        }

        // end_event_kind picks event text 2 when the player survived and 3 when life ran out.
        if (gameStepSub == STEP_SUB_END && gameStepTimer < END_FADE_TIME - 6) {
          int end_event_kind = 2;
          if (life > 0)
            end_event_kind = 2;
          else
            end_event_kind = 3;
          u = event_font_uvwh[end_event_kind][0];
          v = event_font_uvwh[end_event_kind][1];
          w = event_font_uvwh[end_event_kind][2];
          h = event_font_uvwh[end_event_kind][3];
          x = (SCREEN_VIEW_W >> 1) - (w >> 1);
          y = (SCREEN_VIEW_H >> 1) - (h >> 1) - resultOffset;
          drawImage(IM_MENU_FONT3, x, y, w, h, u, v);
          // On the fade's last frame the rows are placed off screen with their start speeds: 10
          // for the LINE rows, 40 for the rest.
          if (gameStepTimer == 1) {
            // start positions for the sliding result rows
            for (i = 0; i < RESULT_ID_MAX; i++) {
              if (i == JUDGE_ID_RESULT){
                result_x[i] = (short)SCREEN_VIEW_W;
              }
              else if (i == JUDGE_ID_LINE1){
                result_x[i] = 258;
              }
              else if (i == JUDGE_ID_LINE2){
                result_x[i] = 290;
              }
              else if (i == JUDGE_ID_LINE3){
                result_x[i] = -30;
              }
              else if (i == JUDGE_ID_RANK){
                if (SCREEN_VIEW_H >= 220)
                  result_x[i] = -400;
                else
                  result_x[i] = 600;
              }
              else {
                result_x[i] = (short)(SCREEN_VIEW_W + (i + 1) * 20);
              }
              if (i >= JUDGE_ID_LINE1 && i <= JUDGE_ID_LINE3)
                result_spd[i] = 10;
              else
                result_spd[i] = 40;
            }
            for (i = 0; i < RESULT_STAR_MAX; i++) {
                star_x[i] = (short)(SCREEN_VIEW_W + FONT_W + 10);
            }
          }
        }
        else if (gameStepSub == STEP_SUB_RESULT) {
          x = 8;
          int digit = 3;
          // slide the result rows toward their target positions
          for(i = 0; i < RESULT_ID_MAX; i++) {
            if (i == JUDGE_ID_RESULT) {
                if (SCREEN_VIEW_H >= 220)
                    x = 60;
                else
                    x = 46;
            }
            else if (i == JUDGE_ID_LINE1) {
                x = 228;
            }
            else if (i == JUDGE_ID_LINE2) {
                x = 240;
            }
            else if (i == JUDGE_ID_LINE3) {
                x = 0;
            }
            else if (i == JUDGE_ID_RANK) {
              x = SCREEN_VIEW_W - 12;
            }
            // Rows at or after LINE3 on screens at least 220 px tall slide rightward from negative
            // starts; the others slide leftward. Each moves by its speed until within one step of
            // its target and then snaps to it, and the speed eases down to 5.
            if (x != result_x[i]) {
              if (i >= JUDGE_ID_LINE3 && SCREEN_VIEW_H >= 220) {
                if (x - result_x[i] > result_spd[i])
                    result_x[i] += result_spd[i];
                    else
                result_x[i] = (short)x;
              }
              else if (result_x[i] - x > result_spd[i])
                result_x[i] -= result_spd[i];
              else
                result_x[i] = (short)x;
            }
            if (result_spd[i] > 5)
              result_spd[i]--;
          }

          // The LINE entries are y positions for these bars, which are drawn only on a 255 px tall
          // screen.
          if (SCREEN_VIEW_H == 255) {
        	  graphics.setColor(PINK);
        	  graphics.fillRect(0, result_x[JUDGE_ID_LINE1], screenX, S_NUM_W);
        	  graphics.fillRect(0, result_x[JUDGE_ID_LINE2], screenX, S_NUM_W);
        	  // draw the score block
        	  graphics.fillRect(0, result_x[JUDGE_ID_LINE3], screenX, S_NUM_W + (S_NUM_W >> 1));
          }

          for(i = 0; i < RESULT_STAR_MAX; i++) {
        	// A star moves right by its speed; one past the edge is respawned at x -50..-1 with a
        	// random row and a speed of 10..29.
        	if ( star_x[i] < SCREEN_VIEW_W + FONT_W ) {
	        	u = judge_font_uvw[JUDGE_ID_PINK_STAR][0];
	            v = judge_font_uvw[JUDGE_ID_PINK_STAR][1];
	            w = judge_font_uvw[JUDGE_ID_PINK_STAR][2];
	            star_x[i] += star_spd[i];
	            drawImage(IM_MENU_FONT2, star_x[i], star_y[i], w, FONT_H, u, v);
        	} else {
        		star_x[i] = (short)(genRan(50) - 50);
        		star_y[i] = (short)(genRan(SCREEN_VIEW_H - FONT_H));
        		star_spd[i] = (short)(genRan(20) + 10);
        	}
          }
            starAdjust = 0;
            y = FONT_H - resultOffset;
            u = judge_font_uvw[JUDGE_ID_STAR_L][0];
            v = judge_font_uvw[JUDGE_ID_STAR_L][1];
            w = judge_font_uvw[JUDGE_ID_STAR_L][2];
            drawImage(IM_MENU_FONT, SCREEN_VIEW_W >> 5, y, w, FONT_H + starAdjust, u, v);
            u = judge_font_uvw[JUDGE_ID_RESULT][0];
            v = judge_font_uvw[JUDGE_ID_RESULT][1];
            w = judge_font_uvw[JUDGE_ID_RESULT][2];
            drawImage(IM_MENU_FONT2, (SCREEN_VIEW_W >> 1) - (w >> 1), y, w, FONT_H + starAdjust, u, v);
            u = judge_font_uvw[JUDGE_ID_STAR_R][0];
            v = judge_font_uvw[JUDGE_ID_STAR_R][1];
            w = judge_font_uvw[JUDGE_ID_STAR_R][2];
            drawImage(IM_MENU_FONT, SCREEN_VIEW_W - w - (SCREEN_VIEW_W >> 5), y, w, FONT_H + starAdjust, u, v);

            y = FONT_H * 3 - resultOffset;
            // Counts and the score each take a 16 px row; counts pad to 3 digits, the score to 9
            // and sits 8 px lower. The number's x mirrors the label's slide position.
            for (i = 0; i < JUDGE_ID_MAX; i++){
	          u = judge_font_uvw[i][0];
	          v = judge_font_uvw[i][1];
	          w = judge_font_uvw[i][2];
                if (i == JUDGE_ID_SCORE) {
                    digit = 9;
                    y += 8;
                }
                int img;
                if (i <= JUDGE_ID_MISS)
                    img = IM_MENU_FONT;
                else
                    img = IM_MENU_FONT2;
          	  
            	  drawImage(img, result_x[i], y - resultOffset, w, FONT_W, u, v);
                drawScore(judgeCnt[i], SCREEN_VIEW_W - (2 * result_x[i]), y - resultOffset, digit);
                y += FONT_W;
            }

	      // rank letter
          w = judgeCnt[JUDGE_ID_SCORE] / 10000000;
	      if (w >= 9)
	        rank = RANK_ID_SS;
	      else if (w == 8)
	        rank = RANK_ID_S;
	      else if (w == 7)
	        rank = RANK_ID_A;
	      else if (w == 6)
	        rank = RANK_ID_B;
	      else if (w == 5)
	        rank = RANK_ID_C;
	      else if (w <= 4)
	        rank = RANK_ID_D;
	      u = rank_font_uvw[rank][0];
	      v = rank_font_uvw[rank][1];
	      w = rank_font_uvw[rank][2];
          y += 8;
	      drawImage(IM_MENU_FONT2, result_x[JUDGE_ID_RANK] - w, y, w, RANK_H, u, v);

	      graphics.drawImage(m_imgNext, screenX >> 1, screenY - 3, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    /**
     * Draws the loading caption in the current language, English for any other value.
     */
    void drawLoading() {
    	graphics.setColor(BLACK);
    	graphics.fillRect(0, 0, SCREEN_VIEW_H, SCREEN_VIEW_W);
    	graphics.setColor(WHITE);
    	
    	String loadingString;
    	
    	switch (langSelected) {
    		case LANG_SP:
    			loadingString = "CARGANDO...";
    			break;
    		case LANG_PT:
    			loadingString = "CARREGANDO...";
    			break;
    		case LANG_EN:
    		default:
    			loadingString = "LOADING...";
    	}
    	
    	graphics.drawString(loadingString, 2, SCREEN_VIEW_H - FONT_H - 14, 0);
    }

    /**
     * Shows tutorial text only while the current beat segment has zero length, the same test
     * move_arrow pauses on. The first frame of each pause advances instruction_cnt and builds its
     * text box; later frames redraw it. Hint arrows are drawn beside the lanes of the next arrow
     * that is not only a freeze end.
     */
    void drawInstruction() {
    	int x, y, u, v, w, h, d, aw, ac;
    	
    	if (beatData[beat_top - 1][0] != beatData[beat_top][0]) {
    		beat_top_old = beat_top;
    		return;
    	}
    	
    	if (beat_top_old != beat_top)
    		instruction_cnt++;
    	
    	//draw instruction text
    	d = instruction_cnt - 1;
    	u = instruction_font_uvwh[d][0];
    	v = instruction_font_uvwh[d][1];
    	w = instruction_font_uvwh[d][2];
    	h = instruction_font_uvwh[d][3];
    	x = ((SCREEN_VIEW_W - w) >> 1);
    	y = SCREEN_VIEW_H / 3;
    	
    	if(beat_top_old != beat_top) {
    		m_instructText = new DashScrollableText(
        			new AEERect(x, y, w, h), 
        			WHITE, 
        			BLACK,
        			new DashFont(Font.getDefaultFont())
    		);
    		m_instructText.addText(g_sInstructText[langSelected][d]);
    	}
    	
    	m_instructText.Draw(graphics);
    	
    	y += h + 2;
    	// The next prompt sits 2 px below the text box.
    	w = m_imgNext.getWidth();
    	x = ((SCREEN_VIEW_W - w) >> 1);
    	graphics.drawImage(m_imgNext, x, y, Graphics.TOP | Graphics.LEFT);
	     
	    y = STEP_ZONE_Y + ARROW_WH / 2;
	    //find next arrow that is not a freeze end
	    for(aw = arrow_top; aw < arrow_max; aw++) {
	    	if((actorData[aw][ACTOR_DAT_ID] & ACTOR_ID_FREEZE_E) == 0 )
	    		break;
	    }
	    //draw animated arrow
	    ac = 0;
	    for(int i = 0; i < 4; i++){
	    	if((actorData[aw][ACTOR_DAT_ID] & (1 << i)) != 0) {
	    		// Hint frames start at INSTRUCTION_MAX and alternate each frame with
	    		// power_on_timer. The first lane found uses rows 6 or 7 and is shifted left to end
	    		// at its lane centre; any later lane uses rows 8 or 9.
	    		d = INSTRUCTION_MAX + ac + (power_on_timer & 0x01);
	            u = instruction_font_uvwh[d][0];
	            v = instruction_font_uvwh[d][1];
	            w = instruction_font_uvwh[d][2];
	            h = instruction_font_uvwh[d][3];
	            x = i * ARROW_WH + ARROW_WH / 2 + ARROW_XOFS + arrowOffset;
	            if (ac == 0)
	            	x -= w;
	            
	            drawImage(im_background, x, y, w, h, u, v);
	            ac += 2;
	    	}
	    }
	    
	    beat_top_old = beat_top;
    }
	
	/**
	 * Picks the softkey caption: resume on the pause list, pause during active play, nothing after
	 * the song ends, back elsewhere; img 0 means nothing is drawn.
	 */
	void drawLbutton() {
		int x, u, v, w, img;
		
		img = v = w = u = 0;
		
		if( (isPaused && pauseStepSub == PAUSE_MAIN) || (gameStep == STEP_MENU && gameStepSub == STEP_SUB_M_ABOUT && !ttdAbout) ) {
			u = menu_font_uvw[MENU_RESUME][0];
	    	v = menu_font_uvw[MENU_RESUME][1];
	    	w = menu_font_uvw[MENU_RESUME][2];
	    	img = IM_MENU_FONT;
		} else if(!isPaused && gameStep != STEP_MENU) {
			if(gameStepSub < STEP_SUB_END) {
				u = menu_font_uvw[MENU_PAUSE][0];
	    		v = menu_font_uvw[MENU_PAUSE][1];
	    		w = menu_font_uvw[MENU_PAUSE][2];
	    		img = IM_MENU_FONT;
			}
		} else {
			u = menu_font_uvw[MENU_OPT_BACK][0];
	        v = menu_font_uvw[MENU_OPT_BACK][1];
	        w = menu_font_uvw[MENU_OPT_BACK][2];
	        img = IM_MENU_FONT;
		}
		
		if ( img != 0) {
			
			x = 2;
	    	if ( drawSoftkeyOnRight ) 
				x = SCREEN_VIEW_W-w-2;

	    	drawImage(img, x, SCREEN_VIEW_H-FONT_H, w, FONT_H, u, v);
		}
	}

    /**
     * Draws the frame strips, the life bar, the judgement or freeze NG text, the combo, the
     * difficulty name and any event banner, counting each display timer down once per frame.
     */
    void drawHud() {
	    int i, beat, w, p, x, y, h, life_t, u, v, wx;

	    drawImage(IM_LIFE_FRAME, 0, 0, SCREEN_VIEW_W, LIFE_H, 0, 0);
	    drawImage(IM_LIFE_FRAME, 0, SCREEN_VIEW_H - LIFE_H, SCREEN_VIEW_W, LIFE_H, 0, LIFE_H);
	    //Draw Beat Information
	    beat = (int)beat_cnt >> 7;
	    // The bar has 16 cells of 4 life points each, 8 px wide from x = 8, so life 32 fills 8
	    // cells. A partly filled cell shifts its frame down by (4 - rest) x 16, an empty cell uses
	    // the frame at u = 64, and p ripples each cell's y by 0 to 4 px with the beat.
	    p = (LIFE_W - 1) - (beat & (LIFE_W - 1));
	    h = (LIFE_H >> 2);
	    life_t = life;
	    x = ARROW_XOFS;
	    //Draw Life Bar
	    for (i = 0; i < LIFE_H; i++) {
	      	p &= (LIFE_W - 1);
	        if (p < h)
			    y = 0;
	        else
			    y = p - (h - 1);
            if (life_t <= 0) {
			    u = LIFE_W * LIFE_W;
			    v = 0;
             }
            else {
	            u = p * LIFE_W;
	            if (life_t < h)
		            v = (h - life_t) * LIFE_H;
	            else
		            v = 0;
             }
            drawImage(IM_LIFE, x, y, LIFE_W, LIFE_H, u, v);
            p++;
            life_t -= h;
		    x += LIFE_W;
	    }

   		// Judgement text is drawn only once play has left START, but its timer runs down from the
   		// moment it is set.
   		if ( judge_disp_timer > 0 ) {
   			u = judge_font_uvw[judge_disp_kind][0];
   	        v = judge_font_uvw[judge_disp_kind][1];
   	        w = judge_font_uvw[judge_disp_kind][2];
    		x = (ARROW_WH << 1) + ARROW_XOFS - (w >> 1) + arrowOffset;
    		y = JUDGE_Y; //Same spot in landscape and portrait
    		if ( gameStepSub >= STEP_SUB_GAME ) {
    			drawImage(IM_MENU_FONT, x, y , w, FONT_H, u, v);
   	        }
   	        judge_disp_timer--;
   	    } else {
   	    	//Did we miss on a freeze?
   	    	y = JUDGE_Y;	
			for ( i=0; i<4; i++ ) {
				if ( freeze_disp_timer[i] > 0) {
					u = judge_font_uvw[freeze_disp_kind[i]][0];
					v = judge_font_uvw[freeze_disp_kind[i]][1];
					w = judge_font_uvw[freeze_disp_kind[i]][2];
					p = (ARROW_WH << 1) + ARROW_XOFS - (w >> 1) + arrowOffset;
					drawImage(IM_MENU_FONT, p, y, w, FONT_H, u, v);
				}
			}
   	    }
		for (i=0; i<4; i++) {
			if ( freeze_disp_timer[i] > 0 )
				freeze_disp_timer[i]--;
		}

        if (combo_disp_timer > 0) {
            w = COMBO_Y;
	    x = (ARROW_WH << 1) + ARROW_XOFS + arrowOffset;
	    u = judge_font_uvw[JUDGE_ID_COMBO][0];
	    v = judge_font_uvw[JUDGE_ID_COMBO][1];
	    wx = judge_font_uvw[JUDGE_ID_COMBO][2];
	    drawImage(IM_MENU_FONT, x, w, wx, FONT_H, u, v);
	    drawNumber(combo_cnt, x - C_NUM_W - 2, w - 4);
            combo_disp_timer--;
        }

	    // menu_font_uvw rows 0..4 are the difficulty names, so diffcult indexes them directly.
	    u = menu_font_uvw[diffcult][0];
	    v = menu_font_uvw[diffcult][1];
	    w = menu_font_uvw[diffcult][2];
	 
        // Centred on one seventh of the width, 34 px on a 240 px screen.
        int adjust = SCREEN_VIEW_W / 7;

        x = adjust - (w >> 1);
	    y = SCREEN_VIEW_H - FONT_H;
	    drawImage(IM_MENU_FONT, x, y, w, FONT_H, u, v);

	    if (event_disp_timer > 0) {
	        u = event_font_uvwh[event_disp_kind][0];
	        v = event_font_uvwh[event_disp_kind][1];
	        w = event_font_uvwh[event_disp_kind][2];
	        h = event_font_uvwh[event_disp_kind][3];
	        x = (SCREEN_VIEW_W >> 1) - (w >> 1);
	        y = (SCREEN_VIEW_H >> 1) - (h >> 1);
	        drawImage(IM_MENU_FONT3, x, y, w, h, u, v);
                event_disp_timer--;
        }
    }

    /**
     * Draws the animated cursor pair around a span of width ww: the left glyph ends at x and the
     * right one starts at x + ww, 3 px below y. The frame is (power_on_timer & 15) % 7, so 0..6,
     * 0..6, then 0 and 1 before the 16-frame cycle repeats.
     */
    void drawCursor(int x, int y, int ww) {
                    int p, u, v, w;

            y += 3;
	    p = (power_on_timer & 0x0F) % 7;
	    u = menu_font_uvw[MENU_CURSOR_L1 + p][0];
	    v = menu_font_uvw[MENU_CURSOR_L1 + p][1];
	    w = menu_font_uvw[MENU_CURSOR_L1 + p][2];

            drawImage(IM_MENU_FONT, x-w, y, w, FONT_H, u, v);
	    u = menu_font_uvw[MENU_CURSOR_R1 + p][0];
	    v = menu_font_uvw[MENU_CURSOR_R1 + p][1];
	    w = menu_font_uvw[MENU_CURSOR_R1 + p][2];

            drawImage(IM_MENU_FONT, x+ww, y, w, FONT_H, u, v);

    }

    boolean showDancerNagImage = false;

	static final boolean m_drawTwice = false;
	static final int mbuff_offset = 27;
	static Image mbuff_Image;
	static Graphics mbuff;

	boolean m_musicStarted;
	
    /**
     * Draws the options box centred, 3/4 of the width plus 16 (196 px on a 240 px screen), with
     * values right-aligned 32 px inside it. Rows are 24 px apart; the language value comes from
     * the IM_LANG sheet at 12 px high.
     */
    void drawOption() {
	    int d, i, r, u, v, x, y, w, h, innerX;

	  r = 3 * (SCREEN_VIEW_W >> 2) + FONT_H;
	  w = r;
	  d = r - (S_NUM_W << 2);
	  h = FONT_H * 5;
	  x = (SCREEN_VIEW_W - w) >> 1;
	  y = (SCREEN_VIEW_H - h) >> 1;
	  graphics.setColor(BLACK);
	  graphics.fillRect(x, y, w, h);

	  y += FONT_H >> 1;
	  for (i = 0; i < PAUSE_O_NUM_OPTIONS; i++) {
	    u = menu_font_uvw[MENU_APPEARANCE + i][0];
	    v = menu_font_uvw[MENU_APPEARANCE + i][1];
	    w = menu_font_uvw[MENU_APPEARANCE + i][2];
        x = (SCREEN_VIEW_W - d) >> 1;
	    drawImage(IM_MENU_FONT, x, y, w, FONT_H, u, v);
	    switch (i) {
	      case PAUSE_O_APPEARANCE:
		    u = menu_font_uvw[MENU_VISIBLE + appearance][0];
		    v = menu_font_uvw[MENU_VISIBLE + appearance][1];
		    w = menu_font_uvw[MENU_VISIBLE + appearance][2];

            break;
	      case PAUSE_O_VOLUME:
		    // sound_volume is a level, so glyph rows MENU_VOLUME_0..MENU_VOLUME_100 match levels
		    // 0..4.
		    u = menu_font_uvw[MENU_VOLUME_0 + sound_volume][0];
            v = menu_font_uvw[MENU_VOLUME_0 + sound_volume][1];
            w = menu_font_uvw[MENU_VOLUME_0 + sound_volume][2];
            break;
	      case PAUSE_O_LANG:
		    // Language names are the rows from MENU_RANDOM on, drawn from IM_LANG.
		    u = menu_font_uvw[MENU_RANDOM + langSelected][0];
            v = menu_font_uvw[MENU_RANDOM + langSelected][1];
            w = menu_font_uvw[MENU_RANDOM + langSelected][2];
		    break;
	    }
	    
	    //value is right aligned inside the box
	    innerX = x + d - w;
	    if (i == PAUSE_O_LANG){
		    drawImage(IM_LANG, innerX, y + 4, w, 12, u, v);
	    }
	    else{
	    	drawImage(IM_MENU_FONT, innerX, y, w, FONT_H, u, v);
	    }

	    if (i == menuPtr) {
		    drawCursor(x - (S_NUM_W / 2), y, d + S_NUM_W);
	    }

	    y += S_NUM_W;
        y += FONT_H;
	  }
    }

    /**
     * Draws the four pause entries centred in a box sized from the Resume glyph; the help entry is
     * drawn from m_helpImg.
     */
    void drawPause() {
      int i, u, v, w, h, x, y, ww;
      ww = menu_font_uvw[MENU_RESUME][2] + 20;
      w = ww + 20;
      h = FONT_H * 4 + (FONT_H >> 1);
      x = (SCREEN_VIEW_W - w) >> 1;
      y = (SCREEN_VIEW_H - h) >> 1;
      graphics.setColor(BLACK);
      graphics.fillRect(x, y, w, h);
      y += FONT_H >> 1;
      for (i = 0; i <= PAUSE_M_EXIT; i++) {
	  u = menu_font_uvw[MENU_RESUME + i][0];
	  v = menu_font_uvw[MENU_RESUME + i][1];
	  w = menu_font_uvw[MENU_RESUME + i][2];
	  x = (SCREEN_VIEW_W - w) >> 1;

    	if ( u != 998 ) {
	  		drawImage(IM_MENU_FONT, x, y, w, FONT_W, u, v);
	  	} else {
	  		graphics.drawImage(m_helpImg, SCREEN_VIEW_W >> 1, y+1, Graphics.HCENTER | Graphics.TOP);
	  	}
	  	
	    if (i == menuPtr)
		drawCursor((SCREEN_VIEW_W - ww) >> 1, y, ww);
	    y += FONT_H;
      }
    }

	void drawBG()
	{
		graphics.drawImage(ImageW[im_background], 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Runs after every gameLogic step and serves at most one request per call; the title request
	 * wins if both are set.
	 */
	void checkSoundLogic() {
		int vol = sound_vol_tbl[sound_volume];
	
		if ( playSndTitle ) {
			sSoundPlaying = "menu";
			playSndTitle = false;
			playSound( SND_TITLE, SND_LOOP, vol);
		} else if ( playSndGameA ) {
			sSoundPlaying = "inGame";
			playSndGameA = false;
			playSound( SND_GAME, SND_NO_LOOP, vol);
 		}  
	}
	
	/**
	 * One logic tick, dispatched on gameStep. The menu branch starts a game when beginGame is set,
	 * runs the tutorial and watches the SMS warning; the game branch runs move_arrow, steps the
	 * play sub-states and ends the song on zero life or at the MusicEnd event.
	 */
	void gameLogic() {

	    switch (gameStep) {
	    case STEP_INIT:
	      // After 30 ticks the logo phase ends and systemInit opens the main menu.
	      if (loadingTimer == LOGO_LOADING_TIMER){
		      loadingTimer = 0;
		      systemInit();
		    }
	      else{
		      loadingTimer++;
	      }
	      break;
	    case STEP_MENU: // Game menu step
	      blinkTimer--;
      if (drawHelp)
          m_helpText.HandleAction();
          
    	    if (gameStep == STEP_MENU && ttdAbout) {
    	    	ttdAboutText.HandleAction();
    	    }
	      
	      if (blinkTimer < 0)
		    blinkTimer = BLINK_TIMER;
              // Starting a game here rather than in a key handler keeps gameInit and loading on
              // the frame thread.
              if (beginGame){
		      gameStep = STEP_GAME;
		      gameStepSub = STEP_SUB_START;
		      select = false;

		      beginGame = false; //to reset the beginGame flag

		      gameStepTimer = GAME_START_TIMER;
		      gameInit();
		      gameLoading();
		      motion_set();
		      break;
            }
            if (gameStepSub == STEP_SUB_M_INSTRUCTION) {
            	if (!gameTutorialLock) {
            		// The tutorial returns to the main menu once beat_cnt reaches its MusicEnd
            		// event.
            		if (eventData[EVENT_DAT_MusicEnd] <= beat_cnt)
            			setupMenu(STEP_SUB_M_MAIN);
            		else
            			move_arrow();
            	}
            	break;
            }
            else if (gameStepSub == STEP_SMS_WARNING) {
            	if (exitWarning) {
            		beginGame = true;
            		exitWarning = false;
            		unloadSMSWarning();
            	}
            	
            }
	      break;
	    case STEP_GAME: // Game Play step
              if (drawHelp)
                  m_helpText.HandleAction();
	      if( !isPaused) {
	    //Without sound no player event sets the start time
	    if ( music_start == 0 && !soundFlag)
	    	music_start = System.currentTimeMillis();
	    
		      // move_arrow also runs during START and END, so the clock and arrows keep moving
		      // through the countdown and the fade.
		      if( gameStepSub < STEP_SUB_RESULT ) {
	            move_arrow();
	          }


		      if (gameStepSub == STEP_SUB_START) {
			// The countdown lasts 15 ticks, about 1.7 s.
			if (--gameStepTimer == 0){
			  gameStepSub = STEP_SUB_GAME;
			}
		      }
		      else if (gameStepSub == STEP_SUB_GAME) {
			// Play ends on either condition; life above 64 is capped back to LIFE_MAX.
			if (life > 0 && eventData[EVENT_DAT_MusicEnd] > beat_cnt ) {
			  if (life > LIFE_MAX)
			    life = LIFE_MAX;
			} else {
			  	gameStepSub = STEP_SUB_END;
			  	// The fade lasts 24 ticks, about 2.7 s.
			  	gameStepTimer = END_FADE_TIME;
			  	clearSounds();
			}
		      }
		    else if (gameStepSub == STEP_SUB_END) {
                // After the fade, a survivor is scored and shown the results; a failed song skips
                // results and goes to RETRY, which returns to the song screen.
                if (--gameStepTimer == 0){
	                if (life > 0) {
        	        calc_score();
                    loadResultImages();
                    gameStepSub = STEP_SUB_RESULT;
	                }
	                else {
                    	System.out.println("gtfo2");
                        if( ddr.m_instance.gamelobbyActive )
                        {

                        }
	                	gameStepSub = STEP_SUB_RETRY;
                	}
	            }
	      }
	      else if (gameStepSub == STEP_SUB_RESULT) {
	        if(select){
	            gameStepSub = STEP_SUB_RETRY;
	            select = false;
	        }
	      }
	      else if (gameStepSub == STEP_SUB_RETRY) {
              setupMenu(STEP_SUB_M_GAME);
              select = false;
		  
	      }
	      // Runs on every unpaused play tick, after the sub-state step.
	      event_control();


	    }

	    break;
	    case STEP_EXIT:
	    	break;
	    }
	    
	    checkSoundLogic();
    }

    /**
     * Clears the screen, draws the current phase, then draws the help overlay on top, so help
     * covers game, pause and menu alike.
     */
    public void paint(Graphics g){

        if (bufferedImage == null) {
            graphics = g;
        }

        graphics.setColor(BLACK);
        graphics.fillRect(0, 0, screenX, screenY);

        switch (gameStep) {
        case STEP_INIT:
        	// The first 16 of the 30 ticks show one logo, the rest the other.
        	if ( loadingTimer <= LOGO_LOADING_TIMER/2 ) {
        		drawLogo();
        	} else {
        		drawTtdLogo();
        	}
        	break;
        case STEP_MENU:
        	if ( gameStepSub != STEP_SUB_M_ABOUT && gameStepSub != STEP_SUB_M_INSTRUCTION )
        		graphics.drawImage(ImageW[IM_MENU_BCK], 0, 0, Graphics.TOP | Graphics.LEFT);
         
        	if (gameStepSub == STEP_SUB_M_MAIN)
        		drawMenu(MENU_Y, MENU_ITEM_TOTAL1, MENU_ITEM_TOTAL1);
       	else if (gameStepSub == STEP_SUB_M_GAME)
    		drawMenu(MENU_Y, MENU_DIFF_MAX, MENU_BEGINNER);
       	
        	else if(gameStepSub == STEP_SUB_M_INSTRUCTION) {
        		drawArrow();
        		drawHud();
        		drawInstruction();
        		drawLbutton();
        	}
        	else if(gameStepSub == STEP_SUB_M_OPTION) {
        		drawOption();
        		drawLbutton();
        	}
        	else if(gameStepSub == STEP_SUB_M_ABOUT) {
        		drawAbout();
        		drawLbutton();
        	}
        	else if(gameStepSub == STEP_SUB_M_QUIT)
        		drawSure(MENU_Y);
        	else if ( gameStepSub == STEP_SMS_WARNING && smsWarningText != null ) {
        		drawSMSWarningScreen();
        	}
        	
        	if ( gameStepSub == STEP_SMS_WARNING )
        		graphics.drawImage(m_imgNext, SCREEN_VIEW_W / 2 - m_imgNext.getWidth() / 2, SCREEN_VIEW_H - m_imgNext.getHeight(), Graphics.BOTTOM|Graphics.LEFT);
        	
        	break;
        case STEP_GAME:
        	// Arrows are drawn only in STEP_SUB_GAME, so the START countdown shows the background
        	// and HUD alone.
        	if ( gameStepSub < STEP_SUB_RESULT )
        		drawBG();
        	if ( gameStepSub == STEP_SUB_GAME )
        		drawArrow();
        	if ( gameStepSub < STEP_SUB_RESULT )
        		drawHud();
        	if ( gameStepSub >= STEP_SUB_END )
        		drawResult();
        		
        	if ( isPaused ) {
        		if ( pauseStepSub == PAUSE_MAIN )
        			drawPause();
        		else //PAUSE_OPTION
        			drawOption();
        	}
        	
        	drawLbutton();
        	
        	if ( cheatActive ) {
        		graphics.setColor(BLACK);
        		graphics.fillRect(getWidth()-20, 0, 20, 20);
        		graphics.setColor(WHITE);
        		graphics.drawString("C", getWidth()-19, 1, 0);
        	}
        	
        	break;
        case STEP_EXIT:
        	drawExit();
        	break;
        }
        
        if ( ++framesUsed > timeRate )
        	framesUsed = 0;
        
        if (drawHelp) {
            graphics.setColor(BLACK);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    		m_helpText.Draw(graphics);
    		
    		graphics.drawImage(m_imgNext, screenX >> 1, SCREEN_VIEW_H - 3 - m_imgNext.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        
        if ( graphics != g ) {
        	g.drawImage(bufferedImage, 0, 0, Graphics.TOP | Graphics.LEFT); //Draw buffer off screen
        }
    }

	/**
	 * Draws a three-row window of list m, starting at glyph row d, with the selected entry in the
	 * middle and stars at its sides, offset by the menuTmr slide. The song screen adds the song
	 * title with red side arrows, the best score for the song and difficulty, and its own softkey
	 * caption.
	 */
	void drawMenu(int y, int m, int d)
	{
		int img, ii, i, u, v, w, x, h;

		if (menuTmr > 0)
			menuTmr--;
		else if (menuTmr < 0 )
			menuTmr++;
               // ofs is 16 px at menuTmr 3 and shrinks as the timer decays, so the list slides
               // into place over three frames.
               int ofs = (menuTmr * FONT_H) / 3;
               if ( gameStepSub == STEP_SUB_M_GAME) {
        		u = 0;
        		v = music_number*FONT_H;
        		w = 128;
        		h = 24;
        		y -= h;
        		x = (SCREEN_VIEW_W>>1) - (w>>1);
                drawImage(IM_SONG_TITLE, x, y, w, FONT_H, u, v);
                
                graphics.setColor(0xFF0000);
                
                graphics.drawLine(x-5, y+5, x-5, y+11);
                graphics.drawLine(x-6, y+6, x-6, y+10);
                graphics.drawLine(x-7, y+7, x-7, y+9);
                graphics.drawLine(x-8, y+8, x-8, y+8);
                
                graphics.drawLine(x+w+5, y+5, x+w+5, y+11);
                graphics.drawLine(x+w+6, y+6, x+w+6, y+10);
                graphics.drawLine(x+w+7, y+7, x+w+7, y+9);
                graphics.drawLine(x+w+8, y+8, x+w+8, y+8);
                
                y += h;
            	u = menu_font_uvw[MENU_SCORE][0];
                v = menu_font_uvw[MENU_SCORE][1];
                w = menu_font_uvw[MENU_SCORE][2];
                drawImage(IM_MENU_FONT2, SCREEN_VIEW_W - w - S_NUM_W - 72, SCREEN_VIEW_H - (FONT_H * 2) - S_NUM_W, w, FONT_H, u, v);
                drawScore(hi_score[music_number][menuPtr], (SCREEN_VIEW_W - (S_NUM_W) - 2), SCREEN_VIEW_H - (FONT_H * 2) - S_NUM_W, 9);
                u = menu_font_uvw[MENU_BACK][0];
                v = menu_font_uvw[MENU_BACK][1];
                w = menu_font_uvw[MENU_BACK][2];

            }
        	else {
        		u = menu_font_uvw[d+MENU_BACK][0];
                v = menu_font_uvw[d+MENU_BACK][1];
                w = menu_font_uvw[d+MENU_BACK][2];
        	}
        	
        	int lsoftkeyx = 2;
        	
        	if ( drawSoftkeyOnRight ) 
				lsoftkeyx = SCREEN_VIEW_W-w-2;
			
			drawImage(IM_MENU_FONT2, lsoftkeyx, SCREEN_VIEW_H-FONT_H, w, FONT_H, u, v);
        
           // the selected entry is drawn in the middle of three
           if(menuPtr == 0)
            ii = m - 1;
           else
            ii = menuPtr - 1;

           if( !ddr.m_instance.gamelobbyActive && gameStepSub == STEP_SUB_M_MAIN && ii >= MENU_HELP) {
           }

		   img = IM_MENU_FONT2;

           if( gameStepSub != STEP_SUB_M_MAIN)
           {
                img = IM_MENU_FONT;
           }

		   // Example: the main menu with menuPtr 0 draws list rows 5, 0 and 1, since ii starts at
		   // m - 1 and wraps to 0.
		   for(i = 0; i < 3; i++){
			if( ii >= m)
			{
				ii = 0;
			}

			u = menu_font_uvw[d + ii][0];
			v = menu_font_uvw[d + ii][1];
			w = menu_font_uvw[d + ii][2];
			x = (SCREEN_VIEW_W >> 1) - (w >> 1);

			if ( u == 999 ) {
				graphics.drawImage(m_glImage, x, y + ofs, Graphics.TOP | Graphics.LEFT);
			} else if ( u == 998 ) {
				if ( langSelected == LANG_EN ) {
					graphics.drawImage(m_helpImg, (SCREEN_VIEW_W >> 1) - 2, y + ofs + 1, Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.drawImage(m_helpImg, SCREEN_VIEW_W >> 1, y + ofs, Graphics.HCENTER | Graphics.TOP);
				}
			} else if ( u == 0 && v == 8 * 4 && w == 41 ) {
				if ( langSelected == LANG_EN ) {
					graphics.drawImage(m_tutorialImg, (SCREEN_VIEW_W >> 1) - 2, y + ofs + 2, Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.drawImage(m_tutorialImg, SCREEN_VIEW_W >> 1, y + ofs, Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				drawImage(img, x, y + ofs, w, FONT_H, u, v);
			}
			//		Add stars around the selected entry
			if (i == 1){
				int cx2 = x + w + 4;
				u = menu_font_uvw[MENU_STAR][0];
				v = menu_font_uvw[MENU_STAR][1];
				w = menu_font_uvw[MENU_STAR][2];
				h = 20;
				int cx1 = x - w - 4;
				int adjustStar = 3;
				drawImage(IM_MENU_FONT2, cx1, y - ((h - FONT_H) >> 1) - adjustStar, w, h, u, v);
				drawImage(IM_MENU_FONT2, cx2, y - ((h - FONT_H) >> 1) - adjustStar, w, h, u, v);
			}
	            
            y += FONT_H;
            ii++;
        }
    }

	void drawLogo()
	{
	    int x, y;
            x = (SCREEN_VIEW_W >> 1) - (LOGO_W >> 1);
            y = (SCREEN_VIEW_H >> 1) - (LOGO_H >> 1);
	    drawImage(IM_LOGO, x, y, LOGO_W, LOGO_H, 0, 0);
	}
	
	void drawTtdLogo()
	{
	    int x, y;
	    graphics.setColor(WHITE);
    	graphics.fillRect(0, 0, SCREEN_VIEW_W, SCREEN_VIEW_H);
        x = (SCREEN_VIEW_W >> 1) - (LOGO_TT_W >> 1);
        y = (SCREEN_VIEW_H >> 1) - (LOGO_TT_H >> 1);
	    drawImage(IM_TT_LOGO, x, y, LOGO_TT_W, LOGO_TT_H, 0, 0);
	}
	
	void drawAbout()
	{
	    int x, y;
	    x = (SCREEN_VIEW_W >> 1) - SUPPORT_W / 2;
	    y = (SCREEN_VIEW_H >> 1) - SUPPORT_H / 2;
	    graphics.setColor(BLACK);	    
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		ttdAboutText.Draw(graphics);
	}
	
	/**
	 * Draws the lower band of the support sheet as a box, with the cursor on one of its two lines,
	 * 8 px apart.
	 */
	void drawExit()
	{
	    int h, x, y, d;

            h = 40;
	    x = (SCREEN_VIEW_W >> 1) - (SUPPORT_W / 2);
	    y = (SCREEN_VIEW_H >> 1) - (h >> 1);
	    drawImage(IM_SUPPORT, x, y, SUPPORT_W, h, 0, SUPPORT_H);
        d = 80;
        if (menuPtr == 0) {
            y += (h >> 1) + 2;
        }
        else {
            y += (h >> 1) + 10;
        }
        drawCursor((SCREEN_VIEW_W - d) >> 1, y, d);
	}

	/**
	 * Draws the question, then the yes and no glyphs either side of the centre; which variant of
	 * each word is drawn follows menuPtr.
	 */
	void drawSure(int y)
	{
	    int i, x, u, v, w, h;
            
        i = MENU_SURE;
	    x = (SCREEN_VIEW_W >> 1);
	    u = menu_font_uvw[i][0];
	    v = menu_font_uvw[i][1];
	    w = menu_font_uvw[i][2];
	    h = FONT_W;
        x -= (w >> 1);
            drawImage(IM_MENU_FONT2, x, y, w, h, u, v);
	    y += FONT_W;
	    if (menuPtr == 0)
            i = MENU_YES2;
	    else
            i = MENU_YES;
	    u = menu_font_uvw[i][0];
	    v = menu_font_uvw[i][1];
	    w = menu_font_uvw[i][2];
	    x = (SCREEN_VIEW_W >> 1);
        x -= (w + 5);
            drawImage(IM_MENU_FONT2, x, y, w, h, u, v);
	    if (menuPtr == 0)
            i = MENU_NO;
	    else
            i = MENU_NO2;
	    u = menu_font_uvw[i][0];
	    v = menu_font_uvw[i][1];
	    w = menu_font_uvw[i][2];
	    x = (SCREEN_VIEW_W >> 1);
        x += 5;
            drawImage(IM_MENU_FONT2, x, y, w, h, u, v);
	}

    /**
     * Draws a number right-aligned with its last digit at x, moving left 12 px per digit; 0 draws
     * a single zero and negative numbers draw nothing.
     */
    void drawNumber(int number, int x, int y) {

        int num;

        if (number == 0) {
	    drawImage(IM_MENU_FONT, x, y, C_NUM_W, FONT_H, 0, C_NUM_V);
        }
        else {
	    num = number;
	    while (number > 0) {
	    	num = number % 10;
		    drawImage(IM_MENU_FONT, x, y, C_NUM_W, FONT_H, num * C_NUM_W + C_NUM_U, C_NUM_V);
	        number /= 10;
	        x -= C_NUM_W;
	    }
        }
    }

	/**
	 * Like drawNumber with 8 px digits, then fills the remaining digit positions with the padding
	 * glyph. Example: 305 with digit 9 draws 5, 0, 3 and six padding cells, 72 px in all.
	 */
	void drawScore(int number, int x, int y, int digit)
	{
	  int num;
          if (number == 0) {
	      drawImage(IM_MENU_FONT2, x, y, S_NUM_W, FONT_H, S_NUM_U, S_NUM_V);
	      x -= S_NUM_W;
	      digit--;
          }
          else {
	      num = number;
	      while (number > 0) {
	      num = number % 10;
	      drawImage(IM_MENU_FONT2, x, y, S_NUM_W, FONT_H, num * S_NUM_W + S_NUM_U, S_NUM_V);
	          number /= 10;
	          x -= S_NUM_W;
	          digit--;
	      }
          }
          for (; digit > 0; digit--) {
            drawImage(IM_MENU_FONT2, x, y, S_NUM_W, FONT_H, S_NUM_U - S_NUM_W, S_NUM_V);
            x -= S_NUM_W;
          }
     }


  /**
   * Clips to a w x h box at (x, y) and draws the sheet offset so frame (frameX, frameY) lands in
   * it, after cutting by appearance. HIDDEN keeps only the part below APP_LINE: y 140, h 44 on a
   * 320 px screen becomes y 160, h 24 with frameY + 20. SUDDEN keeps only the part above it.
   * STEALTH draws only boxes lying wholly above y = 68, the bottom of the receptor row.
   */
  void drawImage_arrow(int image, int x, int y, int w, int h, int frameX, int frameY){

    if( appearance != APP_VISIBLE)
    {
    	if(appearance == APP_HIDDEN)
    	{
    		if(y < APP_LINE && y + h > APP_LINE ) {
	        	int ofs = APP_LINE - y;
    	    	frameY += ofs;
        		y = APP_LINE;
        		h -= ofs;
        	} else if ( y < APP_LINE ) {
        		return;
        	}
    	} 
    	else if(appearance == APP_SUDDEN)
    	{
    		if(y < APP_LINE && y + h > APP_LINE) {
        		h = APP_LINE - y;
        	} else if ( y > APP_LINE ) {
        		return;
        	}
    	} else {
			int ofs = STEP_ZONE_Y + ARROW_WH;
    		
    		if ( y + h > ofs ) {
    			return;
    		}
    	}
    }

    
    // The clip is reset to the full view afterwards so later drawing is not cut.
    graphics.setClip(x, y, w, h);
    graphics.drawImage(ImageW[image], x - frameX, y - frameY, Graphics.TOP|Graphics.LEFT);
    graphics.setClip(0, 0, SCREEN_VIEW_W, SCREEN_VIEW_H);
  }

  /**
   * The same clipped draw without the appearance cut, used for everything except arrows.
   */
  void drawImage(int image, int x, int y, int w, int h, int frameX, int frameY){
      graphics.setClip(x, y, w, h);
      graphics.drawImage(ImageW[image], x - frameX, y - frameY, Graphics.TOP|Graphics.LEFT);
      graphics.setClip(0, 0, SCREEN_VIEW_W, SCREEN_VIEW_H);
  }

  static int abs(int num) {
    if (num < 0) {
      return -num;
    }
    return num;
  }
  
    
    /**
     * Returns 0..max_num - 1 from the shared generator; max_num 0 throws inside the try and yields
     * 0.
     */
    static int genRan(int max_num) {
        try {
          return abs(random.nextInt()) % abs(max_num);
        }
        catch (Exception e) {}        
        return 0;
      }

    static void CameraInit() {
    }

    static void CameraSet(int px, int py, int pz, int lx, int ly, int lz) {
    }

    static void LightInit() {
    }

    static void LightSet(int vx, int vy, int vz, int dl, int amb) {
    }

    static void MDTransAdd(int inWork, int tx, int ty, int tz) {
    }
    static void MTX(int inWork) {
    }

    static void MDRotAdd(int inWork, int rx, int ry, int rz) {
    }

    static void CreateMD(int inWork, int inImage, int inFlag, int tx, int ty, int tz, int rx, int ry, int rz) {
    }

    static void MDMotionSet(int inWork, int act_no, int loop) {
    }

    // quarter sine wave, 64 steps per quarter, scaled to 1024
    static int table_sin[] =
    {
	  0,   25,   50,   75,
        100,  125,  150,  175,
        199,  224,  248,  273,
        297,  321,  344,  368,
        391,  414,  437,  460,
        482,  504,  526,  547,
        568,  589,  609,  629,
        649,  668,  687,  706,
        724,  741,  758,  775,
        791,  807,  822,  837,
        851,  865,  878,  890,
        903,  914,  925,  936,
        946,  955,  964,  972,
        979,  986,  993,  999,
       1004, 1008, 1012, 1016,
       1019, 1021, 1022, 1023,
       1024
    };


    /**
     * Angles use 256 steps per turn, and only one wrap is applied, so inputs from -256 to 512 are
     * handled. Example: 96 is in the second quarter and returns table_sin[32] = 724.
     */
    int GetSin(int deg) {
      int dg;
      dg = deg;
      if (dg > 256) {
        dg -= 256;
      }
      else if (dg < 0) {
        dg += 256;
      }
      if (dg >= 0 && dg <= 64) {
        return table_sin[dg];
      }
      else if (dg > 64 && dg <= 128) {
        return table_sin[128 - dg];
      }
      else if (dg > 128 && dg <= 192) {
        return -table_sin[dg - 128];
      }
      else if (dg > 192 && dg <= 256) {
        return -table_sin[256 - dg];
      }
      else if (dg < 0) {
        return -table_sin[dg * -1];
      }

      return 0;
    }

    /**
     * Cosine as the sine a quarter turn later: GetCos(0) reads GetSin(64) = 1024.
     */
    int GetCos(int deg) {
      int dg, dg_sin;
      dg = deg;
      if (dg > 256) {
        dg -= 256;
      }
      else if (dg < 0) {
        dg += 256;
      }

      dg_sin = dg + 64;
      if (dg_sin > 256) {
          dg_sin -= 256;
      }
      if (dg_sin < 0) {
          dg_sin += 256;
      }
      return GetSin(dg_sin);
    }

    /**
     * On a new shot (its end beat reached, or the start banner at half its display time), picks
     * camera_tbl row 1..7 and ends the shot that many beats after the current whole beat. It then
     * interpolates distance, height and two angles by the elapsed fraction and places the camera
     * on a sphere, aimed at the mirrored point.
     */
    void camera_control() {

      if (gameStepSub == STEP_SUB_GAME && (beat_cnt >= camera_timer_e || (event_disp_kind == EVENT_DAT_HereWeGo && event_disp_timer == EVENT_DISP_TIME / 2))){
        camera_no = (byte)(genRan(MODEL_MAX * 2 + 1) + 1);
        camera_timer_e = (beat_cnt >> 10) + camera_tbl[camera_no][0];
        camera_timer_e *= BEAT;
        camera_timer_s = beat_cnt;
        MDMotionSet(0, 1, MD_MOTION_LOOP);
      }
      int timer, time, camera_dst, camera_ofs_y, sx, sy, sz;

      timer = camera_tbl[camera_no][0] * BEAT;
      time = (int)(beat_cnt - camera_timer_s);
      camera_dst = (camera_tbl[camera_no][1] + (camera_tbl[camera_no][5] - camera_tbl[camera_no][1]) * (time) / timer);
      camera_ofs_y = (camera_tbl[camera_no][2] + (camera_tbl[camera_no][6] - camera_tbl[camera_no][2]) * (time) / timer);
      int ang_x, ang_y;
      ang_x = (camera_tbl[camera_no][3] + (camera_tbl[camera_no][7] - camera_tbl[camera_no][3]) * (time) / timer);
      ang_y = (camera_tbl[camera_no][4] + (camera_tbl[camera_no][8] - camera_tbl[camera_no][4]) * (time) / timer);
      sx = GetSin(ang_y);
      sz = GetCos(ang_y);
      sx = camera_dst * sx / BEAT;
      sz = camera_dst * sz / BEAT;

      sy = GetSin(ang_x);
      sy = camera_dst * sy / BEAT;
      CameraSet( sx, sy + camera_ofs_y, sz, -sx, -sy, -sz);
      MTX(0);
    }

    static void DispMD(int inWork, int model) {
    }

    static void motion_set() {
    }

    /**
     * Rebuilds the help text for the stored language, reading the store again first; with none
     * stored, it derives the language from the locale prefix and saves it.
     */
    public void changeHelpText() {

    	loadLang();

    	if(langSelected != -1)
    	{
    		m_helpText = new DashScrollableText(
					new AEERect(0, 0, getWidth(), getHeight()-20), 
					WHITE, 
					BLACK,
					new DashFont(Font.getDefaultFont())
    		);
    		m_helpText.addText( g_sHelpText[langSelected] );
    	}
    	else
    	{
    		langSelected = g_sDeviceLang.equals("en") ? LANG_EN : g_sDeviceLang.equals("es") ? LANG_SP : LANG_PT;

    		m_helpText = new DashScrollableText(
					new AEERect(0, 0, getWidth(), getHeight()-20), 
					WHITE, 
					BLACK,
					new DashFont(Font.getDefaultFont())
    		);
    		m_helpText.addText( g_sHelpText[langSelected] );

    		saveLang();

    	}
    }
    
    /**
     * Builds the warning text for the current language before the game starts.
     */
    void setSMSWarningScreen() {
		smsWarningText = new DashScrollableText(
				new AEERect(0, 0, getWidth(), getHeight()-20), 
				WHITE, 
				BLACK,
				new DashFont(Font.getDefaultFont())
		);
		smsWarningText.addText(smsWarningMessage[langSelected]);    	 
    }
    
    void unloadSMSWarning() {
    	smsWarningText = null;
    }
    
    void drawSMSWarningScreen() {
    	
    	graphics.setColor(BLACK);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		smsWarningText.Draw(graphics);
    }
    
    /**
     * Confirm or the softkey only raise exitWarning; the frame thread starts the game on its next
     * menu tick.
     */
    void handleGameInput_warning(int keyCode) {
    	if ( actionKey == FIRE || keyCode == KEY_NUM5 
			|| keyCode == KEY_SOFTKEY_LEFT ) {
    		exitWarning = true;
    	}
    }
}
