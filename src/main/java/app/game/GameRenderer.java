package app.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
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
    public static int revealPulse;
    public static boolean initialized;
    public static int[] cardSuits;
    public static boolean activityPaused;
    public static int[] cardRanks;
    public static boolean subMenuOpen;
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
    public static boolean noCardPlayed = true;
    public static int openCommand = 1;
    public static int closeCommand = 8;
    public static int[] saveInts = new int[11];
    public static int[] savedValues = new int[11];
    public static int[] savedOpponentDeck = new int[14];
    public static int[] savedTierPoints = new int[7];
    public static final String[] rankOrdinals = new String[5];
    public static int[] scores = new int[5];
    public static int[] recordTiers = new int[5];
    public static byte[] flags = {0, 0, 0, 0, 0};
    public static final int[] rowIndexes = {1, 2, 3, 4, 5};
    public static byte[] rank1NameColumns = {10, 0, 6};
    public static byte[] rank2NameColumns = {10, 0, 6};
    public static byte[] rank3NameColumns = {10, 0, 6};
    public static byte[] rank4NameColumns = {10, 0, 6};
    public static byte[] rank5NameColumns = {10, 0, 6};
    public static byte[] rank1NameRows = {1, 0, 0};
    public static byte[] rank2NameRows = {1, 0, 0};
    public static byte[] rank3NameRows = {1, 0, 0};
    public static byte[] rank4NameRows = {1, 0, 0};
    public static byte[] rank5NameRows = {1, 0, 0};
    public static int handsPlayed = 0;
    public static int tier = 0;
    public static int tierHands = 10;
    public static int storyStake = 60;
    public static MenuItem[] players = new MenuItem[4];
    public static int[] opponents = new int[4];
    public static int[] opponentDeck = new int[14];
    public static int opponentDeckPos = 0;
    public static boolean character15Unlocked = false;
    /**
     * The 3x3 grid starts filled with nulls, so each entry must be assigned before use.
     * The same holds for particles, players, sceneSprites, seatSprites, effects and menuItems.
     */
    public static ShuffleBag[][] messageLineBags = new ShuffleBag[3][3];
    public static ShuffleBag opponentSeatBag = new ShuffleBag();
    public static ShuffleBag options = new ShuffleBag();
    public static ShuffleBag opponentBag = new ShuffleBag();
    public static ShuffleBag cardBag = new ShuffleBag();
    public static int nextParticle = 0;
    public static Particle[] particles = new Particle[156];
    public static final int[][] colorOffsets = {{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
    public static long connectTime = 0L;
    public int activeIndex;
    public int cardSuit;
    public int cardRank;
    public int cardSprite;
    public String title;
    public int backgroundScrollX;
    public int secondBackgroundX;
    public int wobbleOffset;
    public int bouncePhase;
    public TextView statusText;
    public Paint paint;
    public AdManager adManager;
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
                    new AlertDialog.Builder(GameRenderer.instance).setTitle("\u96e2\u958b\u904a\u6232")
                            .setMessage("\u662f\u5426\u78ba\u5b9a\u96e2\u958b\u904a\u6232 ?")
                            .setPositiveButton("\u662f", new ExitDialogListener(GameRenderer.this))
                            .setNegativeButton("\u5426", new DialogClickListener(GameRenderer.this))
                            .setOnCancelListener(new DialogCancelListener(GameRenderer.this)).show();
                    // what is rewritten after the dialog is shown, so super.handleMessage sees 10
                    // rather than 1.
                    message.what = 10;
                    break;
                }
                case 99:
                    GameRenderer.this.adManager.refreshBanner();
                    break;
                case 6:
                    GameRenderer.this.adManager.scheduleHideBanner();
                    break;
                case 7:
                    GameRenderer.this.adManager.scheduleShowBanner();
                    break;
                case 8: {
                    // progressDialog is assigned only here. A code 11 must therefore follow an 8,
                    // or the dismiss has no dialog to act on.
                    progressDialog = new ProgressDialog(game);
                    progressDialog = ProgressDialog.show(game, "", "Loading...", true);
                    // The dialog is shown before the loading thread starts, so there is a dialog
                    // for the later code 11 to dismiss.
                    new NoopThread().start();
                    break;
                }
                case 10:
                    GameRenderer.this.adManager.refreshBanner();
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
    public int exitStep = 0;
    public boolean renderTimerStarted = false;
    public byte level = 3;
    public byte[] onlineState = new byte[1];
    public byte[] onlineStateBuffer = new byte[1];
    public int optionsPulse = 0;
    public boolean musicOnBefore = false;
    public int pointerX = 0;
    public int volumeBefore = 0;
    public int volumeKnobX = 0;
    public int volumeStep = 0;
    public float[] scaleFactors = {1.0F, 1.0F};
    public int optionsState = 0;
    public int optionsButton = 0;
    public int extraPageState = 0;
    public int extraButtons = 0;
    public int extraLeftPulse = 0;
    public int extraRightPulse = 0;
    public int prevDragStartX = 0;
    public int dragDelta = 0;
    public int dragStartX = 0;
    public int dragMoved = 0;
    public int dragStartShift = 0;
    public final int[] menuKeys = {5, 3, 0, 11, 7, 1, 9};
    public int[] swipeAreaLeft = new int[20];
    public int[] swipeAreaTop = new int[20];
    public int[] swipeAreaRight = new int[20];
    public int[] swipeAreaBottom = new int[20];
    public int pressedButton = 0;
    public int revealPressed = 0;
    public int menuKeyPressed = 0;
    public int menuKeyDelay = 0;
    public int itemArmed = 0;
    public int[] buttonPulses = new int[6];
    public boolean autoPlay = true;
    public boolean refreshBannerOnEnterGame = true;
    public DialogPanel dialog = new DialogPanel();
    public Random random = new Random();
    public byte[] configBytes = {1, 0, 3};
    public boolean logoDone = false;
    public StepTimer timer = new StepTimer();
    public boolean musicOn = true;
    public boolean inMenu = false;
    public int activeSlot = 0;
    public int liftedCard = 0;
    public int[] animTimers = new int[5];
    public int[] animDirections = new int[5];
    public boolean saveFound = false;
    public int panelRows = 0;
    public int recordsSlideStep = -1;
    public PlayerSlot[] seatScores = new PlayerSlot[4];
    public SpriteUnit[] sceneSprites = new SpriteUnit[10];
    public SpriteUnit[] seatSprites = new SpriteUnit[10];
    public int freeHands = 1;
    public int freeStake = 0;
    public int[] tierPoints = new int[7];
    public int cardChosen;
    public boolean[] busy;
    public boolean[] justPlayed;
    public int hintTimer;
    public int labelHideTimer;
    public boolean freeMode;
    public int[] stepVector;
    public int stageObjectCount;
    public Stage[] stageObjects;
    public int[] handSizes;
    public boolean[] outOfCards;
    public int[][] hands;
    public int[][] pileX;
    public int[][] pileY;
    public int[][] pileSuits;
    public int[][] pileRanks;
    public int tableCount;
    public int[] candidateSlots;
    public int candidateCount;
    public boolean coverRuleMode;
    public int[] coveredCounts;
    public int[][] coveredCards;
    public boolean allowAll;
    public int hintCard;
    public int turnCount;
    public byte[] saveBuffer;
    public final int[] digitTable;
    public byte[] bytesOut;
    public int storyState;
    public int scrollRemaining;
    public int scrollY;
    public int pictureX;
    public int[] pictureIndexes;
    public int logoTicks;
    public int[] waveOffsets;
    public int blinkCounter;
    // table background of the hand: 0 scrolling strips 173/174, 1 image 176
    public int backgroundStyle;
    public int leadStripX;
    public int trailStripX;
    public int animCounter;
    public int[] bobOffsetsY;
    public int resultState;
    public int roundStartState;
    public int hintState;
    public int flowTicks;
    public int baseFrameX;
    public int baseIndex2;
    public int startCard;
    public int startSuit;
    public boolean humanStarts;
    public int resultTimer;
    public int resultStep;
    public int counterA;
    public int resultScroll;
    public int[] rankedCoveredCounts;
    public int[] rankedTurnOffsets;
    public int[] rankedSeats;
    public int[] rankedScores;
    public int winnerSeat;
    public int baseFrame;
    public int phaseFrame;
    public int menuCursor;
    public int settleState;
    public int phaseTimer;
    public int selectedRow;
    public int over50Factor;
    public int thirteenCoveredBonus;
    public int suitRowBonus;
    public int lastSevenBonus;
    public int emptyHandBonus;
    public int[] payments;
    public int baseScore;
    public int multiplier;
    public int stake;
    public int menuPhase;
    public int frontCharacter;
    public int pickCount;
    public int frameX;
    public int[] pickedCharacters;
    public final int[] ringPathX;
    public final int[] ringPathY;
    public final int[] ringCharacters;
    public int[] itemX;
    public int[] itemDepths;
    public int[] itemCharacters;
    public int blinkFrame;
    public short[] borderSideX;
    public short[] borderSideY;
    public byte[] borderShades;
    public int effectTimer;
    public int effectFrame;
    public int effectX;
    public int effectY;
    public int flashTimer;
    public int flashCount;
    public int settingsState;
    public int matchPhase;
    public int selectedOption;
    public int freeEndState;
    public int countdownTimer;
    public int endState;
    public int endLinesLeft;
    public int endTextScrollY;
    public int endLinesSeen;
    public int[] swayX;
    public int[] swayY;
    public int[] bounceTable;
    public int bounceIndex;
    public int endMessageId;
    public int panelX;
    public int subPhase;
    public int counterC;
    public int preHandPhase;
    public int stageTicks;
    public int chipCount2;
    public int[] lowestSeats;
    public int heldIndex;
    public int[] doneFlags;
    public int topSeat;
    public int[] slideOutTarget;
    public int[] slideHome;
    public int pick;
    public int state;
    public int cursorCol;
    public int cursorOffsetX;
    public int editDirection;
    public int keyMask;
    public int selectedIndex;
    public int timeLeft;
    public int[] rowOffsets;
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
    public int cardPlayState;
    // deal phase of updateDeal (0 set up, 5 flight, 10 sorted, 20.. checks, 100 done)
    public int dealPhase;
    public int handOwner;
    // updateBonusScene / drawBonusScene: band counter, figure image id (23/24)
    public int bandLevel;
    public int figureImageId;
    public int progressA;
    public int handSlot;
    public int counter2;
    public int aceCount;
    public final int[][] seatOffsets;
    public int sceneFrame;
    public int[] labelX;
    public int[] labelY;
    public int hudSlideOut;
    public int actorFlag;
    public int actorVisible;
    public int sceneState;
    public int[] seatX;
    public int[] seatY;
    public int offsetScale;
    // order of the next card put on a low column (updatePlayCard)
    public int lowColumnOrder;
    public int middleColumnOrder;
    public int highColumnOrder;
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
    public final int[] decorX;
    public final int[] decorY;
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
    public int labelTicks;
    // Touch x seen by the previous updateInput; a drag lasts while it keeps changing.
    public int lastTouchX = -1;

    public GameRenderer(ShangHaiFantan fantan) {
        cardChosen = 0;
        busy = new boolean[4];
        justPlayed = new boolean[4];
        hintTimer = 0;
        labelHideTimer = 0;
        freeMode = false;
        stepVector = new int[2];
        stageObjectCount = 0;
        stageObjects = new Stage[64];
        handSizes = new int[4];
        outOfCards = new boolean[4];
        // Four seats with 13 slots each give 52 cards, matching the suit * 13 + rank numbering in
        // drawCard.
        hands = new int[4][13];
        pileX = new int[4][3];
        pileY = new int[4][3];
        pileSuits = new int[4][3];
        pileRanks = new int[4][3];
        tableCount = 0;
        candidateSlots = new int[13];
        candidateCount = 0;
        coverRuleMode = false;
        coveredCounts = new int[4];
        coveredCards = new int[4][13];
        allowAll = false;
        hintCard = 0;
        turnCount = 0;
        saveBuffer = null;
        digitTable = new int[]{0, 9, 1, 2, 3, 4, 5, 6, 7, 8};
        bytesOut = new byte[]{0, 0, 0};
        storyState = 0;
        scrollRemaining = 0;
        scrollY = 0;
        pictureX = 0;
        pictureIndexes = new int[2];
        logoTicks = 0;
        waveOffsets = new int[]{-128, 0, 128, 256, 384};
        blinkCounter = 0;
        leadStripX = 0;
        trailStripX = -480;
        animCounter = 0;
        bobOffsetsY = new int[]{0, -1, 0, 1, 1};
        resultState = 0;
        roundStartState = 0;
        hintState = 0;
        flowTicks = 0;
        baseFrameX = 0;
        baseIndex2 = 0;
        startCard = 0;
        startSuit = 0;
        humanStarts = false;
        resultTimer = 0;
        resultStep = 0;
        counterA = 0;
        resultScroll = 0;
        rankedCoveredCounts = new int[4];
        rankedTurnOffsets = new int[4];
        rankedSeats = new int[4];
        rankedScores = new int[4];
        winnerSeat = 0;
        baseFrame = 0;
        phaseFrame = 0;
        menuCursor = 0;
        settleState = 0;
        phaseTimer = 0;
        selectedRow = 3;
        over50Factor = 0;
        thirteenCoveredBonus = 0;
        suitRowBonus = 0;
        lastSevenBonus = 0;
        emptyHandBonus = 0;
        payments = new int[4];
        baseScore = 0;
        multiplier = 1;
        stake = 0;
        menuPhase = 0;
        frontCharacter = 1;
        pickCount = 0;
        frameX = 0;
        pickedCharacters = new int[3];
        // pathX and pathY each hold 28 entries read as (x, y) pairs, so both must keep the same
        // length.
        ringPathX = new int[]{39, 57, 57, 78, 99, 120, 141, 162, 183, 204, 225, 246, 267, 288, 309, 309, 288, 267, 246,
                225, 204, 183, 162, 141, 120, 99, 78, 57};
        ringPathY = new int[]{68, 39, 36, 34, 32, 30, 28, 28, 27, 27, 28, 28, 30, 32, 34, 36, 67, 71, 74, 76, 78, 79, 80,
                79, 78, 76, 74, 71};
        // Indices 0 to 12 map to 3 to 15 in order, and index 13 wraps to the lowest value, 2.
        ringCharacters = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 2};
        itemX = new int[14];
        itemDepths = new int[14];
        itemCharacters = new int[14];
        blinkFrame = -1;
        // borderSideX and borderSideY index together as four 8 px offsets: right, down, left and up.
        borderSideX = new short[]{8, 0, -8, 0};
        borderSideY = new short[]{0, 8, 0, -8};
        // 16 heights rise in steps of 3 from 0 to 45.
        borderShades = new byte[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45};
        effectTimer = 0;
        effectFrame = 0;
        effectX = 0;
        effectY = 0;
        flashTimer = 0;
        flashCount = 0;
        settingsState = 0;
        matchPhase = 0;
        selectedOption = 0;
        freeEndState = 0;
        countdownTimer = 0;
        endState = 0;
        endLinesLeft = 0;
        endTextScrollY = 0;
        endLinesSeen = 0;
        // swayX and swayY both hold six entries read together by index.
        swayX = new int[]{60, 200, 260, 380, 420, 480};
        swayY = new int[]{-10, -30, 10, -10, -30, 10};
        // Nine steps rise from 0 to 4 and fall back to 0, so the last frame matches the first.
        bounceTable = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 0};
        bounceIndex = 0;
        endMessageId = 0;
        panelX = 0;
        subPhase = 0;
        counterC = 0;
        preHandPhase = 0;
        stageTicks = 0;
        chipCount2 = 0;
        lowestSeats = new int[2];
        heldIndex = 0;
        doneFlags = new int[2];
        topSeat = 0;
        // slideOutTarget and slideTo pair by index, giving a start and end for each of four slides.
        slideOutTarget = new int[]{0, 550, 600, -150};
        slideHome = new int[]{0, 400, 320, 86};
        pick = 0;
        state = 0;
        cursorCol = 0;
        cursorOffsetX = 0;
        editDirection = 0;
        keyMask = 2;
        selectedIndex = -1;
        timeLeft = 0;
        rowOffsets = new int[]{-35, -25, 5, 15, 5, 10, 15};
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
        cardPlayState = 0;
        handOwner = 0;
        progressA = 0;
        handSlot = 0;
        counter2 = 0;
        aceCount = 0;
        // Row i, column j holds (j - i) mod 4, the reverse of seatOffsetTable. For row 1, column
        // 0: (0 - 1 + 4) mod 4 = 3.
        seatOffsets = new int[][]{{0, 1, 2, 3}, {3, 0, 1, 2}, {2, 3, 0, 1}, {1, 2, 3, 0}};
        sceneFrame = 0;
        // labelX and labelY pair by index for three labels.
        labelX = new int[]{410, 242, 70};
        labelY = new int[]{160, 153, 160};
        hudSlideOut = 0;
        actorFlag = 0;
        actorVisible = 0;
        sceneState = 0;
        // seatX and seatY pair by seat index, with one position for each of the four seats.
        seatX = new int[]{207, 355, 205, 45};
        seatY = new int[]{220, 130, 120, 130};
        offsetScale = 0;
        middleColumnOrder = 50;
        highColumnOrder = 150;
        pileColumn = 0;
        columnRanks = new int[3];
        labelTicks = 20;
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
            GameRenderer.canvas.drawTile(image, GameRenderer.digits[index], width, height, x - offset * width, y);
            index++;
            offset++;
        }
        if (suffix != 0) {
            // The suffix goes 4 px left of the most significant digit. Frames 10 to 12 of the
            // strip are the signs, and any other non-zero suffix uses the digit count as its
            // frame.
            int frame = suffix == 1 ? 10 : suffix == 2 ? 11 : suffix == 3 ? 12 : count;
            GameRenderer.canvas.drawTile(image, frame, width, height, x - offset * width - 4, y);
        }
    }

    public static void drawMediumNumber(int x, final int y, int value) {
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
            GameRenderer.canvas.drawTile(image, GameRenderer.digits[count], 26, 24, offset * 26 + x, y);
            count--;
            offset++;
        }
    }

    public static void drawLargeNumber(int x, final int y, int value) {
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
        // Same order as drawMediumNumber, with 36 px steps and 36x34 frames. For 42 it draws 4 at x
        // and 2 at x+36.
        count--;
        int offset = 0;
        while (count >= 0) {
            GameRenderer.canvas.drawTile(image, GameRenderer.digits[count], 36, 34, offset * 36 + x, y);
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
            GameRenderer.canvas.drawTile(SpriteCache.getImage(imageId), rank, 66, 90, x, y);
        }
        else {
            // The face-down path ignores card and draws image 89 whole.
            GameRenderer.canvas.drawImage(SpriteCache.getImage(89), x, y);
        }
    }

    public static void drawNumberLabel(final int x, final int y, final int type) {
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

    public static void drawRoundSeparator(final int x) {
        // y is fixed at 17, so only the horizontal position can vary.
        GameRenderer.canvas.drawRegion(SpriteCache.getImage(17), 44, 0, 22, 22, x, 17);
    }


    /**
     * Copies values into target's existing SpriteUnit, so both stages keep separate sprite objects.
     * Both sprites must be non-null.
     */
    public static void copyStage(Stage target, Stage source) {
        target.life = source.life;
        target.speedY = source.speedY;
        target.hold = source.hold;
        target.kind = source.kind;
        target.x = source.x;
        target.y = source.y;
        target.limitY = source.limitY;
        target.sortKey = source.sortKey;
        target.flags = source.flags;
        SpriteUnit sprite = target.sprite;
        SpriteUnit sourceSprite = source.sprite;
        sprite.left = sourceSprite.left;
        sprite.top = sourceSprite.top;
        sprite.right = sourceSprite.right;
        sprite.bottom = sourceSprite.bottom;
        sprite.anchorX = sourceSprite.anchorX;
        sprite.anchorY = sourceSprite.anchorY;
        sprite.spanY = sourceSprite.spanY;
        sprite.spanX = sourceSprite.spanX;
        sprite.variant = sourceSprite.variant;
        sprite.flags = sourceSprite.flags;
        sprite.srcX = sourceSprite.srcX;
        sprite.srcY = sourceSprite.srcY;
        sprite.offsetX = sourceSprite.offsetX;
        sprite.offsetY = sourceSprite.offsetY;
        sprite.srcWidth = sourceSprite.srcWidth;
        sprite.srcHeight = sourceSprite.srcHeight;
        sprite.velocityX = sourceSprite.velocityX;
        sprite.velocityY = sourceSprite.velocityY;
        sprite.imageId = sourceSprite.imageId;
        sprite.frameIndex = sourceSprite.frameIndex;
        sprite.x = sourceSprite.x;
        sprite.y = sourceSprite.y;
        sprite.sheetId = sourceSprite.sheetId;
        sprite.animId = sourceSprite.animId;
        sprite.pose = sourceSprite.pose;
    }

    public static void releaseMemory() {
        SpriteCache.release();
        SpriteCache.clearSpriteCache();
        // Only a request to the runtime; collection is not guaranteed.
        System.gc();
    }

    public static void drawTierIntro() {
        drawBackground();
        Bitmap title = SpriteCache.getImage(97);
        GameRenderer.canvas.drawImage(title, 116, 20);
        drawWindow(96, 89, 12, 8);
        drawNumberLabel(176, 75, 0);
        drawLargeNumber(216, 77, tier);
        drawNumberLabel(266, 75, 2);
        // Levels 2 and 3 split image 107 into 36 and 40 px halves. Level 5 takes a 44 px slice of
        // image 108. Values outside 0..6 draw no level image.
        switch (tier) {
            case 0:
                {
                    Bitmap levelImage = SpriteCache.getImage(105);
                    GameRenderer.canvas.drawImage(levelImage, 180, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 256, 124);
                    break;
                }
            case 1:
                {
                    Bitmap levelImage = SpriteCache.getImage(106);
                    GameRenderer.canvas.drawImage(levelImage, 180, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 256, 124);
                    break;
                }
            case 2:
                {
                    Bitmap levelImage = SpriteCache.getImage(107);
                    GameRenderer.canvas.drawRegion(levelImage, 0, 0, 36, 48, 198, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 236, 124);
                    break;
                }
            case 3:
                {
                    Bitmap levelImage = SpriteCache.getImage(107);
                    GameRenderer.canvas.drawRegion(levelImage, 36, 0, 40, 48, 198, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 236, 124);
                    break;
                }
            case 4:
                {
                    Bitmap levelImage = SpriteCache.getImage(108);
                    GameRenderer.canvas.drawImage(levelImage, 180, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 256, 124);
                    break;
                }
            case 5:
                {
                    Bitmap levelImage = SpriteCache.getImage(108);
                    GameRenderer.canvas.drawRegion(levelImage, 34, 0, 44, 48, 178, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 254, 124);
                    break;
                }
            case 6:
                {
                    Bitmap levelImage = SpriteCache.getImage(109);
                    GameRenderer.canvas.drawImage(levelImage, 180, 124);
                    Bitmap markImage = SpriteCache.getImage(110);
                    GameRenderer.canvas.drawImage(markImage, 256, 124);
                    break;
                }
            default:
                break;
        }
        Bitmap bonusLabel = SpriteCache.getImage(102);
        GameRenderer.canvas.drawImage(bonusLabel, 154, 181);
        drawScore(308, 196, tierHands, 5, 0);
        Bitmap speedLabel = SpriteCache.getImage(103);
        GameRenderer.canvas.drawImage(speedLabel, 180, 229);
        drawScore(308, 244, storyStake, 5, 0);
        Bitmap button = SpriteCache.getImage(162);
        SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, button, 350, 270);
    }

    public static void drawBand(int style) {
        Bitmap edge = SpriteCache.getImage(73);
        // Nine 56 px columns cover 504 px, enough for a 480 px wide screen.
        for (int column = 0; column < 9; column++) {
            if (style == 0) {
                int x = column * 56;
                // Style 0 draws a 6 px strip from the top of the edge image and another from y 50,
                // both at y 148.
                canvas.drawRegion(edge, 0, 0, 56, 6, x, 148);
                GameRenderer.canvas.drawRegion(edge, 0, 50, 56, 6, x, 148);
            } else {
                GameRenderer.canvas.drawImage(edge, column * 56, 132);
            }
        }
    }

    public static void drawBackground() {
        Bitmap background = SpriteCache.getImage(171);
        // Copies the 480 x 320 band starting at y 160 of the background image to the screen
        // origin.
        canvas.drawRegion(background, 0, 160, 480, 320, 0, 0);
    }

    /**
     * Builds a 14-value deck, deals its first three values to seats 1 to 3 and marks those slots
     * 99. Seat 0's entry in playerCards is left at 0.
     */
    public static void pickOpponents() {
        int seat = 0;
        for (int i = 0; i < 4; i++) {
            opponents[i] = 0;
        }
        Random random = new Random();
        for (int i = 13; i >= 0; i--) {
            opponentDeck[i] = i;
        }
        for (int i = 13; i > 0; i--) {
            // Masking the sign bit keeps the modulo non-negative. j is in 0..i, so each step
            // swaps position i with itself or an earlier slot.
            int j = (random.nextInt() & 0x7fffffff) % (i + 1);
            // The sum-and-subtract swap below needs distinct slots; with i equal to j it would
            // zero the value instead of keeping it.
            if (i != j) {
                // swap opponentDeck[i] and opponentDeck[j] without a temporary
                int swapped = opponentDeck[j] = (opponentDeck[i] += opponentDeck[j]) - opponentDeck[j];
                opponentDeck[i] -= swapped;
            }
        }
        // Moves the value 13 into the last slot, then adds 2 to every value. The shuffled 0..12
        // become 2..14 at indices 0..12, and index 13 always ends as 15.
        for (int i = 0; i < 14; i++) {
            if (opponentDeck[i] == 13) {
                opponentDeck[i] = opponentDeck[13];
                opponentDeck[13] = 13;
            }
            opponentDeck[i] += 2;
        }
        int next;
        for (; seat < 3; seat = next) {
            next = seat + 1;
            opponents[next] = opponentDeck[seat];
            opponentDeck[seat] = 99;
        }
        opponentDeckPos += 3;
        MenuItem.setupPlayers(players, opponents);
    }

    /**
     * Entries 6 and 8 reuse area 3, 5 reuses area 4, and 7 spans the whole screen width. The
     * arrays need at least 9 slots. At height 320, ys[0] is 233.
     */
    public static void layoutTouchAreas(int[] xs, int[] ys, int[] widths, int[] heights) {
        applyKeyMap();
        xs[0] = 67;
        int height = Canvas2D.screenHeight;
        ys[0] = height - 100 + 15 + 18;
        heights[0] = 130;
        widths[0] = 130;
        int width = Canvas2D.screenWidth;
        xs[1] = width - 51 + 9;
        ys[1] = height - 143 + 15 + 28;
        widths[1] = 37;
        heights[1] = 47;
        xs[2] = width - 146 + 31;
        int lowerY = ys[2] = height - 68 + 15 + 16;
        widths[2] = 37;
        heights[2] = 43;
        xs[3] = width - 260 + 65;
        ys[3] = lowerY;
        widths[3] = 37;
        heights[3] = 43;
        xs[8] = xs[6] = xs[3];
        ys[8] = ys[6] = ys[3];
        widths[8] = widths[6] = widths[3];
        heights[6] = 43;
        heights[8] = 43;
        xs[4] = width - 39;
        ys[4] = 25;
        heights[4] = 60;
        widths[4] = 60;
        xs[5] = xs[4];
        ys[5] = ys[4];
        widths[5] = 60;
        heights[5] = heights[4];
        xs[7] = width / 2;
        ys[7] = height / 2;
        heights[7] = width;
        widths[7] = width;
    }

    public static void applyKeyMap() {
        InputState.setKeyCodes(new int[]{5, 7, 0, 11, 3, 1, 9, 3});
    }

    public static void drawPiece(SpriteUnit frame, int x, int y, int tint) {
        if (frame == null) {
            return;
        }
        int red = 0, green = 0, blue = 0;
        if (tint > 0) {
            int[] offset = colorOffsets[tint - 1];
            red = offset[0];
            green = offset[1];
            blue = offset[2];
        }
        int imageId = frame.imageId;
        // ids above 1000 refer to animated sprites
        if (imageId > 1000) {
            if (tint > 0) {
                // the mode's offsets are added to the shared tint
                SpriteCache.tintRed = tintRed + red;
                SpriteCache.tintGreen = tintGreen + green;
                SpriteCache.tintBlue = tintBlue + blue;
                SpriteCache.drawSpriteTinted(frame.imageId - 1000, frame.frameIndex, x + frame.offsetX, y + frame.offsetY, frame.variant, 1);
            } else {
                imageId -= 1000;
                SpriteCache.drawSprite(imageId, frame.frameIndex, frame.offsetX + x, y + frame.offsetY, frame.variant);
            }
        } else {
            byte flags = frame.flags;
            // Bit 8 takes the explicit source rectangle and ignores frameIndex.
            if ((flags & 8) != 0) {
                SpriteCache.drawImageRegion(imageId, frame.srcX, frame.srcY, frame.srcWidth, frame.srcHeight, x + frame.offsetX, y + frame.offsetY, frame.variant);
                return;
            }
            if ((flags & 2) == 0) {
                byte frameIndex = frame.frameIndex;
                short width = frame.srcWidth;
                short height = frame.srcHeight;
                int drawX = x + frame.offsetX;
                int drawY = y + frame.offsetY;
                Bitmap texture = SpriteCache.getTintedImage(imageId, frame.variant);
                SpriteCache.renderer.drawTile(texture, frameIndex, width, height, drawX, drawY);
            } else {
                // frames stacked vertically in one image
                SpriteCache.drawImageRegion(imageId, 0, frame.frameIndex * frame.srcHeight, frame.srcWidth, frame.srcHeight, x + frame.offsetX, y + frame.offsetY, frame.variant);
            }
        }
    }

    public static void drawArrow(int x, int direction) {
        Bitmap arrow = SpriteCache.getImage(21);
        if (direction == 0) {
            // (frame & 3) >> 1 gives 0, 0, 1, 1, so the arrow nudges 1 px toward its direction
            // every two frames.
            canvas.drawRegion(arrow, 0, 0, 16, 22, x - ((FrameTimer.frame & 3) >> 1), 100);
        } else {
            canvas.drawRegion(arrow, 16, 0, 16, 22, x + ((FrameTimer.frame & 3) >> 1), 100);
        }
    }

    public static void drawIcon(int x, int y, int index) {
        Bitmap icon = SpriteCache.getImage(index + 50);
        canvas.drawImage(icon, x, y);
    }

    /**
     * Sheet cells 0..8 form a 3x3 grid of 24 px tiles: 0, 2, 6 and 8 are corners, 1 and 7 are
     * horizontal edges, 3 and 5 are sides, and 4 is fill. The counts include the corners, so 12 x
     * 8 covers 288 x 192 px.
     */
    public static void drawWindow(int x, int y, int columns, int rows) {
        Bitmap border = SpriteCache.getImage(77);
        if (border == null) {
            return;
        }
        int lastColumn = columns - 1;
        int lastRow = rows - 1;
        int rightX = x + lastColumn * 24;
        int bottomY = y + lastRow * 24;
        // corners
        canvas.drawTile(border, 0, 24, 24, x, y, 0);
        canvas.drawTile(border, 2, 24, 24, rightX, y, 0);
        canvas.drawTile(border, 6, 24, 24, x, bottomY, 0);
        canvas.drawTile(border, 8, 24, 24, rightX, bottomY, 0);
        int cellX;
        int innerX = cellX = x + 24;
        int column = 1;
        // top and bottom edges
        while (column < lastColumn) {
            canvas.drawTile(border, 1, 24, 24, cellX, y, 0);
            canvas.drawTile(border, 7, 24, 24, cellX, bottomY, 0);
            column++;
            cellX += 24;
        }
        int innerY = y + 24;
        int cellY = innerY;
        int row = 1;
        // left and right edges
        while (row < lastRow) {
            canvas.drawTile(border, 3, 24, 24, x, cellY, 0);
            canvas.drawTile(border, 5, 24, 24, rightX, cellY, 0);
            row++;
            cellY += 24;
        }
        int fillRow = 1;
        // interior
        while (fillRow < lastRow) {
            int fillX = innerX;
            int fillColumn = 1;
            while (fillColumn < lastColumn) {
                canvas.drawTile(border, 4, 24, 24, fillX, innerY, 0);
                fillColumn++;
                fillX += 24;
            }
            fillRow++;
            innerY += 24;
        }
    }

    /**
     * Each of the first three entries picks a 10 x 10 glyph by column and row in the digit sheet.
     * Both arrays need at least 3 entries.
     */
    public static void drawNameGlyphs(byte[] columns, int x, byte[] rows, int y) {
        Bitmap digits = SpriteCache.getImage(56);
        for (int i = 0; i < 3; i++) {
            canvas.drawRegion(digits, columns[i] * 10, rows[i] * 10, 10, 10, i * 10 + x, y);
        }
    }

    /**
     * Deal state machine: phases run 0, 5, 10, 20, then 80 and 90 alternate once per seat, then
     * 100. It returns true only in phase 100.
     */
    public final boolean updateDeal() {
        int phase = this.dealPhase;
        int seat = 1;
        if (phase != 0) {
            if (phase != 5) {
                if (phase == 10) {
                    // dealing finished: sort the hands and show the players' tags
                    int[] order = Particle.dealOrder;
                    selectedIndex = -1;
                    for (int player = 0; player < 4; player++) {
                        handSizes[player] = 13;
                        // Seats 1..3 are merge-sorted with a scratch buffer the same length as the
                        // hand; seat 0 goes through sortHand.
                        if (player > 0) {
                            int[] hand = this.hands[player];
                            IntSorter.sort(0, hand.length - 1, hand, new int[hand.length]);
                            for (int card = 0; card < 52; card++) {
                                if (cardSuits[card] == 0) {
                                    particles[card].flags = 1;
                                } else {
                                    particles[card].flags = 2;
                                }
                                particles[card].vx = 0;
                            }
                            layoutHand(player, 0);
                        } else {
                            sortHand(this.hands, player);
                        }
                    }
                    int[] tagIds = {20, 20, 21, 20, 21, 20, 21, 21, 20, 21, 20, 20, 20, 20};
                    // Dealt values are 2..14, so card - 2 indexes this 14-entry table at 0..12.
                    // For example, a 9 reads tagIds[7], which is 21.
                    spawnPlayerTag(tagIds[players[1].characterId - 2], 415, 160);
                    // Sets the seat on the sprite at the end of the list, so it has to follow its
                    // spawnPlayerTag call directly.
                    stageObjects[stageObjectCount - 1].kind = 1;
                    spawnPlayerTag(tagIds[players[2].characterId - 2], 245, 145);
                    stageObjects[stageObjectCount - 1].kind = 2;
                    spawnPlayerTag(tagIds[players[3].characterId - 2], 75, 160);
                    stageObjects[stageObjectCount - 1].kind = 3;
                    for (; seat < 4; seat++) {
                        layoutHand(seat, -22);
                        players[seat].setAnim(4, 30);
                    }
                    // Runs after sorting, so hintState is the slot of the start suit's rank-6
                    // card in the sorted hand of the first player.
                    for (int slot = 0; slot < 13; slot++) {
                        int card = this.hands[activeIndex][slot];
                        if (cardRanks[card] == 6 && cardSuits[card] == startSuit) {
                            hintState = slot;
                            break;
                        }
                    }
                    updateEffects();
                    this.dealPhase = 20;
                    return false;
                }
                if (phase != 20) {
                    if (phase != 80) {
                        if (phase != 90) {
                            if (phase == 100) {
                                return true;
                            }
                        } else {
                            // Seats 0..3 are checked in turn; after seat 3 the deal is done.
                            int checked = ++progressA;
                            aceCount = 0;
                            counter2 = 0;
                            if (checked > 3) {
                                this.dealPhase = 100;
                            } else {
                                this.dealPhase = 80;
                            }
                        }
                    } else {
                        // count aces and kings in the checked hand
                        for (int slot = 0; slot < 13; slot++) {
                            int card = this.hands[progressA][slot];
                            if (card == 0 || card == 13 || card == 26 || card == 39) {
                                aceCount++;
                            }
                            if (card == 12 || card == 25 || card == 38 || card == 51) {
                                counter2++;
                            }
                        }
                        // A hand holding all four of either rank starts action 8. The phase stays
                        // 80, so this check repeats on later calls.
                        if (aceCount < 4 && counter2 < 4) {
                            this.dealPhase = 90;
                        } else {
                            enterRoundStart(openCommand, 8);
                            pendingAction = 16;
                        }
                    }
                } else if (++handOwner >= 6) {
                    candidateCount = 0;
                    for (int slot = 0; slot < 13; slot++) {
                        candidateSlots[slot] = 99;
                    }
                    activeSlot = 0;
                    liftedCard = 0;
                    this.dealPhase = 80;
                }
            } else {
                // move the current card towards its place in the hand
                int index = selectedIndex;
                Particle card = particles[index];
                card.order = 52;
                card.move();
                particles[index].update();
                Particle moved = particles[index];
                if (moved.x == moved.targetX && moved.y == moved.targetY) {
                    soundManager.play(9);
                    int remaining = selectedIndex;
                    if (remaining >= 0) {
                        // The last card, index 0, moves the machine to phase 10 instead of
                        // decrementing dealIndex.
                        if (remaining == 0) {
                            Particle last = particles[index];
                            last.flags = 2;
                            // y 260 is seat 0's row, so only that seat's landed cards get face 1;
                            // the other seats get face 2.
                            if (last.y == 260) {
                                last.flags = 1;
                            }
                            this.dealPhase = 10;
                        } else {
                            Particle placed = particles[index];
                            // Once landed, the card's depth follows its column (0 to 12) instead
                            // of its deal index.
                            placed.order = 12 - (index >> 2);
                            placed.flags = 2;
                            if (placed.y == 260) {
                                placed.flags = 1;
                            }
                            selectedIndex = remaining - 1;
                        }
                    }
                }
            }
        } else {
            // set up the deal: stack the cards and compute their targets
            handOwner = 0;
            progressA = 0;
            aceCount = 0;
            counter2 = 0;
            hintState = 0;
            int[] spacing = {34, 8, 8, 8};
            int[] startX = {0, 345, 185, 15};
            int[] startY = {260, 128, 119, 128};
            int[] order = Particle.dealOrder;
            int dealt = 0;
            // Deals round-robin from index 51 down: 51 goes to seat 0, 50 to seat 1, and index 0
            // goes to seat 3, because dealt reaches 51. column = 12 - (index >> 2) gives every
            // seat columns 0..12. Index 51 takes column 0 and index 0 takes column 12.
            for (int index = 51; index >= 0; index--) {
                int owner = dealt % 4;
                Particle card = particles[index];
                card.flags = 32;
                card.x = 219;
                // The source pile is stacked in bands of nine cards, 4 px apart, from y 160 for
                // the top indices to y 180 for indices 0..6.
                if (index >= 43 && index <= 51) {
                    card.y = 160;
                }
                if (index >= 34 && index <= 42) {
                    card.y = 164;
                }
                if (index >= 25 && index <= 33) {
                    card.y = 168;
                }
                if (index >= 16 && index <= 24) {
                    card.y = 172;
                }
                if (index >= 7 && index <= 15) {
                    card.y = 176;
                }
                if (index >= 0 && index <= 6) {
                    card.y = 180;
                }
                int column = 12 - (index >> 2);
                card.owner = owner;
                int left = startX[owner];
                int targetX = card.targetX = column * spacing[owner] + left;
                int targetY = card.targetY = startY[owner];
                StepCalculator.computeStep(219, card.y, targetX, targetY, this.stepVector);
                Particle moving = particles[index];
                // Longer horizontal trips get a faster speed. Seat 0 column 12 targets x 408; |219
                // - 408| = 189, and 189 / 44 * 2 + 20 = 28.
                int speed = Math.abs(moving.x - moving.targetX) / 44 * 2 + 20;
                Particle placed = particles[index];
                int[] direction = this.stepVector;
                placed.vx = direction[0] * speed;
                placed.vy = direction[1] * speed;
                // Positions are kept in thousandths so the per-frame velocity can carry fractional
                // steps.
                placed.fixedX = placed.x * 1000;
                placed.fixedY = placed.y * 1000;
                placed.order = index;
                dealt++;
            }
            // Cards 52..155 are not part of this deal; they take face 8 and sit at depths above
            // every dealt card.
            for (int index = 52; index < 156; index++) {
                Particle card = particles[index];
                card.flags = 8;
                card.order = index + 60;
            }
            for (int index = 0; index < 52; index++) {
                int[][] hands = this.hands;
                Particle card = particles[index];
                int[] hand = hands[card.owner];
                int slot = GameRenderer.cardRanks[index];
                hand[slot] = card.suit * 13 + card.rank;
            }
            // the seven of the start suit decides who begins
            handSlot = startSuit * 13 + 6;
            for (int player = 0; player < 4; player++) {
                for (int slot = 0; slot < handSizes[player]; slot++) {
                    if (this.hands[player][slot] == handSlot) {
                        activeIndex = player;
                        break;
                    }
                }
            }
            for (int player = 0; player < 4; player++) {
                // Each seat's offset comes from the seatOffsets row of the player who starts.
                seatScores[player].offset = seatOffsets[activeIndex][player];
            }
            if (activeIndex == 0) {
                humanStarts = true;
            } else {
                humanStarts = false;
            }
            selectedIndex = 51;
            this.dealPhase = 5;
        }
        return false;
    }


    public final void handleNameEntry() {
        // Edits happen only in state 20, and either key of each pair acts. The up/down pairs step
        // the chosen table's entry at cursorCol by one, which may leave it out of range. They also
        // record the direction in editDirection for the wrap in drawRecords.
        if (state == 20) {
            if (inputState.isKeyDown(19, keyMask) || inputState.isKeyDown(2, keyMask)) {
                editDirection = 0;
                switch (selectedIndex) {
                    case 0:
                        rank1NameColumns[cursorCol]--;
                        break;
                    case 1:
                        rank2NameColumns[cursorCol]--;
                        break;
                    case 2:
                        rank3NameColumns[cursorCol]--;
                        break;
                    case 3:
                        rank4NameColumns[cursorCol]--;
                        break;
                    case 4:
                        rank5NameColumns[cursorCol]--;
                        break;
                }
            }

            if (inputState.isKeyDown(20, keyMask) || inputState.isKeyDown(8, keyMask)) {
                editDirection = 1;
                switch (selectedIndex) {
                    case 0:
                        rank1NameColumns[cursorCol]++;
                        break;
                    case 1:
                        rank2NameColumns[cursorCol]++;
                        break;
                    case 2:
                        rank3NameColumns[cursorCol]++;
                        break;
                    case 3:
                        rank4NameColumns[cursorCol]++;
                        break;
                    case 4:
                        rank5NameColumns[cursorCol]++;
                        break;
                }
            }

            // cursorCol moves over 0..2 and cursorOffsetX moves with it in steps of 10 over 0..20.
            // cursorOffsetX therefore stays at cursorCol * 10 as long as both start at 0.
            if (inputState.isKeyDown(21, keyMask) || inputState.isKeyDown(4, keyMask)) {
                if (--cursorCol < 0) {
                    cursorCol = 0;
                }
                if ((cursorOffsetX -= 10) < 0) {
                    cursorOffsetX = 0;
                }
            }

            if (inputState.isKeyDown(22, keyMask) || inputState.isKeyDown(6, keyMask)) {
                if (++cursorCol > 2) {
                    cursorCol = 2;
                }
                if ((cursorOffsetX += 10) > 20) {
                    cursorOffsetX = 20;
                }
            }

            // Confirm is ignored until the countdown in updateRecords reaches 0. Once accepted, it
            // hands over to the save in state 30.
            if (timeLeft <= 0 && (inputState.isKeyPressed(16) || inputState.isKeyPressed(5))) {
                state = 30;
            }
        }
    }

    /**
     * This is the screen state machine, advancing one step per call. State 0 sets up and starts
     * timer 1, and 12 waits for it. State 10 loads the tables when selectedIndex is negative and
     * starts timer 2. State 20 counts timeLeft down and 30 saves. State 80 waits for the timer and
     * sets up openCommand. State 100 returns true on every call.
     */
    public final boolean updateRecords() {
        switch (state) {
            case 0:
                timeLeft = 200;
                recordsSlideStep = -1;
                timer.start(1);
                state = 12;
                break;
            case 10:
                if (selectedIndex < 0) {
                    loadRecords();
                }
                timer.start(2);
                state = 20;
                break;
            case 12:
                if (timer.isFinished()) {
                    state = 10;
                }
                break;
            case 20:
                // timeLeft falls from 200 to 5 after 13 calls and is clamped to 0 on the 14th.
                // drawRecords uses it as a slide offset, and handleNameEntry accepts confirm only at 0,
                // so the rows finish sliding in before the screen can be left.
                timeLeft -= 15;
                if (timeLeft <= 0) {
                    timeLeft = 0;
                }
                break;
            case 30:
                if (selectedIndex >= 0) {
                    // Pack scores, flags and level settings into the store record
                    try {
                        // The record layout is fixed. scores take bytes 0-19 and recordTiers 20-39,
                        // four bytes each, and flags take 40-44. Each table then follows as its
                        // three value bytes and its three slot bytes: rank1NameColumns 45-47,
                        // rank1NameRows 48-50, and so on up to rank5NameRows 72-74. off ends at 75, so
                        // the 256-byte buffer always passes the size check. Whatever reads this
                        // record must use the same order.
                        saveBuffer = new byte[256];
                        InputState.open("chart_58");
                        int off = 0;
                        for (int i = 0; i < scores.length; i++) {
                            InputState.putInt(scores[i], saveBuffer, off);
                            off += 4;
                        }

                        for (int i = 0; i < recordTiers.length; i++) {
                            InputState.putInt(recordTiers[i], saveBuffer, off);
                            off += 4;
                        }

                        for (int i = 0; i < flags.length; i++) {
                            saveBuffer[off] = flags[i];
                            off++;
                        }

                        for (int i = 0; i < rank1NameColumns.length; i++) {
                            saveBuffer[off] = rank1NameColumns[i];
                            off++;
                        }

                        for (int i = 0; i < rank1NameRows.length; i++) {
                            saveBuffer[off] = rank1NameRows[i];
                            off++;
                        }

                        for (int i = 0; i < rank2NameColumns.length; i++) {
                            saveBuffer[off] = rank2NameColumns[i];
                            off++;
                        }

                        for (int i = 0; i < rank2NameRows.length; i++) {
                            saveBuffer[off] = rank2NameRows[i];
                            off++;
                        }

                        for (int i = 0; i < rank3NameColumns.length; i++) {
                            saveBuffer[off] = rank3NameColumns[i];
                            off++;
                        }

                        for (int i = 0; i < rank3NameRows.length; i++) {
                            saveBuffer[off] = rank3NameRows[i];
                            off++;
                        }

                        for (int i = 0; i < rank4NameColumns.length; i++) {
                            saveBuffer[off] = rank4NameColumns[i];
                            off++;
                        }

                        for (int i = 0; i < rank4NameRows.length; i++) {
                            saveBuffer[off] = rank4NameRows[i];
                            off++;
                        }

                        for (int i = 0; i < rank5NameColumns.length; i++) {
                            saveBuffer[off] = rank5NameColumns[i];
                            off++;
                        }

                        for (int i = 0; i < rank5NameRows.length; i++) {
                            saveBuffer[off] = rank5NameRows[i];
                            off++;
                        }

                        if (off < saveBuffer.length) {
                            InputState.write(off, saveBuffer);
                        }

                        saveBuffer = null;
                    } catch (Exception e) {
                    }
                }

                // This state is reached whether the save ran, was skipped for a negative
                // selectedIndex, or threw. A thrown exception is ignored.
                state = 80;
                break;
            case 80:
                if (timer.isFinished()) {
                    timer.state = 10;
                    enterMenu(openCommand, true);
                    pendingAction = 10;
                    state = 100;
                }
                break;
            case 100:
                return true;
        }

        return false;
    }

    public final void drawRecords() {
        Bitmap cursorImage = imageBank.getImage(9);
        Bitmap image101 = imageBank.getImage(101);
        // Nothing is drawn in states up to 10. State 12 shows only the background while timer 1
        // runs.
        if (state > 10) {
            if (state == 12) {
                drawBackground();
            } else {
                drawBackground();
                recordsSlideStep++;
                if (recordsSlideStep >= 6) {
                    recordsSlideStep = 6;
                }

                // recordsSlideStep starts at -1 from state 0, so the first draw reads rowOffsets[0]. It
                // stops at 6, so rowOffsets needs at least seven entries. Rows and scores are
                // drawn only while it holds at 6.
                canvas.drawImage(image101, 26, rowOffsets[recordsSlideStep] - 10);
                if (recordsSlideStep == 6) {
                    // The carry rules run only here, on a frame where recordsSlideStep is 6. Between
                    // handleNameEntry and that frame a value can sit at -1 or 12. editDirection picks
                    // which end is checked.
                    if (selectedIndex >= 0) {
                        // Wrap the edited value into its valid range
                        if (editDirection == 0) {
                            switch (selectedIndex) {
                                case 0:
                                    if (rank1NameColumns[cursorCol] < 0 && rank1NameRows[cursorCol] <= 0) {
                                        rank1NameColumns[cursorCol] = 3;
                                        rank1NameRows[cursorCol] = 3;
                                    }

                                    if (rank1NameColumns[cursorCol] < 0) {
                                        rank1NameColumns[cursorCol] = 11;
                                        rank1NameRows[cursorCol]--;
                                    }
                                    break;
                                case 1:
                                    if (rank2NameColumns[cursorCol] < 0 && rank2NameRows[cursorCol] <= 0) {
                                        rank2NameColumns[cursorCol] = 3;
                                        rank2NameRows[cursorCol] = 3;
                                    }

                                    if (rank2NameColumns[cursorCol] < 0) {
                                        rank2NameColumns[cursorCol] = 11;
                                        rank2NameRows[cursorCol]--;
                                    }
                                    break;
                                case 2:
                                    if (rank3NameColumns[cursorCol] < 0 && rank3NameRows[cursorCol] <= 0) {
                                        rank3NameColumns[cursorCol] = 3;
                                        rank3NameRows[cursorCol] = 3;
                                    }

                                    if (rank3NameColumns[cursorCol] < 0) {
                                        rank3NameColumns[cursorCol] = 11;
                                        rank3NameRows[cursorCol]--;
                                    }
                                    break;
                                case 3:
                                    if (rank4NameColumns[cursorCol] < 0 && rank4NameRows[cursorCol] <= 0) {
                                        rank4NameColumns[cursorCol] = 3;
                                        rank4NameRows[cursorCol] = 3;
                                    }

                                    if (rank4NameColumns[cursorCol] < 0) {
                                        rank4NameColumns[cursorCol] = 11;
                                        rank4NameRows[cursorCol]--;
                                    }
                                    break;
                                case 4:
                                    if (rank5NameColumns[cursorCol] < 0 && rank5NameRows[cursorCol] <= 0) {
                                        rank5NameColumns[cursorCol] = 3;
                                        rank5NameRows[cursorCol] = 3;
                                    }

                                    if (rank5NameColumns[cursorCol] < 0) {
                                        rank5NameColumns[cursorCol] = 11;
                                        rank5NameRows[cursorCol]--;
                                    }
                            }
                        }

                        // Carrying works the other way. Value 12 becomes (slot+1, 0), and (3, 4),
                        // one past 39, wraps to (0, 0). Starting at (1, 10), which is 22, two
                        // steps up give (2, 0), which is 24.
                        if (editDirection == 1) {
                            switch (selectedIndex) {
                                case 0:
                                    if (rank1NameColumns[cursorCol] > 11) {
                                        rank1NameRows[cursorCol]++;
                                        rank1NameColumns[cursorCol] = 0;
                                    }

                                    if (rank1NameColumns[cursorCol] == 4 && rank1NameRows[cursorCol] == 3) {
                                        rank1NameColumns[cursorCol] = 0;
                                        rank1NameRows[cursorCol] = 0;
                                    }
                                    break;
                                case 1:
                                    if (rank2NameColumns[cursorCol] > 11) {
                                        rank2NameRows[cursorCol]++;
                                        rank2NameColumns[cursorCol] = 0;
                                    }

                                    if (rank2NameColumns[cursorCol] == 4 && rank2NameRows[cursorCol] == 3) {
                                        rank2NameColumns[cursorCol] = 0;
                                        rank2NameRows[cursorCol] = 0;
                                    }
                                    break;
                                case 2:
                                    if (rank3NameColumns[cursorCol] > 11) {
                                        rank3NameRows[cursorCol]++;
                                        rank3NameColumns[cursorCol] = 0;
                                    }

                                    if (rank3NameColumns[cursorCol] == 4 && rank3NameRows[cursorCol] == 3) {
                                        rank3NameColumns[cursorCol] = 0;
                                        rank3NameRows[cursorCol] = 0;
                                    }
                                    break;
                                case 3:
                                    if (rank4NameColumns[cursorCol] > 11) {
                                        rank4NameRows[cursorCol]++;
                                        rank4NameColumns[cursorCol] = 0;
                                    }

                                    if (rank4NameColumns[cursorCol] == 4 && rank4NameRows[cursorCol] == 3) {
                                        rank4NameColumns[cursorCol] = 0;
                                        rank4NameRows[cursorCol] = 0;
                                    }
                                    break;
                                case 4:
                                    if (rank5NameColumns[cursorCol] > 11) {
                                        rank5NameRows[cursorCol]++;
                                        rank5NameColumns[cursorCol] = 0;
                                    }

                                    if (rank5NameColumns[cursorCol] == 4 && rank5NameRows[cursorCol] == 3) {
                                        rank5NameColumns[cursorCol] = 0;
                                        rank5NameRows[cursorCol] = 0;
                                    }
                            }
                        }

                        switch (selectedIndex) {
                            case 0:
                                drawNameGlyphs(rank1NameColumns, 62 - timeLeft, rank1NameRows, 53);
                                break;
                            case 1:
                                drawNameGlyphs(rank2NameColumns, timeLeft + 62, rank2NameRows, 78);
                                break;
                            case 2:
                                drawNameGlyphs(rank3NameColumns, 62 - timeLeft, rank3NameRows, 103);
                                break;
                            case 3:
                                drawNameGlyphs(rank4NameColumns, timeLeft + 62, rank4NameRows, 128);
                                break;
                            case 4:
                                drawNameGlyphs(rank5NameColumns, 62 - timeLeft, rank5NameRows, 153);
                        }

                        // ticks & 2 is 0 or 2, so the cursor tile alternates every two ticks. x
                        // follows cursorOffsetX, which is 0, 10 or 20 per column, and y steps 26 per
                        // row.
                        canvas.drawTile(cursorImage, FrameTimer.frame & 2, 8, 8, cursorOffsetX + 63 + timeLeft, selectedIndex * 26 + 62);
                    }

                    // Rows 0, 2 and 4 use 62 - timeLeft, and rows 1 and 3 use 62 + timeLeft, so
                    // they enter from opposite sides. At timeLeft 200 they start at x -138 and
                    // 262, and they meet at 62 when it reaches 0.
                    drawNameGlyphs(rank1NameColumns, 62 - timeLeft, rank1NameRows, 53);
                    drawNameGlyphs(rank2NameColumns, timeLeft + 62, rank2NameRows, 78);
                    drawNameGlyphs(rank3NameColumns, 62 - timeLeft, rank3NameRows, 103);
                    drawNameGlyphs(rank4NameColumns, timeLeft + 62, rank4NameRows, 128);
                    drawNameGlyphs(rank5NameColumns, 62 - timeLeft, rank5NameRows, 153);
                    int rowY = 30;

                    // After the +23, rowY gives 53, 78 and so on up to 153, matching the y of the
                    // five dice rows. Labels and scores slide with timeLeft as well.
                    for (int num = 0; num < 5; num++) {
                        drawScore(20 - timeLeft, rowY + 23, rowIndexes[num], 5, 0);
                        drawScore(151 - timeLeft, rowY + 24, scores[num], 2, 0);
                        rowY += 25;
                    }
                }
            }
        }

    }

    /**
     * Steps a timed sequence keyed on sceneState, one step per call. It returns true on every call
     * once sceneState reaches 100.
     */
    public final boolean updateBonusScene() {
        switch (sceneState) {
            case 0:
                bandLevel = 0;
                sceneFrame = 0;
                actorVisible = 0;
                progressA = 0;

                // sceneSprites starts as ten null entries, so entries 3 to 5 must be filled before this
                // runs.
                for (int i = 3; i < 6; i++) {
                    sceneSprites[i].sheetId = 8;
                }

                figureImageId = 0;
                actorFlag = 0;
                offsetScale = 0;
                counter2 = 0;
                blinkCounter = 0;
                // Only difficulty2 0 gets the 480 countdown used by case 20. blinkPhase 0 or 3 and
                // blinkPhase 1 or 2 choose two value sets. Any other blinkPhase keeps the zeros.
                if (pileColumn == 0) {
                    progressA = 480;
                    if (popupValue != 0 && popupValue != 3) {
                        if (popupValue == 1 || popupValue == 2) {
                            counter2 = 0;
                            figureImageId = 23;
                            offsetScale = 3;
                        }
                    } else {
                        counter2 = 3;
                        figureImageId = 24;
                        offsetScale = 2;
                    }
                }

                sceneState = 10;
                break;
            case 10:
                if (++bandLevel >= 2) {
                    bandLevel = 2;
                    switch (pileColumn) {
                        case 0:
                            sceneSprites[3].pose = 0;
                            break;
                        case 1:
                            sceneSprites[3].pose = 2;
                            break;
                        case 2:
                            sceneSprites[3].pose = 2;
                            break;
                        case 3:
                            sceneSprites[3].pose = 1;
                            sceneSprites[4].pose = 1;
                            sceneSprites[5].pose = 2;
                    }

                    // difficulty2 values 0 to 3 select case 20, 30, 40 or 50. Any other value
                    // gives a sceneState that no case handles, and the method then returns false on
                    // every call.
                    sceneState = 20 + pileColumn * 10;
                    if (pileColumn == 0) {
                        soundManager.play(24);
                    } else {
                        soundManager.play(5);
                    }
                }
                break;
            case 20:
                actorFlag = popupValue;
                // progressA falls from 480 by 80 per call and reaches 0 on the sixth. After that
                // sceneFrame cycles 0..4, and each wrap adds one to blinkCounter. The fifth wrap, on
                // the 30th call, ends the step. actorVisible turns to 1 at the first wrap.
                if ((progressA -= 80) <= 0) {
                    progressA = 0;
                    if (++sceneFrame > 4) {
                        sceneFrame = 0;
                        actorVisible = 1;
                        if (++blinkCounter > 4) {
                            blinkCounter = 4;
                            sceneState = 80;
                        }
                    }
                }
                break;
            case 30:
                if (++progressA > 7) {
                    progressA = 8;
                }

                // sceneFrame holds at 2 after two calls. Each later call adds one to blinkCounter,
                // which passes 16 on the 19th call.
                if (++sceneFrame > 2) {
                    sceneFrame = 2;
                    if (++blinkCounter > 16) {
                        blinkCounter = 16;
                        sceneState = 80;
                    }
                }
                break;
            case 40:
                if (++counter2 > 13) {
                    counter2 = 13;
                }

                // sceneFrame is clamped to 16, not 15, and blinkCounter climbs only after sceneFrame passes
                // 15.
                if (++sceneFrame > 15) {
                    sceneFrame = 16;
                    if (++blinkCounter > 16) {
                        blinkCounter = 16;
                        sceneState = 80;
                    }
                }
                break;
            case 50:
                // progressA climbs 5, 10, 15 and reaches 20 on the fourth call, where it is
                // clamped and sceneFrame starts counting. blinkCounter climbs only once sceneFrame passes 2.
                if ((progressA += 5) > 15) {
                    progressA = 15;
                    if (++sceneFrame > 4) {
                        sceneFrame = 5;
                    }
                }

                if (sceneFrame > 2) {
                    actorFlag = 1;
                    if (++blinkCounter > 10) {
                        blinkCounter = 10;
                        sceneState = 80;
                    }
                }
                break;
            case 80:
                // Case 10 left bandLevel at 2, so this takes two calls.
                if (--bandLevel <= 0) {
                    sceneState = 100;
                }
                break;
            case 100:
                return true;
        }

        return false;
    }

    /**
     * Every players entry and seatSprites entries 0 to 3 must be non-null. seatSprites[i] is animated on
     * every pass even when players[i] is inactive. seatSprites[0] is drawn at a fixed 160, 105, and the
     * others at their own x and y.
     */
    public final void drawCharacters() {
        for (int i = 0; i < 4; i++) {
            if (players[i].updateAndDraw()) {
                animator.update(players[i].sprite);
                drawPiece(players[i].sprite, players[i].screenX, players[i].screenY, 0);
            }

            animator.update(seatSprites[i]);
        }

        drawPiece(seatSprites[0], 160, 105, 0);

        for (int i = 1; i < 4; i++) {
            drawPiece(seatSprites[i], seatSprites[i].x, seatSprites[i].y, 0);
        }
    }
 

	/**
	 * 依 sceneState 階段繪製過場動畫
	 */
	public final void drawBonusScene() {
		int phase = bandLevel;
		// Nine tiles at 88 or 80 px span 792 or 720 px, more than the 480-px width.
		for (int i = 0; i < 9; i++) {
			if (phase == 0) {
				Bitmap tile = imageBank.getImage(59);
				canvas.drawImage(tile, i * 88, 153);
			} else if (phase == 1) {
				Bitmap tile = imageBank.getImage(60);
				canvas.drawImage(tile, i * 88, 124);
			} else if (phase == 2) {
				Bitmap tile = imageBank.getImage(61);
				canvas.drawImage(tile, i * 80, 88);
			}
		}

		if (sceneState == 20) {
			int baseX = offsetScale * -15 + progressA;
			Bitmap sheet = imageBank.getImage(25);
			int k;
			// After the loop, k is counter2 + 2, and that entry places the cropped strip below.
			// decorX and decorY therefore need at least counter2 + 3 entries.
			for (k = counter2; k < counter2 + 2; k++) {
				canvas.drawImage(sheet, decorX[k] + baseX, decorY[k] + 64);
			}
			canvas.drawRegion(sheet, 0, 0, 148, 18, baseX + decorX[k], 64 + decorY[k]);
			Bitmap figure = imageBank.getImage(figureImageId);
			if (figureImageId == 23) {
				canvas.drawRegion(figure, 0, 31, 354, 137, baseX + pressOffsetX[sceneFrame], pressOffsetY[sceneFrame] + 91);
			} else {
				canvas.drawRegion(figure, 0, 0, 368, 137, baseX + pressOffsetX[sceneFrame], pressOffsetY[sceneFrame] + 91);
			}
			animator.update(sceneSprites[3]);
			sceneSprites[3].pose = (byte) actorFlag;
			if (actorVisible > 0) {
				drawPiece(sceneSprites[3], 360, 215, 0);
			}
		}

		if (sceneState == 30) {
			Bitmap marker = imageBank.getImage(28);
			drawCard(baseOffsets[sceneFrame] + 240, 115, popupValue * 13 + 6, 0);
			int step = progressA;
			// The full marker shows for steps 0-6 and a cropped one at 7, with none after, so
			// xStepTable needs 8 entries.
			if (step < 7) {
				canvas.drawImage(marker, xStepTable[step] + 240, 93);
			} else if (step == 7) {
				canvas.drawRegion(marker, 0, 14, 32, 45, xStepTable[step] + 240, 93);
			}
			animator.update(sceneSprites[3]);
			Bitmap glow = imageBank.getImage(26);
			if (blinkCounter % 2 != 0) {
				canvas.drawImage(glow, -50, 88);
				sceneSprites[3].pose = 4;
			} else {
				sceneSprites[3].pose = 5;
			}
			if (progressA > 3) {
				drawPiece(sceneSprites[3], 350, 195, 0);
			}
		}

		if (sceneState == 40) {
			for (int i = 0; i < counter2; i++) {
				drawCard(i * 15 + 20, 133, 0, 1);
			}
			Bitmap marker = imageBank.getImage(28);
			int pos = sceneFrame;
			if (pos < 14) {
				// The marker shares the cards' 15-px pitch, so position pos sits over card pos -
				// 1. Positions 14 and 15 use cropped frames shifted 5 and 10 px, and nothing is
				// drawn beyond 15.
				canvas.drawImage(marker, (pos - 1) * 15 + 20, 93);
			} else if (pos == 14) {
				canvas.drawRegion(marker, 0, 36, 64, 82, (pos - 1) * 15 + 20 + 5, 93);
			} else if (pos == 15) {
				canvas.drawRegion(marker, 0, 74, 64, 44, (pos - 1) * 15 + 20 + 10, 93);
			}
			if (sceneFrame >= 15) {
				animator.update(sceneSprites[3]);
				if (blinkCounter % 2 != 0) {
					sceneSprites[3].pose = 0;
				} else {
					sceneSprites[3].pose = 1;
				}
				drawPiece(sceneSprites[3], 370, 205, 0);
			}
		}

		if (sceneState == 50) {
			int pose;
			if (sceneFrame > 1) {
				pose = 2;
			} else {
				pose = 0;
			}
			// 角色編號為 0 時以 1 代替
			int charId = players[activeIndex].characterId;
			if (charId == 0) {
				imageBank.getClass();
				SpriteCache.drawSprite(1, pose, 130, 225, 0);
			} else {
				imageBank.getClass();
				SpriteCache.drawSprite(charId, pose, 130, 225, 0);
			}
			if (sceneFrame < 2) {
				int startX = progressA + 155;
				for (int k = 0; k < 3; k++) {
					drawCard(k * 5 + startX, 133, 0, 1);
				}
			}
			animator.update(sceneSprites[3]);
			animator.update(sceneSprites[4]);
			animator.update(sceneSprites[5]);
			sceneSprites[3].pose = (byte) actorFlag;
			drawPiece(sceneSprites[3], progressA + 190, 226, 0);
			if (progressA >= 15 && sceneFrame < 5) {
				// The count goes up to 3 and holds there, so the burst keeps showing frame 3 while
				// the condition lasts.
				if (++networkMode > 2) {
					networkMode = 3;
				}
				Bitmap burst = imageBank.getImage(27);
				canvas.drawTile(burst, networkMode, 40, 40, 180, 153);
			}
			if (sceneFrame > 2) {
				if (blinkCounter % 2 != 0) {
					sceneSprites[5].pose = 2;
				} else {
					sceneSprites[5].pose = 3;
				}
				drawPiece(sceneSprites[5], 360, 200, 0);
			}
		}

		// 上下邊框
		int stage = sceneState;
		if (stage >= 20 && stage < 50) {
			Bitmap border = imageBank.getImage(61);
			for (int col = 0; col < 9; col++) {
				int x = col * 80;
				canvas.drawRegion(border, 0, 0, 80, 8, x, 88);
				// These are rows 0-7 and 136-143 of image 61. Placed at y 88 and 224, they match
				// the top and bottom edges of the 61 tiles drawn at y 88.
				canvas.drawRegion(border, 0, 136, 80, 8, x, 224);
			}
		}
	}
	
	/**
     * 繪製過場畫面
     */
    public final void drawEnding() {
        SpriteCache sc = imageBank;
        sc.getClass(); 
        Bitmap backgroundImage = sc.getImage(170);
        
        // 準備精靈動畫幀
		animator.update(sceneSprites[0]);
		animator.update(sceneSprites[1]);
		clearScreen();
		
		// The slots are still animated and the screen cleared before this return, so state 0
		// frames show only the cleared screen.
		if (endState < 30) return;

		// 取出顯示文字
        String currentText = label;
		String overlayText = messageText;

		// 繪製捲動背景
		canvas.drawImage(backgroundImage, backgroundScrollX, 0);
		canvas.drawImage(backgroundImage, secondBackgroundX, 0);
		
		// 畫角色
		 drawPiece(sceneSprites[0], backgroundScrollX+ 390, 150, 0);
		 drawPiece(sceneSprites[0], backgroundScrollX+ 340, 160, 0);
		 drawPiece(sceneSprites[0], backgroundScrollX+ 260, 105, 0);
		 drawPiece(sceneSprites[0], backgroundScrollX- 10, 120, 0);
		 drawPiece(sceneSprites[0], secondBackgroundX+ 390, 150, 0);
		 drawPiece(sceneSprites[0], secondBackgroundX+ 340, 160, 0);
		 drawPiece(sceneSprites[0], secondBackgroundX+ 260, 105, 0);
		 drawPiece(sceneSprites[0], secondBackgroundX- 10, 120, 0);

		if(topSeat==0){
			drawPiece(sceneSprites[1], swayX[leftSwayIndex] - wobbleOffset, swayY[leftSwayIndex] + wobbleOffset, 0);
	        drawPiece(sceneSprites[1], swayX[rightSwayIndex] - wobbleOffset, swayY[rightSwayIndex] + wobbleOffset, 0);
	        drawPiece(sceneSprites[1], swayX[0] - wobbleOffset, swayY[0] + wobbleOffset, 0);
	        drawPiece(sceneSprites[1], swayX[0] - wobbleOffset, swayY[0] + wobbleOffset, 0);
		}
        
		if(topSeat==0){
	  
		imageBank.getClass(); 
        // 240 - panelX/2 keeps the sprite centred in the area left of the panel; for example,
        // panelX 240 gives 120, the centre of 0..240. bouncePhase stays within 0..8 after
        // updateScroll, so bounceTable needs 9 entries.
        SpriteCache.drawSprite(1, 2, 240 - (panelX >> 1), 230 + bounceTable[bouncePhase] + (subPhase), 0);
		}
        
        else{
        	imageBank.getClass(); 
            SpriteCache.drawSprite(1, 3, 240 - (panelX >> 1), 230 + bounceTable[bouncePhase] + (subPhase), 0);
        }
		
		if(topSeat!=0){
		// This is a 9 × 9 grid at a 64-px pitch, 576 px square.
		for (int i = 0; i < 9; i++) 	
			for (int j = 0; j < 9; j++) 
				drawPiece(sceneSprites[1], i*64, j*64, 0);
                
		}
		// This black panel slides in from the right edge. With panelX at 240 it covers x 240..480.
		canvas.fillRect(480 - panelX, 0, 240, 320, Canvas2D.rgb(0, 0, 0));
		canvas.fillRect(0, 230 + subPhase, 480, 90, Canvas2D.rgb(0, 0, 0));
		
		messageBox.advanceText();
	
		
		// 置中系統文字與對話框狀態
		if ((messageBox.flags & (1 << 24)) == 1<<24) {
			 endLinesLeft= canvas.drawTextBox(currentText, Canvas2D.DEFAULT_FONT, 240, 80, 320, 240, endTextScrollY, Canvas2D.rgb(255, 232, 187),1);
		}
		if ((endLinesLeft==0)&&(endLinesSeen!=0)) {
			 canvas.drawTextBox(overlayText, Canvas2D.DEFAULT_FONT, 240, 80, 320, 240, 120, Canvas2D.rgb(255, 232, 187),1);
		}
	
	}

    /**
     * 依 itemDepths 進行希爾排序，itemCharacters 與 itemX 隨之交換
     */
    public final void sortItems() {
    	// Gaps 7, 3 and 1 run over the first 14 entries, so all three arrays need at least 14.
    	// Only a strict > swaps, so equal values keep their order.
    	for (int i = 7; i > 0; i = i / 2) {
			int j = 0;
			int k = 0;
			for (j = 0; j < i; j++) {
				for (k = j + i; k < 14; k = k + i) {
					int h = k - i;
					while (true) {
						if (h < j)
							break;
						if (itemDepths[h] > itemDepths[h + i]) {
							final int savedCharacter = itemCharacters[h];
							itemCharacters[h] = itemCharacters[h + i];
							itemCharacters[h + i] = savedCharacter;

							final int savedX = itemX[h];
							itemX[h] = itemX[h + i];
							itemX[h + i] = savedX;

							final int savedDepth = itemDepths[h];
							itemDepths[h] = itemDepths[h + i];
							itemDepths[h + i] = savedDepth;

							h -= i;
						} else {
							break;
						}
					}
				}
			}
		}
	}
    
    /**
     * 更新特效物件、移除已結束者並依 sortKey 排序
     */
    public final void updateEffects() {
        if (stageObjectCount <= 0) return;
        
        for (int i = stageObjectCount - 1; i >= 0; --i) {
            Stage currentObj = stageObjects[i];
            // Every object loses one life per call. Types 2, 5 and 9 add it back, so only other
            // types age out. An object that enters with life 1 drops to 0, skips the switch and is
            // removed whatever its type.
            int lifeLeft = --currentObj.life;
            short physicsType = (short)(currentObj.flags & 0xF);
            
            if (lifeLeft > 0) {
                switch (physicsType) {
                    case 2: // 移動物件
                        currentObj.life++; // 抵銷遞減，保持存活
                        // For type 2, kind is the X step per frame. Type 5 uses kind as an index
                        // into outOfCards, busy and justPlayed.
                        currentObj.x += currentObj.kind;
                        int targetY = currentObj.y += (int)currentObj.speedY;
                        int remainingDelay = currentObj.hold;
                        
                        if (remainingDelay > 0) {
                            currentObj.hold = (byte)(remainingDelay - 1);
                            // Bit 0x100 is cleared on the frame hold reaches zero. The Y clamp
                            // only starts on the next frame, because it runs only when hold was
                            // already 0.
                            if (currentObj.hold == 0) {
                                currentObj.flags = (short)(currentObj.flags & ~0x100);
                            }
                        } else {
                            short clampY = currentObj.limitY;
                            if (clampY > 0 && targetY > clampY) {
                                currentObj.speedY = (short)0;
                                currentObj.y = (int)clampY;
                            }
                        }
                        break;
                    case 5: // 依狀態切換圖樣的物件
                        currentObj.life++;
                        int seat = currentObj.kind;
                        boolean lethal = outOfCards[seat];
                        SpriteUnit animSprite = currentObj.sprite;
                        
                        if (busy[seat]) {
                            switch (animSprite.animId) {
                                case 21:
                                case 23:
                                    animSprite.animId = 23;
                                    break;
                                case 20:
                                case 22:
                                    animSprite.animId = 22;
                                    break;
                            }
                        } else if (justPlayed[seat]) {
                            switch (animSprite.animId) {
                                case 21:
                                case 25:
                                    animSprite.animId = 25;
                                    break;
                                case 20:
                                case 24:
                                    animSprite.animId = 24;
                                    break;
                            }
                        } else {
                            switch (animSprite.animId) {
                                case 21:
                                case 25:
                                case 23:
                                    animSprite.animId = 21;
                                    break;
                                case 20:
                                case 24:
                                case 22:
                                    animSprite.animId = 20;
                                    break;
                            }
                        }
                        // A life of -1 makes the removal pass below drop the object in this same
                        // call.
                        if (lethal) currentObj.life = -1;
                        break;
                    case 9: // 永久保留物件
                        currentObj.life++;
                        break;
                }
            }
        }
        
        // 整批清除已死亡物件
        int i = 0;
        while (i < stageObjectCount) {
            Stage currentObj = stageObjects[i];
            // Swap-remove: the last live entry moves into slot i, and i is stepped back so that
            // moved entry is checked too. This breaks the old order, which is why the sort runs
            // afterwards. When slot i is the last one, it is left null.
            if (currentObj.life <= 0) {
                currentObj.sprite = null;
                stageObjects[i] = null;
                stageObjectCount--;
                stageObjects[i] = stageObjects[stageObjectCount];
                i--;
            }
            i++;
        }

        // 根據 sortKey 以 Shell Sort 排序
        Stage tempObj = new Stage();
        tempObj.sprite = new SpriteUnit();
        
        for (int gap = stageObjectCount / 2; gap > 0; gap /= 2) {
            for (int startIdx = 0; startIdx < gap; ++startIdx) {
                for (int idx = startIdx + gap; idx < stageObjectCount; idx += gap) {
                    int curr = idx - gap;
                    while (curr >= startIdx && stageObjects[curr].sortKey > stageObjects[curr + gap].sortKey) {
                        copyStage(tempObj, stageObjects[curr]);
                        copyStage(stageObjects[curr], stageObjects[curr + gap]);
                        copyStage(stageObjects[curr + gap], tempObj);
                        curr -= gap;
                    }
                }
            }
        }
        tempObj.sprite = null;
    }
    
    /**
     * 處理結束流程狀態
     */
    public final void updateExitRequest() {
		switch (exitStep) {

		// This takes two calls: the first closes the menu, and the next stops the run, sends
		// message 1 and resets. Any other exitStep is ignored.
		case 10:
			adManager.scheduleHideBanner();
			exitStep = 20;
			break;
		case 20:
			setRunState(0);
			handler.sendEmptyMessage(1);
			exitStep = 0;
			break;
		}
	}
    
    /**
     * 依分數排序四名對戰者並更新相關索引。
     */
    public final void rankPlayers() {
        final int[] sortedSeats = new int[4];
        final int[] sortedPoints = new int[4];
        
        for (int i = 0; i < 4; i++) {
            sortedSeats[i] = i;
            sortedPoints[i] = seatScores[i].points;
        }
        
        // 冒泡排序
        for (int outer = 3; outer > 0; outer--) {
            for (int inner = 0; inner < outer; inner++) {
                // The sort is ascending by points, and ties keep the lower player index first. For
                // example, points {5, 9, 2, 7} give the order {2, 0, 3, 1}.
                if (sortedPoints[inner] > sortedPoints[inner + 1]) {
                    // Swap indices
                    int savedSeat = sortedSeats[inner];
                    sortedSeats[inner] = sortedSeats[inner + 1];
                    sortedSeats[inner + 1] = savedSeat;

                    // Swap scores
                    int savedPoints = sortedPoints[inner];
                    sortedPoints[inner] = sortedPoints[inner + 1];
                    sortedPoints[inner + 1] = savedPoints;
                }
            }
        }
        
        // 分數最低的兩名
        for (int i = 0; i < 2; i++) {
            // In that example, lowestSeats become {2, 0}.
            lowestSeats[i] = sortedSeats[i];
        }
        
        // 分數較高兩名中最後一個非 0 的索引
        for (int j = 2; j < 4; j++) {
            final int seat = sortedSeats[j];
            // The indices are distinct, so heldIndex is sortedSeats[3] unless that is 0, in which
            // case it is sortedSeats[2]. The example gives 1.
            if (seat != 0) {
                heldIndex = seat;
            }
        }
        
        if (tier >= 7) {
            // This is the index of the highest score, 1 in the example.
            topSeat = sortedSeats[3];
        }
    }
    
