package app.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;

import java.lang.reflect.Array;
import java.util.Random;

import anim.Animator;
import config.GameConfig;
import engine.Bitmap;
import engine.Canvas2D;
import engine.FontRenderer;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;

// Draws the game screens, keeps the frame state and handles the menus and dialogs.
public final class GameRenderer implements GLSurfaceView.Renderer {

    public static ShangHaiFantan instance;
    public static int sceneIndex;
    public static int sceneCount;
    public static boolean loaded;
    public static int[] bossOffsets;
    public static boolean soundReady;
    public static int[] trackOrder;
    public static boolean wrapped;
    public static int totalLimit;
    public static int deathCount;
    public static int stageIndex;
    public static GameConfig config = new GameConfig();
    public static SoundBank sounds = new SoundBank();
    public static InputState input = new InputState();
    public static Canvas2D canvas = new Canvas2D();
    public static FrameTimer frameTimer = new FrameTimer();
    public static SpriteCache imageBank = new SpriteCache();
    public static Animator animator = new Animator();
    public static MessageBox messageBox = new MessageBox();
    public static GameData gameData = new GameData();
    public static FontRenderer font = new FontRenderer(GameRenderer.canvas);
    public static int frameCounter = 0;
    public static int[] digits = new int[10];
    public static boolean running = true;
    public static int speed = 1;
    public static int maxLevel = 8;
    public static int[] scoreBuffer = new int[11];
    public static int[] levelScores = new int[11];
    public static int[] cardBuffer = new int[14];
    public static int[] pairCounts = new int[7];
    public static final String[] labels = new String[5];
    public static int[] rankCounts = new int[5];
    public static int[] suitCounts = new int[5];
    public static byte[] rollFlags = {0, 0, 0, 0, 0};
    public static final int[] ranks = {1, 2, 3, 4, 5};
    public static byte[] limitsA = {10, 0, 6};
    public static byte[] limitsB = {10, 0, 6};
    public static byte[] limitsC = {10, 0, 6};
    public static byte[] limitsD = {10, 0, 6};
    public static byte[] limitsE = {10, 0, 6};
    public static byte[] flagsA = {1, 0, 0};
    public static byte[] flagsB = {1, 0, 0};
    public static byte[] flagsC = {1, 0, 0};
    public static byte[] flagsD = {1, 0, 0};
    public static byte[] flagsE = {1, 0, 0};
    public static int pageIndex = 0;
    public static int pageCount = 0;
    public static int maxRounds = 10;
    public static int roundSeconds = 60;
    public static MenuItem[] menuItems = new MenuItem[4];
    public static int[] menuFlags = new int[4];
    public static int[] cardOrder = new int[14];
    public static int pendingCount = 0;
    public static boolean configLoaded = false;
    /**
     * Array.newInstance fills the 3x3 grid with nulls, so each entry must be assigned before use.
     * The same holds for particles, players, slotsA, slotsB, effects and menuItems.
     */
    public static ShuffleBag[][] bagGrid = (ShuffleBag[][]) Array.newInstance(ShuffleBag.class, 3, 3);
    public static ShuffleBag bagA = new ShuffleBag();
    public static ShuffleBag bagB = new ShuffleBag();
    public static ShuffleBag bagC = new ShuffleBag();
    public static ShuffleBag bagD = new ShuffleBag();
    public static int spawnCount = 0;
    public static Particle[] particles = new Particle[156];
    public static final int[][] tintSteps = {{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
    public static long startNanos = 0L;
    public int dealerIndex;
    public int touchX;
    public int touchY;
    public int touchAction;
    public String titleText;
    public TextView textView;
    public Paint paint;
    public AdManager adManager;
    public ProgressDialog progressDialog;
    public String messageText;
    public String label;
    public String hintText;
    public int surfaceWidth;
    public int surfaceHeight;
    public int viewportX;
    public int viewportY;
    public int viewportWidth;
    public int viewportHeight;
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
                    GameRenderer.this.adManager.refresh();
                    break;
                case 6:
                    GameRenderer.this.adManager.hide();
                    break;
                case 7:
                    GameRenderer.this.adManager.show();
                    break;
                case 8: {
                    GameRenderer renderer = GameRenderer.this;
                    // progressDialog is assigned only here. A code 11 must therefore follow an 8,
                    // or the dismiss has no dialog to act on.
                    renderer.progressDialog = new ProgressDialog(renderer.game);
                    renderer.progressDialog = ProgressDialog.show(renderer.game, "", "Loading...", true);
                    // The dialog is shown before the loading thread starts, so there is a dialog
                    // for the later code 11 to dismiss.
                    new LoadingThread().start();
                    break;
                }
                case 10:
                    GameRenderer.this.adManager.refresh();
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
    public int tick = 0;
    public boolean paused = false;
    public byte difficulty = 3;
    public byte[] inBuffer = new byte[1];
    public byte[] outBuffer = new byte[1];
    public int level = 0;
    public boolean dirty = false;
    public int delay = 0;
    public int chips = 0;
    public int scrollOffset = 0;
    public int bonusCount = 0;
    public float[] scaleFactors = {1.0F, 1.0F};
    public int fxIndex = 0;
    public int waitTicks = 0;
    public int errorCode = 0;
    public int bidAmount = 0;
    public int discardCount = 0;
    public int overlayX = 0;
    public int centerX = 0;
    public int overlayY = 0;
    public int pauseTimer = 0;
    public int direction = 0;
    public int confirmChoice = 0;
    public final int[] columnOrder = {5, 3, 0, 11, 7, 1, 9};
    public int[] cardIds = new int[20];
    public int[] cardRanks = new int[20];
    public int[] cardStates = new int[20];
    public int[] cardFlags = new int[20];
    public int historyIndex = 0;
    public int counter = 0;
    public int confirmTimer = 0;
    public int rowCount = 0;
    public int clearCount = 0;
    public int[] barTimers = new int[5];
    public boolean showHints = true;
    public boolean autoPlay = true;
    public DialogPanel dialog = new DialogPanel();
    public Random random = new Random();
    public byte[] colorCodes = {1, 0, 3};
    public boolean gameOver = false;
    public StepTimer stepTimer = new StepTimer();
    public boolean musicOn = true;
    public boolean inMenu = false;
    public int pendingTicks = 0;
    public int leftSwayIndex = 0;
    public int[] animTimers = new int[5];
    public int[] animDirections = new int[5];
    public boolean exitRequested = false;
    public int actorCount = 0;
    public int animStep = -1;
    public PlayerSlot[] players = new PlayerSlot[4];
    public SpriteUnit[] slotsA = new SpriteUnit[10];
    public SpriteUnit[] slotsB = new SpriteUnit[10];
    public int currentChoice = 1;
    public int bonusLeft = 0;
    public int[] handScores = new int[7];
    public int turnCount;
    public boolean[] playerPassed;
    public boolean[] playerFinished;
    public int currentPlayer;
    public int startPlayer;
    public boolean roundOver;
    public int[] selectedCards;
    public int effectCount;
    public Effect[] effects;
    public int[] playerScores;
    public boolean[] humanPlayers;
    public int[][] hands;
    public int[][] handStats;
    public int[][] roundStats;
    public int[][] totalStats;
    public int[][] bestStats;
    public int tableCount;
    public int[] layoutRow;
    public int passCount;
    public boolean dealing;
    public int[] cardCounts;
    public int[][] playableFlags;
    public boolean hintShown;
    public int hintCard;
    public int hintTimer;
    public SaveStore saveStore;
    public byte[] saveBuffer;
    public final int[] digitOrder;
    public byte[] options;
    public int scrollX;
    public int scrollY;
    public int scrollSpeed;
    public int scrollTarget;
    public int[] dragStart;
    public int dragDistance;
    public int[] waveOffsets;
    public int titleFrame;
    public int titleTimer;
    public int slideX;
    public int slideSpeed;
    public int[] shakeOffsets;
    public int frameIndex;
    public int animTimer;
    public int hintState;
    public int cursorX;
    public int baseFrame;
    public int anchorX;
    public int anchorY;
    public int extraScore;
    public boolean resultShown;
    public int resultTimer;
    public int resultStep;
    public int resultPage;
    public int resultScroll;
    public int[] roundScores;
    public int[] totalScores;
    public int[] seatOrder;
    public int[] penalties;
    public int phaseTimer;
    public int phaseStep;
    public int phaseFrame;
    public int menuCursor;
    public int menuOffset;
    public int menuScroll;
    public int selectedRow;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public int bonusE;
    public int[] playerBonuses;
    public int bonusTotal;
    public int multiplier;
    public int speedFactor;
    public int menuPhase;
    public int currentColor;
    public int itemCount;
    public int confirmState;
    public int[] pickedCards;
    public final int[] pathX;
    public final int[] pathY;
    public final int[] rankStrength;
    public int[] itemLevels;
    public int[] itemValues;
    public int[] itemColors;
    public int highlightIndex;
    public short[] waveX;
    public short[] waveY;
    public byte[] waveHeights;
    public int effectTimer;
    public int effectFrame;
    public int effectX;
    public int effectY;
    public int flashTimer;
    public int flashCount;
    public int shakeTimer;
    public int shakeX;
    public int shakeY;
    public int countdown;
    public int countdownTimer;
    public int comboCount;
    public int comboTimer;
    public int endState;
    public int endTimer;
    public int[] swayTableA;
    public int[] swayTableB;
    public int[] bounceTable;
    public int bounceIndex;
    public int bounceTimer;
    public int panelX;
    public int panelY;
    public int panelState;
    public int overDelay;
    public int phaseCount;
    public int hintLevel;
    public int[] bonusFlags;
    public int heldIndex;
    public int[] heldCards;
    public int modeFlag;
    public int[] slideFrom;
    public int[] slideTo;
    public int pick;
    public int state;
    public int cursorCol;
    public int cursorRow;
    public int moveDirection;
    public int speedLevel;
    public int selectedIndex;
    public int timeLeft;
    public int[] rowOffsets;
    public boolean firstTurn;
    public int resumeTimer;
    public int lifeCount;
    public int cardIndex;
    public int delayTicks;
    public int iconOffsetX;
    public int aiTimer;
    public int[][] nextSeatTable;
    public int[] pileCounts;
    public int[] pileValues;
    public int emptySlotCount;
    public int deckCount;
    public int[][] seatOffsetTable;
    public int roundNumber;
    public int cardCount;
    public int introStep;
    public int introTimer;
    public int chipsWon;
    public int chipsLost;
    public final int[][] prevSeatTable;
    public int seatIndex;
    public int[] labelX;
    public int[] labelY;
    public int scrollDelay;
    public int targetColumn;
    public int cornerCount;
    public int targetRow;
    public int[] seatX;
    public int[] seatY;
    public int currentRound;
    public int warnTime;
    public int timeLimit;
    public int gapCount;
    public int[] candidates;
    public int particleCount;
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
    public final int[] decorX;
    public final int[] decorY;
    public final int[] stepOffsets;
    public final int[] baseOffsets;
    public int transitionState;
    public int transitionTimer;
    public int levelIndex;
    public int tickInState;
    public int idleTimer;
    public int heartValue;
    public boolean hideHeart;
    public boolean exitConfirmed;
    public int fadeStep;
    public ShangHaiFantan game;

    public GameRenderer(ShangHaiFantan fantan) {
        Tile[][] tiles = (Tile[][]) Array.newInstance(Tile.class, 4, 6);
        turnCount = 0;
        playerPassed = new boolean[4];
        playerFinished = new boolean[4];
        currentPlayer = 0;
        startPlayer = 0;
        roundOver = false;
        selectedCards = new int[2];
        effectCount = 0;
        effects = new Effect[64];
        playerScores = new int[4];
        humanPlayers = new boolean[4];
        Class intType = int.class;
        // Four seats with 13 slots each give 52 cards, matching the suit * 13 + rank numbering in
        // drawCard.
        hands = (int[][]) Array.newInstance(intType, 4, 13);
        handStats = (int[][]) Array.newInstance(intType, 4, 3);
        roundStats = (int[][]) Array.newInstance(intType, 4, 3);
        totalStats = (int[][]) Array.newInstance(intType, 4, 3);
        bestStats = (int[][]) Array.newInstance(intType, 4, 3);
        tableCount = 0;
        layoutRow = new int[13];
        passCount = 0;
        dealing = false;
        cardCounts = new int[4];
        playableFlags = (int[][]) Array.newInstance(intType, 4, 13);
        hintShown = false;
        hintCard = 0;
        hintTimer = 0;
        saveStore = null;
        saveBuffer = null;
        digitOrder = new int[]{0, 9, 1, 2, 3, 4, 5, 6, 7, 8};
        options = new byte[]{0, 0, 0};
        scrollX = 0;
        scrollY = 0;
        scrollSpeed = 0;
        scrollTarget = 0;
        dragStart = new int[2];
        dragDistance = 0;
        waveOffsets = new int[]{-128, 0, 128, 256, 384};
        titleFrame = 0;
        titleTimer = 0;
        slideX = -480;
        slideSpeed = 0;
        shakeOffsets = new int[]{0, -1, 0, 1, 1};
        frameIndex = 0;
        animTimer = 0;
        hintState = 0;
        cursorX = 0;
        baseFrame = 0;
        anchorX = 0;
        anchorY = 0;
        extraScore = 0;
        resultShown = false;
        resultTimer = 0;
        resultStep = 0;
        resultPage = 0;
        resultScroll = 0;
        roundScores = new int[4];
        totalScores = new int[4];
        seatOrder = new int[4];
        penalties = new int[4];
        phaseTimer = 0;
        phaseStep = 0;
        phaseFrame = 0;
        menuCursor = 0;
        menuOffset = 0;
        menuScroll = 0;
        selectedRow = 3;
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        bonusD = 0;
        bonusE = 0;
        playerBonuses = new int[4];
        bonusTotal = 0;
        multiplier = 1;
        speedFactor = 0;
        menuPhase = 0;
        currentColor = 1;
        itemCount = 0;
        confirmState = 0;
        pickedCards = new int[3];
        // pathX and pathY each hold 28 entries read as (x, y) pairs, so both must keep the same
        // length.
        pathX = new int[]{39, 57, 57, 78, 99, 120, 141, 162, 183, 204, 225, 246, 267, 288, 309, 309, 288, 267, 246,
                225, 204, 183, 162, 141, 120, 99, 78, 57};
        pathY = new int[]{68, 39, 36, 34, 32, 30, 28, 28, 27, 27, 28, 28, 30, 32, 34, 36, 67, 71, 74, 76, 78, 79, 80,
                79, 78, 76, 74, 71};
        // Indices 0 to 12 map to 3 to 15 in order, and index 13 wraps to the lowest value, 2.
        rankStrength = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 2};
        itemLevels = new int[14];
        itemValues = new int[14];
        itemColors = new int[14];
        highlightIndex = -1;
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
        shakeTimer = 0;
        shakeX = 0;
        shakeY = 0;
        countdown = 0;
        countdownTimer = 0;
        comboCount = 0;
        comboTimer = 0;
        endState = 0;
        endTimer = 0;
        // swayTableA and swayTableB both hold six entries read together by index.
        swayTableA = new int[]{60, 200, 260, 380, 420, 480};
        swayTableB = new int[]{-10, -30, 10, -10, -30, 10};
        // Nine steps rise from 0 to 4 and fall back to 0, so the last frame matches the first.
        bounceTable = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0};
        bounceIndex = 0;
        bounceTimer = 0;
        panelX = 0;
        panelY = 0;
        panelState = 0;
        overDelay = 0;
        phaseCount = 0;
        hintLevel = 0;
        bonusFlags = new int[2];
        heldIndex = 0;
        heldCards = new int[2];
        modeFlag = 0;
        // slideFrom and slideTo pair by index, giving a start and end for each of four slides.
        slideFrom = new int[]{0, 550, 600, -150};
        slideTo = new int[]{0, 400, 320, 86};
        pick = 0;
        state = 0;
        cursorCol = 0;
        cursorRow = 0;
        moveDirection = 0;
        speedLevel = 2;
        selectedIndex = -1;
        timeLeft = 0;
        rowOffsets = new int[]{-35, -25, 5, 15, 5, 10, 15};
        firstTurn = true;
        resumeTimer = 0;
        lifeCount = 8;
        cardIndex = 0;
        delayTicks = 0;
        iconOffsetX = 124;
        aiTimer = 0;
        // Row i, column j holds (j + 1 - i) mod 4. For row 2, column 0: (0 + 1 - 2 + 4) mod 4 = 3.
        nextSeatTable = new int[][]{{1, 2, 3, 0}, {0, 1, 2, 3}, {3, 0, 1, 2}, {2, 3, 0, 1}};
        pileCounts = new int[4];
        pileValues = new int[4];
        emptySlotCount = 0;
        deckCount = 0;
        // Row i, column j holds (i + j) mod 4. For row 3, column 2: 5 mod 4 = 1.
        seatOffsetTable = new int[][]{{0, 1, 2, 3}, {1, 2, 3, 0}, {2, 3, 0, 1}, {3, 0, 1, 2}};
        roundNumber = 0;
        cardCount = 0;
        introStep = 0;
        introTimer = 0;
        chipsWon = 0;
        chipsLost = 0;
        // Row i, column j holds (j - i) mod 4, the reverse of seatOffsetTable. For row 1, column
        // 0: (0 - 1 + 4) mod 4 = 3.
        prevSeatTable = new int[][]{{0, 1, 2, 3}, {3, 0, 1, 2}, {2, 3, 0, 1}, {1, 2, 3, 0}};
        seatIndex = 0;
        // labelX and labelY pair by index for three labels.
        labelX = new int[]{410, 242, 70};
        labelY = new int[]{160, 153, 160};
        scrollDelay = 0;
        targetColumn = 0;
        cornerCount = 0;
        targetRow = 0;
        // seatX and seatY pair by seat index, with one position for each of the four seats.
        seatX = new int[]{207, 355, 205, 45};
        seatY = new int[]{220, 130, 120, 130};
        currentRound = 0;
        warnTime = 50;
        timeLimit = 150;
        gapCount = 0;
        candidates = new int[3];
        particleCount = 20;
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
        decorX = new int[]{340, 80, 240, 440, 220, 50};
        decorY = new int[]{30, 90, 143, 100, 50, 143};
        stepOffsets = new int[]{0, -75, -146, -151, -159, -165, -169, -172};
        baseOffsets = new int[]{0, -69, -140};
        transitionState = 0;
        transitionTimer = 0;
        levelIndex = 0;
        tickInState = 0;
        idleTimer = 0;
        heartValue = 50;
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
