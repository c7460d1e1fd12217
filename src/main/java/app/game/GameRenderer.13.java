package app.game;

import android.opengl.GLSurfaceView;
import anim.Animator;
import ui.Canvas2D;
import ui.InputState;

/**
 * 遊戲渲染器。
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    // ── 初始化介面區域 ──────────────────────────────────
    public final void setupPanels() {
        // Only the first seven keys are set; entries 7 and 8 stay 0.
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        inputState.setKeyOrder(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        // Slot 0 and slots 3 to 9 stay 0.
        x[1]=75; y[1]=230; w[1]=100; h[1]=100;
        x[2]=405; y[2]=230; w[2]=100; h[2]=100;
        canvas.setRects(x,y,w,h);
        // Touch areas are read from canvas after setRects, so they match the rects just set.
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }

    // ── 生成精靈 ──────────────────────────────────────────
    public final void drawPlayerTag(int type, int layout, int delay) {
        Stage s = new Stage();
        s.sprite = new SpriteUnit();
        s.sprite.frame = 1; s.sprite.index = type;
        // frame and index are set before prepare, so prepare sees them.
        animator.prepare(s.sprite);
        s.x = layout; s.y = delay; s.life = 20; s.speedY = 0; s.hold = 0; s.limitY = 0; s.sortKey = 99; s.flags = 5;
        // Only the first 64 stages are kept; past that the Stage is built but silently dropped.
        // buttons must already hold at least 64 entries.
        if (activeSprites < 64) buttons[activeSprites++] = s;
    }

    public final void clearLayout() {
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        inputState.setKeyOrder(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        // Only slots 0 to 4 become -1; slots 5 to 9 keep 0.
        for (int i = 0; i < 5; i++) { x[i]=y[i]=w[i]=h[i]=-1; }
        canvas.setRects(x,y,w,h);
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }

    public final void updateMode(int mode) {
        // With the default altMode, mode 8 sets helpState to 80 and leaves the layout untouched.
        if (mode == altMode) { helpState = 80; }
        else { layoutSingleButton(240, 160, 240, 160); helpState = 0; }
    }
    public final void setupMenuLayout() {
        int[] keys = new int[9];
        keys[0]=5; keys[1]=3; keys[2]=0; keys[3]=11; keys[4]=7; keys[5]=1; keys[6]=9;
        inputState.setKeyOrder(keys);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        x[1]=240; y[1]=270; w[1]=240; h[1]=63;
        x[2]=240; y[2]=155; w[2]=240; h[2]=50;
        x[4]=455; y[4]=45;  w[4]=60;  h[4]=45;
        cellIndex = 0; activeSlot = 0;
        canvas.setRects(x,y,w,h);
        inputState.setTouchAreas(canvas.rectX, canvas.rectY, canvas.rectW, canvas.rectH);
    }

}