/**
 * 捲動背景並更新晃動偏移
 */	
public final void updateScroll() {
	backgroundScrollX += 4;
	secondBackgroundX += 4;
	
	wobbleOffset += 2 + nextRandom(10);
	bouncePhase ++;

	// The two copies start 480 apart (0 and -480), both move 4 px per call and wrap from 480 to
	// -480. This keeps them 480 apart, so they tile without a gap.
	if (backgroundScrollX >= 480) {backgroundScrollX = -480;}
	if (secondBackgroundX >= 480) {secondBackgroundX = -480;}

	// Once the wobble reaches 200 it restarts, and new sway entries are picked for the two swaying
	// pieces.
	if (wobbleOffset >= 200) {
		wobbleOffset = 0;
	    leftSwayIndex =nextRandom(6);
	    rightSwayIndex = nextRandom(6);
	   
	    }
	    
	if (bouncePhase > 8) {
		bouncePhase = 0;
		
		}
	}


/**
* 動畫狀態機制
*/
public final boolean updateEnding() {
	switch (endState) {
	case 0:
		timer.state = 10;
		// character15Unlocked is static, so "cfg" is written only on the first pass through state 0 in
		// the process.
		if (!character15Unlocked) {
			character15Unlocked = true;
			byte[] data = configBytes;
			InputState.open("cfg");
			if (character15Unlocked) {
				data[1] = 1;
			} else {
				data[1] = 0;
			}
			InputState.write(data.length, data);
		}
		endLinesLeft = 0;
		endTextScrollY =320;
		backgroundScrollX = 0;
		secondBackgroundX = -480;
		wobbleOffset = 0;
		bouncePhase = 0;
		for(int i=0;i<2 ;i++){
			sceneSprites[i].sheetId = 1;
		}
		sceneSprites[0].animId = 5;
	
		if(topSeat==0){
		sceneSprites[1].animId = 6;
		endMessageId = 2;
		}else{
		sceneSprites[1].animId = 7;
		endMessageId = 3;
		}
		panelRows = 0;
		endLinesSeen = 0;
		panelX = 0;
		subPhase = 0;
        timer.start(3);
		// The states run 0 → 30 → 40 → 50 → 60 → 70, and only state 100 makes this return true.
		endState = 30;
		break;
	case 30:
		if (timer.isFinished()) {
			messageBox.offsetY = messageBox.offsetX = 0;
			messageBox.fillColor = Canvas2D.rgb(255, 232, 187);
			messageBox.shadowColor  = Canvas2D.rgb(77, 28, 15);
			messageBox.setMessage(endMessageId, 10, 250, 480, 192, 0);
			endState = 40;
		}
		break;
	case 40:
		updateScroll();
		if ((messageBox.flags & (1 << 24)) != 0) {
			if (((messageBox.flags & (1 << 24)) == 1<<24)) {
				endState = 50;
			}
		}
		break;
	case 50:
		updateScroll();
		subPhase +=20;
		// The steps run 20, 40, 60, 80, then 100 is clamped to 90. That moves the bottom bar's top
		// edge to y 320.
		if (subPhase >= 90) {
			subPhase = 90;
			endState = 60;
		}
		break;
	case 60:
		updateScroll();
		panelX +=20;
		// panelX steps through 20, 40, ... 240 without exceeding 240. So the 13th step (260) is
		// clamped back to 240, and the panel holds fully open for one frame before state 70.
		if (panelX > 240) {
			panelX = 240;
			endState = 70;
		}
		break;
	case 70:
		updateScroll();
		// endTextScrollY starts at 320 in state 0 and is passed to drawTextBox, dropping by 5 per call.
		endTextScrollY -=5;
		int limit = endLinesLeft;
		// endLinesLeft is the drawTextBox result that drawEnding stores while bit 24 is set. Once it is
		// positive, endLinesSeen becomes nonzero, which lets the overlay text draw when endLinesLeft is 0.
		if (limit > 0) {
			endLinesSeen =limit+1;
		}
		break;
	case 90:
		endState = 100;
	   
		break;
	case 100:
		return true;
	}
	return false;
}



    // Clears the table and deals a fresh hand.
    public final void resetRound() {
        // Runs from 63 down, so stageObjects needs at least 64 entries. Each button drops its content
        // before its slot is cleared.
        for (int c = 63; c >= 0; --c) {
            if (this.stageObjects[c] != null) {
                this.stageObjects[c].sprite = null;
            }

            this.stageObjects[c] = null;
        }

        this.stageObjectCount = 0;
        releaseMemory();
        this.dialog.clear();

        // Every one of the 156 cards must already exist, because none is created here.
        for (int c = 0; c < 156; ++c) {
            Particle card = particles[c];
            card.flags = 8;
            card.order = 999;
        }

        nextParticle = 52;
        this.animTimers[2] = 0;
        int c = 0;

        // Only step 0 passes the modulo test, while c is 0. The loop leaves animTimers[2] at 1 and
        // c at 4.
        for (int step = 0; c < 4; ++step) {
            if (step % 4 == 0) {
                this.animTimers[2] = c % 4 + 1;
            }

            ++c;
        }

        int[] order = new int[52];
        int[] deal = new int[52];
        int[] freeSlots = new int[52];
        int[] remaining = new int[52];
        int[] picks = new int[52];
        int[] sortKeys = new int[52];
        this.backgroundStyle = nextRandom(2);
        this.deckCount = 0;

        for (c = 0; c < 4; ++c) {
            this.pileCounts[c] = 0;
        }

        this.emptySlotCount = 0;

        // Sort key of each card from its rank.
        for (c = 0; c < 52; ++c) {
            order[c] = c;
            deal[c] = -1;
            switch (GameRenderer.cardRanks[order[c]]) {
                case 0:
                    sortKeys[c] = 11;
                    break;
                case 1:
                    sortKeys[c] = 9;
                    break;
                case 2:
                    sortKeys[c] = 7;
                    break;
                case 3:
                    sortKeys[c] = 5;
                    break;
                case 4:
                    sortKeys[c] = 3;
                    break;
                case 5:
                    sortKeys[c] = 1;
                    break;
                case 6:
                    sortKeys[c] = 0;
                    break;
                case 7:
                    sortKeys[c] = 2;
                    break;
                case 8:
                    sortKeys[c] = 4;
                    break;
                case 9:
                    sortKeys[c] = 6;
                    break;
                case 10:
                    sortKeys[c] = 8;
                    break;
                case 11:
                    sortKeys[c] = 10;
                    break;
                case 12:
                    sortKeys[c] = 12;
                    break;
                default:
                    break;
            }
        }

        // Stable bubble sort on sortKeys, so cards with equal keys keep their index order.
        // Afterwards order[] starts with rank 6, then ranks 5 and 7, and so on outward. Rank 12
        // comes last.
        for (int pass = 51; pass > 0; --pass) {
            for (int k = 0; k < pass; ++k) {
                int key = sortKeys[k];
                if (key > sortKeys[k + 1]) {
                    int card = order[k];
                    order[k] = order[k + 1];
                    sortKeys[k] = sortKeys[k + 1];
                    order[k + 1] = card;
                    sortKeys[k + 1] = key;
                }
            }
        }

        // Rows come from players 3, 2 and 1 at characterId - 2, so their characterId must be at least 2. The
        // fourth value always uses row 14.
        this.cardValues[this.matrix[0][0]] = GameData.presetPilePercents[players[3].characterId - 2][tier];
        this.cardValues[this.matrix[0][1]] = GameData.presetPilePercents[players[2].characterId - 2][tier];
        this.cardValues[this.matrix[0][2]] = GameData.presetPilePercents[players[1].characterId - 2][tier];
        this.cardValues[this.matrix[0][3]] = GameData.presetPilePercents[14][tier];
        // Preset piles are dealt only when handsPlayed matches this tier's presetPileLevels entry.
        // Otherwise every card goes to the random part.
        if (handsPlayed == GameData.presetPileLevels[tier]) {
            // Scales a percentage to 13 cards, rounded to nearest. For example, value 50 gives
            // (650+50)/100 = 7. The cap below keeps each pile at most 13, so the four piles never
            // need more than 52 cards.
            this.pileCounts[0] = (this.cardValues[0] * 13 + 50) / 100;
            this.pileCounts[1] = (this.cardValues[1] * 13 + 50) / 100;
            this.pileCounts[2] = (this.cardValues[2] * 13 + 50) / 100;
            this.pileCounts[3] = (this.cardValues[3] * 13 + 50) / 100;

            for (c = 0; c < 4; ++c) {
                if (this.pileCounts[c] >= 13) {
                    this.pileCounts[c] = 13;
                }
            }
        } else {
            for (c = 0; c < 4; ++c) {
                this.pileCounts[c] = 0;
            }
        }

        // Pile p takes every fourth deal slot, starting at p, filled with the next pileCounts[p]
        // cards of the sorted order. Pile 0 gets the lowest keys. The slots c*4+p never collide
        // between piles.
        for (c = 0; c < this.pileCounts[0]; ++c) {
            deal[c * 4 + 0] = order[c];
        }

        for (c = 0; c < this.pileCounts[1]; ++c) {
            deal[c * 4 + 1] = order[this.pileCounts[0] + c];
        }

        for (c = 0; c < this.pileCounts[2]; ++c) {
            deal[c * 4 + 2] = order[this.pileCounts[0] + this.pileCounts[1] + c];
        }

        for (c = 0; c < this.pileCounts[3]; ++c) {
            deal[c * 4 + 3] = order[this.pileCounts[0] + this.pileCounts[1] + this.pileCounts[2] + c];
        }

        for (c = this.pileCounts[0] + this.pileCounts[1] + this.pileCounts[2] + this.pileCounts[3]; c < 52; ++c) {
            remaining[this.deckCount++] = order[c];
        }

        // Draw distinct random positions into the remaining cards.
        for (c = 0; c < this.deckCount; ++c) {
            picks[c] = nextRandom(this.deckCount);
            if (picks[c] < 0) {
                picks[c] = picks[c] * -1;
            }

            for (int k = 0; k < c; ++k) {
                if (picks[c] == picks[k]) {
                    --c;
                    break;
                }
            }
        }

        // The free slots are the 52 minus the preset ones, so emptySlotCount always equals
        // deckCount. Every entry of picks is therefore used exactly once below.
        for (c = 0; c < 52; ++c) {
            if (deal[c] == -1) {
                freeSlots[this.emptySlotCount++] = c;
            }
        }

        for (c = 0; c < this.emptySlotCount; ++c) {
            deal[freeSlots[c]] = remaining[picks[c]];
        }

        // Only cards 0..51 receive a rank and suit. Cards 52..155 keep the state 8 and value 999
        // set above.
        for (c = 0; c < 52; ++c) {
            Particle card = particles[c];
            card.rank = GameRenderer.cardRanks[deal[c]];
            card.suit = cardSuits[deal[c]];
        }

        this.cardChosen = 0;

        for (c = 0; c < 4; ++c) {
            this.handSizes[c] = 13;
            this.outOfCards[c] = false;
        }

        for (c = 0; c < 3; ++c) {
            // Three x positions per pile, 15 apart. Pile 0 gets 80, 95, 110 and pile 3 gets 320,
            // 335, 350.
            this.pileX[0][c] = c * 15 + 80;
            this.pileX[1][c] = c * 15 + 160;
            this.pileX[2][c] = c * 15 + 240;
            this.pileX[3][c] = c * 15 + 320;
        }

        for (c = 0; c < 4; ++c) {
            this.pileY[c][0] = 150;
            this.pileY[c][1] = 160;
            this.pileY[c][2] = 170;
        }

        for (c = 0; c < 4; ++c) {
            for (int k = 0; k < 3; ++k) {
                this.pileSuits[c][k] = c;
                this.pileRanks[c][k] = 6;
                // slotIds is static, so this reset affects every Particle user.
                Particle.slotCards[c][k] = -1;
            }
        }

        for (c = 0; c < 4; ++c) {
            this.coveredCounts[c] = 0;
        }

        for (c = 0; c < 4; ++c) {
            for (int k = 0; k < 13; ++k) {
                this.coveredCards[c][k] = -1;
            }
        }

        this.lowColumnOrder = 0;
        this.middleColumnOrder = 50;
        this.highColumnOrder = 150;
        this.allowAll = false;

        for (c = 0; c < 4; ++c) {
            this.seatScores[c].count = 0;
            this.seatScores[c].bet = 0;
            this.seatScores[c].bonus = 0;

            for (int k = 0; k < 5; ++k) {
                this.seatScores[c].flags[k] = 0;
            }

            this.seatScores[c].tokens = 0;
            this.seatScores[c].roundScore = 0;
        }

        this.hintState = 0;
        this.flowTicks = 0;
        this.baseIndex2 = 0;
        this.startCard = 0;
        this.humanStarts = false;
        noCardPlayed = true;

        for (c = 0; c < 3; ++c) {
            this.columnRanks[c] = 99;
        }

    }

    // Returns true once the flow has run through all its states.
    public final boolean updateRoundStart() {
        // Each call advances at most one state. An unknown state returns false and stays put.
        switch (this.roundStartState) {
            case 0:
                this.resetRound();
                this.timer.start(1);
                this.roundStartState = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.roundStartState = 10;
                }
                break;
            // Same as state 0 but without the start delay.
            case 8:
                this.resetRound();
                this.roundStartState = 10;
                break;
            case 10:
                // hintState climbs to 2, then flowTicks counts 16 ticks before state 20. This
                // assumes hintState starts no higher than 2.
                ++this.hintState;
                if (this.hintState > 2) {
                    this.hintState = 2;
                    ++this.flowTicks;
                    if (this.flowTicks > 15) {
                        this.flowTicks = 0;
                        this.roundStartState = 20;
                    }
                }
                break;
            case 20:
                ++this.baseIndex2;
                SpriteUnit unit = this.sceneSprites[2];
                unit.sheetId = 1;
                unit.animId = 10;
                Animator.update(unit);
                // After 26 ticks one value is drawn from cardBag. Its level is value / 13, for
                // example 27 gives level 2.
                if (this.baseIndex2 > 25) {
                    this.baseIndex2 = 0;
                    this.startCard = cardBag.next();
                    this.startSuit = this.startCard / 13;
                    this.roundStartState = 30;
                }
                break;
            case 30:
                --this.hintState;
                if (this.hintState <= 0) {
                    this.hintState = 0;
                    ++this.baseIndex2;
                    if (this.baseIndex2 > 2) {
                        this.baseIndex2 = 2;
                        this.roundStartState = 40;
                    }
                }
                break;
            case 40:
                // flowTicks was reset to 0 in state 10, so this state takes three ticks.
                ++this.flowTicks;
                if (this.flowTicks > 2) {
                    this.flowTicks = 2;
                    FrameTimer.start(1000);
                    this.roundStartState = 50;
                }
                break;
            case 50:
                if (!FrameTimer.isWaiting()) {
                    this.roundStartState = 100;
                }
                break;
            case 100:
                // Resets to 0 before returning true, so the next call starts the flow over with
                // resetRound.
                this.roundStartState = 0;
                return true;
            default:
                return false;
        }

        return false;
    }

    public final boolean updateOpponentSelect() {
        switch (this.menuPhase) {
            case 0:
                this.frameX = 0;

                for (int k = 0; k < 2; ++k) {
                }

                for (int k = 0; k < 4; ++k) {
                    this.animTimers[k] = 0;
                    this.animDirections[k] = 0;
                }

                // The ring has 28 positions and 14 items two apart. From 24, item k reads index
                // (24 + 2k) % 28, so item 2 reads index 0. ringPathX and ringPathY need 28
                // entries, and ringCharacters and the item arrays need 14.
                this.animTimers[2] = 24;

                for (int k = 0; k < 14; ++k) {
                    this.itemCharacters[k] = this.ringCharacters[k];
                    this.itemX[k] = this.ringPathX[(this.animTimers[2] + k * 2) % 28] + 12;
                    this.itemDepths[k] = this.ringPathY[(this.animTimers[2] + k * 2) % 28] + 7;
                }

                // Runs after positions change so draw order follows the new levels.
                this.sortItems();
                this.timer.start(1);
                this.menuPhase = 2;
                break;
            case 2:
                if (this.timer.isFinished()) {
                    this.menuPhase = 20;
                }
                break;
            case 10:
                --this.animTimers[3];
                if (this.animTimers[3] <= 0) {
                    // Rotate the item ring one step in the chosen direction.
                    if (this.animDirections[2] == 1) {
                        --this.animTimers[2];
                        if (this.animTimers[2] < 0) {
                            this.animTimers[2] = 27;
                        }
                    } else {
                        ++this.animTimers[2];
                        if (this.animTimers[2] > 27) {
                            this.animTimers[2] = 0;
                        }
                    }

                    for (int k = 0; k < 14; ++k) {
                        this.itemCharacters[k] = this.ringCharacters[k];
                        this.itemX[k] = this.ringPathX[(this.animTimers[2] + k * 2) % 28] + 12;
                        this.itemDepths[k] = this.ringPathY[(this.animTimers[2] + k * 2) % 28] + 7;
                    }

                    this.sortItems();
                    // Items sit on even positions. An odd stop sets the delay to 0, so the next
                    // tick steps again and each rotation moves two positions.
                    if (this.animTimers[2] % 2 == 0) {
                        this.dragDelta = 0;
                        this.dragMoved = 0;
                        this.dragStartX = 0;
                        this.prevDragStartX = 0;
                        this.menuPhase = 20;
                    } else {
                        this.animTimers[3] = 0;
                    }
                }
                break;
            case 30:
                // Fills opponents 1..3 and leaves index 0 alone. The phase stays at 30 until
                // changed elsewhere.
                for (int k = 0; k < 3; ++k) {
                    opponents[k + 1] = this.pickedCharacters[k];
                }
                break;
            case 40:
                if (!FrameTimer.isWaiting()) {
                    this.layoutSingleButton(245, 245, 480, 90);
                    this.menuPhase = 20;
                }
                break;
            case 80:
                this.timer.start(4);
                this.menuPhase = 90;
                break;
            case 90:
                if (this.timer.isFinished()) {
                    this.menuPhase = 100;
                }
                break;
            case 100:
                // Returns true once and resets to phase 0, so the next call rebuilds the ring.
                this.menuPhase = 0;
                return true;
        }

        return false;
    }

    public final boolean updateTierIntro() {
        switch (this.storyState) {
            case 0:
                this.timer.start(3);
                this.storyState = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.storyState = 20;
                }
                break;
            case 20:
                // A press starts a four-tick countdown on animFrame before moving to state 80.
                // animFrame is static and also drives the pulse in drawFreeModeRound.
                if (inputState.isJustPressed(5, 2)) {
                    this.pressedButton = 1;
                    soundManager.play(11);
                }

                if (this.pressedButton > 0) {
                    ++animFrame;
                    if (animFrame > 3) {
                        this.pressedButton = 0;
                        animFrame = 0;
                        this.storyState = 80;
                    }
                }
                break;
            case 80:
                this.storyState = 100;
                break;
            case 100:
                this.storyState = 0;
                return true;
        }

        return false;
    }

    public final void updateFreeModeRound() {
        switch (this.matchPhase) {
            case 0:
                this.selectedOption = 0;
                // The three other slots sit 160 apart on the same row, matching the 160-pixel
                // spacing of the opponent rows in drawFreeModeRound.
                this.seatSprites[1].x = 366;
                this.seatSprites[2].x = 206;
                this.seatSprites[3].x = 46;
                this.seatSprites[3].y = 270;
                this.seatSprites[2].y = 270;
                this.seatSprites[1].y = 270;
                // Set before the loop so slot 0 starts at x 11.
                players[0].characterId = 1;

                for (int k = 0; k < 4; ++k) {
                    this.seatSprites[k].sheetId = players[k].characterId + 10;
                    this.seatSprites[k].animId = 10;
                }

                MenuItem.setupPlayers(players, opponents);
                this.timer.start(3);
                this.matchPhase = 5;
                break;
            case 5:
                if (this.timer.isFinished()) {
                    this.matchPhase = 20;
                }
                break;
            case 70:
                this.timer.start(2);
                this.matchPhase = 72;
                break;
            case 72:
                if (this.timer.isFinished()) {
                    this.matchPhase = 80;
                }
                break;
            case 80:
                this.matchPhase = 100;
                break;
            case 100:
                // selectedOption is cleared in state 0. A value of 1 can only come from outside this
                // method, and any other value takes the second branch.
                if (this.selectedOption == 1) {
                    this.timer.state = 10;
                    this.enterMenu(openCommand, true);
                    pendingAction = 10;
                } else {
                    this.enterRoundStart(openCommand, 0);
                    pendingAction = 16;
                }

                // Returning to 0 makes the next call lay out the deal again.
                this.matchPhase = 0;
        }

    }

    public final void drawFreeModeRound() {
        this.drawScrollingBackdrop();
        Bitmap header = SpriteCache.getImage(98);
        canvas.drawImage(header, 110, 0);
        drawScore(370, 16, handsPlayed + 1, 5, 0);
        drawRoundSeparator(400);
        drawScore(450, 16, this.freeHands, 5, 0);
        Bitmap tile = SpriteCache.getImage(73);

        // Nine 56-pixel tiles make one 504-pixel strip at y 132.
        for (int k = 0; k < 9; ++k) {
            canvas.drawImage(tile, k * 56, 132);
        }

        this.drawCharacters();
        Bitmap badge = SpriteCache.getImage(69);
        canvas.drawImage(badge, 190, 70);
        drawIcon(170, 71, 1);
        drawSignedScore(this.seatScores[0].points, 272, 74, 0, 0, 2);
        canvas.drawImage(badge, 340, 70);
        drawIcon(310, 71, 0);
        drawSignedScore(this.seatScores[0].totalScore, 422, 74, 0, 0, 2);

        // Opponent k uses seatScores[k + 1]. The icon moves right by 160 per row while the badge and
        // score move left: the icon sits at 12, 172, 332 and the badge at 352, 192, 32.
        for (int k = 0; k < 3; ++k) {
            int offset = k * 160;
            drawIcon(offset + 12, 296, 1);
            canvas.drawImage(badge, 352 - offset, 294);
            drawSignedScore(this.seatScores[k + 1].points, 434 - offset, 298, 0, 0, 2);
        }

        // The highlighted choice pulses with the animation frame.
        if (this.selectedOption == 0) {
            Bitmap leftChoice = SpriteCache.getImage(159);
            SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, leftChoice, 210, 116);
            Bitmap rightChoice = SpriteCache.getImage(164);
            canvas.drawImage(rightChoice, 350, 116);
        } else {
            Bitmap leftChoice = SpriteCache.getImage(159);
            canvas.drawImage(leftChoice, 210, 116);
            Bitmap rightChoice = SpriteCache.getImage(164);
            SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, rightChoice, 350, 116);
        }

    }


	public final boolean updateResultPhase() {
		boolean rcode = false;
		switch (this.resultState) {
			case 0:
				this.roundStartState = 0;
				this.hintState = 0;
				this.baseIndex2 = 0;
				this.baseFrame = 0;
				this.winnerSeat = 0;
				this.sceneSprites[7].sheetId = 8;
				this.sceneSprites[7].animId = 5;
				// Seats with marks[3] set count as having no discards for the sorting and the
				// 13-discard check below.
				for (int i = 0; i < 4; i++)
					if (this.seatScores[i].flags[3] > 0) {
						this.coveredCounts[i] = 0;
					}
				// The four arrays are parallel, one entry per seat, and every swap below has to
				// move them together.
				for (int i = 0; i < 4; i++) {
					this.rankedSeats[i] = i;
					this.rankedScores[i] = this.seatScores[i].roundScore;
					this.rankedCoveredCounts[i] = this.coveredCounts[i];
					this.rankedTurnOffsets[i] = this.seatScores[i].offset;
				}
				// order the seats by rank, ascending
				for (int m = 3; m > 0; m--)
					for (int i = 0; i < m; i++) {
						if (this.rankedScores[i] > this.rankedScores[i + 1]) {
							int savedScore = this.rankedScores[i];
							int savedSeat = this.rankedSeats[i];
							int savedCoveredCount = this.rankedCoveredCounts[i];
							int savedTurnOffset = this.rankedTurnOffsets[i];
							this.rankedSeats[i] = this.rankedSeats[i + 1];
							this.rankedScores[i] = this.rankedScores[i + 1];
							this.rankedCoveredCounts[i] = this.rankedCoveredCounts[i + 1];
							this.rankedTurnOffsets[i] = this.rankedTurnOffsets[i + 1];
							this.rankedSeats[i + 1] = savedSeat;
							this.rankedScores[i + 1] = savedScore;
							this.rankedCoveredCounts[i + 1] = savedCoveredCount;
							this.rankedTurnOffsets[i + 1] = savedTurnOffset;
						}
					}
				// break rank ties by discard count, then by the tiebreak value
				for (int m = 3; m > 0; m--)
					for (int i = 0; i < m; i++) {
						// Only entries of equal rank are passed on, so seatSprites needs no swap in
						// this pass.
						if (this.rankedScores[i] == this.rankedScores[i + 1]) {
							IntSorter.sort(i, i + 1, this.rankedCoveredCounts, this.rankedSeats);
							if (this.rankedCoveredCounts[i] == this.rankedCoveredCounts[i + 1])
								IntSorter.sort(i, i + 1, this.rankedTurnOffsets, this.rankedSeats);
						}
					}
				// The first seat in sorted order with marks[3] set is swapped into the last
				// position, which case 10 reads as the seat to present.
				for (int i = 0; i < 4; i++) {
					if (this.seatScores[this.rankedSeats[i]].flags[3] > 0) {
						int savedSeat = this.rankedSeats[3];
						int savedScore = this.rankedScores[3];
						int savedCoveredCount = this.rankedCoveredCounts[3];
						this.rankedSeats[3] = this.rankedSeats[i];
						this.rankedScores[3] = this.rankedScores[i];
						this.rankedCoveredCounts[3] = this.rankedCoveredCounts[i];
						this.rankedSeats[i] = savedSeat;
						this.rankedScores[i] = savedScore;
						this.rankedCoveredCounts[i] = savedCoveredCount;
						break;
					}
				}
				// This runs after the marks[3] move, so a seat with marks[4] set takes the last
				// position over one with marks[3].
				for (int i = 0; i < 4; i++) {
					if (this.seatScores[this.rankedSeats[i]].flags[4] > 0) {
						int savedSeat = this.rankedSeats[3];
						int savedScore = this.rankedScores[3];
						this.rankedSeats[3] = this.rankedSeats[i];
						this.rankedScores[3] = this.rankedScores[i];
						this.rankedSeats[i] = savedSeat;
						this.rankedScores[i] = savedScore;
						break;
					}
				}
				// A seat in the last position with 13 or more discards gets rank 15, written both
				// to the sorted copy and to the player itself.
				if (this.coveredCounts[this.rankedSeats[3]] >= 13) {
					PlayerSlot aPlayerSlot = this.seatScores[this.rankedSeats[3]];
					this.rankedScores[3] = 15;
					aPlayerSlot.roundScore = 15;
				}
				this.menuPhase = 100;
				this.frameX = 360;
				this.resultState = 2;
				break;
			case 90:
				messageBox.flags = 16777216;
				messageBox.offsetX = 3;
				messageBox.offsetY = 3;
				messageBox.text = null;
				messageBox.title = null;
				messageBox.autoAdvanceDelay = 0L;
				messageBox.nowTime = 0L;
				messageBox.pageStartTime = 0L;
				this.timer.start(6);
				this.resultState = 95;
				break;
			case 95:
				if (this.timer.isFinished()) {
					this.timer.state = 11;
					this.resultState = 100;
				}
				break;
			case 100:
				releaseMemory();
				rcode = true;
				// Resetting to 0 lets the next call start the result sequence from the beginning.
				this.resultState = 0;
				break;
			case 40:
				// acts was left at 2 by case 2, so this counts down over two calls.
				this.hintState--;
				if (this.hintState <= 0) {
					this.hintState = 0;
					if (this.winnerSeat != 0)
						this.resultState = 30;
					else {
						messageBox.offsetX = 0;
						messageBox.offsetY = 10 * 4;
						messageBox.fillColor = Canvas2D.rgb(0, 0, 0);
						messageBox.setMessage(GameData.messageIdBase + nextRandom(8), 200, Canvas2D.screenWidth - 120, 360, 6 * 12, 1);
						this.resultState = 20;
					}
				}
				break;
			case 20:
				// Only positions 0 to 2 are placed, and seat 0 is skipped by the > 0 test.
				for (int i = 0; i < 3; i++) {
					if (this.rankedSeats[i] > 0)
						players[this.rankedSeats[i]].setAnim(8, this.labelTicks + 50);
				}
				layoutSingleButton(240, 160, 240, 160);
				// This path waits 40 * 75 = 3000 on the timer, against 40 * 25 = 1000 on the path
				// through case 30.
				FrameTimer.start(40 * 75);
				this.resultState = 80;
				break;
			case 30:
				// For example, seat 1 gives 2 and seat 3 gives 0.
				int labelAlign = Math.abs(this.winnerSeat - 3);
				// opponents of the selected seat must be at least 2 to index messagePages.
				int messagePage = GameData.messagePages[opponents[this.winnerSeat] - 2];
				int labelPick = messageLineBags[messagePage][0].next();
				players[this.winnerSeat].buildLabel(labelAlign, 8, 9, this.dialog, opponents[this.winnerSeat] - 2, labelPick, this.labelTicks);
				for (int i = 0; i < 3; i++) {
					if (this.rankedSeats[i] > 0)
						players[this.rankedSeats[i]].setAnim(8, this.labelTicks + 50);
				}
				FrameTimer.start(40 * 25);
				layoutSingleButton(240, 160, 240, 160);
				this.resultState = 80;
				break;
			case 80:
				if (!FrameTimer.isWaiting()) {
					this.resultState = 90;
				}
				break;
			case 2:
				this.hintState++;
				if (this.hintState >= 2) {
					this.hintState = 2;
					this.resultState = 5;
				}
				break;
			case 5:
				this.baseFrame++;
				if (this.baseFrame > 3) {
					this.baseFrame = 3;
					this.resultState = 6;
				}
				break;
			case 6:
				this.baseIndex2++;
				if (this.baseIndex2 >= 2) {
					this.baseIndex2 = 0;
					this.resultState = 10;
				}
				break;
			case 10:
				// Seat 0 in the last position takes the second branch: targetY rises by 10 per
				// call, 10, 20, 30, 40, before moving on.
				this.winnerSeat = this.rankedSeats[3];
				if (this.winnerSeat != 0) {
					soundManager.play(4);
					this.roundStartState = 0;
					this.resultState = 40;
					break;
				}
				soundManager.play(3);
				this.roundStartState += 10;
				if (this.roundStartState >= 40) {
					this.roundStartState = 40;
					this.resultState = 40;
					break;
				}
				break;
		}
		return rcode;
	}

    public final boolean updateFreeModeEnd() {
        boolean done = false;
        // Only 0, 80 and 100 are handled here, so this method never leaves state 20 by itself.
        switch (this.freeEndState) {
            case 0: {
                this.timer.state = 10;
                this.freeEndState = 20;
                break;
            }
            case 100: {
                done = true;
                break;
            }
            case 80: {
                this.freeEndState = 100;
            }
        }
        return done;
    }

    public final void resetSlots() {
		for (int m = 0; m < 4; m++) {
			this.seatScores[m].totalScore = 0;
			this.seatScores[m].roundScore = 0;
			// tier must be a valid index into startPoints.
			this.seatScores[m].points = GameData.startPoints[tier];
			this.seatScores[m].count = 0;
			this.seatScores[m].offset = 0;
			for (int j = 0; j < 5; j++)
				this.seatScores[m].flags[j] = 0;
			this.seatScores[m].status = 0;
		}
		for (int m = 0; m < 7; m++)
			this.tierPoints[m] = 0;
	}

    public final void drawFreeModeEnd() {
        this.drawScrollingBackdrop();
        GameRenderer.drawWindow(96, 100, 12, 5);
        int strLenW = Canvas2D.textWidth("自由模式結束");
        // Subtraction binds before the shift, so this centres the text in 480, e.g. width 120
        // gives x = 180.
        int x = 480 - strLenW >> 1;
        int y = (320 - Canvas2D.fontHeight >> 1) + 15;
        canvas.drawString("自由模式結束", x, y, Canvas2D.rgb(0xff, 0xe8, 0xbb), Canvas2D.rgb(77, 28, 15));
    }

    public final boolean updateStoryIntro() {
        boolean rcode = false;
        // Skipping is accepted only in states 20 and 22; sY = 1 then runs four animFrame steps
        // before jumping to 30.
        if (this.storyState >= 20 && this.storyState < 30 && inputState.isJustPressed(5, 2)) {
            soundManager.play(11);
            this.pressedButton = 1;
        }
        if (this.pressedButton > 0) {
            GameRenderer.animFrame += 1;
            if (GameRenderer.animFrame > 3) {
                this.pressedButton = 0;
                GameRenderer.animFrame = 0;
                this.storyState = 30;
            }
        }
        switch (this.storyState) {
            case 0: {
                this.pressedButton = 0;
                GameRenderer.animFrame = 0;
                int i = 0;
                while (i < 2) {
                    this.pictureIndexes[i] = i + 12;
                    ++i;
                }
                this.scrollRemaining = 0;
                this.scrollY = 330;
                this.pictureX = 340;
                this.timer.start(1);
                this.storyState = 10;
                break;
            }
            case 10: {
                if (!this.timer.isFinished()) break;
                this.storyState = 20;
                break;
            }
            case 20: {
                // Starting from 340, fifteen steps of 30 reach -110, which moves on to the next
                // image.
                this.pictureX -= 30;
                if (this.pictureX <= -100) {
                    this.pictureX = 340;
                    this.pictureIndexes[0]++;
                    // Counting from 12, the fourteenth advance gives 26 and wraps to 11; state 22
                    // then slides the image to 120 and holds it there.
                    if (this.pictureIndexes[0] > 25) {
                        this.pictureIndexes[0] = 11;
                        this.storyState = 22;
                    } else {
                        this.storyState = 20;
                    }
                }
                this.scrollY -= 6;
                // scrollRemaining comes from drawStoryIntro, so the text has to be fully scrolled out as
                // well as scrollY reaching 0; from 330 that takes at least 55 calls.
                if (this.scrollRemaining > 0 || this.scrollY > 0) break;
                this.storyState = 30;
                break;
            }
            case 22: {
                this.pictureX -= 30;
                if (this.pictureX <= 120) {
                    this.pictureX = 120;
                }
                this.scrollY -= 6;
                if (this.scrollRemaining > 0 || this.scrollY > 0) break;
                this.storyState = 30;
                break;
            }
            case 30: {
                this.timer.start(4);
                this.storyState = 32;
                break;
            }
            case 32: {
                if (!this.timer.isFinished()) break;
                this.timer.state = 11;
                this.storyState = 80;
                break;
            }
            case 80: {
                this.storyState = 100;
                break;
            }
            case 100: {
                rcode = true;
                break;
            }
        }
        return rcode;
    }

    /**
     * Input is read only while the stage waits in state 20; a later trigger in the same frame
     * overrides an earlier one.
     */
    public final void handleTierTableInput() {
		if (this.subPhase == 20) {
			if (inputState.isJustPressed(3, 2)) {
				this.pressedButton = 1;
			}
			if (inputState.isJustPressed(0, 2)) {
				this.pressedButton = 2;
			}
			if (inputState.isJustPressed(5, 2)) {
				soundManager.play(11);
				this.pressedButton = 3;
			}
			if (this.pressedButton > 0) {
				// The action fires on the fourth frame after a trigger, and the timer is cleared
				// with it.
				this.buttonPulses[this.pressedButton]++;
				if (this.buttonPulses[this.pressedButton] > 3)
					switch (this.pressedButton) {
						case 1:
							this.chipCount2--;
							if (this.chipCount2 <= 0) {
								this.chipCount2 = 0;
							}
							this.buttonPulses[this.pressedButton] = 0;
							this.pressedButton = 0;
							break;
						case 2:
							// Scrolling down is only possible with more than four rows, and stops
							// at tier % 4.
							if (tier > 4) {
								this.chipCount2++;
								this.cardIndex = tier % 4;
								if (this.chipCount2 >= this.cardIndex) {
									this.chipCount2 = this.cardIndex;
								}
							}
							this.buttonPulses[this.pressedButton] = 0;
							this.pressedButton = 0;
							break;
						case 3:
							this.subPhase = 80;
							this.buttonPulses[this.pressedButton] = 0;
							this.pressedButton = 0;
							break;
					}
			}
		}
	}

    public final void drawStoryIntro() {
        Bitmap image = SpriteCache.getImage(171);
        GameRenderer.canvas.drawRegion(image, 0, 160, 480, 320, 0, 0);
        // pictureIndexes[0] runs from 12 to 25 and then sits at 11, so this draws indices 1 to 15.
        SpriteCache.drawSprite(this.pictureIndexes[0] - 10, 0, this.pictureX, 320, 0);
        GameRenderer.canvas.drawLine(240, 0, 240, 320, Canvas2D.rgb(0, 0, 0));
        if (this.storyState >= 20) {
            // The return value is fed back to updateStoryIntro, and it is only refreshed once
            // storyState reaches 20.
            this.scrollRemaining = GameRenderer.canvas.drawTextBox(this.messageText, Canvas2D.DEFAULT_FONT, 240, 80, 320, 240, this.scrollY, Canvas2D.rgb(0xff, 0xe8, 0xbb), 1);
            Bitmap image2 = SpriteCache.getImage(158);
            SpriteDrawer.drawPulse(GameRenderer.animFrame, 0.1F, 1.0f, GameRenderer.canvas, image2, 350, 270);
        }
    }

    public final boolean updateTierTable() {
        boolean done = false;
        switch (this.subPhase) {
			case 0: {
				this.counterC = 1;
				this.stageTicks = 0;
				this.baseFrame = 0;
				this.seatSprites[0].sheetId = 11;
				this.seatSprites[0].animId = 10;
				this.sceneSprites[7].sheetId = 8;
				this.sceneSprites[7].animId = 5;
				this.chipCount2 = 0;
				this.chipCount = 0;
				this.cardIndex = 0;
				this.subPhase = 10;
				break;
			}
			case 100: {
				done = true;
				this.subPhase = 0;
				break;
			}
			case 10: {
				// For tier 5 to 7, tier % 4 equals tier - 4: the first row that
				// keeps the last row inside a four-row window, e.g. 2 for 6 rows.
				this.cardIndex = tier % 4;
				this.stageTicks++;
				// A new row appears every fifth tick until chipCount equals tier.
				if (this.stageTicks % 5 == 0) {
					this.chipCount++;
					if (this.chipCount >= tier) {
						this.chipCount = tier;
						if (tier > 4) {
							this.chipCount2++;
							if (this.chipCount2 >= this.cardIndex) {
								this.stageTicks = 0;
								this.chipCount2 = this.cardIndex;
								this.subPhase = 15;
							}
						} else {
							this.stageTicks = 0;
							this.chipCount2 = 0;
							this.subPhase = 15;
						}
					}
				}
				break;
			}
			case 15: {
				this.stageTicks++;
				if (this.stageTicks > 5) {
					this.stageTicks = 5;
					this.subPhase = 20;
				}
				break;
			}
			case 80: {
				this.subPhase = 100;
				break;
			}
			case 20: {
				this.baseFrame++;
				if (this.baseFrame > 3) {
					this.baseFrame = 3;
					// counterC steps 1 to 9 and then holds at 11, never 10, so the blink test in
					// drawTierTable hides the sprite only while it is 5.
					this.counterC++;
					if (this.counterC >= 10) {
						this.counterC = 11;
					}
				}
			}
		}
        return done;
    }

    public final void drawTierTable() {
        this.drawScrollingBackdrop();
        GameRenderer.drawWindow(60, 52, 15, 11);
        if (tier != 7) {
            SpriteCache.drawSprite(1, 3, 320, 118, 0);
        } else {
            SpriteCache.drawSprite(1, 2, 320, 118, 0);
        }
        if (this.subPhase >= 20 && (this.counterC % 5) != 0) {
            if (tier != 7) {
                SpriteCache.drawSprite(29, this.baseFrame + 4, 160, 98, 0);
            } else {
                SpriteCache.drawSprite(29, this.baseFrame + 8, 160, 98, 0);
            }
        }
        // At most four rows are shown, starting at row chipCount2.
        int visibleRows = this.chipCount;
        visibleRows = visibleRows >= 4 ? 4 : this.chipCount;
        if (this.subPhase > 0) {
            Bitmap image2 = SpriteCache.getImage(18);
            for (int m = 0; m < 13; ++m) {
                for (int i = 0; i < visibleRows; ++i) {
                    GameRenderer.canvas.drawImage(image2, m * 24 + 84, i * 40 + 118);
                }
            }
            int i;
            for (i = 0; i < visibleRows; ++i) {
                GameRenderer.drawNumberLabel(84, i * 40 + 98, 0);
                GameRenderer.drawLargeNumber(124, i * 40 + 103, this.chipCount2 + i);
                GameRenderer.drawNumberLabel(174, i * 40 + 100, 2);
                // imgOffset has 7 entries, so chipCount2 + 3 must stay below 7; tier % 4
                // keeps chipCount2 at 3 or less.
                int points = this.tierPoints[this.chipCount2 + i];
                GameRenderer.drawSignedScore(points, 381, i * 40 + 121, 0, 0, 2);
            }
            if (tier < 7 && this.chipCount >= tier) {
                Bitmap markerImage = SpriteCache.getImage(37);
                // marks the last listed row
                if (tier < 5) {
                    // The loop has left i equal to the number of rows drawn, so i - 1 is the last
                    // visible row.
                    i--;
                    GameRenderer.canvas.drawImage(markerImage, 334, i * 40 + 106);
                } else if (this.chipCount2 == this.cardIndex) {
                    i--;
                    GameRenderer.canvas.drawImage(markerImage, 334, i * 40 + 106);
                }
            }
            if (this.subPhase >= 15) {
                Bitmap footerImage = SpriteCache.getImage(18);
                for (int m = 0; m < 13; ++m) {
                    GameRenderer.canvas.drawImage(footerImage, m * 24 + 84, 275);
                }
                Bitmap image4 = SpriteCache.getImage(38);
                GameRenderer.canvas.drawImage(image4, 84, 262);
                GameRenderer.drawSignedScore(this.seatScores[0].totalScore, 300, 277, 0, 0, 2);
            }
            Bitmap image5 = SpriteCache.getImage(162);
            SpriteDrawer.drawPulse(this.buttonPulses[3], 0.1f, 1.0f, GameRenderer.canvas, image5, 340, 270);
            // With more than four rows, lane 220 is drawn unless the window is at the end and lane
            // 70 unless it is at the start.
            if (this.chipCount > 4) {
                if (this.chipCount2 == 0) {
                    this.drawScrollArrow(220, 1);
                } else if (this.chipCount2 == this.cardIndex) {
                    this.drawScrollArrow(70, 0);
                } else {
                    this.drawScrollArrow(70, 0);
                    this.drawScrollArrow(220, 1);
                }
            }
        }
    }


	public final void initGame() 
	{
		subMenuOpen = false;
		activityPaused = false;
		
		inputState.reset();
		if (!initialized){
			initialized = true;
		}
		game = ShangHaiFantan.instance;
		// A failure in layout, input or sound setup is printed and skipped, and the rest of
		// initialization still runs.
		try {
			logoTicks = 0;    
			logoDone = false;
			setRunState(1);
			int[] left = new int[10];
			int[] top = new int[10];
			int[] right = new int[10];
			int[] bottom = new int[10];
			layoutTouchAreas(left, top, right, bottom);
			Canvas2D.setRegions(left, top, right, bottom);
			InputState.activity = instance;
			// All 128 key slots are zeroed so no press or release carries over from an earlier
			// session.
			for (int i = 0; i < 128; i++) {
				inputState.keyState[i] = 0;
				inputState.keyTime[i] = 0L;
				inputState.keyRepeat[i] = 0;
				inputState.keyPressed[i] = 0;
				inputState.keyReleased[i] = 0;
			}
			InputState.setWidth(320);
			InputState.setWidth(Canvas2D.width);
			InputState.setTouchAreas(Canvas2D.regionX, Canvas2D.regionY, Canvas2D.regionW, Canvas2D.regionH);
			clearLayout();

			// Sound ids 0 to 29 are loaded in one batch.
			int iArray[] = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29};
			
			soundManager.load(instance, iArray);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//載入設定檔
		int configLength = configBytes.length;
		// Existence is checked before loading. When no saved "cfg" exists, music-on and difficulty
		// 3 are forced, while config[1] keeps whatever load left.
		boolean configMissing = !InputState.exists("cfg");
		InputState.load(configBytes.length, configBytes);
		if (configMissing)
		{
			configBytes[0] = 1;
			configBytes[2] = 3;
		}

		if (configBytes[0] == 1)
			musicOn = true;
		else
			musicOn = false;
		
		this.level = configBytes[2];

		soundManager.init();
		soundManager.enabled = musicOn;

		// region code from the SIM country, 1 for Taiwan
		Context activityContext = instance;
		if (GameConfig.region < 0) {
			TelephonyManager telephonyManager = (TelephonyManager) activityContext.getSystemService(Context.TELEPHONY_SERVICE);
			// State 5 is TelephonyManager.SIM_STATE_READY, so the country is only read from a
			// ready SIM. A region already set (>= 0) is never re-detected.
			if (telephonyManager.getSimState() == 5) {
				String simCountryIso = telephonyManager.getSimCountryIso();
				System.out.println("Locale code:" + simCountryIso);
				if (simCountryIso.equals("tw")) {
					GameConfig.region = 1;
				}
			}
		}

		SpriteCache.input = inputState;
		SpriteCache.renderer = canvas;
		SpriteCache.config = config;
	        
		int i;
		for (i = 0; i < 2048; i++) {
			SpriteCache.imageCache[i] = null;
			SpriteCache.tintedImages[i] = null;
		}
			
		SpriteCache.clearSpriteCache();
		
		for (int j = 0; j < 6; j++){
			SpriteCache.imageArchives[j] = null;
		}

		for (int k = 0; k < 8; k++){
			SpriteCache.pakArchives[k] = null;
		}

		//initialize spicache char preference table
		SpriteCache.tintTable = null;
		SpriteCache.tintTable = new int[3][256];
		// The three rows are the 11/59/30 percent grayscale weights. For i = 255 they give 28, 150
		// and 76, which sums to 254 because each term is truncated.
		for (i = 0; i < 256; i++) {
			SpriteCache.tintTable[0][i] = (i * 11) / 100;
			SpriteCache.tintTable[1][i] = (i * 59) / 100;
			SpriteCache.tintTable[2][i] = (i * 30) / 100;
		}

		try
		{
			// This runs after the sprite caches are emptied, so the dropped images can be
			// collected before new resources are read. An interrupted sleep is ignored.
			System.gc();
			Thread.sleep(50L);
		}
		catch(Exception exception)
		{
		}
		
		//FrameTimer
		FrameTimer.running = false;
		FrameTimer.startTime = 0L;
		FrameTimer.lastTime = 0L;
		FrameTimer.frameDelay = 1L;
		FrameTimer.elapsed = 0L;
		FrameTimer.pausedTime = 0L;
		FrameTimer.frameTime = 0L;
		FrameTimer.frameCount = 0;
		// The final frame delay is 32 ms. The earlier value of 1 is overwritten.
		FrameTimer.frameDelay = 32L;

		//MessageBox
		MessageBox.renderer = canvas;
		MessageBox.sprites = imageBank;
		MessageBox.timer = frameTimer;
		MessageBox.reader = inputState;
		messageBox.pauseTime = messageBox.revealCountdown = 3;
		messageBox.flags = 0x1000000;
		messageBox.text = null;
		messageBox.title = null;
		messageBox.defaultTitle = "玩家";
		
		//Animator
		animator.source = inputState;
		Animator.actData = null;
		Animator.actData = InputState.readResource("/act.bin");
		animator.aniMode = 1;

		//GameData: tables read from misc.dat, each located by an offset in the file header
		gameData.messageBox = messageBox;
		byte[] miscData = InputState.readResource("misc.dat");

		short rateOffset = InputState.readShort(0, miscData);
		byte rateCount = miscData[rateOffset + 2];
		GameData.rateTable = new int[3];
		int ratePos = 3;
		// ratePos is advanced before each read, so the three shorts come from offsets +5, +7 and
		// +9, the same start as the score and bonus tables. The byte at +2 is read but the entry
		// count is fixed at 3.
		for (int n = 0; n < 3; n++) {
			ratePos += 2;
			GameData.rateTable[n] = InputState.readShort(rateOffset + ratePos, miscData);
		}

		short scoreOffset = InputState.readShort(2, miscData);
		byte scoreCount = miscData[scoreOffset + 2];
		GameData.defaultScores = new int[5];
		int scorePos = 5;
		for (int n = 0; n < 5; n++) {
			GameData.defaultScores[n] = InputState.readInt(scoreOffset + scorePos, miscData);
			scorePos += 4;
		}

		short bonusOffset = InputState.readShort(4, miscData);
		byte bonusEntries = miscData[bonusOffset + 2];
		GameData.defaultBestScores = new int[5];
		int bonusPos = 5;
		for (int n = 0; n < 5; n++) {
			GameData.defaultBestScores[n] = InputState.readInt(bonusOffset + bonusPos, miscData);
			bonusPos += 4;
		}

		short levelOffset = InputState.readShort(6, miscData);
		GameData.startPoints = new int[7];
		int levelPos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.startPoints[n] = InputState.readShort(levelOffset + levelPos, miscData);
			levelPos += 2;
		}

		short stageOffset = InputState.readShort(8, miscData);
		GameData.spriteSteps = new int[7];
		int stagePos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.spriteSteps[n] = InputState.readShort(stageOffset + stagePos, miscData);
			stagePos += 2;
		}

		short levelGridOffset = InputState.readShort(12, miscData);
		// The read byte is unsigned, since + binds tighter than &: (b + 256) & 0xff maps byte -1
		// to 255, so a table can declare up to 255 rows.
		int levelRows = miscData[levelGridOffset + 2] + 256 & 0xff;
		GameData.playPickChance = new int[levelRows][7];
		int levelGridPos = 3;
		// Each grid row skips a 2-byte field and then holds 7 shorts, a 16-byte stride. Row 0
		// reads +5..+17 and row 1 starts at +21.
		for (int row = 0; row < levelRows; row++) {
			levelGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.playPickChance[row][col] = InputState.readShort(levelGridOffset + levelGridPos, miscData);
				levelGridPos += 2;
			}
		}

		short stageGridOffset = InputState.readShort(14, miscData);
		int stageRows = miscData[stageGridOffset + 2] + 256 & 0xff;
		GameData.presetPilePercents = new int[stageRows][7];
		int stageGridPos = 3;
		for (int row = 0; row < stageRows; row++) {
			stageGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.presetPilePercents[row][col] = InputState.readShort(stageGridOffset + stageGridPos, miscData);
				stageGridPos += 2;
			}
		}

		short bonusGridOffset = InputState.readShort(16, miscData);
		int bonusRows = miscData[bonusGridOffset + 2] + 256 & 0xff;
		GameData.passPickChance = new int[bonusRows][7];
		int bonusGridPos = 3;
		for (int row = 0; row < bonusRows; row++) {
			bonusGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.passPickChance[row][col] = InputState.readShort(bonusGridOffset + bonusGridPos, miscData);
				bonusGridPos += 2;
			}
		}

		short timeOffset = InputState.readShort(18, miscData);
		GameData.pickChanceSteps = new int[7];
		int timePos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.pickChanceSteps[n] = InputState.readShort(timeOffset + timePos, miscData);
			timePos += 2;
		}

		short limitOffset = InputState.readShort(20, miscData);
		GameData.presetPileLevels = new int[7];
		int limitPos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.presetPileLevels[n] = InputState.readShort(limitOffset + limitPos, miscData);
			limitPos += 2;
		}

		short colorOffset = InputState.readShort(24, miscData);
		int colorRows = miscData[colorOffset + 2] + 256 & 0xff;
		GameData.portraitOffsetX = new byte[colorRows][3];
		GameData.portraitOffsetY = new byte[colorRows][3];
		int colorPos = 3;
		// A row is a 2-byte marker followed by three byte pairs: the first byte goes to colorTable
		// and the second to shadeTable. A row that breaks early leaves it and all later rows
		// zero-filled.
		for (int row = 0; row < colorRows; row++) {
			short marker = InputState.readShort(colorOffset + colorPos, miscData);
			colorPos += 2;
			// each row starts with the marker 30, anything else ends the table
			if (marker != 30) {
				break;
			}
			for (int col = 0; col < 3; col++) {
				int index = colorOffset + colorPos;
				GameData.portraitOffsetX[row][col] = miscData[index];
				GameData.portraitOffsetY[row][col] = miscData[index + 1];
				colorPos += 2;
			}
		}

		short flagOffset = InputState.readShort(10, miscData);
		GameData.messagePages = new int[15];
		int flagPos = 2;
		for (int n = 0; n < 15; n++) {
			GameData.messagePages[n] = miscData[flagOffset + flagPos];
			flagPos++;
		}

		// message texts: entries end with "%Q", lines inside an entry are split by "%N"
		GameData.messages = new String[3][15][];
		new String();
		new String();
		String[] lines = new String[20];
		GameData.messageIdBase = 13;
		for (int page = 0; page < 3; page++) {
			String text = MessageBox.getText(page + 10);
			int start = 0;
			// Each page text must hold at least 14 entries ending in "%Q". Slot 14 of each page's
			// 15 is never filled and stays null.
			for (int entry = 0; entry < 14; entry++) {
				int end = text.indexOf("%Q", start);
				String entryText = text.substring(start, end);
				start = end + 2;
				int searchFrom = 0;
				int lineCount = 1;
				int lineStart = 0;
				while (true) {
					int split = entryText.indexOf("%N", searchFrom);
					// A "%N" at position 0 is not treated as a split. At most 20 lines per entry
					// fit in the shared lines buffer.
					if (split <= 0) {
						break;
					}
					lines[lineCount - 1] = entryText.substring(lineStart, split);
					lineCount++;
					lineStart = split + 2;
					searchFrom = lineStart;
				}
				lines[lineCount - 1] = entryText.substring(lineStart, entryText.length());
				GameData.messages[page][entry] = new String[lineCount];
				for (int line = 0; line < lineCount; line++) {
					GameData.messages[page][entry][line] = lines[line];
				}
			}
		}

		StepTimer.canvas = canvas;
		StepTimer.imageBank = imageBank;
		timer.state = 10;

		dialog.renderer = canvas;
		dialog.spriteBank = imageBank;

		if (configBytes[1] == 1)
			character15Unlocked = true;
		else
			character15Unlocked = false;

		for (int n = 0; n < 10; n++) {
			seatSprites[n] = new SpriteUnit();
			sceneSprites[n] = new SpriteUnit();
		}

		label = MessageBox.getText(1);
		titleText = MessageBox.getText(4);
		messageText = MessageBox.getText(23);

		for (int n = 0; n < 4; n++) {
			(players[n] = new MenuItem()).sprite = new SpriteUnit();
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				messageLineBags[row][col] = new ShuffleBag();
			}
		}
		MenuItem.canvas = canvas;
		MenuItem.images = imageBank;
		opponentSeatBag.setRange(1, 3);
		options.setRange(0, 3);
		// 0..51 covers 52 values, one per card of a deck. The 156 particles below give three per
		// value.
		cardBag.setRange(0, 51);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Columns map to entries 10, 11 and 12, all of which the loop above fills. Each
				// bag spans every line index of its entry.
				messageLineBags[row][col].setRange(0, GameData.messages[row][col + 10].length - 1);
			}
		}
		opponentBag.setRange(2, 14);

		for (int n = 0; n < 156; n++) {
			particles[n] = new Particle();
		}

		// suit and rank for each of 100 card indices
		if (cardSuits == null) {
			cardSuits = new int[100];
			cardRanks = new int[100];
			for (int n = 0; n < 100; n++) {
				cardSuits[n] = n / 13;
				cardRanks[n] = n % 13;
			}
		}

		// stageObjects must already hold at least 64 slots, and busy and justPlayed at least 4, because
		// nothing here allocates them. Links are cut before slots are cleared.
		for (int n = 63; n >= 0; n--) {
			Stage stage = stageObjects[n];
			if (stage != null) {
				stage.sprite = null;
			}
			stageObjects[n] = null;
		}
		stageObjectCount = 0;
		for (int n = 0; n < 4; n++) {
			busy[n] = false;
			justPlayed[n] = false;
		}

		//get init value from file
		int onlineStateLength = onlineStateBuffer.length;
		boolean stateMissing = !InputState.exists("SHF_Online_State");
		InputState.load(onlineStateBuffer.length, onlineStateBuffer);
		if (stateMissing){
			onlineState[0] = 0;
		}

		// After loading, onlineState always mirrors the first byte of the buffer.
		onlineState[0] = onlineStateBuffer[0];
		
		pendingAction = 0;

		adManager = ShangHaiFantan.instance.adManager;
	    statusText =  new TextView(instance);
	    statusText.setTextColor(0xff8888ff);
	    statusText.setTextSize(24);
	    statusText.setVisibility(View.INVISIBLE);
	
        paint = new Paint();
        paint.setTextSize(14);
        paint.setAntiAlias(true);
        paint.setDither(true);
	}
	


    // 讀取存檔紀錄；無資料時改用預設分數
    public final void loadRecords() {
        try {
            // The buffer is allocated before the record check. When no record exists it is never
            // released, and every table keeps its initial value.
            this.saveBuffer = new byte[256];
            if (InputState.exists("chart_" + "58")) {
                byte[] buffer = this.saveBuffer;
                InputState.load(buffer.length, buffer);
                buffer = this.saveBuffer;
                // Reading starts at offset 0, so the first stored score also acts as the validity
                // marker.
                int offset = 0;
                // If the first score is zero or negative, the record counts as empty and defaults
                // are used instead. The defaults need at least 5 entries in GameData.defaultScores
                // and defaultBestScores.
                if (InputState.readInt(0, buffer) <= 0) {
                    for(offset = 0; offset < 5; ++offset) {
                        rankOrdinals[offset] = rankOrdinals[offset];
                        scores[offset] = GameData.defaultScores[offset];
                        recordTiers[offset] = GameData.defaultBestScores[offset];
                    }

                    this.saveBuffer = null;
                    return;
                }
                else {
                    // Each nested loop runs only after the previous table is full, so the tables
                    // are read strictly one after another in the order listed above.
                    int index = 0;
                    while (true) {
                        if (index < scores.length) {
                            // readInt consumes 4 bytes per score, hence offset += 4. The byte
                            // tables below advance offset by 1.
                            scores[index] = InputState.readInt(offset, this.saveBuffer);
                            offset += 4;
                            ++index;
                            continue;
                        }

                        index = 0;

                        while (true) {
                            if (index >= recordTiers.length) {
                                index = 0;

                                while (true) {
                                    if (index >= flags.length) {
                                        index = 0;

                                        while (true) {
                                            if (index >= rank1NameColumns.length) {
                                                index = 0;

                                                while (true) {
                                                    if (index >= rank1NameRows.length) {
                                                        index = 0;

                                                        while (true) {
                                                            if (index >= rank2NameColumns.length) {
                                                                index = 0;

                                                                while (true) {
                                                                    if (index >= rank2NameRows.length) {
                                                                        index = 0;

                                                                        while (true) {
                                                                            if (index >= rank3NameColumns.length) {
                                                                                index = 0;

                                                                                while (true) {
                                                                                    if (index >= rank3NameRows.length) {
                                                                                        index = 0;

                                                                                        while (true) {
                                                                                            if (index >= rank4NameColumns.length) {
                                                                                                index = 0;

                                                                                                while (true) {
                                                                                                    if (index >= rank4NameRows.length) {
                                                                                                        index = 0;

                                                                                                        while (true) {
                                                                                                            if (index >= rank5NameColumns.length) {
                                                                                                                index = 0;

                                                                                                                while (true) {
                                                                                                                    if (index >= rank5NameRows.length) {
                                                                                                                        this.saveBuffer = null;
                                                                                                                        return;
                                                                                                                    }

                                                                                                                    rank5NameRows[index] = this.saveBuffer[offset];
                                                                                                                    ++index;
                                                                                                                    ++offset;
                                                                                                                }
                                                                                                            }

                                                                                                            rank5NameColumns[index] = this.saveBuffer[offset];
                                                                                                            ++index;
                                                                                                            ++offset;
                                                                                                        }
                                                                                                    }

                                                                                                    rank4NameRows[index] = this.saveBuffer[offset];
                                                                                                    ++index;
                                                                                                    ++offset;
                                                                                                }
                                                                                            }

                                                                                            rank4NameColumns[index] = this.saveBuffer[offset];
                                                                                            ++index;
                                                                                            ++offset;
                                                                                        }
                                                                                    }

                                                                                    rank3NameRows[index] = this.saveBuffer[offset];
                                                                                    ++index;
                                                                                    ++offset;
                                                                                }
                                                                            }

                                                                            rank3NameColumns[index] = this.saveBuffer[offset];
                                                                            ++index;
                                                                            ++offset;
                                                                        }
                                                                    }

                                                                    rank2NameRows[index] = this.saveBuffer[offset];
                                                                    ++index;
                                                                    ++offset;
                                                                }
                                                            }

                                                            rank2NameColumns[index] = this.saveBuffer[offset];
                                                            ++index;
                                                            ++offset;
                                                        }
                                                    }

                                                    rank1NameRows[index] = this.saveBuffer[offset];
                                                    ++index;
                                                    ++offset;
                                                }
                                            }

                                            rank1NameColumns[index] = this.saveBuffer[offset];
                                            ++index;
                                            ++offset;
                                        }
                                    }

                                    flags[index] = this.saveBuffer[offset];
                                    ++index;
                                    ++offset;
                                }
                            }

                            recordTiers[index] = InputState.readInt(offset, this.saveBuffer);
                            offset += 4;
                            ++index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the screen selected by resumeTimer: 0 title image, 40 status panel, 50 message text,
     * 70 game, 90 empty-save notice or score header, and any other positive value a menu. Negative
     * values draw nothing.
     */
    public final void drawMenuScreen() {
        int index = 0;
        Bitmap image;
        if (this.resumeTimer == 0) {
            clearScreen();
            image = imageBank.getImage(131);
            canvas.drawImage(image, 0, 0);
        } else {
            int column;
            if (this.resumeTimer == 40) {
                drawWindow(96, 16, 12, 12);
                image = imageBank.getImage(67);
                canvas.drawTile(image, 0, 62, 62, 116, 0);

                // The middle tiles land at x 178 and 240, and the right cap at 302, so the bar
                // spans x 116–364.
                for(column = 1; column <= 2; ++column) {
                    canvas.drawTile(image, 1, 62, 62, column * 62 + 116, 0);
                }

                canvas.drawTile(image, 2, 62, 62, 302, 0);
                imageBank.drawSprite(26, 10, 184, 15, 0);
                imageBank.drawSprite(1, 15, 126, 66, 0);
                drawScore(246, 69, this.coveredCounts[0], 0, 3);

                // One card is drawn per coveredCounts[0], spaced 14 px apart, so coveredCounts[0] must not exceed
                // coveredCards[0].length.
                for(column = 0; column < this.coveredCounts[0]; ++column) {
                    drawCard(column * 14 + 126, 96, this.coveredCards[0][column], 0);
                }

                // Slots 1–3 are stacked 30 px apart from y 196. seatSprites[0] is not drawn here.
                for(column = 1; column < 4; ++column) {
                    SpriteUnit unit = this.seatSprites[column];
                    int offset = (column - 1) * 30;
                    drawPiece(unit, 126, offset + 196, 0);
                    drawScore(246, offset + 199, this.coveredCounts[column], 0, 3);
                }

                return;
            }

            if (this.resumeTimer == 50) {
                drawScrollingBackdrop();
                this.title = MessageBox.getText(5);
                int lineHeight = Canvas2D.fontHeight;
                int lineCount = (Canvas2D.screenHeight - 16) / lineHeight;
                int maxWidth = Canvas2D.screenWidth - 30;
                int white = Canvas2D.rgb(255, 255, 255);
                canvas.drawWrappedText(this.title, lineHeight, maxWidth, lineCount, Canvas2D.screenHeight, 23, 23, white, 0);
                image = imageBank.getImage(268);
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 360, 280);
                image = imageBank.getImage(267);
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 380, 270);
            } else if (this.resumeTimer == 70) {
                drawRecords();
            } else if (this.resumeTimer == 90) {
                drawScrollingBackdrop();
                int textWidth = Canvas2D.textWidth("無存檔資料");
                if (!this.saveFound) {
                    // In Java, `-` binds tighter than `>>`, so this is (480 - width) / 2. For
                    // example, a width of 120 gives x 180. It centres on a fixed 480×320 area, not
                    // on the current screen size.
                    canvas.drawString("無存檔資料", 480 - textWidth >> 1, 320 - Canvas2D.fontHeight >> 1,
                            Canvas2D.rgb(253, 250, 5), Canvas2D.rgb(253, 120, 1));
                    // blinkFrame alternates 0, 1, 0, ... on each call, choosing one of the two
                    // 30×38 tiles of image 275.
                    if (++this.blinkFrame > 1) {
                        this.blinkFrame = 0;
                    }

                    image = imageBank.getImage(275);
                    canvas.drawTile(image, this.blinkFrame, 30, 38, 225, 161);
                } else {
                    image = imageBank.getImage(67);
                    canvas.drawRegion(image, 0, 0, 62, 62, 110, 0);

                    for(column = 1; column < 5; ++column) {
                        canvas.drawRegion(image, 62, 0, 62, 62, column * 62 + 110, 0);
                    }

                    // After the loop, column is 5, so the right cap sits at x 420 and the header
                    // spans 110–482.
                    canvas.drawRegion(image, 124, 0, 62, 62, column * 62 + 110, 0);
                    drawNumberLabel(145, 6, 0);
                    drawLargeNumber(195, 8, tier);
                    drawNumberLabel(255, 6, 2);
                    drawScore(335, 16, handsPlayed + 1, 5, 0);
                    drawRoundSeparator(365);
                    drawScore(415, 16, tierHands, 5, 0);
                    image = imageBank.getImage(73);

                    // Nine 56 px tiles cover 504 px, wider than the 480 px layout.
                    for(column = 0; column < 9; ++column) {
                        canvas.drawImage(image, column * 56, 132);
                    }

                    drawCharacters();
                    Bitmap frame = imageBank.getImage(69);
                    canvas.drawImage(frame, 190, 70);
                    drawIcon(170, 71, 1);
                    drawSignedScore(this.seatScores[0].points, 272, 74, 0, 0, 2);
                    canvas.drawImage(frame, 340, 70);
                    drawIcon(310, 71, 0);
                    drawSignedScore(this.seatScores[0].totalScore, 422, 74, 0, 0, 2);

                    // index is incremented before drawSignedScore, so this loop shows
                    // seatScores[1..3]. Icons go to x 12, 172, 332 and frames to x 352, 192, 32.
                    while (index < 3) {
                        int offset = index * 160;
                        drawIcon(offset + 12, 296, 1);
                        canvas.drawImage(frame, 352 - offset, 294);
                        ++index;
                        drawSignedScore(this.seatScores[index].points, 434 - offset, 298, 0, 0, 2);
                    }

                    // Only the image matching bonusMode pulses. Mode 0 highlights 160, and any
                    // other mode highlights 164.
                    if (this.counterC == 0) {
                        image = imageBank.getImage(160);
                        SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 210, 116);
                        image = imageBank.getImage(164);
                        canvas.drawImage(image, 350, 116);
                    } else {
                        image = imageBank.getImage(160);
                        canvas.drawImage(image, 210, 116);
                        image = imageBank.getImage(164);
                        SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, image, 350, 116);
                    }
                }
            } else if (this.resumeTimer >= 1) {
                if (this.twoPlayer) {
                    image = imageBank.getImage(131);
                    canvas.drawImage(image, 0, 0);
                    int[] normalIds = new int[]{10, 20, 13, 14};
                    int[] selectedIds = new int[]{15, 21, 18, 19};
                    int row;
                    if (this.autoPlay) {
                        // There are six rows 60 px apart. The normal images are 138–143 and the
                        // highlighted ones 143–148, so image 143 serves both roles.
                        for(row = 0; row < 6; ++row) {
                            if (this.cardIndex == row) {
                                image = imageBank.getImage(row + 143);
                                // Alpha drops by 100 per buttonPulses step. For example, a step of 2
                                // gives alpha 55.
                                canvas.setAlpha(255 - this.buttonPulses[this.cardIndex] * 100);
                                SpriteDrawer.drawPulse(this.buttonPulses[this.cardIndex], 0.1F, 1.0F, canvas, image, 280, row * 60 + 17);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(row + 138);
                                canvas.drawImage(image, 300, row * 60 + 20);
                            }
                        }
                    } else {
                        for(row = 0; row < 4; ++row) {
                            if (this.cardIndex == row) {
                                // The ids are offset by 128, so selected id 15 becomes image 143.
                                image = imageBank.getImage(selectedIds[row] + 128);
                                canvas.setAlpha(255 - this.buttonPulses[this.cardIndex] * 100);
                                SpriteDrawer.drawPulse(this.buttonPulses[this.cardIndex], 0.1F, 1.0F, canvas, image, 280, row * 60 + 17);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(normalIds[row] + 128);
                                canvas.drawImage(image, 300, row * 60 + 20);
                            }
                        }
                    }

                    if (!this.autoPlay) {
                        image = imageBank.getImage(132);
                        canvas.drawImage(image, 0, 0);
                    }
                } else {
                    imageBank.getImage(8);
                    int[] normalIds = new int[]{13, 28, 14, 15, 16};
                    int[] selectedIds = new int[]{17, 29, 18, 20, 21};
                    // The panel grows by 2 rows per call and is capped at 13 rows: 2, 4, ... 12,
                    // then 13. It is fully open after 7 calls.
                    int next = this.panelRows + 2;
                    if (next >= 13) {
                        this.panelRows = 13;
                    } else if (next < 13) {
                        this.panelRows = next;
                    }

                    int rows = this.panelRows;
                    // This centres the panel vertically. For example, with a screen height of 320
                    // and 13 rows, top = (320 - 312) / 2 = 4.
                    int top = Canvas2D.screenHeight - rows * 24 >> 1;
                    int itemY = top + 60 - 10;
                    drawWindow(-24, top, 24, rows);
                    // Items appear only once the panel is fully open. lifeCount must stay at or
                    // below 5, the length of the id arrays.
                    if (this.panelRows >= 13) {
                        while(index < this.lifeCount) {
                            if (this.cardIndex == index) {
                                image = imageBank.getImage(selectedIds[index] + 256);
                                // Alpha falls by 80 per animFrame step, so frame 2 gives 95.
                                canvas.setAlpha(255 - animFrame * 80);
                                SpriteDrawer.drawPulse(animFrame, 0.2F, 1.2F, canvas, image, 20, itemY - 3);
                                canvas.setAlpha(255);
                            } else {
                                image = imageBank.getImage(normalIds[index] + 256);
                                canvas.drawImage(image, 20, itemY);
                            }

                            ++index;
                            itemY += 48;
                        }
                    }
                }
            }
        }

    }

    // 逐步推進場景狀態，完成時回傳 true
    public final boolean updateFreeModeSetup() {
        int step = this.settingsState;
        if (step != 0) {
            if (step != 5) {
                if (step != 80) {
                    if (step != 90) {
                        if (step == 100) {
                            // Resetting to 0 means the next call starts a fresh round.
                            this.settingsState = 0;
                            return true;
                        }

                        // Any other state, including 20, waits here until handleFreeModeSetupInput moves settingsState
                        // to 80.
                        return false;
                    }

                    if (timer.isFinished()) {
                        this.settingsState = 100;
                        return false;
                    }
                } else {
                    // The timer is started only once, because the state moves straight to 90.
                    timer.start(4);
                    this.settingsState = 90;
                }
            } else if (timer.isFinished()) {
                // Moving to 20 hands control to handleFreeModeSetupInput.
                this.settingsState = 20;
                return false;
            }
        } else {
            // The reset happens on entry. All four seatScores entries must be non-null at this
            // point.
            this.selectedOption = 0;
            this.freeHands = 1;
            this.freeStake = 1;

            for(step = 0; step < 4; ++step) {
                this.seatScores[step].status = 0;
            }

            timer.start(3);
            this.settingsState = 5;
        }

        return false;
    }

    /**
     * Acts only while updateFreeModeSetup is in state 20.
     */
    public final void handleFreeModeSetupInput() {
        if (this.settingsState == 20) {

            // The checks run in order, so if several keys are pressed in one call, key 0 (action
            // 3) wins over 3 and 5.
            if (inputState.isJustPressed(5, 2)) {
                soundManager.play(11);
                this.pressedButton = 1;
            }

            if (inputState.isJustPressed(3, 2)) {
                this.pressedButton = 2;
            }

            if (inputState.isJustPressed(0, 2)) {
                this.pressedButton = 3;
            }

            // The chosen action is latched in pressedButton. Its buttonPulses counter rises once per
            // call, and the action fires on the call where the counter reaches 4. The counter then
            // resets to 0 and the latch clears.
            int pressed = this.pressedButton;
            if (pressed > 0) {
                int[] timers = this.buttonPulses;
                int value = timers[pressed] + 1;
                timers[pressed] = value;
                if (value > 3) {
                    if (pressed != 1) {
                        if (pressed != 2) {
                            if (pressed == 3) {
                                value = this.selectedOption;
                                int count;
                                // When selectedOption is neither 0 nor 1, nothing is reset, so the latch
                                // stays set and the counter keeps rising on later calls.
                                if (value != 0) {
                                    if (value == 1) {
                                        count = this.freeStake - 1;
                                        this.freeStake = count;
                                        if (count <= 1) {
                                            this.freeStake = 1;
                                        }

                                        timers[pressed] = 0;
                                        this.pressedButton = 0;
                                    }
                                } else {
                                    count = this.freeHands - 1;
                                    this.freeHands = count;
                                    // Decrements stop at a floor of 1 for both freeHands and
                                    // freeStake.
                                    if (count <= 1) {
                                        this.freeHands = 1;
                                    }

                                    timers[pressed] = 0;
                                    this.pressedButton = 0;
                                }
                            }
                        } else {
                            value = this.selectedOption;
                            int count;
                            if (value != 0) {
                                if (value == 1) {
                                    count = this.freeStake + 1;
                                    this.freeStake = count;
                                    if (count >= 100) {
                                        this.freeStake = 100;
                                    }

                                    timers[pressed] = 0;
                                    this.pressedButton = 0;
                                }
                            } else {
                                count = this.freeHands + 1;
                                this.freeHands = count;
                                // freeHands is capped at 99, while freeStake (above) is capped at
                                // 100.
                                if (count >= 99) {
                                    this.freeHands = 99;
                                }

                                timers[pressed] = 0;
                                this.pressedButton = 0;
                            }
                        }
                    } else {
                        // Confirm clears the latch and sends updateFreeModeSetup to state 80, which starts
                        // the closing timer.
                        timers[pressed] = 0;
                        this.pressedButton = 0;
                        this.settingsState = 80;
                    }
                }
            }

            // Keys 11 and 7 choose which value the adjust keys edit: 0 for freeHands, 1 for
            // freeStake. They are read after the action step, so a switch applies to the next
            // action that fires.
            if (inputState.isJustPressed(11, 2)) {
                this.selectedOption = 0;
            }

            if (inputState.isJustPressed(7, 2)) {
                this.selectedOption = 1;
            }

        }
    }



  /**
   * Advances one frame. Every delay here counts calls rather than time, so it must be called once
   * per frame.
   */
  public final void updateFrame() {
      boolean advanceRequested;
      int h;
      boolean inputSeen;
      int m;
      int k;
      // While inMenu, the first switch reads input for the current resumeTimer state and the
      // second switch advances that state in the same frame. The method then returns without
      // reaching the in-game logic below.
      if (this.inMenu) {
          switch (this.resumeTimer) {
              // Cases 40 and 50 handle input the same way. They are entered with different layout
              // rects by menu entries 1 and 2 below.
              case 40: {
                  if (inputState.isJustPressed(5, 2)) {
                      soundManager.play(11);
                      this.pressedButton = 1;
                  }
                  // This is the confirm delay. The press frame sets pressedButton and already
                  // raises animFrame to 1, so the action fires on the third frame after the press.
                  // animFrame is static and shared by every confirm counter in this method, so
                  // each one resets it to 0 when it fires.
                  if (this.pressedButton > 0 && ++animFrame > 3) {
                      this.pressedButton = 0;
                      animFrame = 0;
                      this.enterMenu(closeCommand, false);
                      this.setupMenuLayout();
                      this.resumeTimer = 20;
                      break;
                  }
                  break;
              }
              case 50: {
                  if (inputState.isJustPressed(5, 2)) {
                      soundManager.play(11);
                      this.pressedButton = 1;
                  }
                  if (this.pressedButton > 0 && ++animFrame > 3) {
                      this.pressedButton = 0;
                      animFrame = 0;
                      this.enterMenu(closeCommand, false);
                      this.setupMenuLayout();
                      this.resumeTimer = 20;
                      break;
                  }
                  break;
              }
              case 70: {
                  this.handleNameEntry();
                  break;
              }
              case 90: {
                  // Input is taken only once subPhase has reached 20, after the save check and its
                  // timer in the second switch.
                  if (this.subPhase != 20) break;
                  // The two-way choice appears only after a valid save was read. Key 5 leads to
                  // subPhase 30 and key 3 leads to subPhase 80. Without a save, key 5 goes straight to
                  // 80.
                  if (this.saveFound) {
                      if (inputState.isJustPressed(5, 2)) {
                          soundManager.play(11);
                          this.counterC = 0;
                          this.pressedButton = 1;
                      }
                      if (inputState.isJustPressed(3, 2)) {
                          soundManager.play(11);
                          this.counterC = 1;
                          this.pressedButton = 1;
                      }
                      if (this.pressedButton > 0 && ++animFrame > 3) {
                          this.pressedButton = 0;
                          animFrame = 0;
                          this.subPhase = this.counterC == 0 ? 30 : 80;
                          break;
                      }
                      break;
                  }
                  if (!inputState.isJustPressed(5, 2)) break;
                  soundManager.play(11);
                  this.subPhase = 80;
                  break;
              }
              // This runs for every resumeTimer value without its own case, including 20 and the
              // timed transition states. The second block below is used only when twoPlayer is set
              // and resumeTimer is 20.
              default: {
                  if (!this.twoPlayer || this.resumeTimer != 20) {
                      // Selection takes two taps. A key on a new index moves the highlight (sound
                      // 20), and the same index again arms the action (sound 21). Only the first
                      // five menuKeys entries are polled. If several keys are pressed in one
                      // frame, the last one decides cardIndex.
                      for (k = 0; k < 5; ++k) {
                          if (inputState.isJustPressed(this.menuKeys[k], 2)) {
                              this.cardIndex = k;
                              if (this.chipCount == k) {
                                  soundManager.play(21);
                                  this.itemArmed = 1;
                                  continue;
                              }
                              soundManager.play(20);
                              this.chipCount = this.cardIndex;
                              continue;
                          }
                      }
                      // Each entry counts in its own buttonPulses slot, so the action fires three
                      // frames after arming. The counter and itemArmed are then reset so it runs
                      // once.
                      if (this.itemArmed > 0 && ++this.buttonPulses[this.cardIndex] > 3) {
                          this.itemArmed = 0;
                          animFrame = 0;
                          this.buttonPulses[this.cardIndex] = 0;
                          switch (this.cardIndex) {
                              case 0: {
                                  this.adManager.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.enterMenu(closeCommand, false);
                                  this.setupMenuLayout();
                                  break;
                              }
                              case 1: {
                                  this.adManager.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.layoutSingleButton(240, 160, 240, 160);
                                  this.pressedButton = 0;
                                  animFrame = 0;
                                  this.resumeTimer = 40;
                                  break;
                              }
                              case 2: {
                                  this.adManager.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.layoutSingleButton(415, 285, 150, 150);
                                  this.pressedButton = 0;
                                  animFrame = 0;
                                  this.resumeTimer = 50;
                                  break;
                              }
                              case 3: {
                                  this.adManager.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.enterMenu(closeCommand, false);
                                  this.initOptionsScreen();
                                  pendingAction = 4000;
                                  break;
                              }
                              case 4: {
                                  this.adManager.refreshBanner();
                                  // Unlike the other entries, this one calls connectIfOnline with
                                  // 0.
                                  this.connectIfOnline(0);
                                  this.enterMenu(openCommand, true);
                                  pendingAction = 10;
                              }
                          }
                      }
                      break;
                  }
                  for (k = 0; k < 5; ++k) {
                      if (inputState.isJustPressed(this.menuKeys[k], 2)) {
                          this.cardIndex = k;
                          if (this.chipCount == k) {
                              soundManager.play(21);
                              this.itemArmed = 1;
                              // Here a confirmed tap also clears the touch areas at once, before
                              // the delayed action runs.
                              this.clearLayout();
                              continue;
                          }
                          soundManager.play(20);
                          this.chipCount = this.cardIndex;
                          continue;
                      }
                  }
                  if (this.itemArmed <= 0 || ++this.buttonPulses[this.cardIndex] <= 3) break;
                  this.itemArmed = 0;
                  animFrame = 0;
                  this.buttonPulses[this.cardIndex] = 0;
                  switch (this.cardIndex) {
                      case 0: {
                          this.connectIfOnline(1);
                          SpriteCache.release();
                          this.freeMode = false;
                          this.resumeTimer = 80;
                          break;
                      }
                      case 1: {
                          // Entries 1 and 4 do nothing unless autoPlay is set. Entries 2 and 3
                          // switch behaviour on autoPlay.
                          if (!this.autoPlay) break;
                          this.connectIfOnline(1);
                          this.freeMode = true;
                          SpriteCache.release();
                          this.resumeTimer = 100;
                          break;
                      }
                      case 2: {
                          if (!this.autoPlay) {
                              this.enterMenu(closeCommand, false);
                              this.initOptionsScreen();
                              pendingAction = 4000;
                              break;
                          }
                          this.connectIfOnline(1);
                          this.freeMode = false;
                          // When openCommand equals closeCommand, the save check is skipped (subPhase
                          // 80). Otherwise subPhase 0 loads the save when state 90 is reached.
                          if (openCommand == closeCommand) {
                              this.subPhase = 80;
                          } else {
                              this.connectIfOnline(1);
                              soundManager.playMusic(0, true, false);
                              this.counterC = 0;
                              this.subPhase = 0;
                          }
                          // State 86 starts a timer, 88 waits for it, and 90 then runs the subPhase
                          // steps.
                          this.resumeTimer = 86;
                          break;
                      }
                      case 3: {
                          if (this.autoPlay) {
                              this.enterMenu(closeCommand, false);
                              this.initOptionsScreen();
                              pendingAction = 4000;
                              break;
                          }
                          this.enterMenu(closeCommand, false);
                          this.layoutExtraPageButtons();
                          this.extraPageState = 0;
                          pendingAction = 5000;
                          break;
                      }
                      case 4: {
                          if (!this.autoPlay) break;
                          this.enterMenu(closeCommand, false);
                          this.layoutExtraPageButtons();
                          this.extraPageState = 0;
                          pendingAction = 5000;
                      }
                  }
                  break;
              }
          }
          switch (this.resumeTimer) {
              case 0: {
                  releaseMemory();
                  this.labelHideTimer = 0;
                  opponentDeckPos = 0;
                  handsPlayed = 0;
                  tier = 0;
                  this.dialog.clear();
                  this.resumeTimer = 20;
                  break;
              }
              // Each timed transition uses two states: one starts the timer and the next polls it,
              // so the timer is started only once.
              case 30: {
                  this.timer.start(2);
                  this.resumeTimer = 32;
                  break;
              }
              case 32: {
                  if (!this.timer.isFinished()) break;
                  this.resumeTimer = 70;
                  break;
              }
              case 70: {
                  if (this.updateRecords()) {
                      if (this.twoPlayer) {
                          soundManager.playMusic(0, true, false);
                      }
                      this.resumeTimer = 20;
                      break;
                  }
                  break;
              }
              case 80: {
                  this.timer.start(2);
                  this.resumeTimer = 82;
                  break;
              }
              case 82: {
                  if (!this.timer.isFinished()) break;
                  this.enterMenu(closeCommand, false);
                  // The slots are recreated, so every player starts at lives 0 and is then given 3
                  // lives and totalScore 0.
                  for (k = 0; k < 4; ++k) {
                      this.seatScores[k] = new PlayerSlot();
                      this.seatScores[k].lives = 0;
                  }
                  for (k = 0; k < 4; ++k) {
                      if (this.seatScores[k].lives > 0) continue;
                      this.seatScores[k].totalScore = 0;
                      this.seatScores[k].lives = 3;
                  }
                  for (k = 0; k < 5; ++k) {
                      rankOrdinals[k] = GameData.ordinals[k];
                      GameRenderer.scores[k] = GameData.defaultScores[k];
                      GameRenderer.recordTiers[k] = GameData.defaultBestScores[k];
                  }
                  this.loadRecords();
                  subMenuOpen = false;
                  // Only slots that loadRecords left at zero or fewer lives are refilled.
                  for (k = 0; k < 4; ++k) {
                      if (this.seatScores[k].lives > 0) continue;
                      this.seatScores[k].totalScore = 0;
                      this.seatScores[k].lives = 3;
                  }
                  break;
              }
              case 86: {
                  this.timer.start(2);
                  this.resumeTimer = 88;
                  break;
              }
              case 88: {
                  if (!this.timer.isFinished()) break;
                  this.resumeTimer = 90;
                  break;
              }
              case 90: {
                  switch (this.subPhase) {
                      case 0: {
                          // The three opponent slots sit in a row at y 270, 160 px apart (x 46,
                          // 206 and 366).
                          this.seatSprites[1].x = 366;
                          this.seatSprites[2].x = 206;
                          this.seatSprites[3].x = 46;
                          this.seatSprites[3].y = 270;
                          this.seatSprites[2].y = 270;
                          this.seatSprites[1].y = 270;
                          this.timer.start(1);
                          try {
                              int i;
                              this.saveFound = false;
                              this.saveBuffer = new byte[256];
                              // When a save file exists, the buffer is released again after
                              // reading, whether or not the marker matched.
                              if (InputState.exists("save_58")) {
                                  InputState.load(this.saveBuffer.length, this.saveBuffer);
                                  // a valid save starts with the marker byte 95, followed by 4-byte values
                                  if (this.saveBuffer[0] == 95) {
                                      this.saveFound = true;
                                      // All three tables are zeroed first, so if a read throws
                                      // partway through, the fields not yet reached stay 0.
                                      i = 0;
                                      while (i < saveInts.length) {
                                          savedValues[i] = 0;
                                          saveInts[i] = 0;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < savedOpponentDeck.length) {
                                          savedOpponentDeck[i] = 0;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < savedTierPoints.length) {
                                          savedTierPoints[i] = 0;
                                          ++i;
                                      }
                                      // After the marker byte, values are read at a 4-byte stride:
                                      // the 11 header ints take bytes 1 to 44, the 14 board ints
                                      // take bytes 45 to 100 and the 7 hand ints take bytes 101 to
                                      // 128. Only 129 of the 256 bytes are used.
                                      i = 0;
                                      k = 1;
                                      while (i < saveInts.length) {
                                          savedValues[i] = saveInts[i] = InputState.readInt(k, this.saveBuffer);
                                          k += 4;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < savedOpponentDeck.length) {
                                          savedOpponentDeck[i] = InputState.readInt(k, this.saveBuffer);
                                          k += 4;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < savedTierPoints.length) {
                                          savedTierPoints[i] = InputState.readInt(k, this.saveBuffer);
                                          k += 4;
                                          ++i;
                                      }
                                      this.saveBuffer = null;
                                  } else {
                                      this.saveBuffer = null;
                                  }
                              }
                          }
                          catch (Exception in) {}
                          // Any exception while reading is swallowed and loading continues here.
                          // If there is no save file or the marker differs, savedValues is not
                          // cleared, so these assignments use whatever it already holds.
                          GameRenderer.handsPlayed = savedValues[1];
                          GameRenderer.tier = savedValues[0];
                          this.seatScores[0].points = savedValues[2];
                          this.seatScores[0].totalScore = savedValues[3];
                          opponents[1] = savedValues[4];
                          opponents[2] = savedValues[5];
                          opponents[3] = savedValues[6];
                          // Save slots 7 to 9 map to players 3, 2 and 1 in reverse order.
                          // opponents[0] is never restored from the save.
                          this.seatScores[3].points = savedValues[7];
                          this.seatScores[2].points = savedValues[8];
                          this.seatScores[1].points = savedValues[9];
                          k = 0;
                          while (k < 14) {
                              opponentDeck[k] = savedOpponentDeck[k];
                              ++k;
                          }
                          opponentDeckPos = savedValues[10];
                          k = 0;
                          while (k < 7) {
                              this.tierPoints[k] = savedTierPoints[k];
                              ++k;
                          }
                          k = 0;
                          while (k < 4) {
                              // The frame is the restored card index offset by 10, so index 2
                              // gives frame 12.
                              this.seatSprites[k].sheetId = opponents[k] + 10;
                              this.seatSprites[k].animId = 10;
                              ++k;
                          }
                          MenuItem.setupPlayers(players, opponents);
                          // The status of players 1 to 3 is reset, and player 0 keeps its value.
                          int i = 1;
                          while (i < 4) {
                              this.seatScores[i].status = 0;
                              ++i;
                          }
                          // subPhase 15 waits for the one-step timer started above before input is
                          // accepted at subPhase 20.
                          this.subPhase = 15;
                          this.pressedButton = 0;
                          animFrame = 0;
                          // saveFound is true only when a save with the marker was read; in
                          // that case the deal starts right away.
                          if (this.saveFound) {
                              this.layoutYesNoButtons();
                              break;
                          }
                          this.layoutSingleButton(240, 160, 240, 160);
                          break;
                      }
                      case 15: {
                          if (!this.timer.isFinished()) break;
                          this.subPhase = 20;
                          break;
                      }
                      case 80: {
                          this.enterMenu(openCommand, true);
                          pendingAction = 10;
                          this.subPhase = 100;
                          break;
                      }
                      case 50: {
                          if (!this.timer.isFinished()) break;
                          this.timer.state = 11;
                          this.enterMenu(closeCommand, false);
                          this.enterRoundStart(openCommand, 0);
                          pendingAction = 16;
                          this.subPhase = 100;
                          break;
                      }
                      case 30: {
                          this.timer.start(2);
                          this.subPhase = 50;
                      }
                  }
                  break;
              }
              case 100: {
                  this.timer.start(2);
                  this.resumeTimer = 110;
                  break;
              }
              case 110: {
                  if (!this.timer.isFinished()) break;
                  this.enterMenu(closeCommand, false);
                  // When openCommand equals closeCommand, the three-item selection is skipped and
                  // menuPhase 80 is entered directly.
                  if (openCommand == closeCommand) {
                      this.menuPhase = 80;
                      pendingAction = 150;
                      break;
                  }
                  soundManager.playMusic(0, true, false);
                  for (k = 0; k < 3; ++k) {
                      this.pickedCharacters[k] = -1;
                  }
                  this.pickCount = 0;
                  this.layoutSingleButton(245, 245, 480, 90);
                  this.menuPhase = 0;
                  pendingAction = 150;
                  break;
              }
          }
          return;
      }
      // Outside the menu, nothing runs after game over or while pendingAction is 0.
      if (subMenuOpen) {
          return;
      }
      if (pendingAction == 0) {
          return;
      }
      // This block runs only while bit 0x01000000 of gameState.flags is clear. inputSeen is set by any
      // listed key or the timeout, while advanceRequested is set only by the held keys or the timeout, so advanceRequested
      // implies inputSeen.
      if ((messageBox.flags & 16777216) == 0) {
          inputSeen = false;
          advanceRequested = false;
          if (MessageBox.reader.isDown(19) || MessageBox.reader.isDown(2)) {
              inputSeen = true;
          }
          if (MessageBox.reader.isDown(20) || MessageBox.reader.isDown(8)) {
              inputSeen = true;
          }
          if (MessageBox.reader.isDown(21) || MessageBox.reader.isDown(4)) {
              inputSeen = true;
          }
          if (MessageBox.reader.isDown(22) || MessageBox.reader.isDown(6)) {
              inputSeen = true;
          }
          if (MessageBox.reader.isHeld(5) || MessageBox.reader.isHeld(23) || MessageBox.reader.isHeld(16)) {
              advanceRequested = true;
              inputSeen = true;
          }
          // A lastTick of 0 or less disables the timeout. Otherwise it triggers once nowTick -
          // startTick reaches lastTick; for example, startTick 100 and lastTick 50 trigger at
          // nowTick 150.
          if (messageBox.autoAdvanceDelay > 0 && messageBox.nowTime - messageBox.pageStartTime >= messageBox.autoAdvanceDelay) {
              advanceRequested = true;
              inputSeen = true;
          }
          if (inputSeen) {
              messageBox.flags |= 131072;
          }
          // Bit 134217728 is only ever added here. It needs advanceRequested together with either bit 67108864,
          // or bit 268435456 with bit 262144 clear.
          if ((messageBox.flags & 67108864) != 0 && advanceRequested) {
              messageBox.flags |= 134217728;
          }
          if ((messageBox.flags & 268435456) != 0 && (messageBox.flags & 262144) == 0 && advanceRequested) {
              messageBox.flags |= 134217728;
          }
      }
      if (pendingAction == 14) {
          // preHandPhase 2 starts the game on key 5 and moves pendingAction to 1000. preHandPhase 20
          // lets key 5 or key 3 choose hintLevel 0 or 1, each also showing an interstitial, and
          // then moves to 70 or 30.
          switch (this.preHandPhase) {
              case 2: {
                  if (!inputState.isJustPressed(5, 2)) break;
                  soundManager.play(11);
                  this.enterTierTable(openCommand);
                  pendingAction = 1000;
                  break;
              }
              case 20: {
                  if (inputState.isJustPressed(5, 2)) {
                      this.adManager.showInterstitial();
                      soundManager.play(11);
                      this.chipCount2 = 0;
                      this.pressedButton = 1;
                  }
                  if (inputState.isJustPressed(3, 2)) {
                      this.adManager.showInterstitial();
                      soundManager.play(11);
                      this.chipCount2 = 1;
                      this.pressedButton = 1;
                  }
                  if (this.pressedButton <= 0 || ++animFrame <= 3) break;
                  this.pressedButton = 0;
                  animFrame = 0;
                  this.preHandPhase = this.chipCount2 == 0 ? 70 : 30;
              }
          }
      }
      // dealPhase goes from 5 to 10 only on a frame where key 5 is held while pendingAction is 18.
      if (pendingAction == 18 && this.dealPhase == 5 && inputState.isHeld(5)) {
          this.dealPhase = 10;
      }
      switch (pendingAction) {
          case 20: {
              // A card can be picked only while iconOffsetX is 0 or less.
              if (this.iconOffsetX <= 0) {
                  // Touch selection needs cardChosen 0. A placement sets it to 1, and this method
                  // never clears it.
                  if (this.cardChosen == 0 && inputState.isHeld(5)) {
                      k = this.handSizes[0] - 1;
                      // Cards are tested from the top of the first column downwards, so the
                      // topmost overlapping card wins. The hit box is 66 px wide and spans from 20
                      // px above the card's y to 110 px below it.
                      while (k >= 0) {
                          int cardX = particles[k].x;
                          int cardY = particles[k].y;
                          int px = InputState.touchX;
                          int py = InputState.touchY;
                          if (px >= cardX && py >= cardY - 20 && px < cardX + 66 && py < cardY + 110) {
                              soundManager.play(10);
                              this.liftedCard = k;
                              break;
                          }
                          --k;
                      }
                  }
                  // activeSlot becomes the last position among the first candidateCount entries of
                  // candidateSlots that holds liftedCard, or -1 if there is none. A miss, or a matching
                  // entry of 99, switches pendingAction to 200 after a 1000 ms wait (FrameTimer.start).
                  if (inputState.isJustPressed(3, 2)) {
                      k = this.liftedCard;
                      m = -1;
                      h = 0;
                      while (h < this.candidateCount) {
                          if (k == this.candidateSlots[h]) {
                              m = h;
                          }
                          ++h;
                      }
                      this.activeSlot = m;
                      if (this.activeSlot >= 0 && this.candidateSlots[this.activeSlot] != 99) {
                          soundManager.play(12);
                          this.clearLayout();
                          this.cardChosen = 1;
                      } else {
                          frameTimer.start(1000);
                          soundManager.play(13);
                          pendingAction = 200;
                      }
                  }
              }
              // Holding key 11 starts a three-frame countdown in menuKeyDelay, and enterMenu is then
              // called with false. This check also runs while card picking is blocked.
              if (inputState.isHeld(11)) {
                  soundManager.play(2);
                  this.menuKeyPressed = 1;
              }
              if (this.menuKeyPressed <= 0 || ++this.menuKeyDelay <= 3) break;
              this.menuKeyPressed = 0;
              this.menuKeyDelay = 0;
              this.enterMenu(openCommand, false);
              break;
          }
          case 1000: {
              this.handleTierTableInput();
              break;
          }
          case 3000: {
              this.handleNameEntry();
              break;
          }
          case 70: {
              break;
          }
          case 9999: {
              switch (this.endState) {
                  case 70: {
                      boolean keyPressed = false;
                      // Any key code from 127 down to 0 counts, and the scan stops at the first
                      // hit. Each such frame takes 20 from endTextScrollY. State 90 follows only when
                      // endLinesLeft is 0 and endLinesSeen is non-zero.
                      for (k = 127; k >= 0; --k) {
                          if (!inputState.isJustPressed(k, 5)) continue;
                          keyPressed = true;
                          break;
                      }
                      if (!keyPressed) break;
                      this.endTextScrollY -= 20;
                      if (this.endLinesLeft != 0 || this.endLinesSeen == 0) break;
                      this.endState = 90;
                  }
              }
              break;
          }
          case 170: {
              // Input is read only while matchPhase is 20. Key 5 selects option 0 and key 3
              // selects option 1 (selectedOption), then matchPhase moves to 70 after the shared confirm delay.
              if (this.matchPhase != 20) break;
              if (inputState.isJustPressed(5, 2)) {
                  soundManager.play(11);
                  this.selectedOption = 0;
                  this.pressedButton = 1;
              }
              if (inputState.isJustPressed(3, 2)) {
                  soundManager.play(11);
                  this.selectedOption = 1;
                  this.pressedButton = 1;
              }
              if (this.pressedButton <= 0 || ++animFrame <= 3) break;
              this.pressedButton = 0;
              animFrame = 0;
              this.matchPhase = 70;
              break;
          }
          case 180: {
              if (this.freeEndState != 20 || !inputState.isHeld(5)) break;
              this.freeEndState = 80;
              break;
          }
          case 160: {
              this.handleFreeModeSetupInput();
              break;
          }
          case 150: {
              switch (this.menuPhase) {
                  case 20: {
                      int swipeDirection = 0;
                      // Element 0 of swipeAreaLeft, swipeAreaTop, swipeAreaRight and swipeAreaBottom is overwritten
                      // every frame with the swipe area (x 0 to 480, y 0 to 160), so anything else
                      // stored there is lost.
                      this.swipeAreaLeft[0] = 0;
                      this.swipeAreaTop[0] = 0;
                      this.swipeAreaRight[0] = 480;
                      this.swipeAreaBottom[0] = 160;
                      int px = InputState.touchX;
                      int py = InputState.touchY;
                      if (px >= this.swipeAreaLeft[0] && py >= this.swipeAreaTop[0] && px < this.swipeAreaRight[0] && py < 160) {
                          // A swipe needs prevDragStartX and direction above 0, and a dragDelta of
                          // magnitude 2 or more that differs from dragStartX. A positive value
                          // sets animDirections[2] to 1 and a negative value sets it to 0; both
                          // move to menuPhase 10.
                          if (this.dragStartX > 0 && this.dragMoved == 0) {
                              this.dragStartShift = this.prevDragStartX - this.dragStartX;
                              this.prevDragStartX = this.dragStartX;
                          }
                          if (this.prevDragStartX > 0 && this.dragMoved > 0) {
                              k = this.dragStartShift % Canvas2D.period;
                              if (this.dragDelta != 0) {
                                  if (this.dragDelta > 0) {
                                      if (Math.abs(this.dragDelta) >= 2 && this.dragDelta != this.dragStartX) {
                                          swipeDirection = -1;
                                      }
                                  } else if (Math.abs(this.dragDelta) >= 2 && this.dragDelta != this.dragStartX) {
                                      swipeDirection = 1;
                                  }
                              }
                              if (swipeDirection == 1) {
                                  this.animDirections[2] = 0;
                                  this.animTimers[3] = 0;
                                  this.menuPhase = 10;
                              } else if (swipeDirection == -1) {
                                  this.animDirections[2] = 1;
                                  this.animTimers[3] = 0;
                                  this.menuPhase = 10;
                              }
                          }
                      }
                      if (!inputState.isJustPressed(5, 2)) break;
                      soundManager.play(11);
                      // Color 15 can be picked only when character15Unlocked is set. Otherwise the press
                      // is rejected with sound 13 and menuPhase 40.
                      if (GameRenderer.character15Unlocked || this.frontCharacter != 15) {
                        int removeState = -1;
                        // Picking a color that is already listed removes it and shifts the rest
                        // left; for example, [4, 7, -1] with color 4 becomes [7, -1, -1] with
                        // pickCount 1. n5 -2 stops it from being re-added in the same press.
                        if (this.pickCount > 0) {
                            h = 0;
                            while (h < this.pickCount) {
                                if (this.pickedCharacters[h] == this.frontCharacter) {
                                    for (int i = h; i < this.pickCount - 1; ++i) {
                                        this.pickedCharacters[i] = this.pickedCharacters[i + 1];
                                    }
                                    this.pickedCharacters[this.pickCount - 1] = -1;
                                    --this.pickCount;
                                    removeState = -2;
                                    break;
                                }
                                ++h;
                            }
                        }
                        // A color is appended only while fewer than 3 are chosen. The third pick
                        // remaps the keys and touch buttons and opens the confirm step.
                        if (this.pickCount < 3 && removeState == -1) {
                            this.pickedCharacters[this.pickCount] = this.frontCharacter;
                            ++this.pickCount;
                            if (this.pickCount == 3) {
                                // The first seven key codes equal menuKeys, and the last two
                                // are 0.
                                int[] keyCodes = new int[]{5, 3, 0, 11, 7, 1, 9, 0, 0};
                                InputState.setKeyCodes(keyCodes);
                                int[] regionX = new int[10];
                                int[] regionY = new int[10];
                                int[] regionW = new int[10];
                                int[] regionH = new int[10];
                                // Only button regions 1 and 2 are set, both 80 by 50 at y 270, at
                                // x 65 and x 400.
                                regionX[1] = 65;
                                regionY[1] = 270;
                                regionW[1] = 80;
                                regionH[1] = 50;
                                regionX[2] = 400;
                                regionY[2] = 270;
                                regionW[2] = 80;
                                regionH[2] = 50;
                                canvas.setButtonRegions(regionX, regionY, regionW, regionH);
                                // The touch regions are read from Canvas2D's static button arrays
                                // after setButtonRegions has run.
                                int[] areaX = Canvas2D.buttonX;
                                int[] areaY = Canvas2D.buttonY;
                                int[] areaW = Canvas2D.buttonW;
                                int[] areaH = Canvas2D.buttonH;
                                InputState.setTouchAreas(areaX, areaY, areaW, areaH);
                                this.pressedButton = 0;
                                animFrame = 0;
                                this.menuPhase = 30;
                            }
                        }
                    } else {
                        frameTimer.start(1000);
                        soundManager.play(13);
                        this.menuPhase = 40;
                    }
                      break;
                  }
                  case 30: {
                      if (inputState.isJustPressed(5, 2)) {
                          soundManager.play(11);
                          this.frameX = 0;
                          this.pressedButton = 1;
                      }
                      if (inputState.isJustPressed(3, 2)) {
                          soundManager.play(11);
                          this.frameX = 1;
                          this.pressedButton = 1;
                      }
                      if (this.pressedButton <= 0 || ++animFrame <= 3) break;
                      this.pressedButton = 0;
                      animFrame = 0;
                      // Choice 0 accepts the three picks. Choice 1 clears them and restarts the
                      // selection at menuPhase 20.
                      if (this.frameX == 0) {
                          this.menuPhase = 80;
                          break;
                      }
                      this.layoutSingleButton(245, 245, 480, 90);
                      for (k = 0; k < 3; ++k) {
                          this.pickedCharacters[k] = -1;
                      }
                      this.pickCount = 0;
                      this.frameX = 0;
                      this.menuPhase = 20;
                  }
              }
              break;
          }
          case 90: {
              // Key 5 moves resultState to 90 only when resultState is 80.
              if (this.resultState != 80 || !inputState.isJustPressed(5, 2)) break;
              soundManager.play(11);
              this.resultState = 90;
              break;
          }
          case 100: {
              break;
          }
      }
  }



    /**
     * Advances the play of the selected card by one step; returns true once it is finished.
     */
    public final boolean updatePlayCard() {
      if( cardPlayState == 0 )
      {
        handSlot = candidateSlots[popupValue];
        pileColumn = 0;
        cardSprite = 0;
        cardPlayState = 10;
      } else
      if( cardPlayState == 10 )
      {
        // Take the card out of the hand and put it on its pile
        int card = hands[handOwner][handSlot];
        cardSuit = cardSuits[card];
        cardRank = cardRanks[card];
        for( int k = 0; k < 3; k++ )
        {
          // 99 marks an empty column, so the full-row check fails unless all three columns of the
          // suit hold a card.
          columnRanks[k] = 99;
        }
        // Ranks 0..5 go to the low column, 6 to the middle and 7..12 to the high. Any other rank
        // keeps the column from the previous step.
        if( cardRank >= 0 && cardRank <= 5 )
        {
          pileColumn = 0;
        } else
        if( cardRank == 6 )
        {
          pileColumn = 1;
        } else
        if( cardRank >= 7 && cardRank <= 12 )
        {
          pileColumn = 2;
        }
        // The low pile count shrinks and the high one grows. The middle count never changes.
        if( pileColumn == 0 )
        {
          pileRanks[cardSuit][pileColumn]--;
        } else
        if( pileColumn == 2 )
        {
          pileRanks[cardSuit][pileColumn]++;
        }
        Particle.slotCards[cardSuit][pileColumn] = hands[handOwner][handSlot];
        for( int k = 0; k < 3; k++ )
        {
          int pileCard = Particle.slotCards[cardSuit][k];
          if( pileCard >= 0 )
            columnRanks[k] = cardRanks[pileCard];
        }
        // 99 marks the emptied hand slot. It is written before sortHand and before the hand size
        // is decremented.
        hands[handOwner][handSlot] = 99;
        sortHand(hands, handOwner);
        handSizes[handOwner]--;
        justPlayed[handOwner] = true;
        updateEffects();

        // Start the flight of the card from the hand to the pile
        int slot = nextParticle;
        Particle particle = particles[slot];
        particle.flags = 16;
        int column = pileColumn;
        if( column == 0 )
        {
          particle.order = ++lowColumnOrder;
        } else
        if( column == 1 )
        {
          particle.order = middleColumnOrder;
        } else
        if( column == 2 )
        {
          particle.order = ++highColumnOrder;
        }
        cardSprite = particle.order;
        // The flying card shows sprite 159. Its pile sprite is kept in cardSprite and restored on
        // arrival.
        particle.order = 159;
        int pileCard = Particle.slotCards[cardSuit][column];
        particle.suit = cardSuits[pileCard];
        particle.rank = cardRanks[pileCard];
        // The assignments inside the argument list set the particle's start and target before the
        // step vector is computed.
        StepCalculator.computeStep(
                particle.x = seatX[handOwner],
                particle.y = seatY[handOwner],
                particle.targetX = pileX[cardSuit][column],
                particle.targetY = pileY[cardSuit][column],
                stepVector
        );
        int speed = 30;
        // Only seat 0's speed depends on distance: |dx|/44*2+20 with integer division, so dx 440
        // gives 40 and any dx under 44 gives 20. Other seats always fly at 30.
        int distanceSpeed = Math.abs(particle.x - particle.targetX) / 44 * 2 + 20;
        if( handOwner == 0 )
          speed = distanceSpeed;
        particle.vx = stepVector[0] * speed;
        particle.vy = stepVector[1] * speed;
        // Positions are kept in fixed point, scaled by 1000.
        particle.fixedX = particle.x * 1000;
        particle.fixedY = particle.y * 1000;

        cardPlayState = 20;
      } else
      if( cardPlayState == 20 )
      {
        int slot = nextParticle;
        particles[slot].move();
        particles[slot].update();

        Particle particle = particles[slot];
        // Arrival needs exact equality with the target, so the flight continues until move and
        // update land on it exactly.
        if( particle.x == particle.targetX && particle.y == particle.targetY )
        {
          soundManager.play(9);

          if( handSizes[activeIndex] <= 0 )
            outOfCards[activeIndex] = true;

          particles[slot].order = cardSprite;
          particles[slot].flags = 256;

          // Sprites 53..155 are reused in a ring. Slots below 53 are only used before the first
          // wrap.
          if( ++nextParticle > 155 )
            nextParticle = 53;

          cardPlayState = 30;
        }
      } else
      if( cardPlayState == 30 )
      {
        // Full row of low, seven and high on one suit
        if( columnRanks[0] == 0 && columnRanks[1] == 6 && columnRanks[2] == 12 )
        {
          if( activeIndex > 0 )
          {
            // seatPiles values must be at least 2, because they index messagePages after subtracting
            // 2.
            int labelPick = messageLineBags[GameData.messagePages[opponents[activeIndex] - 2]][0].next();
            // The seat is mirrored: 1 becomes 2, 2 stays 1, 3 becomes 0.
            players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 13, 6, dialog, opponents[activeIndex] - 2, labelPick, labelTicks);
          }

          PlayerSlot stats = seatScores[activeIndex];
          stats.roundScore += 5;
          // The streak is capped at 4.
          if( ++stats.streak >= 4 )
            stats.streak = 4;
          stats.flags[1] = 1;
          enterBonusScene(openCommand, 0, cardSuit);

          cardPlayState = 40;
        } else
        if( handSizes[handOwner] == 0 && cardRank == 6 )
        {
          if( activeIndex > 0 )
          {
            int labelPick = messageLineBags[GameData.messagePages[opponents[handOwner] - 2]][0].next();
            players[activeIndex].buildLabel(Math.abs(handOwner - 3), 6, 6, dialog, opponents[activeIndex] - 2, labelPick, labelTicks);
          }

          PlayerSlot stats = seatScores[handOwner];
          stats.roundScore += 20;
          stats.flags[4] = 1;
          enterBonusScene(openCommand, 1, cardSuit);

          cardPlayState = 40;
        } else
          cardPlayState = 50;
      } else
      if( cardPlayState == 40 )
      {
        if( updateBonusScene() )
          cardPlayState = 50;
      } else
      if( cardPlayState == 50 )
      {
        // The 10-point bonus needs both the hand and the stock to be empty.
        if( handSizes[activeIndex] <= 0 && coveredCounts[activeIndex] <= 0 )
        {
          PlayerSlot stats = seatScores[activeIndex];
          stats.roundScore += 10;
          stats.flags[2] = 1;
          enterBonusScene(openCommand, 3, cardSuit);

          cardPlayState = 60;
        } else
        {
          cardPlayState = 80;
        }
      } else
      if( cardPlayState == 60 )
      {
        if( updateBonusScene() )
          cardPlayState = 80;
      } else
      if( cardPlayState == 80 )
      {
        noCardPlayed = false;
        activeSlot = 0;
        liftedCard = 0;

        cardPlayState = 100;
      } else
      if( cardPlayState == 100 )
      {
        // The final state returns true on every call until cardPlayState is reset.
        return true;
      }

      return false;
    }



  public final void drawCurrentScreen(GL10 gl) {
    // While suspended, nothing is cleared or drawn and updateFrame does not run.
    if (activityPaused) return;

    // The GL handle is passed in on every call, so it is stored again before any drawing.
    canvas.gl = gl;
    Canvas2D.drawing = true;

    // The draw-call count is per frame.
    canvas.drawCalls = 0;
    gl.glLoadIdentity();
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    // The drawing helpers rely on these states being enabled. They are disabled again at the end
    // of the frame.
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);         // 開啟頂點陣列支援

    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);  // 開啟材質陣列支援
    gl.glEnable(GL10.GL_BLEND);

    Bitmap img;
    // inMenu overrides screenId for the base screen only. The overlay chain below still follows
    // screenId.
    if (inMenu)
      drawMenuScreen();
    else {
      switch (pendingAction) {
          case 10:
              drawMenuScreen();
              break;
          case 3000:
              drawRecords();
              break;
          case 4000:
              if (twoPlayer)
                  drawMenuScreen();
              else
                  renderFrame();
              img = SpriteCache.getImage(258);
              canvas.drawImage(img, 50, 31);
              img = SpriteCache.getImage(257);
              // Centres horizontally on the 480-wide screen. For example, a 200-px image lands at
              // x=140.
              canvas.drawImage(img, (480 - img.width()) >> 1, 51);
              int [] boxX = {117, 273, 134, 269};
              int [] boxY = {44, 44, 90, 90};
              img = SpriteCache.getImage(259);
              canvas.drawImage(img, 73, 110);
              img = SpriteCache.getImage(262);
              // Only entries 2 and 3 of a1/a2 are used. They are the two toggle boxes, offset by
              // (50, 27) like the panel.
              for(int i = 2; i < 4; i++)
                  canvas.drawImage(img, boxX[i] + 50, boxY[i] + 27);
              img = SpriteCache.getImage(263);
              // The marker sits 5 px inside whichever box matches musicOn.
              if(musicOn)
                  canvas.drawImage(img, boxX[2] + 50 + 5, boxY[2] + 27 + 5);
              else
                  canvas.drawImage(img, boxX[3] + 50 + 5, boxY[3] + 27 + 5);
              img = SpriteCache.getImage(260);
              canvas.drawImage(img, 230, 110);
              img = SpriteCache.getImage(261);
              canvas.drawImage(img, 364, 112);
              img = SpriteCache.getImage(264);
              canvas.drawImage(img, 77, 171);
              img = SpriteCache.getImage(265);
              canvas.drawImage(img, 50 + 52 + volumeKnobX - 5, 167);
              img = SpriteCache.getImage(142);
              img = SpriteCache.getImage(268);
              // optionsButton indexes a two-entry array and scaleFactors, so it must be 0 or 1.
              canvas.drawImageScaled(img, new int [] {75, 295}[optionsButton], 256, scaleFactors[optionsButton], scaleFactors[optionsButton]);
              img = SpriteCache.getImage(266);
              canvas.drawImageScaled(img, 100, 241, scaleFactors[0], scaleFactors[0]);
              img = SpriteCache.getImage(267);
              canvas.drawImageScaled(img, 320, 241, scaleFactors[1], scaleFactors[1]);
              break;
          case 5000:
                img = SpriteCache.getImage(282);
                canvas.drawImage(img, (480 - img.width()) >> 1, 320 - img.height());
                if(extraButtons == 1)
                {
                    img = SpriteCache.getImage(278);
                    SpriteDrawer.drawPulse(extraLeftPulse, 0.1f, 1.0f, canvas, img, 0, 240);
                    img = SpriteCache.getImage(281);
                    SpriteDrawer.drawPulse(extraRightPulse, 0.1f, 1.2f, canvas, img, 379, 240);
                }
                else if(extraButtons < 0)
                {
                    img = SpriteCache.getImage(280);
                    SpriteDrawer.drawPulse(extraRightPulse, 0.1f, 1.0f, canvas, img, 379, 240);
                }
                break;

          case 6000:
              break;

          case 0:
              clearScreen();
              break;

          case 5:
              drawLogoFrame();
              break;

          case 11:
              drawStoryIntro();
              break;

          case 12:
              drawTierIntro();
              break;

          case 14:
              drawStoryRound();
              break;

          default:
              renderFrame();
              dialog.draw();
              break;
      }
    }

    // overlays drawn on top of the base screen
    if (pendingAction == 16) {
        img = SpriteCache.getImage(32);

        if(hintState == 1)
            drawBand(0);
        if(hintState == 2)
            drawBand(1);

        int x = 0, y = 0;
        int left = 157 + 62;
        if(roundStartState == 10)
        {
            if(flowTicks >= 2)
                drawNumberLabel(129, 140, 0);
            if(flowTicks >= 7)
            {
                if(handsPlayed < 10) {
                    drawLargeNumber(157 + 62, 141, handsPlayed);
                }
                else {
                    // Splits the level into tens b and ones a. For 10–19, or any ones digit of 9,
                    // two cells are drawn, with the tens cell taken from digitTable[b+1] when a is
                    // 9. For example, 29 gives digitTable[3] and cell 9. A level of 99 reads
                    // digitTable[10].
                    int onesDigit = handsPlayed % 10;
                    int tensDigit = handsPlayed / 10;
                    Bitmap digitsImage = SpriteCache.getImage(95);
                    if( ( handsPlayed >= 10 && handsPlayed <= 19) ||  onesDigit == 9)
                    {
                        int tensCell = onesDigit == 9 ? tensDigit + 1 : tensDigit;
                        canvas.drawTile(digitsImage, digitTable[tensCell], 36, 34, 157 + 46, 141);
                        canvas.drawTile(digitsImage, onesDigit, 36, 34, 157 + 86, 141);
                    }
                    else {
                        canvas.drawTile(digitsImage, digitTable[tensDigit], 36, 34, 157 + 26, 141);
                        canvas.drawTile(digitsImage, digitTable[1], 36, 34, 157 + 66, 141);
                        canvas.drawTile(digitsImage, onesDigit, 36, 34, 157 + 106, 141);
                    }
                }
            }
            if(flowTicks >= 13)
                drawNumberLabel(324, 140, 1);
            x = 157 + 62; y = 132;
        }

        if(roundStartState == 20)
            drawPiece(sceneSprites[2], 480 / 2, 320 - 100, 0);
        if(roundStartState >= 30 && hintState <= 0) {
            if(baseIndex2 == 1)
                y = 160;
            else if(baseIndex2 >= 2)
                y = 180;
            // Six copies 4 px apart are stacked into a pile, with the top copy 20 px above y.
            for(int j = 0; j < 6; j++)
                canvas.drawImage(img, 157 + 62, y - j * 4);
        }
        else
            left = x;
        if(roundStartState >= 40)
        {
            if(flowTicks <= 1)
            {
                Bitmap img2 = SpriteCache.getImage(33);
                canvas.drawImage(img2, left + 10, y - 40);
            }
            if(flowTicks == 2)
            {
                // Moves the card 100 px above the pile position.
                y -= 100;
                drawCard(157 + 50, y, startCard, 0);
            }
        }
    } else if (pendingAction == 18) {
        if(pendingAction == 18 && dealPhase == 0)
        {
            img = SpriteCache.getImage(32);
            for(int i = 0; i < 6; i++)
                canvas.drawImage(img, 219, 180 - i * 4);
        }
        if(dealPhase >= 20) {
            if(progressA <= 2)
                img = SpriteCache.getImage(34);
            else
                img = SpriteCache.getImage(35);
            canvas.drawImage(img, (480 - img.width()) >> 1, (320 - img.height()) >> 1);
        }
    } else if (pendingAction == 90) {
        if(resultState >= 2)
        {
            if(hintState == 1)
                drawBand(0);
            if(hintState == 2)
                drawBand(1);
        }

        Animator.update(sceneSprites[7]);
        if(resultState >= 5 && resultState < 20) {

            // The pose is stored as a byte, so baseFrame+4 must stay within byte range.
            if(rankedSeats[3] == 0)
                sceneSprites[7].pose = (byte) baseFrame;
            else
                sceneSprites[7].pose = (byte) (baseFrame + 4);
            if(baseIndex2 != 1)
                drawPiece(sceneSprites[7], (480 - sceneSprites[7].srcWidth) >> 1, ((320 - sceneSprites[7].srcHeight) >> 1) + 40, 0);
            else
            {
                // Sets the shared tint to white before drawing in mode 1.
                tintRed = 0xFF; tintGreen = 0xFF; tintBlue = 0xFF;
                drawPiece(sceneSprites[7], (480 - sceneSprites[7].srcWidth) >> 1, ((320 - sceneSprites[7].srcHeight) >> 1) + 40, 1);
            }
        }
        if(resultState >= 10)
            if(rankedSeats[3] == 0) {
                SpriteCache.drawSprite(1, 2, menuPhase, frameX - roundStartState, 0);
                messageBox.advanceText();
            }
    } else if (pendingAction == 100) {
        SpriteCache.getImage(100);
        SpriteCache.getImage(67);
        drawBackground();
        if(settleState >= 10)
        {
            // A growing phaseTimer slides the whole panel up.
            int top = 28 - phaseTimer;
            drawWindow(48, top, 16, 11);
            Bitmap img2 = SpriteCache.getImage(100);
            canvas.drawImage(img2, 28, 15 - phaseTimer);
            img2 = SpriteCache.getImage(67);
            canvas.drawRegion(img2, 0, 0, 62, 62, 28, 260 - phaseTimer);
            int m = 1;
            // m leaves the loop at 4, so the right cap lands at 28+4*62=276. The left cap is at 28
            // and the middle tiles are at 90, 152 and 214.
            for(; m < 4; m++)
            {
                canvas.drawRegion(img2, 62, 0, 62, 62, 28 + m * 62, 260 - phaseTimer);
            }
            canvas.drawRegion(img2, 124, 0, 62, 62, 28 + m * 62, 260 - phaseTimer);

            int labelTop = top + 75;
            int rowY = labelTop + 6;

            SpriteCache.drawSprite(27, 0, 68, labelTop, 0);
            // selectedRow is mapped through order before indexing seatScores and players. order
            // needs at least 4 entries because order[3] is also read.
            drawSignedScore(seatScores[rankedSeats[this.selectedRow]].roundScore, 148 + 72, rowY, 3, 0, 2);

            SpriteCache.drawSprite(27, 1, 68, labelTop + 40, 0);
            drawSignedScore(over50Factor, 148 + 72, rowY + 40, 3, 3, 3);
            SpriteCache.drawSprite(27, 2, 68, labelTop + 80, 0);
            drawSignedScore(suitRowBonus, 148 + 72, rowY + 80, 3, 1, 2);
            SpriteCache.drawSprite(27, 3, 68, labelTop + 120, 0);
            drawSignedScore(emptyHandBonus, 148 + 72, rowY + 120, 3, 1, 2);

            SpriteCache.drawSprite(27, 7, 68, labelTop + 120 + 51, 0);
            drawSignedScore(seatScores[rankedSeats[this.selectedRow]].totalScore, 148 + 72 + 65, labelTop + 120 + 57, 3, 0, 2);

            // Character 0 draws from sprite set 1. Any other id uses its own value as the set.
            int character = players[rankedSeats[this.selectedRow]].characterId;
            if(character == 0)
            {
                SpriteCache.drawSprite(1 + character,
                        rankedSeats[this.selectedRow] == rankedSeats[3] ? 2 : 3,
                        148 + 200, 40 + labelTop, 0);
                SpriteCache.drawSprite(1 + players[rankedSeats[this.selectedRow]].characterId,
                        15, 148 + 225, labelTop + 17, 0);
            }
            else
            {
                SpriteCache.drawSprite(character,
                        rankedSeats[this.selectedRow] == rankedSeats[3] ? 2 : 3,
                        148 + 200, 40 + labelTop, 0);
                SpriteCache.drawSprite(players[rankedSeats[this.selectedRow]].characterId,
                        15, 148 + 225, labelTop + 17, 0);
            }
            SpriteCache.drawSprite(27, 4, 248, labelTop + 40, 0);
            drawSignedScore(thirteenCoveredBonus, 148 + 252, rowY + 40, 3, 1, 2);
            SpriteCache.drawSprite(27, 5, 248, labelTop + 80, 0);
            drawSignedScore(lastSevenBonus, 148 + 252, rowY + 80, 3, 1, 2);
            SpriteCache.drawSprite(27, 6, 248, labelTop + 120, 0);
            drawSignedScore(seatScores[rankedSeats[this.selectedRow]].delta, 148 + 252, rowY + 120, 3, 1, 2);
            img = SpriteCache.getImage(166);

            // With selectedRow at 0 or below, only the lower pulsing button is drawn.
            if(selectedRow <= 0)
                SpriteDrawer.drawPulse(animFrame, 0.2f, 1.0f, canvas, img, 370, 260);
            else {
                SpriteDrawer.drawPulse(revealPulse, 0.2f, 1.0f, canvas, img, 370, 10);
                img = SpriteCache.getImage(165);
                SpriteDrawer.drawPulse(animFrame, 0.2f, 1.0f, canvas, img, 370, 260);
            }
        }
    } else if (pendingAction == 150) {
        drawScrollingBackdrop();
        img = SpriteCache.getImage(99);
        canvas.drawImage(img, 116, 0);
        drawWindow(36, 70, 17, 4);
        drawArrow(5, 0);
        drawArrow(480 - 35, 1);
        for(int k = 0; k < 14; k++) {
            // Values of 39 or less are skipped. Values from 40 to 86 are always darkened to
            // 30,30,30. Values of 87 and above are drawn plainly, except colour 15 before
            // character15Unlocked. The loop reads exactly 14 entries from itemDepths, itemCharacters and
            // itemX.
            if(itemDepths[k] > 39)
            {
                int character = itemCharacters[k];
                frontCharacter = character;
                if(itemDepths[k] >= 87){
                    if(!character15Unlocked && character == 15) {
                        SpriteCache.tintRed = 30;
                        SpriteCache.tintGreen = 30;
                        SpriteCache.tintBlue = 30;
                        SpriteCache.drawSpriteTinted(character, 14, 48 + itemX[k], 155, 0, 4);
                    }
                    else if(character15Unlocked && character == 15)
                        SpriteCache.drawSprite(character, 14, 48 + itemX[k], 155, 0);
                    else
                        SpriteCache.drawSprite(character, 14, 48 + itemX[k], 155, 0);
                } else
                {
                    SpriteCache.tintRed = 30;
                    SpriteCache.tintGreen = 30;
                    SpriteCache.tintBlue = 30;
                    SpriteCache.drawSpriteTinted(character, 14, 48 + itemX[k], 155, 0, 4);
                }
            }
        }

        // Slots are 170 px apart. pickedCharacters needs at least pickCount entries.
        for(int k = 0; k < pickCount; k++)
        {
            SpriteCache.drawSprite(pickedCharacters[k], 2, 70 + k * (170), 340, 0);
        }

        int k = 0;
        img = SpriteCache.getImage(175);
        canvas.drawImage(img, 0, 290);
        for(k = 0; k < pickCount; k++) {
            SpriteCache.drawSprite(pickedCharacters[k], 15, 34 + k * (170), 180, 0);
        }

        // The offsets are rewritten every frame, so the border shape never drifts. borderSideX and borderSideY
        // need at least 4 entries.
        borderSideX[0] = 0; borderSideY[0] = -4;
        borderSideX[1] = 76; borderSideY[1] = 0;
        borderSideX[2] = 56; borderSideY[2] = 76;
        borderSideX[3] = -4; borderSideY[3] = 56;

        int color = 0;
        // Draws 16 segments around a square, four per side. Each segment is 20 px long and 4 px
        // thick, and its red level is height*4+75, so a height of 10 gives red 115. Top edge: l=15
        // starts at x=186 and l=12 at x=246, y=71. Right edge: x=262, y from 75 (l=11) to 135
        // (l=8). Bottom edge: runs back from x=242 to x=182 at y=151. Left edge: x=182, climbs
        // from y=131 to y=71.
        for(int l = 15; l >= 0; l--)
        {
            color = Canvas2D.rgb((borderShades[l] << 2) + 75, 25, 25);
            if(l < 16 && l >= 12) {
                int wx = borderSideX[0] + (20) * (15 - l) + 186;
                int wy = borderSideY[0] + 75;
                canvas.fillRect(wx, wy, wx + 20, wy + 4, color);
            }
            if(l < 12 && l >= 8) {
                int wx = borderSideX[1] + 186;
                int wy = borderSideY[1] + 20 * (11 - l) + 75;
                canvas.fillRect(wx, wy, wx + 4, wy + 20, color);
            }
            if(l < 8 && l >= 4) {
                int wx = borderSideX[2] - (20) * (7 - l) + 186;
                int wy = borderSideY[2] + 75;
                canvas.fillRect(wx, wy, wx + 20, wy + 4, color);
            }
            if(l < 4) {
                int wx = borderSideX[3] + 186;
                int wy = borderSideY[3] - (20) * (3 - l) + 75;
                canvas.fillRect(wx, wy, wx + 4, wy + 20, color);
            }
        }

        // rotate the heights so the border pattern scrolls each frame
        byte lastShade = borderShades[15];
        for(int c = 14; c >= 0; c--)
        {
            borderShades[c + 1] = borderShades[c];
        }
        borderShades[0] = lastShade;
        // Alternates between 0 and 1 every frame. The cursor cell sits at 60+160*pickCount.
        blinkFrame++;
        if(blinkFrame > 1)
            blinkFrame = 0;
        img = SpriteCache.getImage(275);
        canvas.drawTile(img, blinkFrame, 30, 38, 60 + 160 * pickCount, 180);
        if(menuPhase == 30) {
            if(frameX == 0)
            {
                img = SpriteCache.getImage(162);
                SpriteDrawer.drawPulse(animFrame, 0.1f, 1.0f, canvas, img, 5, 270);
                img = SpriteCache.getImage(161);
                canvas.drawImage(img, 340, 270);
            }
            else {
                img = SpriteCache.getImage(162);
                canvas.drawImage(img, 5, 270);
                img = SpriteCache.getImage(161);
                SpriteDrawer.drawPulse(animFrame, 0.1f, 1.0f, canvas, img, 340, 270);
            }
        }

        if(menuPhase == 40) {
            // The frame is sized in 24-px units with one unit of margin each side. A 300-px text
            // gives h=14, a 336-px frame at x=72.
            int cells = Canvas2D.textWidth("故事模式破關一次，才可選擇此人物!") / 24 + 2;
            MessageBox.drawFrame((480 - cells * 24) >> 1, cells);
            canvas.drawString("故事模式破關一次，才可選擇此人物!", ( 480 -
                    Canvas2D.textWidth("故事模式破關一次，才可選擇此人物!")) >> 1,
                    (320 - Canvas2D.fontHeight) >> 1,
                    Canvas2D.rgb(255, 255, 255),
                    Canvas2D.rgb(255, 0, 0));
        }
    } else if (pendingAction == 160) {
        drawBackground();
        img = SpriteCache.getImage(98);
        canvas.drawImage(img, 116, 20);
        drawWindow(96, 89, 12, 8);
        img = SpriteCache.getImage(102);
        canvas.drawImage(img, 154, 140);
        drawScore(308, 148, freeHands, 5, 0);
        img = SpriteCache.getImage(103);
        canvas.drawImage(img, 180, 194);
        drawScore(308, 202, freeStake, 5, 0);

        img = SpriteCache.getImage(162);
        SpriteDrawer.drawPulse(buttonPulses[1], 0.1f, 1.0f, canvas, img, 350, 275);
        img = SpriteCache.getImage(167);
        SpriteDrawer.drawPulse(buttonPulses[2], 0.1f, 1.0f, canvas, img, 20, 153);
        img = SpriteCache.getImage(168);
        SpriteDrawer.drawPulse(buttonPulses[3], 0.1f, 1.0f, canvas, img, 400, 153);

        // Each bid step moves the piece down 54 px. For example, selectedOption 2 gives y=258.
        int pieceY = 90 + 60 + (selectedOption * 54);
        // sceneSprites must hold at least 10 entries.
        for(int m = 0; m < 2; m++) {
            sceneSprites[8 + m].sheetId = 1; sceneSprites[8 + m].animId = m + 1;
            Animator.update(sceneSprites[7 + m]);
        }
        // (tick & 3) >> 1 runs 0,0,1,1, shifting the piece 1 px every two ticks.
        drawPiece(sceneSprites[8], 115 + 2 + ((FrameTimer.frame & 3) >> 1), pieceY, 0);
    } else if (pendingAction == 170) {
        drawFreeModeRound();
    } else if (pendingAction == 180) {
        drawFreeModeEnd();
    } else if (pendingAction == 1000) {
        drawTierTable();
    } else if (pendingAction == 9999) {
        drawEnding();
    }

    timer.tick();
    // A transition marked 1 becomes 2 only after one full frame has been drawn with it.
    if (blinkPhase == 1)
      blinkPhase = 2;

    // Undoes the states enabled at the start of the frame. Canvas2D.drawing is cleared only when
    // canvas.gl is set.
    if (canvas.gl != null) {
      canvas.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      canvas.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      canvas.gl.glDisable(GL10.GL_BLEND);
      Canvas2D.drawing = false;
    }
    // Runs after drawing, so state changes show on the next frame. It is skipped entirely while
    // suspended.
    updateFrame();
  }


    /**
     * Steps the deal and save sequence by one frame, keyed on preHandPhase: 0 goes to 20, 2 or 3,
     * then 3 → 5 → 10 → 20. State 30 saves, then 70 → 72 (waits on timer) → 80 → 100. Returns true
     * only in state 100, and keeps doing so until preHandPhase is changed; states 2 and 20 are left
     * unchanged here.
     */
    public final boolean updateStoryRound() {
        int mode = preHandPhase;
        if (mode != 0) {
            if (mode != 3) {
                if (mode != 5) {
                    if (mode != 10) {
                        if (mode != 30) {
                            if (mode != 70) {
                                if (mode != 72) {
                                    if (mode != 80) {
                                        if (mode == 100) return true;
                                    } else preHandPhase = 100;
                                } else {
                                    if (timer.isFinished()) {
                                        preHandPhase = 80;
                                    }
                                }
                            } else {
                                timer.start(2);
                                preHandPhase = 72;
                            }
                        } else {
                            int[] arr = saveInts;
                            arr[0] = tier;
                            arr[1] = handsPlayed;
                            arr[2] = seatScores[0].points;
                            arr[3] = seatScores[0].totalScore;
                            arr[4] = opponents[1];
                            arr[5] = opponents[2];
                            arr[6] = opponents[3];
                            arr[7] = seatScores[3].points;
                            arr[8] = seatScores[2].points;
                            arr[9] = seatScores[1].points;
                            for (int i = 0; i < 14; i++) savedOpponentDeck[i] = opponentDeck[i];
                            saveInts[10] = opponentDeckPos;
                            for (int i = 0; i < 7; i++) savedTierPoints[i] = tierPoints[i];
                            // Any failure while writing is swallowed. saveFound and the move
                            // to state 70 happen whether or not the record was stored.
                            try {
                                // Save record: a marker byte followed by the values as 4-byte ints
                                saveBuffer = new byte[256];
                                InputState.open("save_58");
                                saveBuffer[0] = 95;
                                int pos = 1;
                                // Record layout is byte 0 as the marker, then 11 + 14 + 7 = 32
                                // ints of 4 bytes each, so pos ends at 129, inside the 256-byte
                                // buffer. Resizing any of the three arrays shifts every later
                                // field.
                                for (int i = 0; i < saveInts.length; i++, pos += 4) InputState.putInt(saveInts[i], saveBuffer, pos);
                                for (int i = 0; i < savedOpponentDeck.length; i++, pos += 4) InputState.putInt(savedOpponentDeck[i], saveBuffer, pos);
                                for (int i = 0; i < savedTierPoints.length; i++, pos += 4) InputState.putInt(savedTierPoints[i], saveBuffer, pos);
                                if (pos < saveBuffer.length) InputState.write(pos, saveBuffer);
                                saveBuffer = null;
                            } catch (Exception e) {}
                            saveFound = true;
                            preHandPhase = 70;
                        }
                    } else {
                        // This reverses the state 5 slide in 32-pixel steps. When a card reaches
                        // slideHome, its sprite snaps back to the home coordinate set in state
                        // 0 (366, 270 or 46).
                        for (int i = 0; i < 2; i++) {
                            int sel = lowestSeats[i];
                            if (sel != 1) {
                                if (sel != 2) {
                                    if (sel == 3) {
                                        MenuItem item = players[sel];
                                        item.screenX += 32;
                                        SpriteUnit unit = seatSprites[sel];
                                        unit.x += 32;
                                        if (item.screenX >= slideHome[sel]) {
                                            item.screenX = slideHome[sel];
                                            unit.x = 46;
                                        }
                                    }
                                } else {
                                    MenuItem item = players[sel];
                                    item.screenY -= 32;
                                    SpriteUnit unit = seatSprites[sel];
                                    unit.y -= 32;
                                    if (item.screenY <= slideHome[sel]) {
                                        item.screenY = slideHome[sel];
                                        unit.y = 270;
                                    }
                                }
                            } else {
                                MenuItem item = players[sel];
                                item.screenX -= 32;
                                SpriteUnit unit = seatSprites[sel];
                                unit.x -= 32;
                                if (item.screenX <= slideHome[sel]) {
                                    item.screenX = slideHome[sel];
                                    unit.x = 366;
                                }
                            }
                        }
                        // A flag-2 card moves on screenY and the others on screenX. doneFlags[0]
                        // records a Y arrival and doneFlags[1] an X arrival, and both are needed
                        // before state 20.
                        if (lowestSeats[0] == 2 || lowestSeats[1] == 2) {
                            if (players[lowestSeats[0]].screenY == slideHome[lowestSeats[0]]) {
                                doneFlags[0] = 1;
                            }
                            if (players[lowestSeats[1]].screenY == slideHome[lowestSeats[1]]) {
                                doneFlags[0] = 1;
                            }
                            if (players[lowestSeats[0]].screenX == slideHome[lowestSeats[0]]) {
                                doneFlags[1] = 1;
                            }
                            if (players[lowestSeats[1]].screenX == slideHome[lowestSeats[1]]) {
                                doneFlags[1] = 1;
                            }
                        } else {
                            if (players[lowestSeats[0]].screenX == slideHome[lowestSeats[0]] && players[lowestSeats[1]].screenX == slideHome[lowestSeats[1]]) {
                                preHandPhase = 20;
                            }
                            return false;
                        }
                        if (doneFlags[0] != 0 && doneFlags[1] != 0) {
                            preHandPhase = 20;
                        }
                    }
                } else {
                    // Slides the two selected cards 32 pixels per call toward slideOutTarget, clamping
                    // at it. Flag 3 moves left here and right on the way back in state 10.
                    for (int i = 0; i < 2; i++) {
                        switch (lowestSeats[i]) {
                            case 1:
                                MenuItem item = players[lowestSeats[i]];
                                item.screenX += 32;
                                SpriteUnit unit = seatSprites[lowestSeats[i]];
                                unit.x += 32;
                                if (item.screenX >= slideOutTarget[lowestSeats[i]]) {
                                    item.screenX = slideOutTarget[lowestSeats[i]];
                                }
                                break;
                            case 2:
                                MenuItem item2 = players[lowestSeats[i]];
                                item2.screenY += 32;
                                SpriteUnit unit2 = seatSprites[lowestSeats[i]];
                                unit2.y += 32;
                                if (item2.screenY >= slideOutTarget[lowestSeats[i]]) {
                                    item2.screenY = slideOutTarget[lowestSeats[i]];
                                }
                                break;
                            case 3:
                                MenuItem item3 = players[lowestSeats[i]];
                                item3.screenX -= 32;
                                SpriteUnit unit3 = seatSprites[lowestSeats[i]];
                                unit3.x -= 32;
                                if (item3.screenX <= slideOutTarget[lowestSeats[i]]) {
                                    item3.screenX = slideOutTarget[lowestSeats[i]];
                                }
                        }
                        // There is one slideOutTarget entry per player, compared against both axes, so
                        // reaching it on either axis counts as arrival. The check runs per card,
                        // so a deal can fire as soon as the first card arrives.
                        if (players[lowestSeats[i]].screenX == slideOutTarget[lowestSeats[i]] ||
                                players[lowestSeats[i]].screenY == slideOutTarget[lowestSeats[i]]) {
                            if (tier <= 5) {
                                // Reuses the outer index, which ends the outer loop once both cards are dealt
                                for (i = opponentDeckPos; i < opponentDeckPos + 2; i++) {
                                    opponents[lowestSeats[i - opponentDeckPos]] = opponentDeck[i];
                                    opponentDeck[i] = 99;
                                }
                                opponentDeckPos += 2;
                            } else {
                                // At higher tier the first card is always opponentDeck[13]. The
                                // second comes from opponentBag and is redrawn once if it matches the
                                // held card; a second match is kept.
                                opponents[lowestSeats[0]] = opponentDeck[13];
                                if ((cardIndex = opponentBag.next()) == opponents[heldIndex]) cardIndex = opponentBag.next();
                                opponents[lowestSeats[1]] = cardIndex;
                            }
                            // Card images sit at card index + 10, the same offset used when state
                            // 0 sets up the sprites.
                            seatSprites[lowestSeats[0]].sheetId = opponents[lowestSeats[0]] + 10;
                            seatSprites[lowestSeats[1]].sheetId = opponents[lowestSeats[1]] + 10;
                            int j = 0;
                            // k runs 1 to 5 and m = k % 5 gives 1, 2, 3, 4, 0. The 0 is skipped,
                            // so players[0..3] each get their card index once.
                            for (int k = 1; j < 5; j++, k++) {
                                int m = k % 5;
                                if (m != 0) {
                                    MenuItem player = players[m - 1];
                                    player.characterId = opponents[m - 1];
                                    player.flags = 1;
                                    player.ticks = 0;
                                }
                            }
                            preHandPhase = 10;
                        }
                    }
                }
            } else if (++stageTicks > 5) {
                stageTicks = 5;
                preHandPhase = 5;
            }
        } else {
            timer.state = 10;
            stageTicks = 0;
            seatSprites[1].x = 366;
            seatSprites[2].x = 206;
            seatSprites[3].x = 46;
            seatSprites[3].y = 270;
            seatSprites[2].y = 270;
            seatSprites[1].y = 270;
            for (int i = 0; i < 2; i++) {
                doneFlags[i] = 0;
            }
            if (tier < 1 || handsPlayed > 0) {
                MenuItem.setupPlayers(players, opponents);
                for (int i = 0; i < 4; i++) {
                    SpriteUnit unit = seatSprites[i];
                    unit.sheetId = players[i].characterId + 10;
                    unit.animId = 10;
                }
                stageTicks = 0;
                for (int i = 0; i < 4; i++) {
                    seatScores[i].status = 0;
                }
                preHandPhase = 20;
            } else {
                MenuItem.setupPlayers(players, opponents);
                rankPlayers();
                // A zero in either selection stops at state 2, which this method never leaves.
                // drawStoryRound marks the selected cards while in that state.
                if (lowestSeats[0] == 0 || lowestSeats[1] == 0) {
                    preHandPhase = 2;
                } else {
                    for (int i = 0; i < 4; i++) {
                        seatScores[i].points = GameData.startPoints[tier];
                    }
                    preHandPhase = 3;
                }
            }
        }
        return false;
    }

    /**
     * Goes online only when enable is nonzero and the active network is both connected and
     * available. Every other case, including no active network (null), reports offline and stops
     * sync.
     */
    public final void connectIfOnline(int enable) {
        networkMode = adManager.bannerHeight;
        if (enable != 0) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) adManager.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                fadeLevel = 1;
                // Each successful start records the connect time and clears the transfer flags and
                // retryCount.
                connectTime = System.currentTimeMillis();
                canvas.setStatusMode(networkMode);
                adManager.scheduleShowBanner();
                hideHeart = false;
                exitConfirmed = false;
                fadeStep = 0;
                return;
            }
        }
        canvas.setStatusMode(0);
        adManager.scheduleHideBanner();
        fadeLevel = 0;
    }

    /**
     * drawScrollingBackdrop always runs; everything else waits until preHandPhase reaches 2.
     */
    public final void drawStoryRound() {
        drawScrollingBackdrop();
        if (preHandPhase >= 2) {
            Bitmap bg = imageBank.getImage(67);
            canvas.drawRegion(bg, 0, 0, 62, 62, 110, 0);
            // Each tile is 62 wide. The left cap is at x 110 and the middle tiles at 172–358; the
            // loop leaves i at 5, so the right cap lands at 420.
            int i = 1;
            for (; i < 5; i++) {
                canvas.drawRegion(bg, 62, 0, 62, 62, i * 62 + 110, 0);
            }
            canvas.drawRegion(bg, 124, 0, 62, 62, i * 62 + 110, 0);
            drawNumberLabel(145, 6, 0);
            drawLargeNumber(195, 8, tier);
            drawNumberLabel(255, 6, 2);
            // handsPlayed is shown 1-based.
            drawScore(335, 16, handsPlayed + 1, 5, 0);
            drawRoundSeparator(365);
            drawScore(415, 16, tierHands, 5, 0);
            Bitmap image = imageBank.getImage(73);
            // Nine 56-pixel tiles span x 0–504.
            for (int column = 0; column < 9; column++) {
                canvas.drawImage(image, column * 56, 132);
            }
            drawCharacters();
            Bitmap frame = imageBank.getImage(69);
            canvas.drawImage(frame, 190, 70);
            drawIcon(170, 71, 1);
            drawSignedScore(seatScores[0].points, 272, 74, 0, 0, 2);
            canvas.drawImage(frame, 340, 70);
            drawIcon(310, 71, 0);
            drawSignedScore(seatScores[0].totalScore, 422, 74, 0, 0, 2);
            for (int opponent = 0; opponent < 3; opponent++) {
                drawIcon(12 + 160 * opponent, 296, 1);
                canvas.drawImage(frame, 352 - 160 * opponent, 294);
                drawSignedScore(seatScores[opponent + 1].points, 434 - 160 * opponent, 298, 0, 0, 2);
            }
            // Only one of the two hint images pulses, chosen by hintLevel.
            if (chipCount2 == 0) {
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, imageBank.getImage(159), 210, 116);
                canvas.drawImage(imageBank.getImage(163), 350, 116);
            } else {
                canvas.drawImage(imageBank.getImage(159), 210, 116);
                SpriteDrawer.drawPulse(animFrame, 0.1F, 1.0F, canvas, imageBank.getImage(163), 350, 116);
            }
        }
        // Markers above the two selected cards appear only while updateStoryRound is in state 2 or 5.
        if (preHandPhase == 2 || preHandPhase == 5) for (int i = 0; i < 2; i++) {
            canvas.drawImage(imageBank.getImage(36), players[lowestSeats[i]].screenX - 40, players[lowestSeats[i]].screenY - 110);
        }
    }

    public final void enterDeal(int command) {
        // A command equal to closeCommand only sets the hold to 80. Any other command lays out the rectangle
        // and clears the hold.
        if (command == closeCommand) {
            dealPhase = 80;
            return;
        }
        layoutSingleButton(240, 160, 240, 160);
        dealPhase = 0;
    }

    /**
     * Per-frame settlement of a round, keyed on settleState. State 0 computes the deltas, then goes 10 →
     * 20. In 20 rows are revealed one by one (16 → 18 → 20) or all settled at once (30), then 70 →
     * 80 → 100. State 100 resets settleState to 0 and returns true once, so the next call starts a new
     * settlement.
     */
    public final boolean updateSettlement() {
        int state = settleState;
        if (state != 0) {
            switch (state) {
                case 16:
                    // phaseTimer falls 80 per frame from 0 and passes −350 on the fifth frame. The
                    // next row is then applied and the timer restarts at 350 for state 18, which
                    // reaches 0 after five more frames.
                    if ((phaseTimer -= 80) <= -350) {
                        loadRowBonuses(--selectedRow);
                        seatScores[rankedSeats[selectedRow]].points += seatScores[rankedSeats[selectedRow]].delta;
                        players[rankedSeats[selectedRow]].setAnim(0, 20);
                        seatSprites[rankedSeats[selectedRow]].sheetId = players[rankedSeats[selectedRow]].characterId + 10;
                        seatSprites[rankedSeats[selectedRow]].animId = 10;
                        phaseTimer = 350;
                        settleState = 18;
                    }
                    break;
                case 10:
                    if (timer.isFinished() == true) {
                        settleState = 20;
                    }
                    break;
                case 30:
                    // Applies every row not yet revealed, without changing selectedRow.
                    for (int i = selectedRow - 1; i >= 0; i--) {
                        seatScores[rankedSeats[i]].points += seatScores[rankedSeats[i]].delta;
                    }
                    settleState = 70;
                    break;
                case 100:
                    settleState = 0;
                    return true;
                case 18:
                    if ((phaseTimer -= 80) <= 0) {
                        phaseTimer = 0;
                        settleState = 20;
                    }
                    break;
                case 80:
                    if (timer.isFinished()) {
                        timer.state = 11;
                        settleState = 100;
                    }
                    break;
                case 70:
                    timer.start(4);
                    settleState = 80;
                    break;
                case 20:
                    if (inputState.isJustPressed(3, 2) && selectedRow > 0) {
                        soundManager.play(11);
                        revealPressed = 1;
                    }
                    // Key 3 counts only while rows remain, and takes effect on the fourth frame
                    // after the press.
                    if (revealPressed > 0 && ++revealPulse > 3) {
                        revealPressed = 0;
                        revealPulse = 0;
                        settleState = 30;
                    }
                    if (inputState.isJustPressed(5, 2)) {
                        soundManager.play(11);
                        pressedButton = 1;
                    }
                    // animFrame is the static counter that also drives the pulsing hint in
                    // drawStoryRound, so resetting it here restarts that pulse.
                    if (pressedButton > 0 && ++animFrame > 3) {
                        pressedButton = 0;
                        animFrame = 0;
                        phaseTimer = 0;
                        settleState = 16;
                        // With no rows left, skip straight to the closing timer.
                        if (selectedRow <= 0) {
                            selectedRow = 0;
                            settleState = 70;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            phaseTimer = 0;
            selectedRow = 3;
            stake = 0;
            baseScore = rankedScores[3];
            if (seatScores[rankedSeats[3]].flags[2] > 0 &&
                    seatScores[rankedSeats[3]].flags[4] > 0)
                multiplier = 10;
            else if (seatScores[rankedSeats[3]].flags[2] > 0) multiplier = 2;
            else if (seatScores[rankedSeats[3]].flags[3] > 0) multiplier = 4;
            else if (seatScores[rankedSeats[3]].flags[4] > 0) multiplier = 5;
            else multiplier = 1;
            if (!freeMode) {
                stake = storyStake;
            } else {
                stake = freeStake;
            }
            // Each loser pays |baseScore − its highlight| × stake × multiplier, doubled when
            // its flags[0] is set. For example 10 against 7 at speed 60 and multiplier 1 costs
            // 180, or 360 doubled.
            for (int i = 0; i < 3; i++) {
                payments[rankedSeats[i]] = Math.abs((baseScore - rankedScores[i]) *
                        stake * multiplier);
                if (seatScores[rankedSeats[i]].flags[0] > 0) {
                    payments[rankedSeats[i]] *= 2;
                    seatScores[rankedSeats[i]].getClass();
                }
            }
            // The winner's delta is the sum of the three losses and each loser's delta is its own
            // loss negated, so the four deltas always sum to zero.
            payments[rankedSeats[3]] = seatScores[rankedSeats[3]].delta = 0 + payments[rankedSeats[0]] + payments[rankedSeats[1]] + payments[rankedSeats[2]];
            for (int i = 0; i < 3; i++) {
                seatScores[rankedSeats[i]].delta = -payments[rankedSeats[i]];
            }
            // selectedRow is 3 here, so only the winner's delta is applied now. The losers' deltas
            // are applied later, as their rows are revealed.
            seatScores[rankedSeats[selectedRow]].points += seatScores[rankedSeats[selectedRow]].delta;
            loadRowBonuses(selectedRow);
            timer.state = 10;
            timer.start(5);
            settleState = 10;
        }
        return false;
    }

    public final void enterBonusScene(int command, int sceneType, int suit) {
        // A command equal to closeCommand only sets sceneState. Any other command takes the new values and
        // clears it.
        if (command == closeCommand) sceneState = 80;
        else {
            pileColumn = sceneType;
            popupValue = suit;
            releaseMemory();
            pulseIndex = 0;
            sceneState = 0;
        }
    }

    /**
     * Run state 0 pauses music and 3 only logs. Entering 2 from any other state hides statusText
     * and resets input, but music resumes only when coming from 0.
     */
    public final void setRunState(int runState) {
        int oldState = mode;
        mode = runState;
        if (runState == 3) {
            System.out.println("stop");
        } else if ((oldState != 2) & (runState == 2)) {
            System.out.println("running all");
            if (oldState == 0) {
                if (soundManager.musicEnabled) {
                    soundManager.paused = false;
                    // A failing resume is ignored so the state change still completes.
                    try {
                        soundManager.playMusic(soundManager.currentTrack, soundManager.looping, true);
                    } catch (Exception e) {
                    }
                }
            }
            statusText.setVisibility(View.INVISIBLE);
            inputState.reset();
        } else if (runState == 0 && soundManager.musicEnabled) {
            soundManager.paused = true;
            soundManager.pause();
        }
    }

    public final void enterEnding(int command) {
        // A command equal to closeCommand only sets endState to 80.
        if (command == closeCommand) endState = 80;
        else {
            soundManager.playMusic(6, true, false);
            layoutSingleButton(240, 160, 240, 160);
            endState = 0;
        }
    }


    // ── 初始化介面區域 ──────────────────────────────────
    public final void layoutExtraPageButtons() {
        // Only the first seven keys are set; entries 7 and 8 stay 0.
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        InputState.setKeyCodes(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        // Slot 0 and slots 3 to 9 stay 0.
        x[1]=75; y[1]=230; w[1]=100; h[1]=100;
        x[2]=405; y[2]=230; w[2]=100; h[2]=100;
        canvas.setRects(x,y,w,h);
        // Touch areas are read from canvas after setRects, so they match the rects just set.
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }

    // ── 生成精靈 ──────────────────────────────────────────
    public final void spawnPlayerTag(int type, int x, int y) {
        Stage stage = new Stage();
        stage.sprite = new SpriteUnit();
        stage.sprite.sheetId = 1; stage.sprite.animId = type;
        // sheetId and animId are set before prepare, so prepare sees them.
        animator.update(stage.sprite);
        stage.x = x; stage.y = y; stage.life = 20; stage.speedY = 0; stage.hold = 0; stage.limitY = 0; stage.sortKey = 99; stage.flags = 5;
        // Only the first 64 stages are kept; past that the Stage is built but silently dropped.
        // stageObjects must already hold at least 64 entries.
        if (stageObjectCount < 64) stageObjects[stageObjectCount++] = stage;
    }

    public final void clearLayout() {
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        InputState.setKeyCodes(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        // Only slots 0 to 4 become -1; slots 5 to 9 keep 0.
        for (int i = 0; i < 5; i++) { x[i]=y[i]=w[i]=h[i]=-1; }
        canvas.setRects(x,y,w,h);
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }

    public final void enterFreeModeEnd(int command) {
        // With the default closeCommand, command 8 sets freeEndState to 80 and leaves the layout untouched.
        if (command == closeCommand) { freeEndState = 80; }
        else { layoutSingleButton(240, 160, 240, 160); freeEndState = 0; }
    }
    public final void setupMenuLayout() {
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        InputState.setKeyCodes(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        x[1]=240; y[1]=270; w[1]=240; h[1]=63;
        x[2]=240; y[2]=155; w[2]=240; h[2]=50;
        x[4]=455; y[4]=45;  w[4]=60;  h[4]=45;
        liftedCard = 0; activeSlot = 0;
        canvas.setRects(x,y,w,h);
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }




    
    @Override
    public final void onDrawFrame(GL10 gl)
    {
        // A paused renderer returns before the frame clock is touched, so neither tickCount nor
        // the FPS figure advances while paused.
        if (activityPaused) return;

	        // frame clock and FPS counter
	        long currentTimeMillis = System.currentTimeMillis();
	        // Stamped once per frame so every key state recorded below carries the same time.
	        FrameTimer.now = currentTimeMillis;
	        // At most one tick is counted per frame, however long the gap; after a 3-interval
	        // stall tickCount still rises by only 1.
	        if (currentTimeMillis - FrameTimer.lastTick > FrameTimer.tickInterval) {
	            FrameTimer.tickCount++;
	            FrameTimer.lastTick = currentTimeMillis;
	        }
	        int frames = ++frameTimer.frameCount;
	        // The FPS window restarts at the current time rather than at lastSecond + 1000. For
	        // example, 58 frames over 1016 ms gives fps 58, and the next window starts from that
	        // frame.
	        if (currentTimeMillis - frameTimer.lastSecond >= 1000L) {
	            frameTimer.fps = frames;
	            frameTimer.frameCount = 0;
	            frameTimer.lastSecond = currentTimeMillis;
	        }
	        // This check comes after the clock update, so time and FPS keep running while the
	        // canvas is locked, but input, game logic and drawing are all skipped.
	        if (Canvas2D.locked) return;
	        // Only mode 2 reads input, steps the game and draws; any other mode just keeps the
	        // clock.
	        if (mode == 2) {
	            // Key slots 0 to 16 are sampled every frame, so keyCodes needs at least 17
	            // entries.
	            inputState.setKeyState(FrameTimer.now, 0, inputState.readKey(InputState.keyCodes[0]));
	            inputState.setKeyState(FrameTimer.now, 1, inputState.readKey(InputState.keyCodes[1]));
	            inputState.setKeyState(FrameTimer.now, 2, inputState.readKey(InputState.keyCodes[2]));
	            inputState.setKeyState(FrameTimer.now, 3, inputState.readKey(InputState.keyCodes[3]));
	            inputState.setKeyState(FrameTimer.now, 4, inputState.readKey(InputState.keyCodes[4]));
	            inputState.setKeyState(FrameTimer.now, 5, inputState.readKey(InputState.keyCodes[5]));
	            inputState.setKeyState(FrameTimer.now, 6, inputState.readKey(InputState.keyCodes[6]));
	            inputState.setKeyState(FrameTimer.now, 7, inputState.readKey(InputState.keyCodes[7]));
	            inputState.setKeyState(FrameTimer.now, 8, inputState.readKey(InputState.keyCodes[8]));
	            inputState.setKeyState(FrameTimer.now, 9, inputState.readKey(InputState.keyCodes[9]));
	            inputState.setKeyState(FrameTimer.now, 10, inputState.readKey(InputState.keyCodes[10]));
	            inputState.setKeyState(FrameTimer.now, 11, inputState.readKey(InputState.keyCodes[11]));
	            inputState.setKeyState(FrameTimer.now, 12, inputState.readKey(InputState.keyCodes[12]));
	            inputState.setKeyState(FrameTimer.now, 13, inputState.readKey(InputState.keyCodes[13]));
	            inputState.setKeyState(FrameTimer.now, 14, inputState.readKey(InputState.keyCodes[14]));
	            inputState.setKeyState(FrameTimer.now, 15, inputState.readKey(InputState.keyCodes[15]));
	            inputState.setKeyState(FrameTimer.now, 16, inputState.readKey(InputState.keyCodes[16]));
	            // Key states must be set before updateInput and updateExitRequest run, or those would
	            // see the previous frame's keys.
	            updateInput();
	            updateExitRequest();
	            // With subMenuOpen or inMenu set the state machine is frozen, but drawCurrentScreen and
	            // endFrame below still run.
	            if (!subMenuOpen && !inMenu) {
	            // One step of the game flow per frame. States that wait (timer, animation, or a
	            // helper returning false) keep the same pendingAction and retry on the next frame.
	            switch (pendingAction) {
	                case 0:
	                    for (int m = 0; m < 4; m++) {
	                        seatScores[m] = new PlayerSlot();
	                        seatScores[m].lives = 0;
	                    }

	                    // Every slot was just given 0 lives, so this always resets all four to
	                    // totalScore 0 and lives 3.
	                    for (int m = 0; m < 4; m++) {
	                        if (seatScores[m].lives <= 0) {
	                            seatScores[m].totalScore = 0;
	                            seatScores[m].lives = 3;
	                        }
	                    }

	                    for (int m = 0; m < 5; m++) {
	                        rankOrdinals[m] = GameData.ordinals[m];
	                        scores[m] = GameData.defaultScores[m];
	                        recordTiers[m] = GameData.defaultBestScores[m];
	                    }

	                    loadRecords();
	                    pendingAction = 5;
	                    break;

	                case 5:
	                    if (logoDone) {
	                        enterMenu(openCommand, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 10:
	                    if (inMenu) {
	                        break;
	                    }

	                    // A negative panelRows is clamped to 0; positive values pass through
	                    // unchanged.
	                    if (panelRows <= 0) {
	                        panelRows = 0;
	                    }

	                    pickOpponents();
	                    resetSlots();
	                    enterStoryIntro(openCommand);
	                    pendingAction = 11;
	                    break;

	                case 11:
	                    if (updateStoryIntro()) {
	                        enterTierIntro(openCommand);
	                        pendingAction = 12;
	                    }
	                    break;

	                case 12:
	                    if (updateTierIntro()) {
	                        enterStoryRound(openCommand);
	                        pendingAction = 14;
	                    }
	                    break;

	                case 14:
	                    if (updateStoryRound()) {
	                        enterRoundStart(openCommand, 0);
	                        pendingAction = 16;
	                    }
	                    break;

	                case 16:
	                    if (updateRoundStart()) {
	                        enterDeal(openCommand);
	                        pendingAction = 18;
	                    }
	                    break;

	                case 18:
	                    if (updateDeal()) {
	                        aiTimer = 0;
	                        labelHideTimer = 0;
	                        // The icon strip is reset to its far position, 124, before each play;
	                        // states 20, 30 and 40 slide it between 0 and 124.
	                        iconOffsetX = 124;
	                        // Either way hintState, the slot of the start 7, is appended to
	                        // candidateSlots. The first branch plays it through the selection state 20
	                        // with roundStarted false. The second marks the round started, points
	                        // frameX at the new entry and deals it after a 500 ms wait (26 → 28).
	                        if (humanStarts && activeIndex == 0) {
	                            candidateSlots[candidateCount] = hintState;
	                            candidateCount++;

	                            roundStarted = false;
	                            setupMenuLayout();
	                            pendingAction = 20;
	                        } else {
	                            roundStarted = true;
	                            candidateSlots[candidateCount] = hintState;
	                            frameX = candidateCount;
	                            candidateCount++;
	                            pendingAction = 26;
	                        }
	                    }
	                    break;

	                case 200:
	                    if (!frameTimer.isWaiting()) {
	                        setupMenuLayout();
	                        pendingAction = 20;
	                    }
	                    break;

	                case 20:
	                    // Slides 50 per frame toward 0 and is clamped there: 124 → 74 → 24 → 0 in
	                    // three frames.
	                    iconOffsetX -= 50;
	                    if (iconOffsetX <= 0) {
	                        iconOffsetX = 0;
	                    }

	                    // allowAll only ever latches true here, once every column holds fewer than
	                    // 13 cards; nothing in this method sets it back to false.
	                    if (handSizes[0] < 13 && handSizes[1] < 13 && handSizes[2] < 13 && handSizes[3] < 13) {
	                        allowAll = true;
	                    }

	                    // With cooldown 0, the first 13 cards sit at y 260 and the one at
	                    // liftedCard is lifted to 230. Cooldown 1 commits the choice; other values
	                    // only update effects.
	                    if (cardChosen == 0) {
	                        for (int m = 0; m < 13; m++) {
	                            particles[m].y = 260;
	                        }

	                        particles[liftedCard].y = 230;
	                    } else if (cardChosen == 1) {
	                        // roundStarted false plays the selection through enterPlayCard; true goes to
	                        // 40, which moves hand 0's card at candidateSlots[activeSlot] straight onto
	                        // the board.
	                        if (!roundStarted) {
	                            enterPlayCard(openCommand, 0, activeSlot);
	                            pendingAction = 30;
	                        } else {
	                            pendingAction = 40;
	                        }
	                    }

	                    updateEffects();
	                    break;

	                case 26:
	                    frameTimer.start(500);
	                    pendingAction = 28;
	                    break;

	                case 28:
	                    if (!frameTimer.isWaiting()) {
	                        enterPlayCard(openCommand, activeIndex, 0);
	                        pendingAction = 30;
	                    }
	                    break;

	                case 30:
	                    // Slides back toward 124 and is clamped: 24 → 74 → 124.
	                    iconOffsetX += 50;
	                    if (iconOffsetX >= 124) {
	                        iconOffsetX = 124;
	                    }

	                    if (updatePlayCard()) {
	                        // The busy flag for cursorRow is cleared only once updatePlayCard reports
	                        // the deal finished.
	                        busy[cursorOffsetX] = false;
	                        updateEffects();
	                        pendingAction = 50;
	                    }
	                    break;

	                case 40:
	                    iconOffsetX += 50;
	                    if (iconOffsetX >= 124) {
	                        iconOffsetX = 124;
	                    }

	                    // The card index is taken before nextParticle advances, so the card that
	                    // gets state 8 is the current one.
	                    int playedCard = nextParticle;
	                    coveredCards[0][coveredCounts[0]] = hands[0][candidateSlots[activeSlot]];
	                    // 99 marks an empty hand position; every candidate scan below skips it.
	                    hands[0][candidateSlots[activeSlot]] = 99;
	                    // A played card costs its rank + 1 points: rank 0 costs 1, rank 12 costs
	                    // 13. Past a magnitude of 50, flags[0] is set.
	                    seatScores[0].roundScore = seatScores[0].roundScore - (cardRanks[coveredCards[0][coveredCounts[0]]] + 1);
	                    if (Math.abs(seatScores[0].roundScore) > 50) {
	                        seatScores[0].flags[0] = 1;
	                    }

	                    coveredCounts[0]++;
	                    sortHand(hands, 0);
	                    handSizes[0]--;
	                    particles[playedCard].flags = 8;
	                    nextParticle++;
	                    // nextParticle cycles 53..155, so it always indexes inside cards (156
	                    // entries). Once it wraps, entries 0..52 are never reached again by this
	                    // counter.
	                    if (nextParticle > 155) {
	                        nextParticle = 53;
	                    }

	                    // A board row reaching 13 cards earns 15 points and flags[3], then runs
	                    // the scene in state 85 before play resumes at 50.
	                    if (coveredCounts[0] >= 13) {
	                        seatScores[0].roundScore += 15;
	                        seatScores[0].flags[3] = 1;
	                        enterBonusScene(openCommand, 2, cardSuit);
	                        pendingAction = 85;
	                    } else {
	                        pendingAction = 50;
	                    }
	                    break;

	                case 42:
	                    // Fallback candidate list for hand 0. slots is compacted to the non-empty
	                    // positions; for example, non-empty positions 0, 3 and 5 give slots [0, 3,
	                    // 5, 99, ...].
	                    int[] slots = new int[13];
	                    cardChosen = 0;
	                    candidateCount = 0;
	                    int slotCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        candidateSlots[m] = 99;
	                        slots[m] = 99;
	                        if (hands[0][m] != 99) {
	                            slots[slotCount] = m;
	                            slotCount++;
	                        }
	                    }

	                    for (int m = 0; m < slotCount; m++) {
	                        // Until allowAll latches, ranks 0 and 12 are left out of the
	                        // candidates.
	                        if (allowAll) {
	                            candidateSlots[candidateCount] = slots[m];
	                            candidateCount++;
	                        } else if (cardRanks[hands[0][slots[m]]] != 0 && cardRanks[hands[0][slots[m]]] != 12) {
	                            candidateSlots[candidateCount] = slots[m];
	                            candidateCount++;
	                        }
	                    }

	                    activeSlot = 0;
	                    liftedCard = 0;
	                    labelHideTimer = 0;
	                    setupMenuLayout();
	                    pendingAction = 20;
	                    break;

	                // Three passes fill candidateSlots: one below each open suit's low end
	                // (pileRanks[suit][0] - 1), exact matches for suits whose slotCards is
	                // negative, and one above each open suit's high end ([2] + 1). For example, a
	                // low end of 6 and a high end of 8 accept ranks 5 and 9.
	                case 32:
	                    // collect the cards of the first hand that fit next to an open pile
	                    int[] openSuits = new int[4];
	                    int[] lowRanks = new int[4];
	                    int[] highRanks = new int[4];
	                    int[] handRanks = new int[13];
	                    int[] handSuits = new int[13];
	                    cardChosen = 0;
	                    candidateCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        candidateSlots[m] = 99;
	                    }

	                    int openCount = 0;

	                    for (int m = 0; m < 4; m++) {
	                        if (Particle.slotCards[m][1] > 0) {
	                            openSuits[openCount] = m;
	                            openCount++;
	                        }
	                    }

	                    int handCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        if (hands[0][m] != 99) {
	                            handRanks[handCount] = cardRanks[hands[0][handCount]];
	                            handSuits[handCount] = cardSuits[hands[0][handCount]];
	                            handCount++;
	                        }
	                    }

	                    int k;

	                    for (k = 0; k < openCount; k++) {
	                        lowRanks[k] = pileRanks[openSuits[k]][0] - 1;

	                        for (int m = 0; m < handCount; m++) {
	                            if (openSuits[k] == handSuits[m] && lowRanks[k] == handRanks[m]) {
	                                candidateSlots[candidateCount] = m;
	                                candidateCount++;
	                            }
	                        }
	                    }

	                    for (k = 0; k < 4; k++) {
	                        if (Particle.slotCards[k][1] < 0) {
	                            for (int m = 0; m < handCount; m++) {
	                                if (pileSuits[k][1] == handSuits[m] && pileRanks[k][1] == handRanks[m]) {
	                                    candidateSlots[candidateCount] = m;
	                                    candidateCount++;
	                                }
	                            }
	                        }
	                    }

	                    for (k = 0; k < openCount; k++) {
	                        highRanks[k] = pileRanks[openSuits[k]][2] + 1;

	                        for (int m = 0; m < handCount; m++) {
	                            if (openSuits[k] == handSuits[m] && highRanks[k] == handRanks[m]) {
	                                candidateSlots[candidateCount] = m;
	                                candidateCount++;
	                            }
	                        }
	                    }

	                    // Only the first candidateCount entries are ordered. With no match the turn
	                    // falls back to state 42, which lists the whole hand.
	                    sortByValue(candidateSlots, candidateCount);
	                    if (candidateCount > 0) {
	                        roundStarted = false;
	                        labelHideTimer = 0;
	                        setupMenuLayout();
	                        pendingAction = 20;
	                    } else {
	                        candidateCount = 0;
	                        roundStarted = true;
	                        pendingAction = 42;
	                    }
	                    break;

	                // Holds for 6 frames (tickInState 1..6) before acting. With candidates it goes
	                // to the random pick at 60; otherwise it builds a label and lists the whole
	                // hand at 70.
	                case 46:
	                    iconOffsetX = 124;
	                    tickInState++;
	                    players[activeIndex].setAnim(4, labelTicks);
	                    if (tickInState > 5) {
	                        if (candidateCount > 0) {
	                            pendingAction = 60;
	                        } else {
	                            // opponents[activeIndex] must be at least 2 here, since 2 is
	                            // subtracted before indexing messagePages and playPickChance.
	                            int labelPick = messageLineBags[GameData.messagePages[opponents[activeIndex] - 2]][0].next();
	                            players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 11, 7, dialog, opponents[activeIndex] - 2, labelPick, labelTicks);
	                            pendingAction = 70;
	                        }
	                    }
	                    break;

	                case 50:
	                    int[] opponentOpenSuits = new int[4];
	                    int[] opponentLowRanks = new int[4];
	                    int[] opponentHighRanks = new int[4];
	                    int[] opponentHandRanks = new int[13];
	                    int[] opponentHandSuits = new int[13];
	                    justPlayed[activeIndex] = false;
	                    updateEffects();
	                    if (handSizes[0] < 13 && handSizes[1] < 13 && handSizes[2] < 13 && handSizes[3] < 13) {
	                        allowAll = true;
	                    }

	                    // The round ends only when all four columns are empty.
	                    if (handSizes[0] <= 0 && handSizes[1] <= 0 && handSizes[2] <= 0 && handSizes[3] <= 0) {
	                        enterRoundResult(openCommand);
	                        pendingAction = 90;
	                    } else {
	                        // Seats 1..3 are handled here. After seat 3 the turn wraps to seat 0,
	                        // whose candidates are built by state 32 instead.
	                        activeIndex++;
	                        if (activeIndex > 3) {
	                            activeIndex = 0;
	                            pendingAction = 32;
	                        } else {
	                            cardChosen = 0;
	                            candidateCount = 0;

	                            for (int m = 0; m < 13; m++) {
	                                candidateSlots[m] = 99;
	                            }

	                            openCount = 0;

	                            int j;

	                            for (j = 0; j < 4; j++) {
	                                if (Particle.slotCards[j][1] > 0) {
	                                    opponentOpenSuits[openCount] = j;
	                                    openCount++;
	                                }
	                            }

	                            handCount = 0;

	                            for (j = 0; j < 13; j++) {
	                                if (hands[activeIndex][j] != 99) {
	                                    opponentHandRanks[handCount] = cardRanks[hands[activeIndex][handCount]];
	                                    opponentHandSuits[handCount] = cardSuits[hands[activeIndex][handCount]];
	                                    handCount++;
	                                }
	                            }

	                            // Unlike state 32, this list is not sorted, and the high-end pass
	                            // runs before the negative-suit pass. The pass order therefore
	                            // decides which entry each frameX value picks.
	                            for (j = 0; j < openCount; j++) {
	                                opponentLowRanks[j] = pileRanks[opponentOpenSuits[j]][0] - 1;

	                                for (int m = 0; m < handCount; m++) {
	                                    if (opponentOpenSuits[j] == opponentHandSuits[m] && opponentLowRanks[j] == opponentHandRanks[m]) {
	                                        candidateSlots[candidateCount] = m;
	                                        candidateCount++;
	                                    }
	                                }
	                            }

	                            for (j = 0; j < openCount; j++) {
	                                opponentHighRanks[j] = pileRanks[opponentOpenSuits[j]][2] + 1;

	                                for (int m = 0; m < handCount; m++) {
	                                    if (opponentOpenSuits[j] == opponentHandSuits[m] && opponentHighRanks[j] == opponentHandRanks[m]) {
	                                        candidateSlots[candidateCount] = m;
	                                        candidateCount++;
	                                    }
	                                }
	                            }

	                            for (j = 0; j < 4; j++) {
	                                if (Particle.slotCards[j][1] < 0) {
	                                    for (int m = 0; m < handCount; m++) {
	                                        if (pileSuits[j][1] == opponentHandSuits[m] && pileRanks[j][1] == opponentHandRanks[m]) {
	                                            candidateSlots[candidateCount] = m;
	                                            candidateCount++;
	                                        }
	                                    }
	                                }
	                            }

	                            // With candidates, the pick starts at the last entry and state 60
	                            // walks downward. Without any, frameX starts at 0 for the upward
	                            // walk in state 72.
	                            if (candidateCount > 0) {
	                                frameX = candidateCount - 1;
	                                tickInState = 0;
	                                pendingAction = 46;
	                            } else {
	                                sortHand(hands, activeIndex);
	                                frameX = 0;
	                                tickInState = 0;
	                                pendingAction = 46;
	                            }
	                        }
	                    }
	                    break;

	                case 60:
	                    // The threshold is the sum of pickChanceSteps[0..tier] plus the
	                    // playPickChance entry for this seat and tier. Each failed roll moves
	                    // frameX down one entry per frame. For example, with candidateCount 3 the pick
	                    // starts at 2 and settles on 0 after two failures.
	                    int roll = nextRandom(100);
	                    int offsetSum = 0;

	                    int level;
	                    for (level = 0; level <= tier; level++) {
	                        offsetSum += GameData.pickChanceSteps[level];
	                    }

	                    // A successful roll and hitting frameX 0 both deal the current entry after
	                    // a 500 ms wait.
	                    if (roll < offsetSum + GameData.playPickChance[opponents[activeIndex] - 2][tier]) {
	                        frameTimer.start(500);
	                        pendingAction = 62;
	                    } else if (frameX <= 0) {
	                        frameX = 0;
	                        frameTimer.start(500);
	                        pendingAction = 62;
	                    } else {
	                        frameX--;
	                        pendingAction = 60;
	                    }
	                    break;

	                case 62:
	                    if (!frameTimer.isWaiting()) {
	                        enterPlayCard(openCommand, activeIndex, frameX);
	                        pendingAction = 30;
	                    }
	                    break;

	                case 70:
	                    cardChosen = 0;
	                    candidateCount = 0;

	                    for (int m = 0; m < 13; m++) {
	                        candidateSlots[m] = 99;
	                    }

	                    // This list stores original hand positions k, whereas the lists in states
	                    // 32 and 50 store indexes into the compacted rank and suit arrays.
	                    for (k = 0; k < 13; k++) {
	                        if (hands[activeIndex][k] != 99) {
	                            if (allowAll) {
	                                candidateSlots[candidateCount] = k;
	                                candidateCount++;
	                            } else if (cardRanks[hands[activeIndex][k]] != 0 && cardRanks[hands[activeIndex][k]] != 12) {
	                                candidateSlots[candidateCount] = k;
	                                candidateCount++;
	                            }
	                        }
	                    }

	                    pendingAction = 72;
	                    break;

	                case 72:
	                    int passRoll = nextRandom(100);
	                    int passOffsetSum = 0;

	                    for (int lvl = 0; lvl <= tier; lvl++) {
	                        passOffsetSum += GameData.pickChanceSteps[lvl];
	                    }

	                    // Mirror of state 60 using passPickChance: frameX walks upward one entry per
	                    // frame and stops at candidateCount - 1.
	                    if (passRoll < passOffsetSum + GameData.passPickChance[opponents[activeIndex] - 2][tier]) {
	                        pendingAction = 74;
	                    } else if (frameX >= candidateCount - 1) {
	                        frameX = candidateCount - 1;
	                        pendingAction = 74;
	                    } else {
	                        frameX++;
	                        pendingAction = 72;
	                    }
	                    break;

	                case 74:
	                    int movedCard = nextParticle;
	                    coveredCards[activeIndex][coveredCounts[activeIndex]] = hands[activeIndex][candidateSlots[frameX]];
	                    hands[activeIndex][candidateSlots[frameX]] = 99;
	                    seatScores[activeIndex].roundScore -= cardRanks[coveredCards[activeIndex][coveredCounts[activeIndex]]] + 1;
	                    coveredCounts[activeIndex]++;
	                    // Besides setting flags[0], a seat past 50 points also builds a label, and
	                    // it does so on every play while it stays there.
	                    if (Math.abs(seatScores[activeIndex].roundScore) > 50) {
	                        int labelValue = messageLineBags[GameData.messagePages[opponents[activeIndex] - 2]][0].next();
	                        players[activeIndex].buildLabel(Math.abs(activeIndex - 3), 7, 7, dialog, opponents[activeIndex] - 2, labelValue, labelTicks);
	                        seatScores[activeIndex].flags[0] = 1;
	                    }

	                    sortHand(hands, activeIndex);
	                    handSizes[activeIndex]--;
	                    // justPlayed stays set for this seat until state 50 clears it on the next
	                    // turn.
	                    justPlayed[activeIndex] = true;
	                    updateEffects();
	                    particles[movedCard].flags = 8;
	                    nextParticle++;
	                    if (nextParticle > 155) {
	                        nextParticle = 53;
	                    }

	                    hintState = 0;
	                    pendingAction = 80;
	                    break;

	                case 80:
	                    // Waits 7 frames after the play before checking for an empty column or a
	                    // full row.
	                    hintState++;
	                    if (hintState > 6) {
	                        if (handSizes[activeIndex] <= 0) {
	                            outOfCards[activeIndex] = true;
	                        }

	                        if (coveredCounts[activeIndex] >= 13) {
	                            seatScores[activeIndex].roundScore += 15;
	                            seatScores[activeIndex].flags[3] = 1;
	                            enterBonusScene(openCommand, 2, cardSuit);
	                            pendingAction = 85;
	                        } else {
	                            pendingAction = 50;
	                        }
	                    }
	                    break;

	                case 85:
	                    if (updateBonusScene()) {
	                        pendingAction = 50;
	                    }
	                    break;

	                case 90:
	                    if (updateResultPhase()) {
	                        enterSettlement(openCommand);
	                        pendingAction = 100;
	                    }
	                    break;

	                case 100:
	                    if (updateSettlement()) {
	                        pendingAction = 110;
	                    }
	                    break;

	                // animating chooses between the match path, which counts rounds against
	                // maxRounds, and the tiered path in the else branch.
	                case 110:
	                    if (freeMode) {
	                        handsPlayed++;
	                        if (handsPlayed >= freeHands) {
	                            enterFreeModeEnd(openCommand);
	                            pendingAction = 180;
	                        } else {
	                            // When openCommand equals closeCommand, layoutYesNoButtons and the
	                            // history reset are skipped and matchPhase starts at 80 instead of 0.
	                            if (openCommand == closeCommand) {
	                                matchPhase = 80;
	                            } else {
	                                layoutYesNoButtons();
	                                pressedButton = 0;
	                                animFrame = 0;
	                                matchPhase = 0;
	                            }

	                            pendingAction = 170;
	                        }
	                    } else {
	                        handsPlayed++;
	                        // pendingAction may be overwritten below; the last assignment in this
	                        // branch wins.
	                        enterStoryRound(openCommand);
	                        pendingAction = 14;
	                        // Every 10 rounds closes a tier. The tier's points are stored in
	                        // tierPoints[tier] and added to totalScore, then tier
	                        // advances.
	                        if (handsPlayed > 9) {
	                            tierPoints[tier] = seatScores[0].points;
	                            seatScores[0].totalScore += tierPoints[tier];
	                            tier++;
	                            handsPlayed = 0;
	                            rankPlayers();
	                            if (lowestSeats[0] != 0 && lowestSeats[1] != 0) {
	                                enterTierIntro(openCommand);
	                                pendingAction = 12;
	                                // Ending once tier passes 6 keeps tierPoints, which has
	                                // 7 entries, from ever being indexed at 7.
	                                if (tier > 6) {
	                                    enterEnding(openCommand);
	                                    pendingAction = 9999;
	                                }
	                            } else {
	                                enterStoryRound(openCommand);
	                                pendingAction = 14;
	                            }
	                        }
	                    }
	                    break;

	                case 150:
	                    if (updateOpponentSelect()) {
	                        enterFreeModeSetup(openCommand);
	                        pendingAction = 160;
	                    }
	                    break;

	                case 160:
	                    if (updateFreeModeSetup()) {
	                        // A finished result resets tier to 0 before the next deal.
	                        tier = 0;
	                        resetSlots();
	                        if (openCommand == closeCommand) {
	                            matchPhase = 80;
	                        } else {
	                            layoutYesNoButtons();
	                            pressedButton = 0;
	                            animFrame = 0;
	                            matchPhase = 0;
	                        }

	                        pendingAction = 170;
	                    }
	                    break;

	                case 170:
	                    // The game stays in 170 until updateFreeModeRound itself changes pendingAction.
	                    updateFreeModeRound();
	                    break;

	                case 180:
	                    if (updateFreeModeEnd()) {
	                        // States 180 and 3000 both restart through enterMenu and re-enter the
	                        // round setup at state 10.
	                        timer.state = 10;
	                        enterMenu(openCommand, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 1000:
	                    if (updateTierTable()) {
	                        rankTotal(seatScores[0].totalScore);
	                        pendingAction = 3000;
	                    }
	                    break;

	                case 3000:
	                    if (updateRecords()) {
	                        enterMenu(openCommand, true);
	                        pendingAction = 10;
	                    }
	                    break;

	                case 4000:
	                    updateOptionsScreen();
	                    break;

	                case 5000:
	                    updateExtraPage();
	                    break;

	                case 9999:
	                    if (updateEnding()) {
	                        // tier is set to 7 before enterTierTable; the counter is used only
	                        // up to 6 while playing.
	                        tier = 7;
	                        enterTierTable(openCommand);
	                        pendingAction = 1000;
	                    }
	                    break;
	            }
	            }

	            // Drawing runs after the state step, even when the step was skipped. endFrame must
	            // come last so this frame's key edges stay visible until then.
	            drawCurrentScreen(gl);
	            inputState.endFrame();
	        }

    }




	/**
	 * The real surface size is recorded and mapped onto the 480x320 virtual area. For example, a
	 * 960x640 surface gives scaleX = scaleY = 0.5, which turns touch pixels into virtual units.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		ShangHaiFantan fantan = game;
		fantan.surfaceWidth = width;
		fantan.surfaceHeight = height;
		Canvas2D.screenWidth = width;
		Canvas2D.screenHeight = height;
		Canvas2D.viewHeight = height;
		Canvas2D.setupViewport(gl, game.surfaceWidth, game.surfaceHeight, 480, 320);
		Canvas2D.originX = 0;
		Canvas2D.originY = 0;
		Canvas2D.virtualWidth = 480;
		Canvas2D.virtualHeight = 320;
		Canvas2D.scaleX = (float) 480 / Canvas2D.screenWidth;
		Canvas2D.scaleY = (float) 320 / Canvas2D.screenHeight;
		// The service fields are only read when service is non-null, and any exception here is
		// swallowed. The tint is fadeLevel only while the service is enabled, connected and loaded
		// and has made 1 or 2 attempts. At 3 or more attempts the service is reset and the tint
		// goes back to 0.
		try {
			if (adManager != null) {
				canvas.setTint(0);
				if (adManager.adsEnabled && adManager.started && adManager.bannerState != 0 && adManager.initDone) {
					if (adManager.bannerState >= 3) {
						adManager.resetBannerState();
						canvas.setTint(0);
					} else {
						canvas.setTint(fadeLevel);
					}
				} else {
					canvas.setTint(0);
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ShangHaiFantan fantan = game;
		int width = fantan.surfaceWidth;
		int height = fantan.surfaceHeight;
		canvas.gl = gl;
		canvas.font = font;
		Canvas2D.textPaint = null;
		(Canvas2D.textPaint = new Paint()).setTextSize(20);
		Canvas2D.textPaint.setAntiAlias(true);
		Canvas2D.textPaint.setTextAlign(Paint.Align.LEFT);
		Canvas2D.textPaint.setStyle(Paint.Style.FILL);
		FontRenderer font = canvas.font;
		if (font != null) {
			Canvas2D.fontTexture = font.texture;
		}
		canvas.textBounds = null;
		canvas.textBounds = new Rect();
		new Rect();
		new RectF();
		Canvas2D.bitmapPaint = null;
		(Canvas2D.bitmapPaint = new Paint()).setARGB(255, 255, 255, 255);
		Canvas2D.bitmapPaint.setAntiAlias(true);
		Canvas2D.bitmapPaint.setFilterBitmap(true);
		Canvas2D.backgroundColor = -16777216;
		// Both calls write into the same Rect, so only the second glyph's bounds remain in
		// textBounds.
		Canvas2D.textPaint.getTextBounds("A", 0, 1, canvas.textBounds);
		Canvas2D.textPaint.getTextBounds("\u6e2c", 0, 1, canvas.textBounds);
		Canvas2D.originX = 0;
		Canvas2D.originY = 0;
		Canvas2D.originLayer = 0;
		Canvas2D.clipping = false;
		Canvas2D.screenWidth = width;
		Canvas2D.screenHeight = height;
		Canvas2D.viewHeight = height;
		Log.d("", "480,320real wh:" + Canvas2D.screenWidth + "," + Canvas2D.screenHeight);
		Canvas2D.baseWidth = 480;
		Canvas2D.baseHeight = 320;
		Canvas2D.virtualWidth = 480;
		Canvas2D.virtualHeight = 320;
		Canvas2D.initialized = true;
		Canvas2D.visible = true;
		canvas.gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		canvas.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		canvas.gl.glShadeModel(GL10.GL_SMOOTH);
		canvas.gl.glDisable(GL10.GL_DEPTH_TEST);
		canvas.gl.glDisable(GL10.GL_DITHER);
		canvas.gl.glDisable(GL10.GL_LIGHTING);
		canvas.gl.glEnable(GL10.GL_TEXTURE_2D);
		canvas.gl.glDisable(GL10.GL_BLEND);
		canvas.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		canvas.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		canvas.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		canvas.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		canvas.gl.glGetString(GL10.GL_VERSION);
		// The extension check only logs its result. Nothing else depends on it.
		if (canvas.gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_OES_vertex_buffer_object")) {
			Log.d("", "SupportVBO");
		}
		(canvas.byteBuffer = ByteBuffer.allocateDirect(canvas.vertices.length * 4)).order(ByteOrder.nativeOrder());
		canvas.vertexBuffer = canvas.byteBuffer.asFloatBuffer();
		(canvas.byteBuffer = ByteBuffer.allocateDirect(canvas.texCoords.length * 4)).order(ByteOrder.nativeOrder());
		FloatBuffer texCoordBuffer = canvas.texCoordBuffer = canvas.byteBuffer.asFloatBuffer();
		canvas.activeVertexBuffer = canvas.vertexBuffer;
		canvas.activeTexCoordBuffer = texCoordBuffer;
		// The screen is provisionally set to 480x320, giving a scale of 1. GLSurfaceView calls
		// onSurfaceChanged after this, and that call replaces these values with the real size.
		Canvas2D.screenWidth = 480;
		Canvas2D.screenHeight = 320;
		Canvas2D.viewHeight = 320;
		Canvas2D.setupViewport(canvas.gl, 480, 320, 480, 320);
		Canvas2D.originX = 0;
		Canvas2D.originY = 0;
		Canvas2D.virtualWidth = 480;
		Canvas2D.virtualHeight = 320;
		Canvas2D.scaleX = (float) 480 / Canvas2D.screenWidth;
		Canvas2D.scaleY = (float) 320 / Canvas2D.screenHeight;
		// renderTimerStarted is set once the 34 ms tick task (about 29 ticks a second) has been scheduled. The
		// guard keeps a recreated surface from starting a second Timer.
		if (mode == 1) {
			setRunState(2);
			if (!renderTimerStarted) {
				renderTimerStarted = true;
				new Timer().schedule(new RenderTimerTask(this), 0L, 34L);
			}
		}
	}

	/**
	 * Every enter* method treats closeCommand as "restart this screen's timer" and skips the rest of
	 * its setup.
	 */
	public final void enterTierTable(int command) {
		if (command == closeCommand) {
			subPhase = 80;
			return;
		}
		soundManager.playMusic(7, true, false);
		// Bar timers go back to 0 so that arrows drawn by drawScrollArrow start at their base scale of
		// 2.0.
		for (int i = 0; i < 5; i++) {
			buttonPulses[i] = 0;
		}
		pressedButton = 0;
		// Only the first 7 of the 9 key slots are set, with the same values as menuKeys. Slots
		// 7 and 8 stay 0.
		int[] keyCodes = new int[9];
		keyCodes[0] = 5;
		keyCodes[1] = 3;
		keyCodes[2] = 0;
		keyCodes[3] = 11;
		keyCodes[4] = 7;
		keyCodes[5] = 1;
		keyCodes[6] = 9;
		InputState.setKeyCodes(keyCodes);
		// Touch rectangles per button slot: x, y, width, height
		int[] rectX = new int[10];
		int[] rectY = new int[10];
		int[] rectW = new int[10];
		int[] rectH = new int[10];
		rectX[1] = 400;
		rectY[1] = 290;
		rectW[1] = 100;
		rectH[1] = 40;
		rectX[2] = 445;
		rectY[2] = 60;
		rectW[2] = 100;
		rectH[2] = 50;
		rectX[3] = 445;
		rectY[3] = 185;
		rectW[3] = 100;
		rectH[3] = 50;
		Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
		InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
		subPhase = 0;
	}

	/**
	 * title selects the main menu layout and sound. When it is false, the sub menu opens instead.
	 */
	public final void enterMenu(int command, boolean title) {
		if (command == closeCommand) {
			subMenuOpen = false;
			inMenu = false;
			return;
		}
		twoPlayer = title;
		inMenu = true;
		emptySlotCount = 0;
		itemArmed = 0;
		animFrame = 0;
		for (int i = 0; i < 5; i++) {
			buttonPulses[i] = 0;
		}
		if (twoPlayer) {
			soundManager.playMusic(0, true, false);
			int[] keyCodes = new int[9];
			keyCodes[0] = 5;
			keyCodes[1] = 3;
			keyCodes[2] = 0;
			keyCodes[3] = 11;
			keyCodes[4] = 7;
			keyCodes[5] = 1;
			keyCodes[6] = 9;
			InputState.setKeyCodes(keyCodes);
			int[] rectX = new int[10];
			int[] rectY = new int[10];
			int[] rectW = new int[10];
			int[] rectH = new int[10];
			rectX[1] = 400;
			rectY[1] = 40;
			rectW[1] = 120;
			rectH[1] = 30;
			rectX[2] = 400;
			rectY[2] = 100;
			rectW[2] = 120;
			rectH[2] = 30;
			rectX[3] = 400;
			rectY[3] = 160;
			rectW[3] = 120;
			rectH[3] = 30;
			rectX[4] = 400;
			rectY[4] = 220;
			rectW[4] = 120;
			rectH[4] = 30;
			// The fifth button only gets a touch area when autoPlay is true. Otherwise its
			// rectangle stays zero-sized.
			if (autoPlay) {
				rectX[5] = 400;
				rectY[5] = 280;
				rectW[5] = 120;
				rectH[5] = 30;
			}
			Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
			InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
			releaseMemory();
			resumeTimer = 0;
		} else {
			soundManager.playMusic(1, true, false);
			subMenuOpen = true;
			int[] keyCodes = new int[9];
			keyCodes[0] = 5;
			keyCodes[1] = 3;
			keyCodes[2] = 0;
			keyCodes[3] = 11;
			keyCodes[4] = 7;
			keyCodes[5] = 1;
			keyCodes[6] = 9;
			InputState.setKeyCodes(keyCodes);
			int[] rectX = new int[10];
			int[] rectY = new int[10];
			int[] rectW = new int[10];
			int[] rectH = new int[10];
			rectX[1] = 170;
			rectY[1] = 75;
			rectW[1] = 150;
			rectH[1] = 20;
			rectX[2] = 170;
			rectY[2] = 120;
			rectW[2] = 150;
			rectH[2] = 20;
			rectX[3] = 170;
			rectY[3] = 165;
			rectW[3] = 150;
			rectH[3] = 20;
			rectX[4] = 170;
			rectY[4] = 210;
			rectW[4] = 150;
			rectH[4] = 20;
			rectX[5] = 170;
			rectY[5] = 255;
			rectW[5] = 150;
			rectH[5] = 20;
			Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
			InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
			resumeTimer = 20;
			panelRows = 0;
			lifeCount = 5;
			// Unlike onSurfaceChanged, there is no null check here, so adManager must already be set
			// before the sub menu opens.
			if (adManager.adsEnabled) {
				new BannerRevealThread(adManager).start();
			}
		}
		aiTimer = 0;
	}

	public final void layoutYesNoButtons() {
		int[] keyCodes = new int[9];
		keyCodes[0] = 5;
		keyCodes[1] = 3;
		keyCodes[2] = 0;
		keyCodes[3] = 11;
		keyCodes[4] = 7;
		keyCodes[5] = 1;
		keyCodes[6] = 9;
		InputState.setKeyCodes(keyCodes);
		int[] rectX = new int[10];
		int[] rectY = new int[10];
		int[] rectW = new int[10];
		int[] rectH = new int[10];
		rectX[1] = 275;
		rectY[1] = 135;
		rectW[1] = 70;
		rectH[1] = 100;
		rectX[2] = 415;
		rectY[2] = 135;
		rectW[2] = 70;
		rectH[2] = 100;
		Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
		InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
	}

	public final void enterFreeModeSetup(int command) {
		if (command == closeCommand) {
			settingsState = 80;
			return;
		}
		releaseMemory();
		int[] keyCodes = new int[9];
		keyCodes[0] = 5;
		keyCodes[1] = 3;
		keyCodes[2] = 0;
		keyCodes[3] = 11;
		keyCodes[4] = 7;
		keyCodes[5] = 1;
		keyCodes[6] = 9;
		InputState.setKeyCodes(keyCodes);
		int[] rectX = new int[10];
		int[] rectY = new int[10];
		int[] rectW = new int[10];
		int[] rectH = new int[10];
		rectX[1] = 415;
		rectY[1] = 285;
		rectW[1] = 80;
		rectH[1] = 30;
		rectX[2] = 50;
		rectY[2] = 155;
		rectW[2] = 50;
		rectH[2] = 80;
		rectX[3] = 430;
		rectY[3] = 155;
		rectW[3] = 50;
		rectH[3] = 80;
		rectX[4] = 240;
		rectY[4] = 180;
		rectW[4] = 120;
		rectH[4] = 30;
		rectX[5] = 240;
		rectY[5] = 230;
		rectW[5] = 120;
		rectH[5] = 30;
		Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
		InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
		settingsState = 0;
	}

	/**
	 * Replaces every touch area with one button in slot 1. All other slots are cleared.
	 */
	public final void layoutSingleButton(int x, int y, int width, int height) {
		int[] keyCodes = new int[9];
		keyCodes[0] = 5;
		keyCodes[1] = 3;
		keyCodes[2] = 0;
		keyCodes[3] = 11;
		keyCodes[4] = 7;
		keyCodes[5] = 1;
		keyCodes[6] = 9;
		InputState.setKeyCodes(keyCodes);
		int[] rectX = new int[10];
		int[] rectY = new int[10];
		int[] rectW = new int[10];
		int[] rectH = new int[10];
		rectX[1] = x;
		rectY[1] = y;
		rectW[1] = width;
		rectH[1] = height;
		Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
		InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
	}

	public final void enterPlayCard(int command, int seat, int turnIndex) {
		if (command == closeCommand) {
			cardPlayState = 80;
			return;
		}
		this.handOwner = seat;
		this.popupValue = turnIndex;
		cardPlayState = 0;
	}

	/**
	 * The current music volume is mapped onto a 0..300 slider.
	 */
	public final void initOptionsScreen() {
		optionsState = 0;
		optionsButton = 0;
		float[] scaleFactors = this.scaleFactors;
		scaleFactors[1] = 1.0F;
		scaleFactors[0] = 1.0F;
		optionsPulse = 0;
		musicOnBefore = musicOn;
		pointerX = GameConfig.pointerStart;
		this.volumeBefore = ShangHaiFantan.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int streamMaxVolume = ShangHaiFantan.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// This is integer division. With a maximum of 15, step is 20 and volume 7 gives 140. With
		// a maximum of 16, step is 18 and full volume would give only 288, so the branch below
		// pins full volume to 300.
		int step = volumeStep = 301 / streamMaxVolume;
		int volume = this.volumeBefore;
		if (volume >= streamMaxVolume) {
			volumeKnobX = 300;
		} else {
			volumeKnobX = volume * step;
		}
	}

	public final void enterStoryRound(int command) {
		if (command == closeCommand) {
			preHandPhase = 80;
			return;
		}
		soundManager.playMusic(0, true, false);
		pick = 0;
		releaseMemory();
		// The yes/no touch areas are laid out after memory is released, replacing whatever areas
		// the previous screen used.
		layoutYesNoButtons();
		pressedButton = 0;
		animFrame = 0;
		preHandPhase = 0;
	}

	/**
	 * side 0 draws the sprite region at x 0 and scales it by buttonPulses[1]. Any other side draws
	 * the region at x 22 and scales it by buttonPulses[2].
	 */
	public final void drawScrollArrow(int y, int side) {
		Bitmap sprite = SpriteCache.getImage(22);
		// The arrow bobs by one pixel with the frame counter and grows with its bar timer.
		if (side == 0) {
			// (frame & 3) >> 1 runs 0, 0, 1, 1, so the arrow shifts one pixel every two frames.
			int drawY = y - ((FrameTimer.frame & 3) >> 1);
			float scale = buttonPulses[1] * 0.3F + 2.0F;
			canvas.drawScaled(sprite, 0, 22, 16, 437, drawY, scale, scale);
		} else {
			int drawY = y + ((FrameTimer.frame & 3) >> 1);
			float scale = buttonPulses[2] * 0.3F + 2.0F;
			canvas.drawScaled(sprite, 22, 22, 16, 437, drawY, scale, scale);
		}
	}

	public final void enterSettlement(int command) {
		if (command == closeCommand) {
			settleState = 80;
			return;
		}
		over50Factor = 0;
		thirteenCoveredBonus = 0;
		suitRowBonus = 0;
		lastSevenBonus = 0;
		emptyHandBonus = 0;
		// payments must be non-null and hold at least 4 entries before a game starts.
		for (int i = 0; i < 4; i++) {
			payments[i] = 0;
		}
		flashCount = 0;
		soundManager.playMusic(7, true, false);
		int[] keyCodes = new int[9];
		keyCodes[0] = 5;
		keyCodes[1] = 3;
		keyCodes[2] = 0;
		keyCodes[3] = 11;
		keyCodes[4] = 7;
		keyCodes[5] = 1;
		keyCodes[6] = 9;
		InputState.setKeyCodes(keyCodes);
		int[] rectX = new int[10];
		int[] rectY = new int[10];
		int[] rectW = new int[10];
		int[] rectH = new int[10];
		rectX[1] = 415;
		rectY[1] = 285;
		rectW[1] = 100;
		rectH[1] = 100;
		rectX[2] = 415;
		rectY[2] = 40;
		rectW[2] = 100;
		rectH[2] = 100;
		Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
		InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
		// The message is sent only when refreshBannerOnEnterGame is on, after the touch areas are in place.
		if (refreshBannerOnEnterGame) {
			handler.sendEmptyMessage(99);
		}
		settleState = 0;
	}

	public final void enterRoundStart(int command, int startState) {
		// In this method closeCommand writes 80 into roundStartState, the state updateRoundStart reads.
		if (command == closeCommand) {
			this.roundStartState = 80;
			return;
		}
		soundManager.playMusic(1, true, false);
		releaseMemory();
		cardPlayState = 0;
		this.roundStartState = startState;
	}

	public final void enterTierIntro(int command) {
		if (command == closeCommand) {
			storyState = 80;
			return;
		}
		soundManager.playMusic(0, true, false);
		releaseMemory();
		pressedButton = 0;
		animFrame = 0;
		layoutSingleButton(415, 285, 150, 150);
		storyState = 0;
	}

	public final void enterRoundResult(int command) {
		if (command == closeCommand) {
			// The flash restart uses 100 where the other screens use 80.
			resultState = 100;
			return;
		}
		resultState = 0;
	}


    /**
     * Draws one frame in fixed layer order: background, seat sprites, sorted cards, HUD panels,
     * stage sprites, then overlays chosen by pendingAction. Later draws cover earlier ones.
     */
    public final void renderFrame() {
    	clearScreen();
    	
        Bitmap image;
        if (backgroundStyle == 0) {
            leadStripX += 5;
            trailStripX += 5;
            // Each strip offset moves 5 px per frame and wraps from 480 to -480, so it stays
            // within -480..475.
            if (leadStripX >= 480 ) {
                leadStripX = -480;
            }
            if (trailStripX >= 480 ) {
                trailStripX = -480;
            }
            image = imageBank.getImage(173);
            canvas.drawImage(image, leadStripX, 0);
            canvas.drawImage(image, trailStripX, 0);
            // Short-circuit: phaseFrame only starts advancing once animCounter reaches 50. From
            // then on it steps every frame until it passes 4, when both reset. So phaseFrame stays
            // in 0..4 and bobOffsetsY needs at least 5 entries.
            if (++animCounter >= 50 && ++phaseFrame > 4) {
                phaseFrame = 0;
                animCounter = 0;
            }

            image = imageBank.getImage(174);
            canvas.drawImage(image, 0, bobOffsetsY[phaseFrame] - 10);
        } else if (backgroundStyle == 1){
            image = imageBank.getImage(176);
            canvas.drawImage(image, 0, 0);
        }

        if (pendingAction < 100) {
            for (int seat = 0; seat < 3; ++seat) {
                MenuItem player = players[seat + 1];
                player.screenX = this.seatX[seat];
                player.screenY = this.seatY[seat];
            }
        }

        for (int seat = 1; seat < 4; ++seat) {
            SpriteUnit unit = seatSprites[seat];
            unit.sheetId = players[seat].characterId + 10;
            unit.animId = 10;
        }

        // A seat whose updateAndDraw succeeds with characterId <= 0 breaks the loop. That skips the
        // remaining seats and the three spriteUnits draws below.
        int seat = 1;
        while (true) {
            if (seat >= 4) {
                drawPiece(seatSprites[3], 38, 0 - hudSlideOut, 0);
                drawPiece(seatSprites[2], 210, 0 - hudSlideOut, 0);
                drawPiece(seatSprites[1], 382, 0 - hudSlideOut, 0);
                break;
            }
            if (players[seat].updateAndDraw()) {
                if (players[seat].characterId <= 0) {
                    break;
                }
                animator.update(players[seat].sprite);
                MenuItem player = players[seat];
                // portraitOffsetX and portraitOffsetY rows are indexed by characterId - 2, so characterId must be at least 2
                // here.
                int character = player.characterId;
                int index = seat - 1;
                drawPiece(player.sprite, player.screenX + GameData.portraitOffsetX[character - 2][index], player.screenY + GameData.portraitOffsetY[character - 2][index] + 10, 0);
            }
            animator.update(seatSprites[seat]);
            seat++;
        }

        image = imageBank.getImage(175);
        canvas.drawImage(image, 0, 120);
        // Fires once every 51 frames while pendingAction is in 20..89, since the timer resets only
        // after exceeding 50.
        if (pendingAction >= 20 && pendingAction < 90 && ++aiTimer > 50) {
            aiTimer = 0;
            int chosen = opponentSeatBag.next();
            if (players[chosen].animId != 0) {
                // Look for another idle seat; seat 3 is used when none is found
                int other = 0;
                while (other < 3 && (other == chosen || players[other].animId != 0)) {
                    other++;
                }
                chosen = other;
            }

            players[chosen].setAnim(1, 6);
        }

        if (pendingAction >= 18 && dealPhase > 0) {
            imageBank.getImage(30);

            for (int n = 0; n < 156; ++n) {
                Particle.sortKeys[0][n] = n;
                Particle.sortKeys[1][n] = particles[n].order;
            }

            // The draw loop reads cards through sortKeys[0], so the draw order follows this sort
            // and later cards overlap earlier ones.
            IntSorter.sort(0, 155, Particle.sortKeys[1], Particle.sortKeys[0]);

            for (int n = 0; n < 156; ++n) {
                Particle card = particles[Particle.sortKeys[0][n]];
                // Bit 8 hides a card, and suits above 3 are skipped. The flag tests below run in
                // priority order: 2, 16, 32, 64, 1, 256, 512, otherwise the back image.
                if (card != null && (card.flags & 8) == 0 && card.suit <= 3) {
                    int rank = card.rank;
                    int x = card.x;
                    int y = card.y;
                    if ((card.flags & 2) != 0) {
                        canvas.drawImage(imageBank.getImage(94), x, y);
                    } else if ((card.flags & 16) != 0) {
                        canvas.drawImage(imageBank.getImage(94), x, y);
                    } else if ((card.flags & 32) != 0) {
                        canvas.drawImage(imageBank.getImage(32), x, y);
                    } else if ((card.flags & 64) != 0) {
                        canvas.drawImage(imageBank.getImage(33), x, y);
                    } else if ((card.flags & 1) != 0) {
                        // Bit 4 lifts a face-up card by 10 px, while the back image at the end is
                        // lifted by only 6.
                        if ((card.flags & 4) != 0) {
                            y -= 10;
                        }

                        if (rank >= 10) {
                            canvas.drawTile(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y);
                        } else {
                            canvas.drawTile(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y);
                        }
                    } else if ((card.flags & 256) != 0) {
                        canvas.drawFrameScaled(imageBank.getImage(card.suit + 90), rank, 66, 90, x, y, 0.65F, 0.65F);
                    } else if ((card.flags & 512) != 0) {
                        canvas.drawImageScaled(imageBank.getImage(89), x, y, 1.6F, 1.6F);
                    } else {
                        if ((card.flags & 4) != 0) {
                            y -= 6;
                        }

                        canvas.drawImage(imageBank.getImage(94), x, y);
                    }
                }
            }
        }

        if (pendingAction == 20) {
            labelHideTimer = 20;
            ++hintTimer;
            if (hintTimer > 50) {
                int labelType;
                if (noCardPlayed) {
                    labelType = 9;
                } else {
                    labelType = 10;
                }

                hintTimer = 0;
                int chosen = opponentSeatBag.next();
                int labelPick = messageLineBags[GameData.messagePages[opponents[chosen] - 2]][0].next();
                players[chosen].buildLabel(Math.abs(chosen - 3), labelType, 3, dialog, opponents[chosen] - 2, labelPick, labelHideTimer);
            }

            image = imageBank.getImage(283);
            // (ticks & 3) >> 1 yields 0, 0, 1, 1 repeating, so the pulse frame alternates every
            // two ticks.
            SpriteDrawer.drawPulse(itemArmed, 0.1F, 0.7F, canvas, image, 430, (FrameTimer.frame & 3) >> 1);

            // blinkFrame cycles 0..7, so blinkFrame / 4 shows frame 0 for four frames and then
            // frame 1 for four.
            blinkFrame = ++blinkFrame % 8;
            image = imageBank.getImage(275);
            canvas.drawTile(image, blinkFrame / 4, 30, 38, 225, 151);
        }

        imageBank.getImage(68);
        Bitmap scoreLabel = imageBank.getImage(69);
        image = imageBank.getImage(19);
        // Slides the HUD panels out by 30 px per frame, reaching the 180 cap after 6 frames.
        // Nothing here moves them back.
        if (pendingAction >= 20) {
            hudSlideOut += 30;
            if (hudSlideOut > 180) {
                hudSlideOut = 180;
            }
        }

        canvas.drawImage(image, 0 - hudSlideOut, 165);
        drawMediumNumber(8 - hudSlideOut, 172, scoreTiles[0][3]);
        imageBank.drawSprite(1, 15, 45 - hudSlideOut, 175, 0);
        if (GameData.spriteSteps[1] != 0) {
            drawSignedScore(this.seatScores[0].roundScore, 128 - hudSlideOut, 181, 0, 0, 2);
        }

        canvas.drawImage(scoreLabel, 0 - hudSlideOut, 200);
        drawSignedScore(this.seatScores[0].totalScore, 82 - hudSlideOut, 204, 0, 0, 2);
        int[] seatX = new int[]{38, 210, 382};

        for (int n = 0; n < 3; ++n) {
            canvas.drawImage(image, seatX[n] - 42, -10 - hudSlideOut);
        }

        for (int n = 0; n < 3; ++n) {
            // Seats are drawn in reverse: player 1 at x 382 and player 3 at x 38, matching the
            // spriteUnits draws above.
            drawMediumNumber(seatX[2 - n] - 42 + 8, 0 - hudSlideOut, scoreTiles[0][n]);
            canvas.drawImage(scoreLabel, seatX[2 - n] - 20, 26 - hudSlideOut);
            drawSignedScore(this.seatScores[n + 1].totalScore, seatX[2 - n] + 62, 30 - hudSlideOut, 0, 0, 2);
        }

        byte[] outFlags = this.bytesOut;
        // bytesOut must hold at least 3 entries.
        outFlags[0] = 0;
        outFlags[1] = 0;
        outFlags[2] = 0;

        // Iterates from the last stage down, so buttons[0] is drawn last and ends up on top. Flag
        // 256 hides a stage, and flag 2048 draws it with mode 2.
        for (int n = this.stageObjectCount - 1; n >= 0; --n) {
            Stage stage = this.stageObjects[n];
            if (stage != null && (stage.flags & 256) == 0) {
                int x = stage.x;
                int y = stage.y;
                animator.update(stage.sprite);
                if ((stage.flags & 2048) != 0) {
                    drawPiece(stage.sprite, x, y, 2);
                } else {
                    drawPiece(stage.sprite, x, y, 0);
                }
            }
        }

        if (pendingAction == 20 || pendingAction == 30 || pendingAction == 40) {
            int iconX = this.iconOffsetX + 356;
            image = imageBank.getImage(178);
            canvas.drawImage(image, iconX, 200);
            if (!this.roundStarted) {
                image = imageBank.getImage(179);
                canvas.drawImage(image, iconX + 45, 207);
            } else {
                image = imageBank.getImage(180);
                canvas.drawImage(image, iconX + 45, 207);
            }
        }

        if (pendingAction == 20) {
            // These order values are written after this frame's sort, so they only affect the draw
            // order from the next frame on.
            int[] drawOrders = new int[]{300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312};

            for (int n = 0; n < 13; ++n) {
                particles[n].order = drawOrders[n];
            }
        }

        if (pendingAction == 30 && (this.cardPlayState == 40 || this.cardPlayState == 60)) {
            drawBonusScene();
        }

        if (pendingAction == 85) {
            drawBonusScene();
        }

        if (pendingAction == 62 || pendingAction == 28) {
            labelHideTimer = 0;
            int active = this.activeIndex;
            int card = this.hands[active][this.candidateSlots[this.frameX]];
            // Cards are encoded as suit * 13 + rank. For example, 27 gives suit 2 and rank 1.
            int suit = card / 13;
            int rank = card % 13;
            int boxX;
            // Box x by active seat: 1 gives 320, 2 gives 164, 3 gives 0, anything else gives 120.
            if (active != 1) {
                if (active != 2) {
                    if (active != 3) {
                        boxX = 120;
                    } else {
                        boxX = 0;
                    }
                } else {
                    boxX = 164;
                }
            } else {
                boxX = 320;
            }

            image = imageBank.getImage(87);
            if (image != null) {
                canvas.drawTile(image, 0, 24, 24, boxX, 0, 0);
                canvas.drawTile(image, 2, 24, 24, boxX + 48, 0, 0);
                canvas.drawTile(image, 5, 24, 24, boxX, 24, 0);
                canvas.drawTile(image, 7, 24, 24, boxX + 48, 24, 0);

                // This runs once (n = 1), filling the middle column, so the box is 3 tiles wide
                // and 2 high (72 x 48 px).
                for (int n = 1; n < 2; ++n) {
                    canvas.drawTile(image, 1, 24, 24, boxX + 24 * n, 0, 0);
                    canvas.drawTile(image, 6, 24, 24, boxX + 24 * n, 24, 0);
                }

                image = imageBank.getImage(86);
                canvas.drawTile(image, 1, 24, 24, boxX + 42 - 10, 36);
            }

            players[active].setAnim(5, 10);
            int labelX = boxX + 5;
            image = imageBank.getImage(63);
            canvas.drawTile(image, suit, 18, 20, labelX + 10, 12);
            int digitsImageId;
            // Suits 1 and 2 use image 64 and suits 0 and 3 use image 65. Any other suit falls back
            // to image 0.
            if (suit != 1 && suit != 2) {
                if (suit != 0 && suit != 3) {
                    digitsImageId = 0;
                } else {
                    digitsImageId = 65;
                }
            } else {
                digitsImageId = 64;
            }

            image = imageBank.getImage(digitsImageId);
            // Ranks 0..8 use digit frame rank + 1. Rank 9 is drawn as frames 1 and 0, 16 px apart.
            // Higher ranks use their own frame index.
            if (rank < 9) {
                canvas.drawTile(image, rank + 1, 14, 20, labelX + 30, 12);
            } else if (rank == 9) {
                canvas.drawTile(image, 1, 14, 20, labelX + 30, 12);
                canvas.drawTile(image, 0, 14, 20, labelX + 46, 12);
            } else {
                canvas.drawTile(image, rank, 14, 20, labelX + 30, 12);
            }
        }

        if (pendingAction == 200) {
            String message;
            if (!this.roundStarted) {
                message = "不符出牌規則，無法出牌!";
            } else {
                message = "不符蓋牌規則，第一輪蓋牌不可蓋A或K!";
            }

            // >> binds looser than -, so this is (480 - cells * 24) / 2. For example, a 200 px
            // message gives 10 cells (240 px) at x = 120.
            int cells = Canvas2D.textWidth(message) / 24 + 2;
            MessageBox.drawFrame(480 - cells * 24 >> 1, cells);
            canvas.drawString(message, 480 - Canvas2D.textWidth(message) >> 1, 320 - Canvas2D.fontHeight >> 1, Canvas2D.rgb(255, 255, 255), Canvas2D.rgb(255, 0, 0));
        }
    }

    /**
     * The closeCommand screen only sets storyState to 80. Any other screen plays sound 0, connects, adds
     * the layout and clears storyState.
     */
    public final void enterStoryIntro(int command) {
        if (command == closeCommand) {
            this.storyState = 80;
        } else {
            soundManager.playMusic(0, true, false);
            this.connectIfOnline(1);
            this.layoutSingleButton(415, 285, 150, 150);
            this.storyState = 0;
        }
    }


    // Pseudo-random int in [0, n). Never negative, since callers index arrays with it.
    public final int nextRandom(int n) {
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * Re-sorts a seat's hand by card id, so emptied slots (99) end up last, and lays its cards out
     * again: the human row as dealt, the opponents' fans 22 px up as after the deal.
     */
    public final void sortHand(int[][] hands, int seat) {
        IntSorter.sort(0, 12, hands[seat], new int[13]);
        layoutHand(seat, seat == 0 ? 0 : -22);
    }

    // Sorts the first n entries of values ascending (state 32's candidate slots follow the hand).
    public final void sortByValue(int[] values, int n) {
        IntSorter.sort(0, n - 1, values, new int[values.length]);
    }

    /**
     * Card k of hands[seat] is drawn by particles[seat * 13 + k], at the place the deal flew it to,
     * moved dy px up or down. Seat 0 shows faces, the others backs; empty slots are hidden.
     */
    public final void layoutHand(int seat, int dy) {
        int[] spacing = {34, 8, 8, 8};
        int[] left = {0, 345, 185, 15};
        int[] top = {260, 128, 119, 128};
        for (int k = 0; k < 13; k++) {
            Particle card = particles[seat * 13 + k];
            int id = hands[seat][k];
            card.x = card.targetX = left[seat] + k * spacing[seat];
            card.y = card.targetY = top[seat] + dy;
            card.order = k;
            if (id == 99) {
                card.flags = 8;
            } else {
                card.suit = cardSuits[id];
                card.rank = cardRanks[id];
                card.flags = seat == 0 ? 1 : 2;
            }
        }
    }

    /**
     * Settlement row `row` shows the bonus markers of its seat: over50Factor the x2 for passing 50
     * points, then the points of the other four (5 suit row, 10 hand and stock empty, 15 thirteen
     * covered, 20 last card a 7), in the order of the labels of sprite 27.
     */
    public final void loadRowBonuses(int row) {
        int[] marks = seatScores[rankedSeats[row]].flags;
        over50Factor = marks[0] > 0 ? 2 : 1;
        suitRowBonus = marks[1] > 0 ? 5 : 0;
        emptyHandBonus = marks[2] > 0 ? 10 : 0;
        thirteenCoveredBonus = marks[3] > 0 ? 15 : 0;
        lastSevenBonus = marks[4] > 0 ? 20 : 0;
    }

    // Backdrop of the menu and info pages: the 128 px tile 172 in five columns, 128 px apart, that
    // scroll right 2 px a call and wrap, and three rows.
    public final void drawScrollingBackdrop() {
        Bitmap tile = SpriteCache.getImage(172);
        for (int i = 0; i < 5; i++) {
            waveOffsets[i] += 2;
            if (waveOffsets[i] >= 512) {
                waveOffsets[i] -= 640;
            }
            for (int y = 0; y < 320; y += 128) {
                canvas.drawImage(tile, waveOffsets[i], y);
            }
        }
    }

    /**
     * Screen of state 5: the title picture. initGame clears logoDone and logoTicks; after 30
     * frames (about a second) logoDone is set, and state 5 opens the title menu.
     */
    public final void drawLogoFrame() {
        clearScreen();
        canvas.drawImage(SpriteCache.getImage(131), 0, 0);
        if (++logoTicks > 30) {
            logoDone = true;
        }
    }

    /**
     * Options screen (state 4000), set up by initOptionsScreen. optionsState 0 puts touch areas on the
     * drawn controls: key 5 OK (266), key 3 cancel (267), key 0 / 11 the music on / off boxes, key 7
     * the volume bar. OK saves music on/off in "cfg"; cancel puts back the music setting and volume
     * found on entry (musicOnBefore, volumeBefore). Either returns to the menu the screen came from.
     */
    public final void updateOptionsScreen() {
        if (optionsState == 0) {
            int[] keyCodes = {5, 3, 0, 11, 7, 1, 9, 0, 0};
            InputState.setKeyCodes(keyCodes);
            int[] rectX = {0, 150, 370, 220, 355, 250, 0, 0, 0, 0};
            int[] rectY = {0, 265, 265, 135, 135, 185, 0, 0, 0, 0};
            int[] rectW = {0, 70, 70, 45, 45, 165, 0, 0, 0, 0};
            int[] rectH = {0, 30, 30, 25, 25, 25, 0, 0, 0, 0};
            Canvas2D.setTouchRects(rectX, rectY, rectW, rectH);
            InputState.setTouchAreas(Canvas2D.touchX, Canvas2D.touchY, Canvas2D.touchWidth, Canvas2D.touchHeight);
            optionsState = 20;
            return;
        }
        if (optionsPulse == 0) {
            if (inputState.isJustPressed(0, 2)) {
                soundManager.play(11);
                musicOn = true;
            }
            if (inputState.isJustPressed(11, 2)) {
                soundManager.play(11);
                musicOn = false;
            }
            // The knob is drawn at 97 + volumeKnobX; the volume follows it at once.
            if (inputState.isHeld(7)) {
                volumeKnobX = Math.max(0, Math.min(300, InputState.touchX - 102));
                ShangHaiFantan.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeKnobX / volumeStep, 0);
            }
            if (inputState.isJustPressed(5, 2)) {
                soundManager.play(11);
                optionsButton = 0;
                optionsPulse = 1;
            }
            if (inputState.isJustPressed(3, 2)) {
                soundManager.play(11);
                optionsButton = 1;
                optionsPulse = 1;
            }
            return;
        }
        // The pressed button grows for three frames, then acts.
        scaleFactors[optionsButton] = 1.0F + 0.1F * optionsPulse;
        if (++optionsPulse <= 4) {
            return;
        }
        scaleFactors[optionsButton] = 1.0F;
        optionsPulse = 0;
        if (optionsButton == 0) {
            configBytes[0] = (byte) (musicOn ? 1 : 0);
            InputState.open("cfg");
            InputState.write(configBytes.length, configBytes);
        } else {
            musicOn = musicOnBefore;
            ShangHaiFantan.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBefore, 0);
        }
        // enterMenu restarts the menu's music, which stays silent while sound is off.
        soundManager.enabled = musicOn;
        if (twoPlayer) {
            enterMenu(openCommand, true);
            pendingAction = 10;
        } else {
            enterMenu(openCommand, false);
            pendingAction = 20;
        }
    }

    /**
     * Extra page (state 5000), set up by layoutExtraPageButtons (key 5 left, key 3 right) with extraPageState 0.
     * extraButtons picks the buttons drawn: 1 both (278 left, 281 right), below 0 the right one alone
     * (280). Nothing offers the left one, so the page shows 282 and the right button, which
     * returns to the title menu.
     */
    public final void updateExtraPage() {
        if (extraPageState == 0) {
            extraButtons = -1;
            extraRightPulse = 0;
            extraPageState = 20;
            return;
        }
        if (inputState.isJustPressed(3, 2)) {
            soundManager.play(11);
            extraRightPulse = 1;
        }
        // The pressed button pulses for three frames, then acts.
        if (extraRightPulse > 0 && ++extraRightPulse > 3) {
            extraRightPulse = 0;
            enterMenu(openCommand, true);
            pendingAction = 10;
        }
    }

    /**
     * After the tier table (state 1000), sets up the records screen (state 3000) for the player's
     * total. A total above a row's score takes that row: the rows below move down one, the last
     * drops out, and the new row gets the tier count (tier) and the name the rows start with,
     * which the name entry (selectedIndex = the row) then edits. A total that beats no row only
     * shows the records (selectedIndex -1: updateRecords reloads them and does not save).
     */
    public final void rankTotal(int total) {
        byte[][] columns = {rank1NameColumns, rank2NameColumns, rank3NameColumns, rank4NameColumns, rank5NameColumns};
        byte[][] rows = {rank1NameRows, rank2NameRows, rank3NameRows, rank4NameRows, rank5NameRows};
        selectedIndex = -1;
        for (int i = 4; i >= 0 && total > scores[i]; i--) {
            selectedIndex = i;
        }
        if (selectedIndex >= 0) {
            for (int i = 4; i > selectedIndex; i--) {
                scores[i] = scores[i - 1];
                recordTiers[i] = recordTiers[i - 1];
                flags[i] = flags[i - 1];
                System.arraycopy(columns[i - 1], 0, columns[i], 0, 3);
                System.arraycopy(rows[i - 1], 0, rows[i], 0, 3);
            }
            scores[selectedIndex] = total;
            recordTiers[selectedIndex] = tier;
            flags[selectedIndex] = 0;
            System.arraycopy(new byte[] {10, 0, 6}, 0, columns[selectedIndex], 0, 3);
            System.arraycopy(new byte[] {1, 0, 0}, 0, rows[selectedIndex], 0, 3);
        }
        state = 0;
        cursorCol = 0;
        cursorOffsetX = 0;
    }

    /**
     * Drag bookkeeping, once a frame before the state step, for the swipe in state 150:
     * dragStartX is the x where the drag began (0 = none), dragDelta its travel so far and dragMoved 1
     * once it has moved. The host reports only positions, so a frame without movement ends it.
     */
    public final void updateInput() {
        int x = InputState.touchX;
        if (x == lastTouchX) {
            dragStartX = 0;
            dragDelta = 0;
            dragMoved = 0;
        } else if (dragStartX == 0) {
            dragStartX = x;
        } else {
            dragDelta = x - dragStartX;
            dragMoved = 1;
        }
        lastTouchX = x;
    }
}
