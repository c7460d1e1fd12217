package app.game;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import engine.Bitmap;
import engine.Canvas2D;
import engine.InputState;

/**
 * 遊戲核心：GLSurfaceView.Renderer 實作。
 */
public final class GameRenderer implements GLSurfaceView.Renderer{ 

	/**
	 * 依 scaleHold 階段繪製過場動畫
	 */
	public final void drawScene() {
		int phase = phaseCode;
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

		if (scaleHold == 20) {
			int baseX = offsetScale * -15 + progressA;
			Bitmap sheet = imageBank.getImage(25);
			int k;
			// After the loop, k is counter2 + 2, and that entry places the cropped strip below.
			// xTableAlt and yTableAlt therefore need at least counter2 + 3 entries.
			for (k = counter2; k < counter2 + 2; k++) {
				canvas.drawImage(sheet, xTableAlt[k] + baseX, yTableAlt[k] + 64);
			}
			canvas.drawRegion(sheet, 0, 0, 148, 18, baseX + xTableAlt[k], 64 + yTableAlt[k]);
			Bitmap figure = imageBank.getImage(bonus);
			if (bonus == 23) {
				canvas.drawRegion(figure, 0, 31, 354, 137, baseX + pressOffsetX[frame], pressOffsetY[frame] + 91);
			} else {
				canvas.drawRegion(figure, 0, 0, 368, 137, baseX + pressOffsetX[frame], pressOffsetY[frame] + 91);
			}
			animator.update(slotsA[3]);
			slotsA[3].pose = (byte) actorFlag;
			if (flag > 0) {
				drawPiece(slotsA[3], 360, 215, 0);
			}
		}

		if (scaleHold == 30) {
			Bitmap marker = imageBank.getImage(28);
			drawCard(baseOffsets[frame] + 240, 115, popupValue * 13 + 6, 0);
			int step = progressA;
			// The full marker shows for steps 0-6 and a cropped one at 7, with none after, so
			// xStepTable needs 8 entries.
			if (step < 7) {
				canvas.drawImage(marker, xStepTable[step] + 240, 93);
			} else if (step == 7) {
				canvas.drawRegion(marker, 0, 14, 32, 45, xStepTable[step] + 240, 93);
			}
			animator.update(slotsA[3]);
			Bitmap glow = imageBank.getImage(26);
			if (blinkCounter % 2 != 0) {
				canvas.drawImage(glow, -50, 88);
				slotsA[3].pose = 4;
			} else {
				slotsA[3].pose = 5;
			}
			if (progressA > 3) {
				drawPiece(slotsA[3], 350, 195, 0);
			}
		}

		if (scaleHold == 40) {
			for (int i = 0; i < counter2; i++) {
				drawCard(i * 15 + 20, 133, 0, 1);
			}
			Bitmap marker = imageBank.getImage(28);
			int pos = frame;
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
			if (frame >= 15) {
				animator.update(slotsA[3]);
				if (blinkCounter % 2 != 0) {
					slotsA[3].pose = 0;
				} else {
					slotsA[3].pose = 1;
				}
				drawPiece(slotsA[3], 370, 205, 0);
			}
		}

		if (scaleHold == 50) {
			int pose;
			if (frame > 1) {
				pose = 2;
			} else {
				pose = 0;
			}
			// 角色編號為 0 時以 1 代替
			int charId = players[activeIndex].baseX;
			if (charId == 0) {
				imageBank.getClass();
				SpriteCache.drawSprite(1, pose, 130, 225, 0);
			} else {
				imageBank.getClass();
				SpriteCache.drawSprite(charId, pose, 130, 225, 0);
			}
			if (frame < 2) {
				int startX = progressA + 155;
				for (int k = 0; k < 3; k++) {
					drawCard(k * 5 + startX, 133, 0, 1);
				}
			}
			animator.update(slotsA[3]);
			animator.update(slotsA[4]);
			animator.update(slotsA[5]);
			slotsA[3].pose = (byte) actorFlag;
			drawPiece(slotsA[3], progressA + 190, 226, 0);
			if (progressA >= 15 && frame < 5) {
				// The count goes up to 3 and holds there, so the burst keeps showing frame 3 while
				// the condition lasts.
				if (++networkMode > 2) {
					networkMode = 3;
				}
				Bitmap burst = imageBank.getImage(27);
				canvas.drawFrame(burst, networkMode, 40, 40, 180, 153);
			}
			animator.update(slotsA[5]);
			if (frame > 2) {
				if (blinkCounter % 2 != 0) {
					slotsA[5].pose = 2;
				} else {
					slotsA[5].pose = 3;
				}
				drawPiece(slotsA[5], 360, 200, 0);
			}
		}

		// 上下邊框
		int stage = scaleHold;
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
    public final void drawGame2() {
        SpriteCache sc = imageBank;
        sc.getClass(); 
        Bitmap tex1 = sc.getImage(170);
        
        // 準備精靈動畫幀
		animator.update(slotsA[0]);
		animator.update(slotsA[1]);
		clearScreen();
		
		// The slots are still animated and the screen cleared before this return, so state 0
		// frames show only the cleared screen.
		if (endState < 30) return;

		// 取出顯示文字
        String currentText = label;
		String overlayText = messageText;

		// 繪製捲動背景
		canvas.drawImage(tex1, backgroundScrollX, 0);
		canvas.drawImage(tex1, backgroundScrollY, 0);
		
		// 畫角色
		 drawPiece(slotsA[0], backgroundScrollX+ 390, 150, 0);
		 drawPiece(slotsA[0], backgroundScrollX+ 340, 160, 0);
		 drawPiece(slotsA[0], backgroundScrollX+ 260, 105, 0);
		 drawPiece(slotsA[0], backgroundScrollX- 10, 120, 0);
		 drawPiece(slotsA[0], backgroundScrollY+ 390, 150, 0);
		 drawPiece(slotsA[0], backgroundScrollY+ 340, 160, 0);
		 drawPiece(slotsA[0], backgroundScrollY+ 260, 105, 0);
		 drawPiece(slotsA[0], backgroundScrollY- 10, 120, 0);

		if(modeFlag==0){
			drawPiece(slotsA[1], swayTableA[leftSwayIndex] - wobbleOffset, swayTableB[leftSwayIndex] + wobbleOffset, 0);
	        drawPiece(slotsA[1], swayTableA[rightSwayIndex] - wobbleOffset, swayTableB[rightSwayIndex] + wobbleOffset, 0);
	        drawPiece(slotsA[1], swayTableA[0] - wobbleOffset, swayTableB[0] + wobbleOffset, 0);
	        drawPiece(slotsA[1], swayTableA[0] - wobbleOffset, swayTableB[0] + wobbleOffset, 0);
		}
        
		if(modeFlag==0){
	  
		imageBank.getClass(); 
        // 240 - panelX/2 keeps the sprite centred in the area left of the panel; for example,
        // panelX 240 gives 120, the centre of 0..240. pendingTicks stays within 0..8 after
        // updateScroll, so bounceTable needs 9 entries.
        SpriteCache.drawSprite(1, 2, 240 - (panelX >> 1), 230 + bounceTable[pendingTicks] + (zoneB), 0);
		}
        
        else{
        	imageBank.getClass(); 
            SpriteCache.drawSprite(1, 3, 240 - (panelX >> 1), 230 + bounceTable[pendingTicks] + (zoneB), 0);
        }
		
		if(modeFlag!=0){
		// This is a 9 × 9 grid at a 64-px pitch, 576 px square.
		for (int i = 0; i < 9; i++) 	
			for (int j = 0; j < 9; j++) 
				drawPiece(slotsA[1], i*64, j*64, 0);
                
		}
		// This black panel slides in from the right edge. With panelX at 240 it covers x 240..480.
		canvas.fillRect(480 - panelX, 0, 240, 320, Canvas2D.rgb(0, 0, 0));
		canvas.fillRect(0, 230 + zoneB, 480, 90, Canvas2D.rgb(0, 0, 0));
		
		messageBox.advanceText();
	
		
		// 置中系統文字與對話框狀態
		if ((messageBox.flags & (1 << 24)) == 1<<24) {
			 endFlag= canvas.drawTextBox(currentText, Canvas2D.DEFAULT_FONT, 240, 80, 320, 240, endScore, Canvas2D.rgb(255, 232, 187),1);
		}
		if ((endFlag==0)&&(endBonus!=0)) {
			 canvas.drawTextBox(overlayText, Canvas2D.DEFAULT_FONT, 240, 80, 320, 240, 120, Canvas2D.rgb(255, 232, 187),1);
		}
	
	}

    /**
     * 依 itemValues 進行希爾排序，itemColors 與 itemLevels 隨之交換
     */
    public final void sortSprites() {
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
						if (itemValues[h] > itemValues[h + i]) {
							final int tmp = itemColors[h];
							itemColors[h] = itemColors[h + i];
							itemColors[h + i] = tmp;

							final int tmp2 = itemLevels[h];
							itemLevels[h] = itemLevels[h + i];
							itemLevels[h + i] = tmp2;

							final int tmp3 = itemValues[h];
							itemValues[h] = itemValues[h + i];
							itemValues[h + i] = tmp3;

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
        if (activeSprites <= 0) return;
        
        Stage[] objArray = buttons;
        int totalActive = activeSprites;
        
        for (int i = totalActive - 1; i >= 0; --i) {
            Stage currentObj = objArray[i];
            // Every object loses one life per call. Types 2, 5 and 9 add it back, so only other
            // types age out. An object that enters with life 1 drops to 0, skips the switch and is
            // removed whatever its type.
            int lt = --currentObj.life;
            short physicsType = (short)(currentObj.flags & 0xF);
            
            if (lt > 0) {
                switch (physicsType) {
                    case 2: // 移動物件
                        currentObj.life++; // 抵銷遞減，保持存活
                        // For type 2, kind is the X step per frame. Type 5 uses kind as an index
                        // into blocked, busy and flags2.
                        currentObj.x += (int)currentObj.kind;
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
                        int kindIdx = currentObj.kind;
                        boolean lethal = blocked[kindIdx];
                        SpriteUnit animSprite = currentObj.sprite;
                        
                        if (busy[kindIdx]) {
                            switch (animSprite.index) {
                                case 21:
                                case 23:
                                    animSprite.index = 23;
                                    break;
                                case 20:
                                case 22:
                                    animSprite.index = 22;
                                    break;
                            }
                        } else if (flags2[kindIdx]) {
                            switch (animSprite.index) {
                                case 21:
                                case 25:
                                    animSprite.index = 25;
                                    break;
                                case 20:
                                case 24:
                                    animSprite.index = 24;
                                    break;
                            }
                        } else {
                            switch (animSprite.index) {
                                case 21:
                                case 25:
                                case 23:
                                    animSprite.index = 21;
                                    break;
                                case 20:
                                case 24:
                                case 22:
                                    animSprite.index = 20;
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
        while (i < activeSprites) {
            Stage currentObj = buttons[i];
            // Swap-remove: the last live entry moves into slot i, and i is stepped back so that
            // moved entry is checked too. This breaks the old order, which is why the sort runs
            // afterwards. When slot i is the last one, it is left null.
            if (currentObj.life <= 0) {
                currentObj.sprite = null;
                buttons[i] = null;
                activeSprites--;
                buttons[i] = buttons[activeSprites];
                i--;
            }
            i++;
        }

        // 根據 sortKey 以 Shell Sort 排序
        Stage tempObj = new Stage();
        tempObj.sprite = new SpriteUnit();
        
        for (int gap = activeSprites / 2; gap > 0; gap /= 2) {
            for (int startIdx = 0; startIdx < gap; ++startIdx) {
                for (int idx = startIdx + gap; idx < activeSprites; idx += gap) {
                    int curr = idx - gap;
                    while (curr >= startIdx && buttons[curr].sortKey > buttons[curr + gap].sortKey) {
                        copyState(tempObj, buttons[curr]);
                        copyState(buttons[curr], buttons[curr + gap]);
                        copyState(buttons[curr + gap], tempObj);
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
    public final void handleMessage2() {
		switch (score) {

		// This takes two calls: the first closes the menu, and the next stops the run, sends
		// message 1 and resets. Any other score is ignored.
		case 10:
			menu.scheduleHideBanner();
			score = 20;
			break;
		case 20:
			setRunState(0);
			handler.sendEmptyMessage(1);
			score = 0;
			break;
		}
	}
    
    /**
     * 依分數排序四名對戰者並更新相關索引。
     */
    public final void sortTiers() {
        final int[] tierIndices = new int[4];
        final int[] tierScores = new int[4];
        
        for (int i = 0; i < 4; i++) {
            tierIndices[i] = i;
            tierScores[i] = players2[i].points;
        }
        
        // 冒泡排序
        for (int outer = 3; outer > 0; outer--) {
            for (int inner = 0; inner < outer; inner++) {
                // The sort is ascending by points, and ties keep the lower player index first. For
                // example, points {5, 9, 2, 7} give the order {2, 0, 3, 1}.
                if (tierScores[inner] > tierScores[inner + 1]) {
                    // Swap indices
                    int tempIndex = tierIndices[inner];
                    tierIndices[inner] = tierIndices[inner + 1];
                    tierIndices[inner + 1] = tempIndex;

                    // Swap scores
                    int tempScore = tierScores[inner];
                    tierScores[inner] = tierScores[inner + 1];
                    tierScores[inner + 1] = tempScore;
                }
            }
        }
        
        // 分數最低的兩名
        for (int i = 0; i < 2; i++) {
            // In that example, bonusFlags become {2, 0}.
            bonusFlags[i] = tierIndices[i];
        }
        
        // 分數較高兩名中最後一個非 0 的索引
        for (int j = 2; j < 4; j++) {
            final int temp2 = tierIndices[j];
            // The indices are distinct, so heldIndex is tierIndices[3] unless that is 0, in which
            // case it is tierIndices[2]. The example gives 1.
            if (temp2 != 0) {
                heldIndex = temp2;
            }
        }
        
        if (difficulty >= 7) {
            // This is the index of the highest score, 1 in the example.
            modeFlag = tierIndices[3];
        }
    }
    
/**
 * 捲動背景並更新晃動偏移
 */	
public final void updateScroll() {
	backgroundScrollX += 4;
	backgroundScrollY += 4;
	
	wobbleOffset += 2 + nextRandom(10);
	pendingTicks ++;

	// The two copies start 480 apart (0 and -480), both move 4 px per call and wrap from 480 to
	// -480. This keeps them 480 apart, so they tile without a gap.
	if (backgroundScrollX >= 480) {backgroundScrollX = -480;}
	if (backgroundScrollY >= 480) {backgroundScrollY = -480;}

	// Once the wobble reaches 200 it restarts, and new sway entries are picked for the two swaying
	// pieces.
	if (wobbleOffset >= 200) {
		wobbleOffset = 0;
	    leftSwayIndex =nextRandom(6);
	    rightSwayIndex = nextRandom(6);
	   
	    }
	    
	if (pendingTicks > 8) {
		pendingTicks = 0;
		
		}
	}


/**
* 動畫狀態機制
*/
public final boolean updateSceneState() {
	switch (endState) {
	case 0:
		timer.state = 10;
		// configLoaded is static, so "cfg" is written only on the first pass through state 0 in
		// the process.
		if (!configLoaded) {
			configLoaded = true;
			byte[] data = colorCodes;
			InputState.open("cfg");
			if (configLoaded) {
				data[1] = 1;
			} else {
				data[1] = 0;
			}
			InputState.write(data.length, data);
		}
		endFlag = 0;
		endScore =320;
		backgroundScrollX = 0;
		backgroundScrollY = -480;
		wobbleOffset = 0;
		pendingTicks = 0;
		for(int i=0;i<2 ;i++){
			slotsA[i].frame = 1;
		}
		slotsA[0].index = 5;
	
		if(modeFlag==0){
		slotsA[1].index = 6;
		playerSprite = 2;
		}else{
		slotsA[1].index = 7;
		playerSprite = 3;
		}
		actorCount = 0;
		endBonus = 0;
		panelX = 0;
		zoneB = 0;
        timer.start(3);
		// The states run 0 → 30 → 40 → 50 → 60 → 70, and only state 100 makes this return true.
		endState = 30;
		break;
	case 30:
		if (timer.isFinished()) {
			messageBox.offsetY = messageBox.offsetX = 0;
			messageBox.fillColor = Canvas2D.rgb(255, 232, 187);
			messageBox.shadowColor  = Canvas2D.rgb(77, 28, 15);
			messageBox.setMessage(playerSprite, 10, 250, 480, 192, 0);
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
		zoneB +=20;
		// The steps run 20, 40, 60, 80, then 100 is clamped to 90. That moves the bottom bar's top
		// edge to y 320.
		if (zoneB >= 90) {
			zoneB = 90;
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
		// endScore starts at 320 in state 0 and is passed to drawTextBox, dropping by 5 per call.
		endScore -=5;
		int limit = endFlag;
		// endFlag is the drawTextBox result that drawGame2 stores while bit 24 is set. Once it is
		// positive, endBonus becomes nonzero, which lets the overlay text draw when endFlag is 0.
		if (limit > 0) {
			endBonus =limit+1;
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

}
