package app.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import anim.Animator;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import config.GameConfig;
import effects.SpriteDrawer;
import engine.Bitmap;
import engine.Canvas2D;
import engine.FontRenderer;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Timer;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import util.IntSorter;





// Draws the game screens, keeps the frame state and handles the menus and dialogs.
public final class GameRenderer implements GLSurfaceView.Renderer {

    public static ShangHaiFantan instance;
    public static int animFrame;
    public static int bonusCounter;
    public static boolean initialized;
    public static int[] cardSuits;
    public static boolean paused2;
    public static int[] cardRanks;
    public static boolean gameOver2;
    public static int tintRed;
    public static int tintGreen;
    public static int tintBlue;
    public static GameConfig config = new GameConfig();
    public static SoundBank soundManager = new SoundBank();
    public static InputState inputState = new InputState();
    public static Canvas2D canvas = new Canvas2D();
    public static FrameTimer frameTimer = new FrameTimer();
    public static SpriteCache imageBank = new SpriteCache();
    public static Animator animator = new Animator();
    public static MessageBox messageBox = new MessageBox();
    public static GameData gameData = new GameData();
    public static FontRenderer font = new FontRenderer(GameRenderer.canvas);
    public static int pendingAction = 0;
    public static int[] digits = new int[10];
    public static boolean firstRun = true;
    public static int currentPlayer = 1;
    public static int altMode = 8;
    public static int[] saveInts = new int[11];
    public static int[] savedValues = new int[11];
    public static int[] boardState = new int[14];
    public static int[] handState = new int[7];
    public static final String[] cachedNames = new String[5];
    public static int[] scores = new int[5];
    public static int[] bestScores = new int[5];
    public static byte[] flags = {0, 0, 0, 0, 0};
    public static final int[] rowIndexes = {1, 2, 3, 4, 5};
    public static byte[] levelCounts = {10, 0, 6};
    public static byte[] levelLimits = {10, 0, 6};
    public static byte[] levelCosts = {10, 0, 6};
    public static byte[] levelTimers = {10, 0, 6};
    public static byte[] levelRewards = {10, 0, 6};
    public static byte[] slotLevelA = {1, 0, 0};
    public static byte[] slotLevelB = {1, 0, 0};
    public static byte[] slotLevelC = {1, 0, 0};
    public static byte[] slotLevelD = {1, 0, 0};
    public static byte[] slotLevelE = {1, 0, 0};
    public static int bestLevel = 0;
    public static int difficulty = 0;
    public static int bonusPoints = 10;
    public static int defaultSpeed = 60;
    public static MenuItem[] players = new MenuItem[4];
    public static int[] cardIndexes = new int[4];
    public static int[] deck = new int[14];
    public static int bonus2 = 0;
    public static boolean configLoaded = false;
    /**
     * Array.newInstance fills the 3x3 grid with nulls, so each entry must be assigned before use.
     * The same holds for particles, players, slotsA, slotsB, effects and menuItems.
     */
    public static ShuffleBag[][] boardCells2 = (ShuffleBag[][]) Array.newInstance(ShuffleBag.class, 3, 3);
    public static ShuffleBag pileA = new ShuffleBag();
    public static ShuffleBag options = new ShuffleBag();
    public static ShuffleBag pileC = new ShuffleBag();
    public static ShuffleBag pileD = new ShuffleBag();
    public static int tickCounter = 0;
    public static Particle[] particles = new Particle[156];
    public static final int[][] colorOffsets = {{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
    public static long connectTime = 0L;
    public int activeIndex;
    public int cardSuit;
    public int cardRank;
    public int cardSprite;
    public String title;
public int backgroundScrollX;
public int backgroundScrollY;
public int wobbleOffset;
public int pendingTicks;
    public TextView statusText;
    public Paint paint;
    public AdManager menu;
    public ProgressDialog progressDialog;
    public String label;
    public String titleText;
    public String messageText;
    public int surfaceWidth;
    public int surfaceHeight;
    public int viewportX;
    public int viewportY;
    public int leftSwayIndex;
    public int rightSwayIndex;
    public int mode = 1;
    // Message codes: 1 asks whether to quit, 6, 7, 10 and 99 go to the ad manager,
    // 8 shows the loading dialog and 11 closes it.
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    GameRenderer renderer = GameRenderer.this;
                    new AlertDialog.Builder(GameRenderer.instance).setTitle("\u96e2\u958b\u904a\u6232")
                            .setMessage("\u662f\u5426\u78ba\u5b9a\u96e2\u958b\u904a\u6232 ?")
                            .setPositiveButton("\u662f", new ExitDialogListener(renderer))
                            .setNegativeButton("\u5426", new DialogClickListener(renderer))
                            .setOnCancelListener(new DialogCancelListener(renderer)).show();
                    // what is rewritten after the dialog is shown, so super.handleMessage sees 10
                    // rather than 1.
                    message.what = 10;
                    break;
                }
                case 99:
                    GameRenderer.this.menu.refreshBanner();
                    break;
                case 6:
                    GameRenderer.this.menu.scheduleHideBanner();
                    break;
                case 7:
                    GameRenderer.this.menu.scheduleShowBanner();
                    break;
                case 8: {
                    GameRenderer renderer = GameRenderer.this;
                    // progressDialog is assigned only here. A code 11 must therefore follow an 8,
                    // or the dismiss has no dialog to act on.
                    renderer.progressDialog = new ProgressDialog(renderer.game);
                    renderer.progressDialog = ProgressDialog.show(renderer.game, "", "Loading...", true);
                    // The dialog is shown before the loading thread starts, so there is a dialog
                    // for the later code 11 to dismiss.
                    new NoopThread().start();
                    break;
                }
                case 10:
                    GameRenderer.this.menu.refreshBanner();
                    break;
                case 11:
                    GameRenderer.this.progressDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };
    public int score = 0;
    public boolean paused = false;
    public byte level = 3;
    public byte[] inBuffer = new byte[1];
    public byte[] outBuffer = new byte[1];
    public int cursor = 0;
    public boolean dirty = false;
    public int pointerX = 0;
    public int chips = 0;
    public int scrollOffset = 0;
    public int bonusCount = 0;
    public float[] scaleFactors = {1.0F, 1.0F};
    public int fxIndex = 0;
    public int delay2 = 0;
    public int errorCode = 0;
    public int bidAmount = 0;
    public int discardCount = 0;
    public int buildOverLayout = 0;
    public int centerX = 0;
    public int cursorY3 = 0;
    public int pauseTimer = 0;
    public int delay = 0;
    public int confirmChoice = 0;
    public final int[] columnOrder = {5, 3, 0, 11, 7, 1, 9};
    public int[] cardIds = new int[20];
    public int[] cardIds2 = new int[20];
    public int[] cardStates = new int[20];
    public int[] cardFlags = new int[20];
    public int historyIndex = 0;
    public int counter = 0;
    public int confirmTimer = 0;
    public int rowCount = 0;
    public int clearCount = 0;
    public int[] barTimers = new int[5];
    public boolean autoPlay = true;
    public boolean autoplay = true;
    public DialogPanel dialog = new DialogPanel();
    public Random random = new Random();
    public byte[] colorCodes = {1, 0, 3};
    public boolean gameOver = false;
    public StepTimer timer = new StepTimer();
    public boolean musicOn = true;
    public boolean inMenu = false;
    public int activeSlot = 0;
    public int cellIndex = 0;
    public int[] animTimers = new int[5];
    public int[] animDirections = new int[5];
    public boolean exitRequested = false;
    public int actorCount = 0;
    public int animStep2 = -1;
    public PlayerSlot[] players2 = new PlayerSlot[4];
    public SpriteUnit[] slotsA = new SpriteUnit[10];
    public SpriteUnit[] slotsB = new SpriteUnit[10];
    public int choice1 = 1;
    public int bonusLeft = 0;
    public int[] handScores = new int[7];
    public int cooldown;
    public boolean[] busy;
    public boolean[] flags2;
    public int hintTimer;
    public int dealer;
    public boolean animating;
    public int[] stepVector;
    public int activeSprites;
    public Stage[] buttons;
    public int[] columnSizes;
    public boolean[] blocked;
    public int[][] hands;
    public int[][] handStats;
    public int[][] pileXs;
    public int[][] gridStates;
    public int[][] gridBytesC;
    public int tableCount;
    public int[] turnOrder;
    public int pileCount;
    public boolean coverRuleMode;
    public int[] hp;
    public int[][] boardCells;
    public boolean allowAll;
    public int hintCard;
    public int turnCount;
    public byte[] saveBuffer;
    public final int[] digitTable;
    public byte[] bytesOut;
    public int menuTimer;
    public int scrollRemaining;
    public int scrollY;
    public int menuDelay;
    public int[] levelIndex;
    public int dragDistance;
    public int[] waveOffsets;
    public int blinkCounter;
    // table background of the hand: 0 scrolling strips 173/174, 1 image 176
    public int animPhase;
    public int animStep;
    public int baseIndex;
    public int animCounter;
    public int[] cellValues;
    public int counter4;
    public int bonus3;
    public int hintState;
    public int cursorX;
    public int baseFrameX;
    public int baseIndex2;
    public int bonus4;
    public int startCardSlot;
    public boolean autoPlay2;
    public int resultTimer;
    public int resultStep;
    public int counterA;
    public int resultScroll;
    public int[] roundScores;
    public int[] totalScores;
    public int[] slots;
    public int[] slotTiebreaks;
    public int selectedUnit;
    public int baseFrame;
    public int phaseFrame;
    public int menuCursor;
    public int extra;
    public int phaseTimer;
    public int selectedRow;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public int bonusE;
    public int[] columnCounts;
    public int baseScore;
    public int multiplier;
    public int speedFactor;
    public int menuPhase;
    public int currentColor;
    public int itemCount;
    public int frameX;
    public int[] cardIds3;
    public final int[] cardTableA;
    public final int[] cardTableB;
    public final int[] startX;
    public int[] itemLevels;
    public int[] itemValues;
    public int[] itemColors;
    public int blinkFrame;
    public short[] waveX;
    public short[] waveY;
    public byte[] waveHeights;
    public int effectTimer;
    public int effectFrame;
    public int effectX;
    public int effectY;
    public int flashTimer;
    public int flashCount;
    public int bossA;
    public int bidLevel;
    public int bidCount;
    public int helpState;
    public int countdownTimer;
    public int endState;
    public int endFlag;
    public int endScore;
    public int endBonus;
    public int[] swayTableA;
    public int[] swayTableB;
    public int[] bounceTable;
    public int bounceIndex;
    public int playerSprite;
    public int panelX;
    public int zoneB;
    public int counterC;
    public int overDelay;
    public int stageTicks;
    public int chipCount2;
    public int[] bonusFlags;
    public int heldIndex;
    public int[] doneFlags;
    public int modeFlag;
    public int[] slideFrom;
    public int[] limits;
    public int pick;
    public int state;
    public int cursorCol;
    public int cursorY;
    public int direction2;
    public int keyMask;
    public int selectedIndex;
    public int timeLeft;
    public int[] targetLimits;
    public boolean twoPlayer;
    public int resumeTimer;
    public int lifeCount;
    public int cardIndex;
    public int chipCount;
    public int iconOffsetX;
    public int aiTimer;
    public int[][] scoreTiles;
    public int[] pileCounts;
    public int[] cardValues;
    public int emptySlotCount;
    public int deckCount;
    public int[][] matrix;
    public int dealState;
    // deal phase of updateDeal (0 set up, 5 flight, 10 sorted, 20.. checks, 100 done)
    public int cardCount;
    public int handOwner;
    // advanceScene / drawScene: band counter, figure image id (23/24)
    public int phaseCode;
    public int bonus;
    public int progressA;
    public int handSlot;
    public int counter2;
    public int aceCount;
    public final int[][] seatOffsets;
    public int frame;
    public int[] labelX;
    public int[] labelY;
    public int gapCount;
    public int actorFlag;
    public int flag;
    public int scaleHold;
    public int[] seatX;
    public int[] seatY;
    public int offsetScale;
    // order of the next card put on a low column (dealStep)
    public int lowSprite;
    public int warnTime;
    public int timeLimit;
    public int pileColumn;
    public int[] columnRanks;
    public int popupValue;
    public int pulseIndex;
    public int scorePage;
    public int scoreCount;
    public int hintDelay;
    public int titleX;
    public int titleY;
    public int messageTimer;
    public int messageState;
    public int fadeLevel;
    public final int[] pressOffsetX;
    public final int[] pressOffsetY;
    public final int[] xTableAlt;
    public final int[] yTableAlt;
    public final int[] xStepTable;
    public final int[] baseOffsets;
    public int blinkPhase;
    public int transitionTimer;
    public int levelIndexX;
    public int tickInState;
    public int idleTimer;
    public int networkMode;
    public boolean hideHeart;
    public boolean exitConfirmed;
    public int fadeStep;
    public ShangHaiFantan game;
public int chosenIndex;
public boolean roundStarted;
public int effectSeed;

