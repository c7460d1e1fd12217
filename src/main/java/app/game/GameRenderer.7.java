package app.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import anim.Animator;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import config.GameConfig;
import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;

/**
 * The renderer keeps shared game objects in static fields. initGame wires them into the static
 * slots of the subsystems, so it must run before any of those subsystems draw or read input.
 */
public final class GameRenderer implements GLSurfaceView.Renderer{

	public final void initGame() 
	{
		gameOver2 = false;
		paused2 = false;
		
		inputState.reset();
		if (!initialized){
			initialized = true;
		}
		game = ShangHaiFantan.instance;
		// A failure in layout, input or sound setup is printed and skipped, and the rest of
		// initialization still runs.
		try {
			dragDistance = 0;    
			gameOver = false;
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
			InputState.setRegions(Canvas2D.regionX, Canvas2D.regionY, Canvas2D.regionW, Canvas2D.regionH);
			clearLayout();

			// Sound ids 0 to 29 are loaded in one batch.
			int iArray[] = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29};
			
			soundManager.load(instance, iArray);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//載入設定檔
		int configLength = colorCodes.length;
		// Existence is checked before loading. When no saved "cfg" exists, music-on and difficulty
		// 3 are forced, while config[1] keeps whatever load left.
		boolean configMissing = !InputState.exists("cfg");
		InputState.load(colorCodes.length, colorCodes);
		if (configMissing)
		{
			colorCodes[0] = 1;
			colorCodes[2] = 3;
		}

		if (colorCodes[0] == 1)
			musicOn = true;
		else
			musicOn = false;
		
		this.level = colorCodes[2];

		soundManager.init();
		soundManager.enabled = musicOn;

		// region code from the SIM country, 1 for Taiwan
		Context activityContext = instance;
		if (GameConfig.region < 0) {
			TelephonyManager telephonyManager = (TelephonyManager) activityContext.getSystemService("phone");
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
			SpriteCache.slotCache[i] = null;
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
		messageBox.pauseTime = messageBox.buffer_type = 3;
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
		GameData.spriteOffsets = new int[5];
		int scorePos = 5;
		for (int n = 0; n < 5; n++) {
			GameData.spriteOffsets[n] = InputState.readInt(scoreOffset + scorePos, miscData);
			scorePos += 4;
		}

		short bonusOffset = InputState.readShort(4, miscData);
		byte bonusEntries = miscData[bonusOffset + 2];
		GameData.spriteWidths = new int[5];
		int bonusPos = 5;
		for (int n = 0; n < 5; n++) {
			GameData.spriteWidths[n] = InputState.readInt(bonusOffset + bonusPos, miscData);
			bonusPos += 4;
		}

		short levelOffset = InputState.readShort(6, miscData);
		GameData.spriteHeights = new int[7];
		int levelPos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.spriteHeights[n] = InputState.readShort(levelOffset + levelPos, miscData);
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
		GameData.levelMap = new int[levelRows][7];
		int levelGridPos = 3;
		// Each grid row skips a 2-byte field and then holds 7 shorts, a 16-byte stride. Row 0
		// reads +5..+17 and row 1 starts at +21.
		for (int row = 0; row < levelRows; row++) {
			levelGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.levelMap[row][col] = InputState.readShort(levelGridOffset + levelGridPos, miscData);
				levelGridPos += 2;
			}
		}

		short stageGridOffset = InputState.readShort(14, miscData);
		int stageRows = miscData[stageGridOffset + 2] + 256 & 0xff;
		GameData.tileMap = new int[stageRows][7];
		int stageGridPos = 3;
		for (int row = 0; row < stageRows; row++) {
			stageGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.tileMap[row][col] = InputState.readShort(stageGridOffset + stageGridPos, miscData);
				stageGridPos += 2;
			}
		}

		short bonusGridOffset = InputState.readShort(16, miscData);
		int bonusRows = miscData[bonusGridOffset + 2] + 256 & 0xff;
		GameData.collisionMap = new int[bonusRows][7];
		int bonusGridPos = 3;
		for (int row = 0; row < bonusRows; row++) {
			bonusGridPos += 2;
			for (int col = 0; col < 7; col++) {
				GameData.collisionMap[row][col] = InputState.readShort(bonusGridOffset + bonusGridPos, miscData);
				bonusGridPos += 2;
			}
		}

