package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;

import java.lang.reflect.Array;
import java.util.Random;

import engine.Bitmap;
import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;
import fx.SpriteDrawer;
import util.IntSorter;

public final class GameRenderer implements GLSurfaceView.Renderer {

	public final boolean updateResultPhase() {
		boolean rcode = false;
		int by = this.counter4;
		switch (by) {
			case 0:
				this.bonus3 = 0;
				this.hintState = 0;
				this.baseIndex2 = 0;
				this.baseFrame = 0;
				this.selectedUnit = 0;
				this.slotsA[7].frame = 8;
				this.slotsA[7].index = 5;
				// Seats with marks[3] set count as having no discards for the sorting and the
				// 13-discard check below.
				for (int i = 0; i < 4; i++)
					if (this.players2[i].flags[3] > 0) {
						this.hp[i] = 0;
					}
				// The four arrays are parallel, one entry per seat, and every swap below has to
				// move them together.
				for (int i = 0; i < 4; i++) {
					this.slots[i] = i;
					this.slotTiebreaks[i] = this.players2[i].roundScore;
					this.roundScores[i] = this.hp[i];
					this.totalScores[i] = this.players2[i].offset;
				}
				// order the seats by rank, ascending
				for (int m = 3; m > 0; m--)
					for (int i = 0; i < m; i++) {
						if (this.slotTiebreaks[i] > this.slotTiebreaks[i + 1]) {
							int sb = this.slotTiebreaks[i];
							int sA = this.slots[i];
							int sC = this.roundScores[i];
							int si = this.totalScores[i];
							this.slots[i] = this.slots[i + 1];
							this.slotTiebreaks[i] = this.slotTiebreaks[i + 1];
							this.roundScores[i] = this.roundScores[i + 1];
							this.totalScores[i] = this.totalScores[i + 1];
							this.slots[i + 1] = sA;
							this.slotTiebreaks[i + 1] = sb;
							this.roundScores[i + 1] = sC;
							this.totalScores[i + 1] = si;
						}
					}
				// break rank ties by discard count, then by the tiebreak value
				for (int m = 3; m > 0; m--)
					for (int i = 0; i < m; i++) {
						// Only entries of equal rank are passed on, so slotsB needs no swap in
						// this pass.
						if (this.slotTiebreaks[i] == this.slotTiebreaks[i + 1]) {
							IntSorter.sortPair(i, i + 1, this.roundScores, this.slots);
							if (this.roundScores[i] == this.roundScores[i + 1])
								IntSorter.sortPair(i, i + 1, this.totalScores, this.slots);
						}
					}
				// The first seat in sorted order with marks[3] set is swapped into the last
				// position, which case 10 reads as the seat to present.
				for (int i = 0; i < 4; i++) {
					if (this.players2[this.slots[i]].flags[3] > 0) {
						int sA = this.slots[3];
						int sb = this.slotTiebreaks[3];
						int sk = this.roundScores[3];
						this.slots[3] = this.slots[i];
						this.slotTiebreaks[3] = this.slotTiebreaks[i];
						this.roundScores[3] = this.roundScores[i];
						this.slots[i] = sA;
						this.slotTiebreaks[i] = sb;
						this.roundScores[i] = sk;
						break;
					}
				}
				// This runs after the marks[3] move, so a seat with marks[4] set takes the last
				// position over one with marks[3].
				for (int i = 0; i < 4; i++) {
					if (this.players2[this.slots[i]].flags[4] > 0) {
						int sA = this.slots[3];
						int sb = this.slotTiebreaks[3];
						this.slots[3] = this.slots[i];
						this.slotTiebreaks[3] = this.slotTiebreaks[i];
						this.slots[i] = sA;
						this.slotTiebreaks[i] = sb;
						break;
					}
				}
				// A seat in the last position with 13 or more discards gets rank 15, written both
				// to the sorted copy and to the player itself.
				if (this.hp[this.slots[3]] >= 13) {
					PlayerSlot aPlayerSlot = this.players2[this.slots[3]];
					this.slotTiebreaks[3] = 15;
					aPlayerSlot.roundScore = 15;
				}
				this.menuPhase = 100;
				this.frameX = 360;
				this.counter4 = 2;
				break;
			case 90:
				messageBox.flags = 16777216;
				messageBox.offsetX = 3;
				messageBox.offsetY = 3;
				messageBox.text = null;
				messageBox.title = null;
				messageBox.buffer_last_time = 0L;
				messageBox.buffer_current_time = 0L;
				messageBox.buffer_start_time = 0L;
				this.timer.start(6);
				this.counter4 = 95;
				break;
			case 95:
				if (this.timer.isFinished()) {
					this.timer.state = 11;
					this.counter4 = 100;
				}
				break;
			case 100:
				releaseMemory();
				rcode = true;
				// Resetting to 0 lets the next call start the result sequence from the beginning.
				this.counter4 = 0;
				break;
			case 40:
				// acts was left at 2 by case 2, so this counts down over two calls.
				this.hintState--;
				if (this.hintState <= 0) {
					this.hintState = 0;
					if (this.selectedUnit != 0)
						this.counter4 = 30;
					else {
						messageBox.offsetX = 0;
						messageBox.offsetY = 10 * 4;
						messageBox.fillColor = Canvas2D.rgb(0, 0, 0);
						messageBox.setMessage(GameData.currentLevel + nextRandom(8), 200, Canvas2D.screenWidth - 120, 360, 6 * 12, 1);
						this.counter4 = 20;
					}
				}
				break;
			case 20:
				// Only positions 0 to 2 are placed, and seat 0 is skipped by the > 0 test.
				for (int i = 0; i < 3; i++) {
					if (this.slots[i] > 0)
						players[this.slots[i]].setIndex(8, this.handOwner + 50);
				}
				layoutSingleButton(240, 160, 240, 160);
				// This path waits 40 * 75 = 3000 on the timer, against 40 * 25 = 1000 on the path
				// through case 30.
				FrameTimer.start(40 * 75);
				this.counter4 = 80;
				break;
			case 30:
				// For example, seat 1 gives 2 and seat 3 gives 0.
				int acropIdx = Math.abs(this.selectedUnit - 3);
				// cardIndexes of the selected seat must be at least 2 to index levelIndices.
				int sRowIx = GameData.levelIndices[cardIndexes[this.selectedUnit] - 2];
				int subRowIx = boardCells2[sRowIx][0].next();
				players[this.selectedUnit].buildLabel(acropIdx, 8, 9, this.dialog, cardIndexes[this.selectedUnit] - 2, subRowIx, this.handOwner);
				for (int i = 0; i < 3; i++) {
					if (this.slots[i] > 0)
						players[this.slots[i]].setIndex(8, this.handOwner + 50);
				}
				FrameTimer.start(40 * 25);
				layoutSingleButton(240, 160, 240, 160);
				this.counter4 = 80;
				break;
			case 80:
				if (!FrameTimer.isRunning()) {
					this.counter4 = 90;
				}
				break;
			case 2:
				this.hintState++;
				if (this.hintState >= 2) {
					this.hintState = 2;
					this.counter4 = 5;
				}
				break;
			case 5:
				this.baseFrame++;
				if (this.baseFrame > 3) {
					this.baseFrame = 3;
					this.counter4 = 6;
				}
				break;
			case 6:
				this.baseIndex2++;
				if (this.baseIndex2 >= 2) {
					this.baseIndex2 = 0;
					this.counter4 = 10;
				}
				break;
			case 10:
				// Seat 0 in the last position takes the second branch: targetY rises by 10 per
				// call, 10, 20, 30, 40, before moving on.
				this.selectedUnit = this.slots[3];
				if (this.selectedUnit != 0) {
					soundManager.play(4);
					this.bonus3 = 0;
					this.counter4 = 40;
					break;
				}
				soundManager.play(3);
				this.bonus3 += 10;
				if (this.bonus3 >= 40) {
					this.bonus3 = 40;
					this.counter4 = 40;
					break;
				}
				break;
		}
		return rcode;
	}