    public GameRenderer(ShangHaiFantan fantan) {
        cooldown = 0;
        busy = new boolean[4];
        flags2 = new boolean[4];
        hintTimer = 0;
        dealer = 0;
        animating = false;
        stepVector = new int[2];
        activeSprites = 0;
        buttons = new Stage[64];
        columnSizes = new int[4];
        blocked = new boolean[4];
        Class intType = int.class;
        // Four seats with 13 slots each give 52 cards, matching the suit * 13 + rank numbering in
        // drawCard.
        hands = (int[][]) Array.newInstance(intType, 4, 13);
        handStats = (int[][]) Array.newInstance(intType, 4, 3);
        pileXs = (int[][]) Array.newInstance(intType, 4, 3);
        gridStates = (int[][]) Array.newInstance(intType, 4, 3);
        gridBytesC = (int[][]) Array.newInstance(intType, 4, 3);
        tableCount = 0;
        turnOrder = new int[13];
        pileCount = 0;
        coverRuleMode = false;
        hp = new int[4];
        boardCells = (int[][]) Array.newInstance(intType, 4, 13);
        allowAll = false;
        hintCard = 0;
        turnCount = 0;
        saveBuffer = null;
        digitTable = new int[]{0, 9, 1, 2, 3, 4, 5, 6, 7, 8};
        bytesOut = new byte[]{0, 0, 0};
        menuTimer = 0;
        scrollRemaining = 0;
        scrollY = 0;
        menuDelay = 0;
        levelIndex = new int[2];
        dragDistance = 0;
        waveOffsets = new int[]{-128, 0, 128, 256, 384};
        blinkCounter = 0;
        animStep = 0;
        baseIndex = -480;
        animCounter = 0;
        cellValues = new int[]{0, -1, 0, 1, 1};
        counter4 = 0;
        bonus3 = 0;
        hintState = 0;
        cursorX = 0;
        baseFrameX = 0;
        baseIndex2 = 0;
        bonus4 = 0;
        startCardSlot = 0;
        autoPlay2 = false;
        resultTimer = 0;
        resultStep = 0;
        counterA = 0;
        resultScroll = 0;
        roundScores = new int[4];
        totalScores = new int[4];
        slots = new int[4];
        slotTiebreaks = new int[4];
        selectedUnit = 0;
        baseFrame = 0;
        phaseFrame = 0;
        menuCursor = 0;
        extra = 0;
        phaseTimer = 0;
        selectedRow = 3;
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        bonusD = 0;
        bonusE = 0;
        columnCounts = new int[4];
        baseScore = 0;
        multiplier = 1;
        speedFactor = 0;
        menuPhase = 0;
        currentColor = 1;
        itemCount = 0;
        frameX = 0;
        cardIds3 = new int[3];
        // pathX and pathY each hold 28 entries read as (x, y) pairs, so both must keep the same
        // length.
        cardTableA = new int[]{39, 57, 57, 78, 99, 120, 141, 162, 183, 204, 225, 246, 267, 288, 309, 309, 288, 267, 246,
                225, 204, 183, 162, 141, 120, 99, 78, 57};
        cardTableB = new int[]{68, 39, 36, 34, 32, 30, 28, 28, 27, 27, 28, 28, 30, 32, 34, 36, 67, 71, 74, 76, 78, 79, 80,
                79, 78, 76, 74, 71};
        // Indices 0 to 12 map to 3 to 15 in order, and index 13 wraps to the lowest value, 2.
        startX = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 2};
        itemLevels = new int[14];
        itemValues = new int[14];
        itemColors = new int[14];
        blinkFrame = -1;
        // waveX and waveY index together as four 8 px offsets: right, down, left and up.
        waveX = new short[]{8, 0, -8, 0};
        waveY = new short[]{0, 8, 0, -8};
        // 16 heights rise in steps of 3 from 0 to 45.
        waveHeights = new byte[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45};
        effectTimer = 0;
        effectFrame = 0;
        effectX = 0;
        effectY = 0;
        flashTimer = 0;
        flashCount = 0;
        bossA = 0;
        bidLevel = 0;
        bidCount = 0;
        helpState = 0;
        countdownTimer = 0;
        endState = 0;
        endFlag = 0;
        endScore = 0;
        endBonus = 0;
        // swayTableA and swayTableB both hold six entries read together by index.
        swayTableA = new int[]{60, 200, 260, 380, 420, 480};
        swayTableB = new int[]{-10, -30, 10, -10, -30, 10};
        // Nine steps rise from 0 to 4 and fall back to 0, so the last frame matches the first.
        bounceTable = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0};
        bounceIndex = 0;
        playerSprite = 0;
        panelX = 0;
        zoneB = 0;
        counterC = 0;
        overDelay = 0;
        stageTicks = 0;
        chipCount2 = 0;
        bonusFlags = new int[2];
        heldIndex = 0;
        doneFlags = new int[2];
        modeFlag = 0;
        // slideFrom and slideTo pair by index, giving a start and end for each of four slides.
        slideFrom = new int[]{0, 550, 600, -150};
        limits = new int[]{0, 400, 320, 86};
        pick = 0;
        state = 0;
        cursorCol = 0;
        cursorY = 0;
        direction2 = 0;
        keyMask = 2;
        selectedIndex = -1;
        timeLeft = 0;
        targetLimits = new int[]{-35, -25, 5, 15, 5, 10, 15};
        twoPlayer = true;
        resumeTimer = 0;
        lifeCount = 8;
        cardIndex = 0;
        chipCount = 0;
        iconOffsetX = 124;
        aiTimer = 0;
        // Row i, column j holds (j + 1 - i) mod 4. For row 2, column 0: (0 + 1 - 2 + 4) mod 4 = 3.
        scoreTiles = new int[][]{{1, 2, 3, 0}, {0, 1, 2, 3}, {3, 0, 1, 2}, {2, 3, 0, 1}};
        pileCounts = new int[4];
        cardValues = new int[4];
        emptySlotCount = 0;
        deckCount = 0;
        // Row i, column j holds (i + j) mod 4. For row 3, column 2: 5 mod 4 = 1.
        matrix = new int[][]{{0, 1, 2, 3}, {1, 2, 3, 0}, {2, 3, 0, 1}, {3, 0, 1, 2}};
        dealState = 0;
        handOwner = 0;
        progressA = 0;
        handSlot = 0;
        counter2 = 0;
        aceCount = 0;
        // Row i, column j holds (j - i) mod 4, the reverse of seatOffsetTable. For row 1, column
        // 0: (0 - 1 + 4) mod 4 = 3.
        seatOffsets = new int[][]{{0, 1, 2, 3}, {3, 0, 1, 2}, {2, 3, 0, 1}, {1, 2, 3, 0}};
        frame = 0;
        // labelX and labelY pair by index for three labels.
        labelX = new int[]{410, 242, 70};
        labelY = new int[]{160, 153, 160};
        gapCount = 0;
        actorFlag = 0;
        flag = 0;
        scaleHold = 0;
        // seatX and seatY pair by seat index, with one position for each of the four seats.
        seatX = new int[]{207, 355, 205, 45};
        seatY = new int[]{220, 130, 120, 130};
        offsetScale = 0;
        warnTime = 50;
        timeLimit = 150;
        pileColumn = 0;
        columnRanks = new int[3];
        popupValue = 20;
        pulseIndex = 0;
        scorePage = 0;
        scoreCount = 0;
        hintDelay = 0;
        titleX = 0;
        titleY = 0;
        messageTimer = 0;
        messageState = 0;
        fadeLevel = 0;
        // pressOffsetX and pressOffsetY pair by index as five (x, y) steps that start and end at
        // (0, 0).
        pressOffsetX = new int[]{0, 0, 2, 2, 0};
        pressOffsetY = new int[]{0, -2, -2, 0, 0};
        // decorX and decorY pair by index for six positions.
        xTableAlt = new int[]{340, 80, 240, 440, 220, 50};
        yTableAlt = new int[]{30, 90, 143, 100, 50, 143};
        xStepTable = new int[]{0, -75, -146, -151, -159, -165, -169, -172};
        baseOffsets = new int[]{0, -69, -140};
        blinkPhase = 0;
        transitionTimer = 0;
        levelIndexX = 0;
        tickInState = 0;
        idleTimer = 0;
        networkMode = 50;
        hideHeart = false;
        exitConfirmed = false;
        fadeStep = 0;
        // game and instance are set before initGame() so that it runs with both assigned. instance
        // is static, so the newest renderer's activity replaces any earlier one.
        game = fantan;
        instance = fantan;
        initGame();
    }

    public static void clearScreen() {
        // 480x320 is the logical screen the other fixed coordinates are laid out on, such as
        // slideX starting at -480.
        GameRenderer.canvas.fillRect(0, 0, 480, 320, Canvas2D.rgb(0, 0, 0));
    }

    // Draws the digits of value from right to left, starting at x, with an optional suffix sign.
    public static void drawScore(int x, int y, int value, int style, int suffix) {
        int index = 0;
        int count = 0;
        for (int k = 0; k < 10; k++) {
            // digits is a static scratch buffer shared by all number draws, so these draws must
            // not run at the same time. It is filled least significant digit first. Ten slots
            // cover every non-negative int, since 2147483647 has ten digits.
            GameRenderer.digits[count] = value % 10;
            value /= 10;
            count++;
            // The break comes after storing a digit, so a value of 0 still draws a single "0". A
            // negative value yields negative digit frames, which is why drawSignedScore passes the
            // absolute value.
            if (value == 0) {
                break;
            }
        }
        int height;
        int width;
        int imageId;
        switch (style) {
            case 0:
                height = 18;
                width = 10;
                imageId = 11;
                break;
            case 1:
                height = 18;
                width = 10;
                imageId = 12;
                break;
            case 2:
                height = 18;
                width = 10;
                imageId = 13;
                break;
            case 3:
                height = 18;
                width = 10;
                imageId = 14;
                break;
            case 4:
                height = 20;
                width = 20;
                imageId = 29;
                break;
            case 5:
                height = 24;
                width = 22;
                imageId = 16;
                break;
            default:
                // A style outside 0 to 5 draws every digit with zero size from image 0.
                imageId = width = height = 0;
                break;
        }
        final Bitmap image = SpriteCache.getImage(imageId);
        int offset = 0;
        while (index <= count - 1) {
            // The strip holds fixed-size frames indexed by digit, and each digit steps left by one
            // width, so x is the left edge of the units digit. For 305 in style 0, the 5 is at x,
            // the 0 at x-10 and the 3 at x-20.
            GameRenderer.canvas.drawFrame(image, GameRenderer.digits[index], width, height, x - offset * width, y);
            index++;
            offset++;
        }
        if (suffix != 0) {
            // The suffix goes 4 px left of the most significant digit. Frames 10 to 12 of the
            // strip are the signs, and any other non-zero suffix uses the digit count as its
            // frame.
            int frame = suffix == 1 ? 10 : suffix == 2 ? 11 : suffix == 3 ? 12 : count;
            GameRenderer.canvas.drawFrame(image, frame, width, height, x - offset * width - 4, y);
        }
    }

    public static void drawNumber26(int x, final int y, int value) {
        final Bitmap image = SpriteCache.getImage(15);
        int count = 0;
        for (int j = 0; j < 10; ++j) {
            GameRenderer.digits[count] = value % 10;
            value /= 10;
            ++count;
            if (value == 0) {
                break;
            }
        }
        // count now indexes the most significant digit. The loop walks back to the units digit, so
        // the number reads left to right from x. For 42 it draws 4 at x and 2 at x+26.
        count--;
        int offset = 0;
        while (count >= 0) {
            GameRenderer.canvas.drawFrame(image, GameRenderer.digits[count], 26, 24, offset * 26 + x, y);
            count--;
            offset++;
        }
    }

    public static void drawNumber36(int x, final int y, int value) {
        final Bitmap image = SpriteCache.getImage(95);
        int count = 0;
        for (int j = 0; j < 10; ++j) {
            GameRenderer.digits[count] = value % 10;
            value /= 10;
            ++count;
            if (value == 0) {
                break;
            }
        }
        // Same order as drawNumber26, with 36 px steps and 36x34 frames. For 42 it draws 4 at x
        // and 2 at x+36.
        count--;
        int offset = 0;
        while (count >= 0) {
            GameRenderer.canvas.drawFrame(image, GameRenderer.digits[count], 36, 34, offset * 36 + x, y);
            count--;
            offset++;
        }
    }

    public static void drawSignedScore(int value, final int x, final int y, final int style, final int suffix,
            final int negativeSuffix) {
        // Any negative value is drawn in style 2 with negativeSuffix, whatever style was asked
        // for.
        if (value < 0) {
            drawScore(x, y, Math.abs(value), 2, negativeSuffix);
        }
        else {
            drawScore(x, y, value, style, suffix);
        }
    }

    // Cards are numbered suit * 13 + rank; a non-zero faceDown draws the card back.
    public static void drawCard(final int x, final int y, int card, final int faceDown) {
        // For card 27, suit is 2 and rank is 1, so it draws frame 1 of image 92. Ranks 0 to 12
        // pick 66x90 frames. A card of 52 or more has suit 4 or higher and falls to image 0.
        final int suit = card / 13;
        final int rank = card % 13;
        if (faceDown == 0) {
            int imageId;
            if (suit == 0) {
                imageId = 90;
            }
            else if (suit == 1) {
                imageId = 91;
            }
            else if (suit == 2) {
                imageId = 92;
            }
            else if (suit == 3) {
                imageId = 93;
            }
            else {
                imageId = 0;
            }
            GameRenderer.canvas.drawFrame(SpriteCache.getImage(imageId), rank, 66, 90, x, y);
        }
        else {
            // The face-down path ignores card and draws image 89 whole.
            GameRenderer.canvas.drawImage(SpriteCache.getImage(89), x, y);
        }
    }

    public static void drawWindIcon(final int x, final int y, final int type) {
        final Bitmap image = SpriteCache.getImage(96);
        // The three regions sit side by side in image 96: x 0 to 32, 32 to 68 and 68 to 104. A
        // type other than 0 to 2 draws nothing.
        if (type == 0) {
            GameRenderer.canvas.drawRegion(image, 0, 0, 32, 42, x, y);
        }
        else if (type == 1) {
            GameRenderer.canvas.drawRegion(image, 32, 0, 36, 42, x, y);
        }
        else if (type == 2) {
            GameRenderer.canvas.drawRegion(image, 68, 0, 36, 42, x, y);
        }
    }

    public static void drawBackIcon(final int x) {
        // y is fixed at 17, so only the horizontal position can vary.
        GameRenderer.canvas.drawRegion(SpriteCache.getImage(17), 44, 0, 22, 22, x, 17);
    }
}