		short timeOffset = InputState.readShort(18, miscData);
		GameData.levelOffsets = new int[7];
		int timePos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.levelOffsets[n] = InputState.readShort(timeOffset + timePos, miscData);
			timePos += 2;
		}

		short limitOffset = InputState.readShort(20, miscData);
		GameData.spriteIds = new int[7];
		int limitPos = 2;
		for (int n = 0; n < 7; n++) {
			GameData.spriteIds[n] = InputState.readShort(limitOffset + limitPos, miscData);
			limitPos += 2;
		}

		short colorOffset = InputState.readShort(24, miscData);
		int colorRows = miscData[colorOffset + 2] + 256 & 0xff;
		GameData.mapData = new byte[colorRows][3];
		GameData.mapFlags = new byte[colorRows][3];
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
				GameData.mapData[row][col] = miscData[index];
				GameData.mapFlags[row][col] = miscData[index + 1];
				colorPos += 2;
			}
		}

		short flagOffset = InputState.readShort(10, miscData);
		GameData.levelIndices = new int[15];
		int flagPos = 2;
		for (int n = 0; n < 15; n++) {
			GameData.levelIndices[n] = miscData[flagOffset + flagPos];
			flagPos++;
		}

		// message texts: entries end with "%Q", lines inside an entry are split by "%N"
		GameData.messages = new String[3][15][];
		new String();
		new String();
		String[] lines = new String[20];
		GameData.currentLevel = 13;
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

		if (colorCodes[1] == 1)
			configLoaded = true;
		else
			configLoaded = false;

		for (int n = 0; n < 10; n++) {
			slotsB[n] = new SpriteUnit();
			slotsA[n] = new SpriteUnit();
		}

		label = MessageBox.getText(1);
		titleText = MessageBox.getText(4);
		messageText = MessageBox.getText(23);

		for (int n = 0; n < 4; n++) {
			(players[n] = new MenuItem()).state = new SpriteUnit();
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				boardCells2[row][col] = new ShuffleBag();
			}
		}
		MenuItem.canvas = canvas;
		MenuItem.images = imageBank;
		pileA.setRange(1, 3);
		options.setRange(0, 3);
		// 0..51 covers 52 values, one per card of a deck. The 156 particles below give three per
		// value.
		pileD.setRange(0, 51);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Columns map to entries 10, 11 and 12, all of which the loop above fills. Each
				// bag spans every line index of its entry.
				boardCells2[row][col].setRange(0, GameData.messages[row][col + 10].length - 1);
			}
		}
		pileC.setRange(2, 14);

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

		// buttons must already hold at least 64 slots, and flags2 and flags3 at least 4, because
		// nothing here allocates them. Links are cut before slots are cleared.
		for (int n = 63; n >= 0; n--) {
			Stage stage = buttons[n];
			if (stage != null) {
				stage.sprite = null;
			}
			buttons[n] = null;
		}
		activeSprites = 0;
		for (int n = 0; n < 4; n++) {
			busy[n] = false;
			flags2[n] = false;
		}

		//get init value from file
		int onlineStateLength = outBuffer.length;
		boolean stateMissing = !InputState.exists("SHF_Online_State");
		InputState.load(outBuffer.length, outBuffer);
		if (stateMissing){
			inBuffer[0] = 0;
		}

		// After loading, onlineState always mirrors the first byte of the buffer.
		inBuffer[0] = outBuffer[0];
		
		pendingAction = 0;

		menu = ShangHaiFantan.instance.adManager;
	    statusText =  new TextView(instance);
	    statusText.setTextColor(0xff8888ff);
	    statusText.setTextSize(24);
	    statusText.setVisibility(View.INVISIBLE);
	
        paint = new Paint();
        paint.setTextSize(14);
        paint.setAntiAlias(true);
        paint.setDither(true);
	}
	
}
