package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import javax.microedition.khronos.opengles.GL10;
import anim.Animator;
import gfx.Bitmap;
import gfx.Canvas2D;
import gfx.FrameTimer;
import ui.SpriteDrawer;

public final class GameRenderer implements GLSurfaceView.Renderer
{

  public final void onDrawFrame2(GL10 gl) {
    // While suspended, nothing is cleared or drawn and updateFrame does not run.
    if (paused2) return;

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
      drawScreen2();
    else {
      switch (pendingAction) {
          case 10:
              drawScreen2();
              break;
          case 3000:
              drawGame();
              break;
          case 4000:
              if (twoPlayer)
                  drawScreen2();
              else
                  renderFrame();
              img = SpriteCache.getImage(258);
              canvas.drawImage(img, 50, 31);
              img = SpriteCache.getImage(257);
              // Centres horizontally on the 480-wide screen. For example, a 200-px image lands at
              // x=140.
              canvas.drawImage(img, (480 - img.width()) >> 1, 51);
              int [] a1 = {117, 273, 134, 269};
              int [] a2 = {44, 44, 90, 90};
              img = SpriteCache.getImage(259);
              canvas.drawImage(img, 73, 110);
              img = SpriteCache.getImage(262);
              // Only entries 2 and 3 of a1/a2 are used. They are the two toggle boxes, offset by
              // (50, 27) like the panel.
              for(int i = 2; i < 4; i++)
                  canvas.drawImage(img, a1[i] + 50, a2[i] + 27);
              img = SpriteCache.getImage(263);
              // The marker sits 5 px inside whichever box matches musicOn.
              if(musicOn)
                  canvas.drawImage(img, a1[2] + 50 + 5, a2[2] + 27 + 5);
              else
                  canvas.drawImage(img, a1[3] + 50 + 5, a2[3] + 27 + 5);
              img = SpriteCache.getImage(260);
              canvas.drawImage(img, 230, 110);
              img = SpriteCache.getImage(261);
              canvas.drawImage(img, 364, 112);
              img = SpriteCache.getImage(264);
              canvas.drawImage(img, 77, 171);
              img = SpriteCache.getImage(265);
              canvas.drawImage(img, 50 + 52 + scrollOffset - 5, 167);
              img = SpriteCache.getImage(142);
              img = SpriteCache.getImage(268);
              // delay2 indexes a two-entry array and scaleFactors, so it must be 0 or 1.
              canvas.drawImageScaled(img, new int [] {75, 295}[delay2], 256, scaleFactors[delay2], scaleFactors[delay2]);
              img = SpriteCache.getImage(266);
              canvas.drawImageScaled(img, 100, 241, scaleFactors[0], scaleFactors[0]);
              img = SpriteCache.getImage(267);
              canvas.drawImageScaled(img, 320, 241, scaleFactors[1], scaleFactors[1]);
              break;
          case 5000:
                img = SpriteCache.getImage(282);
                canvas.drawImage(img, (480 - img.width()) >> 1, 320 - img.height());
                if(bidAmount == 1)
                {
                    img = SpriteCache.getImage(278);
                    SpriteDrawer.drawPulsing(discardCount, 0.1f, 1.0f, canvas, img, 0, 240);
                    img = SpriteCache.getImage(281);
                    SpriteDrawer.drawPulsing(buildOverLayout, 0.1f, 1.2f, canvas, img, 379, 240);
                }
                else if(bidAmount < 0)
                {
                    img = SpriteCache.getImage(280);
                    SpriteDrawer.drawPulsing(buildOverLayout, 0.1f, 1.0f, canvas, img, 379, 240);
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
              drawHud();
              break;

          case 12:
              drawSettings();
              break;

          case 14:
              drawScene2();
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
            drawProgressBar(0);
        if(hintState == 2)
            drawProgressBar(1);

        int x = 0, y = 0;
        int left = 157 + 62;
        if(bonus3 == 10)
        {
            if(cursorX >= 2)
                drawWindIcon(129, 140, 0);
            if(cursorX >= 7)
            {
                if(bestLevel < 10) {
                    drawNumber36(157 + 62, 141, bestLevel);
                }
                else {
                    // Splits the level into tens b and ones a. For 10–19, or any ones digit of 9,
                    // two cells are drawn, with the tens cell taken from digitTable[b+1] when a is
                    // 9. For example, 29 gives digitTable[3] and cell 9. A level of 99 reads
                    // digitTable[10].
                    int a = bestLevel % 10;
                    int b = bestLevel / 10;
                    Bitmap im = SpriteCache.getImage(95);
                    if( ( bestLevel >= 10 && bestLevel <= 19) ||  a == 9)
                    {
                        int c = a == 9 ? b + 1 : b;
                        canvas.drawCell(im, digitTable[c], 36, 34, 157 + 46, 141);
                        canvas.drawCell(im, a, 36, 34, 157 + 86, 141);
                    }
                    else {
                        canvas.drawCell(im, digitTable[b], 36, 34, 157 + 26, 141);
                        canvas.drawCell(im, digitTable[1], 36, 34, 157 + 66, 141);
                        canvas.drawCell(im, a, 36, 34, 157 + 106, 141);
                    }
                }
            }
            if(cursorX >= 13)
                drawWindIcon(324, 140, 1);
            x = 157 + 62; y = 132;
        }

        if(bonus3 == 20)
            drawPiece(slotsA[2], 480 / 2, 320 - 100, 0);
        if(bonus3 >= 30 && hintState <= 0) {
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
        if(bonus3 >= 40)
        {
            if(cursorX <= 1)
            {
                Bitmap img2 = SpriteCache.getImage(33);
                canvas.drawImage(img2, left + 10, y - 40);
            }
            if(cursorX == 2)
            {
                // Moves the card 100 px above the pile position.
                y -= 100;
                drawCard(157 + 50, y, bonus4, 0);
            }
        }
    } else if (pendingAction == 18) {
        if(pendingAction == 18 && cardCount == 0)
        {
            img = SpriteCache.getImage(32);
            for(int i = 0; i < 6; i++)
                canvas.drawImage(img, 219, 180 - i * 4);
        }
        if(cardCount >= 20) {
            if(progressA <= 2)
                img = SpriteCache.getImage(34);
            else
                img = SpriteCache.getImage(35);
            canvas.drawImage(img, (480 - img.width()) >> 1, (320 - img.height()) >> 1);
        }
    } else if (pendingAction == 90) {
        if(counter4 >= 2)
        {
            if(hintState == 1)
                drawProgressBar(0);
            if(hintState == 2)
                drawProgressBar(1);
        }

        Animator.update(slotsA[7]);
        if(counter4 >= 5 && counter4 < 20) {

            // The pose is stored as a byte, so baseFrame+4 must stay within byte range.
            if(slots[3] == 0)
                slotsA[7].pose = (byte) baseFrame;
            else
                slotsA[7].pose = (byte) (baseFrame + 4);
            if(baseIndex2 != 1)
                drawPiece(slotsA[7], (480 - slotsA[7].srcWidth) >> 1, ((320 - slotsA[7].srcHeight) >> 1) + 40, 0);
            else
            {
                // Sets the shared tint to white before drawing in mode 1.
                tintRed = 0xFF; tintGreen = 0xFF; tintBlue = 0xFF;
                drawPiece(slotsA[7], (480 - slotsA[7].srcWidth) >> 1, ((320 - slotsA[7].srcHeight) >> 1) + 40, 1);
            }
        }
        if(counter4 >= 10)
            if(slots[3] == 0) {
                SpriteCache.drawSprite(1, 2, menuPhase, frameX - bonus3, 0);
                messageBox.advanceText();
            }
    } else if (pendingAction == 100) {
        SpriteCache.getImage(100);
        SpriteCache.getImage(67);
        drawBackground();
        if(extra >= 10)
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

            int e2 = top + 75;
            int rowY = e2 + 6;

            SpriteCache.drawSprite(27, 0, 68, e2, 0);
            // selectedRow is mapped through order before indexing players2 and players. order
            // needs at least 4 entries because order[3] is also read.
            drawSignedScore(players2[slots[this.selectedRow]].roundScore, 148 + 72, rowY, 3, 0, 2);

            SpriteCache.drawSprite(27, 1, 68, e2 + 40, 0);
            drawSignedScore(bonusA, 148 + 72, rowY + 40, 3, 3, 3);
            SpriteCache.drawSprite(27, 2, 68, e2 + 80, 0);
            drawSignedScore(bonusC, 148 + 72, rowY + 80, 3, 1, 2);
            SpriteCache.drawSprite(27, 3, 68, e2 + 120, 0);
            drawSignedScore(bonusE, 148 + 72, rowY + 120, 3, 1, 2);

            SpriteCache.drawSprite(27, 7, 68, e2 + 120 + 51, 0);
            drawSignedScore(players2[slots[this.selectedRow]].totalScore, 148 + 72 + 65, e2 + 120 + 57, 3, 0, 2);

            // Character 0 draws from sprite set 1. Any other id uses its own value as the set.
            int character = players[slots[this.selectedRow]].baseX;
            if(character == 0)
            {
                SpriteCache.drawSprite(1 + character,
                        slots[this.selectedRow] == slots[3] ? 2 : 3,
                        148 + 200, 40 + e2, 0);
                SpriteCache.drawSprite(1 + players[slots[this.selectedRow]].baseX,
                        15, 148 + 225, e2 + 17, 0);
            }
            else
            {
                SpriteCache.drawSprite(character,
                        slots[this.selectedRow] == slots[3] ? 2 : 3,
                        148 + 200, 40 + e2, 0);
                SpriteCache.drawSprite(players[slots[this.selectedRow]].baseX,
                        15, 148 + 225, e2 + 17, 0);
            }
            SpriteCache.drawSprite(27, 4, 248, e2 + 40, 0);
            drawSignedScore(bonusB, 148 + 252, rowY + 40, 3, 1, 2);
            SpriteCache.drawSprite(27, 5, 248, e2 + 80, 0);
            drawSignedScore(bonusD, 148 + 252, rowY + 80, 3, 1, 2);
            SpriteCache.drawSprite(27, 6, 248, e2 + 120, 0);
            drawSignedScore(players2[slots[this.selectedRow]].delta, 148 + 252, rowY + 120, 3, 1, 2);
            img = SpriteCache.getImage(166);

            // With selectedRow at 0 or below, only the lower pulsing button is drawn.
            if(selectedRow <= 0)
                SpriteDrawer.drawPulsing(animFrame, 0.2f, 1.0f, canvas, img, 370, 260);
            else {
                SpriteDrawer.drawPulsing(bonusCounter, 0.2f, 1.0f, canvas, img, 370, 10);
                img = SpriteCache.getImage(165);
                SpriteDrawer.drawPulsing(animFrame, 0.2f, 1.0f, canvas, img, 370, 260);
            }
        }
    } else if (pendingAction == 150) {
        drawWaves();
        img = SpriteCache.getImage(99);
        canvas.drawImage(img, 116, 0);
        drawWindow(36, 70, 17, 4);
        drawArrow(5, 0);
        drawArrow(480 - 35, 1);
        for(int k = 0; k < 14; k++) {
            // Values of 39 or less are skipped. Values from 40 to 86 are always darkened to
            // 30,30,30. Values of 87 and above are drawn plainly, except colour 15 before
            // configLoaded. The loop reads exactly 14 entries from itemValues, itemColors and
            // itemLevels.
            if(itemValues[k] > 39)
            {
                int mx = itemColors[k];
                currentColor = mx;
                if(itemValues[k] >= 87){
                    if(!configLoaded && mx == 15) {
                        SpriteCache.tintRed = 30;
                        SpriteCache.tintGreen = 30;
                        SpriteCache.tintBlue = 30;
                        SpriteCache.drawSpriteTinted(mx, 14, 48 + itemLevels[k], 155, 0, 4);
                    }
                    else if(configLoaded && mx == 15)
                        SpriteCache.drawSprite(mx, 14, 48 + itemLevels[k], 155, 0);
                    else
                        SpriteCache.drawSprite(mx, 14, 48 + itemLevels[k], 155, 0);
                } else
                {
                    SpriteCache.tintRed = 30;
                    SpriteCache.tintGreen = 30;
                    SpriteCache.tintBlue = 30;
                    SpriteCache.drawSpriteTinted(mx, 14, 48 + itemLevels[k], 155, 0, 4);
                }
            }
        }

        // Slots are 170 px apart. cardIds3 needs at least itemCount entries.
        for(int k = 0; k < itemCount; k++)
        {
            SpriteCache.drawSprite(cardIds3[k], 2, 70 + k * (170), 340, 0);
        }

        int k = 0;
        img = SpriteCache.getImage(175);
        canvas.drawImage(img, 0, 290);
        for(k = 0; k < itemCount; k++) {
            SpriteCache.drawSprite(cardIds3[k], 15, 34 + k * (170), 180, 0);
        }

        // The offsets are rewritten every frame, so the border shape never drifts. waveX and waveY
        // need at least 4 entries.
        waveX[0] = 0; waveY[0] = -4;
        waveX[1] = 76; waveY[1] = 0;
        waveX[2] = 56; waveY[2] = 76;
        waveX[3] = -4; waveY[3] = 56;

        int Color = 0;
        // Draws 16 segments around a square, four per side. Each segment is 20 px long and 4 px
        // thick, and its red level is height*4+75, so a height of 10 gives red 115. Top edge: l=15
        // starts at x=186 and l=12 at x=246, y=71. Right edge: x=262, y from 75 (l=11) to 135
        // (l=8). Bottom edge: runs back from x=242 to x=182 at y=151. Left edge: x=182, climbs
        // from y=131 to y=71.
        for(int l = 15; l >= 0; l--)
        {
            Color = Canvas2D.rgb((waveHeights[l] << 2) + 75, 25, 25);
            if(l < 16 && l >= 12) {
                int wx = waveX[0] + (20) * (15 - l) + 186;
                int wy = waveY[0] + 75;
                canvas.fillRect(wx, wy, wx + 20, wy + 4, Color);
            }
            if(l < 12 && l >= 8) {
                int wx = waveX[1] + 186;
                int wy = waveY[1] + 20 * (11 - l) + 75;
                canvas.fillRect(wx, wy, wx + 4, wy + 20, Color);
            }
            if(l < 8 && l >= 4) {
                int wx = waveX[2] - (20) * (7 - l) + 186;
                int wy = waveY[2] + 75;
                canvas.fillRect(wx, wy, wx + 20, wy + 4, Color);
            }
            if(l < 4) {
                int wx = waveX[3] + 186;
                int wy = waveY[3] - (20) * (3 - l) + 75;
                canvas.fillRect(wx, wy, wx + 4, wy + 20, Color);
            }
        }

        // rotate the heights so the border pattern scrolls each frame
        byte t = waveHeights[15];
        for(int c = 14; c >= 0; c--)
        {
            waveHeights[c + 1] = waveHeights[c];
        }
        waveHeights[0] = (byte) t;
        // Alternates between 0 and 1 every frame. The cursor cell sits at 60+160*itemCount.
        blinkFrame++;
        if(blinkFrame > 1)
            blinkFrame = 0;
        img = SpriteCache.getImage(275);
        canvas.drawCell(img, blinkFrame, 30, 38, 60 + 160 * itemCount, 180);
        if(menuPhase == 30) {
            if(frameX == 0)
            {
                img = SpriteCache.getImage(162);
                SpriteDrawer.drawPulsing(animFrame, 0.1f, 1.0f, canvas, img, 5, 270);
                img = SpriteCache.getImage(161);
                canvas.drawImage(img, 340, 270);
            }
            else {
                img = SpriteCache.getImage(162);
                canvas.drawImage(img, 5, 270);
                img = SpriteCache.getImage(161);
                SpriteDrawer.drawPulsing(animFrame, 0.1f, 1.0f, canvas, img, 340, 270);
            }
        }

        if(menuPhase == 40) {
            // The frame is sized in 24-px units with one unit of margin each side. A 300-px text
            // gives h=14, a 336-px frame at x=72.
            int h = Canvas2D.textWidth("故事模式破關一次，才可選擇此人物!") / 24 + 2;
            MessageBox.drawFrame((480 - h * 24) >> 1, h);
            canvas.drawOutlinedText("故事模式破關一次，才可選擇此人物!", ( 480 -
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
        drawScore(308, 148, choice1, 5, 0);
        img = SpriteCache.getImage(103);
        canvas.drawImage(img, 180, 194);
        drawScore(308, 202, bonusLeft, 5, 0);

        img = SpriteCache.getImage(162);
        SpriteDrawer.drawPulsing(barTimers[1], 0.1f, 1.0f, canvas, img, 350, 275);
        img = SpriteCache.getImage(167);
        SpriteDrawer.drawPulsing(barTimers[2], 0.1f, 1.0f, canvas, img, 20, 153);
        img = SpriteCache.getImage(168);
        SpriteDrawer.drawPulsing(barTimers[3], 0.1f, 1.0f, canvas, img, 400, 153);

        // Each bid step moves the piece down 54 px. For example, bidCount 2 gives y=258.
        int e = 90 + 60 + (bidCount * 54);
        // slotsA must hold at least 10 entries.
        for(int m = 0; m < 2; m++) {
            slotsA[8 + m].frame = 1; slotsA[8 + m].index = m + 1;
            Animator.update(slotsA[7 + m]);
        }
        // (tick & 3) >> 1 runs 0,0,1,1, shifting the piece 1 px every two ticks.
        drawPiece(slotsA[8], 115 + 2 + ((FrameTimer.tick & 3) >> 1), e, 0);
    } else if (pendingAction == 170) {
        drawScreen();
    } else if (pendingAction == 180) {
        drawFreeModeEnd();
    } else if (pendingAction == 1000) {
        drawGrid();
    } else if (pendingAction == 9999) {
        drawGame2();
    }

    timer.render();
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
}
