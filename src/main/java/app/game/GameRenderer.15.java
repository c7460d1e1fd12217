package app.game;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.TextView;

import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import config.GameConfig;
import engine.Canvas2D;
import engine.Clock;
import engine.FontRenderer;
import engine.InputState;
import engine.SoundBank;
import engine.Sprite;

/**
 * Renderer for a fixed 480x320 virtual screen. Most state is kept in statics and public fields
 * that other code reads and writes directly.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

	/**
	 * The real surface size is recorded and mapped onto the 480x320 virtual area. For example, a
	 * 960x640 surface gives scaleX = scaleY = 0.5, which turns touch pixels into virtual units.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		ShangHaiFantan fantan = game;
		fantan.x = width;
		fantan.y = height;
		Canvas2D.screenWidth = width;
		Canvas2D.screenHeight = height;
		Canvas2D.viewHeight = height;
		ShangHaiFantan current = game;
		int currentWidth = current.x;
		int currentHeight = current.y;
		Canvas2D.setupViewport(gl, currentWidth, currentHeight, 480, 320);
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
			if (menu != null) {
				canvas.setTint(0);
				AdManager state = menu;
				if (state.adsEnabled && state.started && state.bannerState != 0 && state.initDone) {
					if (state.bannerState >= 3) {
						state.reset();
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
		Canvas2D canvas = GameRenderer.canvas;
		FontRenderer textureCache = GameRenderer.font;
		ShangHaiFantan fantan = game;
		int width = fantan.x;
		int height = fantan.y;
		canvas.gl = gl;
		canvas.font = textureCache;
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
		canvas.gl.glHint(3152, 4353);
		canvas.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		canvas.gl.glShadeModel(7425);
		canvas.gl.glDisable(2929);
		canvas.gl.glDisable(3024);
		canvas.gl.glDisable(2896);
		canvas.gl.glEnable(3553);
		canvas.gl.glDisable(3042);
		canvas.gl.glClear(16384);
		canvas.gl.glBlendFunc(770, 771);
		canvas.gl.glEnableClientState(32884);
		canvas.gl.glEnableClientState(32888);
		canvas.gl.glGetString(7938);
		// The extension check only logs its result. Nothing else depends on it.
		if (canvas.gl.glGetString(7939).contains("GL_OES_vertex_buffer_object")) {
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
		// paused is set once the 34 ms tick task (about 29 ticks a second) has been scheduled. The
		// guard keeps a recreated surface from starting a second Timer.
		if (mode == 1) {
			setRunState(2);
			if (!paused) {
				paused = true;
				new Timer().schedule(new RenderTimerTask(this), 0L, 34L);
			}
		}
	}

	/**
	 * Every enter* method treats altMode as "restart this screen's timer" and skips the rest of
	 * its setup.
	 */
	public final void enterInfoScreen(int command) {
		if (command == altMode) {
			zoneB = 80;
			return;
		}
		soundManager.play(7, true, false);
		// Bar timers go back to 0 so that arrows drawn by drawLane start at their base scale of
		// 2.0.
		for (int i = 0; i < 5; i++) {
			barTimers[i] = 0;
		}
		historyIndex = 0;
		// Only the first 7 of the 9 key slots are set, with the same values as columnOrder. Slots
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
		zoneB = 0;
	}

	/**
	 * title selects the main menu layout and sound. When it is false, the sub menu opens instead.
	 */
	public final void enterMenu(int command, boolean title) {
		if (command == altMode) {
			gameOver2 = false;
			inMenu = false;
			return;
		}
		twoPlayer = title;
		inMenu = true;
		emptySlotCount = 0;
		clearCount = 0;
		animFrame = 0;
		for (int i = 0; i < 5; i++) {
			barTimers[i] = 0;
		}
		if (twoPlayer) {
			soundManager.play(0, true, false);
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
			soundManager.play(1, true, false);
			gameOver2 = true;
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
			actorCount = 0;
			lifeCount = 5;
			// Unlike onSurfaceChanged, there is no null check here, so service must already be set
			// before the sub menu opens.
			AdManager state = menu;
			if (state.adsEnabled) {
				new BannerRevealThread(state).start();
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

	public final void enterSelectScreen(int command) {
		if (command == altMode) {
			bossA = 80;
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
		bossA = 0;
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

	public final void dealTo(int command, int popupType, int popupValue) {
		if (command == altMode) {
			dealState = 80;
			return;
		}
		this.handOwner = popupType;
		this.popupValue = popupValue;
		dealState = 0;
	}

	/**
	 * Stream 3 is AudioManager.STREAM_MUSIC. The current volume is mapped onto a 0..300 slider.
	 */
	public final void resetVolumeSettings() {
		fxIndex = 0;
		delay2 = 0;
		float[] scaleFactors = this.scaleFactors;
		scaleFactors[1] = 1.0F;
		scaleFactors[0] = 1.0F;
		cursor = 0;
		dirty = musicOn;
		pointerX = GameConfig.delay;
		this.chips = ShangHaiFantan.audioManager.getStreamVolume(3);
		int streamMaxVolume = ShangHaiFantan.audioManager.getStreamMaxVolume(3);
		// This is integer division. With a maximum of 15, step is 20 and volume 7 gives 140. With
		// a maximum of 16, step is 18 and full volume would give only 288, so the branch below
		// pins full volume to 300.
		int step = bonusCount = 301 / streamMaxVolume;
		int volume = this.chips;
		if (volume >= streamMaxVolume) {
			scrollOffset = 300;
		} else {
			scrollOffset = volume * step;
		}
	}

	public final void beginScoring(int command) {
		if (command == altMode) {
			overDelay = 80;
			return;
		}
		soundManager.play(0, true, false);
		pick = 0;
		releaseMemory();
		// The yes/no touch areas are laid out after memory is released, replacing whatever areas
		// the previous screen used.
		layoutYesNoButtons();
		historyIndex = 0;
		animFrame = 0;
		overDelay = 0;
	}

	/**
	 * side 0 draws the sprite region at x 0 and scales it by barTimers[1]. Any other side draws
	 * the region at x 22 and scales it by barTimers[2].
	 */
	public final void drawLane(int y, int side) {
		Bitmap sprite = SpriteCache.getImage(22);
		// The arrow bobs by one pixel with the frame counter and grows with its bar timer.
		if (side == 0) {
			Canvas2D canvas = GameRenderer.canvas;
			// (frame & 3) >> 1 runs 0, 0, 1, 1, so the arrow shifts one pixel every two frames.
			int drawY = y - ((FrameTimer.frame & 3) >> 1);
			float scale = barTimers[1] * 0.3F + 2.0F;
			canvas.drawScaled(sprite, 0, 22, 16, 437, drawY, scale, scale);
		} else {
			Canvas2D canvas = GameRenderer.canvas;
			int drawY = y + ((FrameTimer.frame & 3) >> 1);
			float scale = barTimers[2] * 0.3F + 2.0F;
			canvas.drawScaled(sprite, 22, 22, 16, 437, drawY, scale, scale);
		}
	}

	public final void enterGame(int command) {
		if (command == altMode) {
			extra = 80;
			return;
		}
		bonusA = 0;
		bonusB = 0;
		bonusC = 0;
		bonusD = 0;
		bonusE = 0;
		// playerCounts must be non-null and hold at least 4 entries before a game starts.
		for (int i = 0; i < 4; i++) {
			startX[i] = 0;
		}
		flashCount = 0;
		soundManager.play(7, true, false);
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
		// The message is sent only when autoplay is on, after the touch areas are in place.
		if (autoplay) {
			handler.sendEmptyMessage(99);
		}
		extra = 0;
	}

	public final void enterResult(int command, int resultValue) {
		// In this method altMode writes 80 into bonus3, the state stepGameFlow reads.
		if (command == altMode) {
			this.bonus3 = 80;
			return;
		}
		soundManager.play(1, true, false);
		releaseMemory();
		dealState = 0;
		this.bonus3 = resultValue;
	}

	public final void advanceDeal(int command) {
		if (command == altMode) {
			menuTimer = 80;
			return;
		}
		soundManager.play(0, true, false);
		releaseMemory();
		historyIndex = 0;
		animFrame = 0;
		layoutSingleButton(415, 285, 150, 150);
		menuTimer = 0;
	}

	public final void enterFlash(int command) {
		if (command == altMode) {
			// The flash restart uses 100 where the other screens use 80.
			counter4 = 100;
			return;
		}
		counter4 = 0;
	}
}