    public final boolean updateEndingPhase() {
        boolean bl = false;
        // Only 0, 80 and 100 are handled here, so this method never leaves state 20 by itself.
        switch (this.helpState) {
            case 0: {
                this.timer.state = 10;
                this.helpState = 20;
                break;
            }
            case 100: {
                bl = true;
                break;
            }
            case 80: {
                this.helpState = 100;
            }
        }
        return bl;
    }

    public final void resetSlots() {
		for (int m = 0; m < 4; m++) {
			this.players2[m].roundScore = 0;
			this.players2[m].rank = 0;
			// difficulty must be a valid index into spriteHeights.
			this.players2[m].points = GameData.spriteHeights[difficulty];
			this.players2[m].count = 0;
			this.players2[m].order = 0;
			for (int j = 0; j < 5; j++)
				this.players2[m].flags[j] = 0;
			this.players2[m].status = 0;
		}
		for (int m = 0; m < 7; m++)
			this.handScores[m] = 0;
	}

    public final void drawFreeModeEnd() {
        this.drawWaves();
        GameRenderer.drawWindow(96, 100, 12, 5);
        int strLenW = Canvas2D.textWidth("自由模式結束");
        // Subtraction binds before the shift, so this centres the text in 480, e.g. width 120
        // gives x = 180.
        int x = 480 - strLenW >> 1;
        int y = (320 - Canvas2D.fontHeight >> 1) + 15;
        canvas.drawOutlinedText("自由模式結束", x, y, Canvas2D.rgb(0xff, 0xe8, 0xbb), Canvas2D.rgb(77, 28, 15));
    }

    public final boolean updateMenuPhase() {
        boolean rcode = false;
        // Skipping is accepted only in states 20 and 22; sY = 1 then runs four animFrame steps
        // before jumping to 30.
        if (this.menuTimer >= 20 && this.menuTimer < 30 && inputState.isTriggered(5, 2)) {
            soundManager.play(11);
            this.historyIndex = 1;
        }
        if (this.historyIndex > 0) {
            GameRenderer.animFrame += 1;
            if (GameRenderer.animFrame > 3) {
                this.historyIndex = 0;
                GameRenderer.animFrame = 0;
                this.menuTimer = 30;
            }
        }
        switch (this.menuTimer) {
            case 0: {
                this.historyIndex = 0;
                GameRenderer.animFrame = 0;
                int i = 0;
                while (i < 2) {
                    this.levelIndex[i] = i + 12;
                    ++i;
                }
                this.scrollRemaining = 0;
                this.scrollY = 330;
                this.menuDelay = 340;
                this.timer.start(1);
                this.menuTimer = 10;
                break;
            }
            case 10: {
                if (!this.timer.isFinished()) break;
                this.menuTimer = 20;
                break;
            }
            case 20: {
                // Starting from 340, fifteen steps of 30 reach -110, which moves on to the next
                // image.
                this.menuDelay -= 30;
                if (this.menuDelay <= -100) {
                    this.menuDelay = 340;
                    int[] indices = this.levelIndex;
                    int slot = 0;
                    int current = indices[slot];
                    indices[slot] = current + 1;
                    // Counting from 12, the fourteenth advance gives 26 and wraps to 11; state 22
                    // then slides the image to 120 and holds it there.
                    if (this.levelIndex[0] > 25) {
                        this.levelIndex[0] = 11;
                        this.menuTimer = 22;
                    } else {
                        this.menuTimer = 20;
                    }
                }
                this.scrollY -= 6;
                // scrollRemaining comes from drawHud, so the text has to be fully scrolled out as
                // well as scrollY reaching 0; from 330 that takes at least 55 calls.
                if (this.scrollRemaining > 0 || this.scrollY > 0) break;
                this.menuTimer = 30;
                break;
            }
            case 22: {
                this.menuDelay -= 30;
                if (this.menuDelay <= 120) {
                    this.menuDelay = 120;
                }
                this.scrollY -= 6;
                if (this.scrollRemaining > 0 || this.scrollY > 0) break;
                this.menuTimer = 30;
                break;
            }
            case 30: {
                this.timer.start(4);
                this.menuTimer = 32;
                break;
            }
            case 32: {
                if (!this.timer.isFinished()) break;
                this.timer.state = 11;
                this.menuTimer = 80;
                break;
            }
            case 80: {
                this.menuTimer = 100;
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
    public final void handleInput2() {
		if (this.zoneB == 20) {
			if (inputState.isTriggered(3, 2)) {
				this.historyIndex = 1;
			}
			if (inputState.isTriggered(0, 2)) {
				this.historyIndex = 2;
			}
			if (inputState.isTriggered(5, 2)) {
				soundManager.play(11);
				this.historyIndex = 3;
			}
			if (this.historyIndex > 0) {
				// The action fires on the fourth frame after a trigger, and the timer is cleared
				// with it.
				this.barTimers[this.historyIndex]++;
				if (this.barTimers[this.historyIndex] > 3)
					switch (this.historyIndex) {
						case 1:
							this.chipCount2--;
							if (this.chipCount2 <= 0) {
								this.chipCount2 = 0;
							}
							this.barTimers[this.historyIndex] = 0;
							this.historyIndex = 0;
							break;
						case 2:
							// Scrolling down is only possible with more than four rows, and stops
							// at difficulty % 4.
							if (difficulty > 4) {
								this.chipCount2++;
								this.cardIndex = difficulty % 4;
								if (this.chipCount2 >= this.cardIndex) {
									this.chipCount2 = this.cardIndex;
								}
							}
							this.barTimers[this.historyIndex] = 0;
							this.historyIndex = 0;
							break;
						case 3:
							this.zoneB = 80;
							this.barTimers[this.historyIndex] = 0;
							this.historyIndex = 0;
							break;
					}
			}
		}
	}

    public final void drawHud() {
        Bitmap image = SpriteCache.getImage(171);
        String name = this.messageText;
        GameRenderer.canvas.drawRegion(image, 0, 160, 480, 320, 0, 0);
        // levelIndex[0] runs from 12 to 25 and then sits at 11, so this draws indices 1 to 15.
        SpriteCache.drawSprite(this.levelIndex[0] - 10, 0, this.menuDelay, 320, 0);
        GameRenderer.canvas.drawLine(240, 0, 240, 320, Canvas2D.rgb(0, 0, 0));
        if (this.menuTimer >= 20) {
            // The return value is fed back to updateMenuPhase, and it is only refreshed once
            // menuTimer reaches 20.
            this.scrollRemaining = GameRenderer.canvas.drawTextBlock(name, 26, 240, 80, 320, 240, this.scrollY, Canvas2D.rgb(0xff, 0xe8, 0xbb), 1);
            Bitmap image2 = SpriteCache.getImage(158);
            SpriteDrawer.drawFading(GameRenderer.animFrame, 0.1F, 1.0f, GameRenderer.canvas, image2, 350, 270);
        }
    }

    public final boolean updateStagePhase() {
        boolean bl = false;
        switch (this.zoneB) {
			case 0: {
				this.counterC = 1;
				this.stageTicks = 0;
				this.baseFrame = 0;
				this.slotsB[0].frame = 11;
				this.slotsB[0].index = 10;
				this.slotsA[7].frame = 8;
				this.slotsA[7].index = 5;
				this.chipCount2 = 0;
				this.chipCount = 0;
				this.cardIndex = 0;
				this.zoneB = 10;
				break;
			}
			case 100: {
				bl = true;
				this.zoneB = 0;
				break;
			}
			case 10: {
				// For difficulty 5 to 7, difficulty % 4 equals difficulty - 4: the first row that
				// keeps the last row inside a four-row window, e.g. 2 for 6 rows.
				this.cardIndex = difficulty % 4;
				this.stageTicks++;
				// A new row appears every fifth tick until chipCount equals difficulty.
				if (this.stageTicks % 5 == 0) {
					this.chipCount++;
					if (this.chipCount >= difficulty) {
						this.chipCount = difficulty;
						if (difficulty > 4) {
							this.chipCount2++;
							if (this.chipCount2 >= this.cardIndex) {
								this.stageTicks = 0;
								this.chipCount2 = this.cardIndex;
								this.zoneB = 15;
							}
						} else {
							this.stageTicks = 0;
							this.chipCount2 = 0;
							this.zoneB = 15;
						}
					}
				}
				break;
			}
			case 15: {
				this.stageTicks++;
				if (this.stageTicks > 5) {
					this.stageTicks = 5;
					this.zoneB = 20;
				}
				break;
			}
			case 80: {
				this.zoneB = 100;
				break;
			}
			case 20: {
				this.baseFrame++;
				if (this.baseFrame > 3) {
					this.baseFrame = 3;
					// counterC steps 1 to 9 and then holds at 11, never 10, so the blink test in
					// drawGrid hides the sprite only while it is 5.
					this.counterC++;
					if (this.counterC >= 10) {
						this.counterC = 11;
					}
				}
			}
		}
        return bl;
    }

    public final void drawGrid() {
        this.drawWaves();
        GameRenderer.drawWindow(60, 52, 15, 11);
        if (difficulty != 7) {
            SpriteCache.drawSprite(1, 3, 320, 118, 0);
        } else {
            SpriteCache.drawSprite(1, 2, 320, 118, 0);
        }
        if (this.zoneB >= 20 && (this.counterC % 5) != 0) {
            if (difficulty != 7) {
                SpriteCache.drawSprite(29, this.baseFrame + 4, 160, 98, 0);
            } else {
                SpriteCache.drawSprite(29, this.baseFrame + 8, 160, 98, 0);
            }
        }
        // At most four rows are shown, starting at row chipCount2.
        int nMaxDisplayLine = this.chipCount;
        nMaxDisplayLine = nMaxDisplayLine >= 4 ? 4 : this.chipCount;
        if (this.zoneB > 0) {
            Bitmap image2 = SpriteCache.getImage(18);
            for (int m = 0; m < 13; ++m) {
                for (int i = 0; i < nMaxDisplayLine; ++i) {
                    GameRenderer.canvas.drawImage(image2, m * 24 + 84, i * 40 + 118);
                }
            }
            int i;
            for (i = 0; i < nMaxDisplayLine; ++i) {
                GameRenderer.drawWindIcon(84, i * 40 + 98, 0);
                GameRenderer.drawNumber36(124, i * 40 + 103, this.chipCount2 + i);
                GameRenderer.drawWindIcon(174, i * 40 + 100, 2);
                // imgOffset has 7 entries, so chipCount2 + 3 must stay below 7; difficulty % 4
                // keeps chipCount2 at 3 or less.
                int n = this.handScores[this.chipCount2 + i];
                GameRenderer.drawSignedScore(n, 381, i * 40 + 121, 0, 0, 2);
            }
            if (difficulty < 7 && this.chipCount >= difficulty) {
                Bitmap image3 = SpriteCache.getImage(37);
                // marks the last listed row
                if (difficulty < 5) {
                    // The loop has left i equal to the number of rows drawn, so i - 1 is the last
                    // visible row.
                    i--;
                    GameRenderer.canvas.drawImage(image3, 334, i * 40 + 106);
                } else if (this.chipCount2 == this.cardIndex) {
                    i--;
                    GameRenderer.canvas.drawImage(image3, 334, i * 40 + 106);
                }
            }
            if (this.zoneB >= 15) {
                Bitmap footerImage = SpriteCache.getImage(18);
                for (int m = 0; m < 13; ++m) {
                    GameRenderer.canvas.drawImage(footerImage, m * 24 + 84, 275);
                }
                Bitmap image4 = SpriteCache.getImage(38);
                GameRenderer.canvas.drawImage(image4, 84, 262);
                GameRenderer.drawSignedScore(this.players2[0].totalScore, 300, 277, 0, 0, 2);
            }
            Bitmap image5 = SpriteCache.getImage(162);
            SpriteDrawer.drawFading(this.barTimers[3], 0.1f, 1.0f, GameRenderer.canvas, image5, 340, 270);
            // With more than four rows, lane 220 is drawn unless the window is at the end and lane
            // 70 unless it is at the start.
            if (this.chipCount > 4) {
                if (this.chipCount2 == 0) {
                    this.drawLane(220, 1);
                } else if (this.chipCount2 == this.cardIndex) {
                    this.drawLane(70, 0);
                } else {
                    this.drawLane(70, 0);
                    this.drawLane(220, 1);
                }
            }
        }
    }
}
