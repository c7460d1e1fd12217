package app.game;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import java.util.Random;
import engine.Canvas2D;
import engine.FrameTimer;
import engine.InputState;
import engine.SoundBank;

/**
 * Renderer whose updateFrame drives the menu and game through integer state codes kept in fields.
 * Many counters and tables are static and therefore shared by all instances.
 */
public final class GameRenderer
implements GLSurfaceView.Renderer {

  /**
   * Advances one frame. Every delay here counts calls rather than time, so it must be called once
   * per frame.
   */
  public final void updateFrame() {
      boolean bl2;
      int h;
      boolean bl3;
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
                      soundManager.playSound(11);
                      this.historyIndex = 1;
                  }
                  // This is the confirm delay. The press frame sets historyIndex and already
                  // raises animFrame to 1, so the action fires on the third frame after the press.
                  // animFrame is static and shared by every confirm counter in this method, so
                  // each one resets it to 0 when it fires.
                  if (this.historyIndex > 0 && ++animFrame > 3) {
                      this.historyIndex = 0;
                      animFrame = 0;
                      this.enterMenu(altMode, false);
                      this.setupMenuLayout();
                      this.resumeTimer = 20;
                      break;
                  }
                  break;
              }
              case 50: {
                  if (inputState.isJustPressed(5, 2)) {
                      soundManager.playSound(11);
                      this.historyIndex = 1;
                  }
                  if (this.historyIndex > 0 && ++animFrame > 3) {
                      this.historyIndex = 0;
                      animFrame = 0;
                      this.enterMenu(altMode, false);
                      this.setupMenuLayout();
                      this.resumeTimer = 20;
                      break;
                  }
                  break;
              }
              case 70: {
                  this.handleInput();
                  break;
              }
              case 90: {
                  // Input is taken only once zoneB has reached 20, after the save check and its
                  // timer in the second switch.
                  if (this.zoneB != 20) break;
                  // The two-way choice appears only after a valid save was read. Key 5 leads to
                  // zoneB 30 and key 3 leads to zoneB 80. Without a save, key 5 goes straight to
                  // 80.
                  if (this.exitRequested) {
                      if (inputState.isJustPressed(5, 2)) {
                          soundManager.playSound(11);
                          this.counterC = 0;
                          this.historyIndex = 1;
                      }
                      if (inputState.isJustPressed(3, 2)) {
                          soundManager.playSound(11);
                          this.counterC = 1;
                          this.historyIndex = 1;
                      }
                      if (this.historyIndex > 0 && ++animFrame > 3) {
                          this.historyIndex = 0;
                          animFrame = 0;
                          this.zoneB = this.counterC == 0 ? 30 : 80;
                          break;
                      }
                      break;
                  }
                  if (!inputState.isJustPressed(5, 2)) break;
                  soundManager.playSound(11);
                  this.zoneB = 80;
                  break;
              }
              // This runs for every resumeTimer value without its own case, including 20 and the
              // timed transition states. The second block below is used only when twoPlayer is set
              // and resumeTimer is 20.
              default: {
                  if (!this.twoPlayer || this.resumeTimer != 20) {
                      // Selection takes two taps. A key on a new index moves the highlight (sound
                      // 20), and the same index again arms the action (sound 21). Only the first
                      // five columnOrder entries are polled. If several keys are pressed in one
                      // frame, the last one decides cardIndex.
                      for (k = 0; k < 5; ++k) {
                          if (inputState.isJustPressed(this.columnOrder[k], 2)) {
                              this.cardIndex = k;
                              if (this.chipCount == k) {
                                  soundManager.playSound(21);
                                  this.clearCount = 1;
                                  continue;
                              }
                              soundManager.playSound(20);
                              this.chipCount = this.cardIndex;
                              continue;
                          }
                      }
                      // Each entry counts in its own barTimers slot, so the action fires three
                      // frames after arming. The counter and clearCount are then reset so it runs
                      // once.
                      if (this.clearCount > 0 && ++this.barTimers[this.cardIndex] > 3) {
                          this.clearCount = 0;
                          animFrame = 0;
                          this.barTimers[this.cardIndex] = 0;
                          switch (this.cardIndex) {
                              case 0: {
                                  this.menu.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.enterMenu(altMode, false);
                                  this.setupMenuLayout();
                                  break;
                              }
                              case 1: {
                                  this.menu.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.layoutSingleButton(240, 160, 240, 160);
                                  this.historyIndex = 0;
                                  animFrame = 0;
                                  this.resumeTimer = 40;
                                  break;
                              }
                              case 2: {
                                  this.menu.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.layoutSingleButton(415, 285, 150, 150);
                                  this.historyIndex = 0;
                                  animFrame = 0;
                                  this.resumeTimer = 50;
                                  break;
                              }
                              case 3: {
                                  this.menu.refreshBanner();
                                  this.connectIfOnline(1);
                                  this.enterMenu(altMode, false);
                                  this.resetVolumeSettings();
                                  pendingAction = 4000;
                                  break;
                              }
                              case 4: {
                                  this.menu.refreshBanner();
                                  // Unlike the other entries, this one calls connectIfOnline with
                                  // 0.
                                  this.connectIfOnline(0);
                                  this.enterMenu(currentPlayer, true);
                                  pendingAction = 10;
                              }
                          }
                      }
                      break;
                  }
                  for (k = 0; k < 5; ++k) {
                      if (inputState.isJustPressed(this.columnOrder[k], 2)) {
                          this.cardIndex = k;
                          if (this.chipCount == k) {
                              soundManager.playSound(21);
                              this.clearCount = 1;
                              // Here a confirmed tap also clears the touch areas at once, before
                              // the delayed action runs.
                              this.clearLayout();
                              continue;
                          }
                          soundManager.playSound(20);
                          this.chipCount = this.cardIndex;
                          continue;
                      }
                  }
                  if (this.clearCount <= 0 || ++this.barTimers[this.cardIndex] <= 3) break;
                  this.clearCount = 0;
                  animFrame = 0;
                  this.barTimers[this.cardIndex] = 0;
                  switch (this.cardIndex) {
                      case 0: {
                          this.connectIfOnline(1);
                          SpriteCache.release();
                          this.animating = false;
                          this.resumeTimer = 80;
                          break;
                      }
                      case 1: {
                          // Entries 1 and 4 do nothing unless autoPlay is set. Entries 2 and 3
                          // switch behaviour on autoPlay.
                          if (!this.autoPlay) break;
                          this.connectIfOnline(1);
                          this.animating = true;
                          SpriteCache.release();
                          this.resumeTimer = 100;
                          break;
                      }
                      case 2: {
                          if (!this.autoPlay) {
                              this.enterMenu(altMode, false);
                              this.resetVolumeSettings();
                              pendingAction = 4000;
                              break;
                          }
                          this.connectIfOnline(1);
                          this.animating = false;
                          // When currentPlayer equals altMode, the save check is skipped (zoneB
                          // 80). Otherwise zoneB 0 loads the save when state 90 is reached.
                          if (currentPlayer == altMode) {
                              this.zoneB = 80;
                          } else {
                              this.connectIfOnline(1);
                              soundManager.playTrack(0, true, false);
                              this.counterC = 0;
                              this.zoneB = 0;
                          }
                          // State 86 starts a timer, 88 waits for it, and 90 then runs the zoneB
                          // steps.
                          this.resumeTimer = 86;
                          break;
                      }
                      case 3: {
                          if (this.autoPlay) {
                              this.enterMenu(altMode, false);
                              this.resetVolumeSettings();
                              pendingAction = 4000;
                              break;
                          }
                          this.enterMenu(altMode, false);
                          this.setupPanels();
                          this.errorCode = 0;
                          pendingAction = 5000;
                          break;
                      }
                      case 4: {
                          if (!this.autoPlay) break;
                          this.enterMenu(altMode, false);
                          this.setupPanels();
                          this.errorCode = 0;
                          pendingAction = 5000;
                      }
                  }
                  break;
              }
          }
          switch (this.resumeTimer) {
              case 0: {
                  releaseMemory();
                  this.dealer = 0;
                  bonus2 = 0;
                  bestLevel = 0;
                  difficulty = 0;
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
                  if (this.advanceState()) {
                      if (this.twoPlayer) {
                          soundManager.playTrack(0, true, false);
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
                  this.enterMenu(altMode, false);
                  // The slots are recreated, so every player starts at lives 0 and is then given 3
                  // lives and totalScore 0.
                  for (k = 0; k < 4; ++k) {
                      this.players2[k] = new PlayerSlot();
                      this.players2[k].lives = 0;
                  }
                  for (k = 0; k < 4; ++k) {
                      if (this.players2[k].lives > 0) continue;
                      this.players2[k].totalScore = 0;
                      this.players2[k].lives = 3;
                  }
                  for (k = 0; k < 5; ++k) {
                      cachedNames[k] = GameData.ordinals[k];
                      GameRenderer.scores[k] = GameData.spriteOffsets[k];
                      GameRenderer.bestScores[k] = GameData.spriteWidths[k];
                  }
                  this.loadTables();
                  gameOver2 = false;
                  // Only slots that loadTables left at zero or fewer lives are refilled.
                  for (k = 0; k < 4; ++k) {
                      if (this.players2[k].lives > 0) continue;
                      this.players2[k].totalScore = 0;
                      this.players2[k].lives = 3;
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
                  switch (this.zoneB) {
                      case 0: {
                          // The three opponent slots sit in a row at y 270, 160 px apart (x 46,
                          // 206 and 366).
                          this.slotsB[1].x = 366;
                          this.slotsB[2].x = 206;
                          this.slotsB[3].x = 46;
                          this.slotsB[3].y = 270;
                          this.slotsB[2].y = 270;
                          this.slotsB[1].y = 270;
                          this.timer.start(1);
                          try {
                              int i;
                              this.exitRequested = false;
                              this.saveBuffer = new byte[256];
                              // When a save file exists, the buffer is released again after
                              // reading, whether or not the marker matched.
                              if (InputState.hasSaveFile("save_58")) {
                                  InputState.readSaveBytes(this.saveBuffer.length, this.saveBuffer);
                                  // a valid save starts with the marker byte 95, followed by 4-byte values
                                  if (this.saveBuffer[0] == 95) {
                                      this.exitRequested = true;
                                      // All three tables are zeroed first, so if a read throws
                                      // partway through, the fields not yet reached stay 0.
                                      i = 0;
                                      while (i < saveInts.length) {
                                          savedValues[i] = 0;
                                          saveInts[i] = 0;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < boardState.length) {
                                          boardState[i] = 0;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < handState.length) {
                                          handState[i] = 0;
                                          ++i;
                                      }
                                      // After the marker byte, values are read at a 4-byte stride:
                                      // the 11 header ints take bytes 1 to 44, the 14 board ints
                                      // take bytes 45 to 100 and the 7 hand ints take bytes 101 to
                                      // 128. Only 129 of the 256 bytes are used.
                                      i = 0;
                                      k = 1;
                                      while (i < saveInts.length) {
                                          savedValues[i] = saveInts[i] = InputState.readSaveInt(k, this.saveBuffer);
                                          k += 4;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < boardState.length) {
                                          boardState[i] = InputState.readSaveInt(k, this.saveBuffer);
                                          k += 4;
                                          ++i;
                                      }
                                      i = 0;
                                      while (i < handState.length) {
                                          handState[i] = InputState.readSaveInt(k, this.saveBuffer);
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
                          GameRenderer.bestLevel = savedValues[1];
                          GameRenderer.difficulty = savedValues[0];
                          this.players2[0].points = savedValues[2];
                          this.players2[0].totalScore = savedValues[3];
                          cardIndexes[1] = savedValues[4];
                          cardIndexes[2] = savedValues[5];
                          cardIndexes[3] = savedValues[6];
                          // Save slots 7 to 9 map to players 3, 2 and 1 in reverse order.
                          // cardIndexes[0] is never restored from the save.
                          this.players2[3].points = savedValues[7];
                          this.players2[2].points = savedValues[8];
                          this.players2[1].points = savedValues[9];
                          k = 0;
                          while (k < 14) {
                              deck[k] = boardState[k];
                              ++k;
                          }
                          bonus2 = savedValues[10];
                          k = 0;
                          while (k < 7) {
                              this.handScores[k] = handState[k];
                              ++k;
                          }
                          k = 0;
                          while (k < 4) {
                              // The frame is the restored card index offset by 10, so index 2
                              // gives frame 12.
                              this.slotsB[k].frame = cardIndexes[k] + 10;
                              this.slotsB[k].index = 10;
                              ++k;
                          }
                          MenuItem.setupItems(players, cardIndexes);
                          // The status of players 1 to 3 is reset, and player 0 keeps its value.
                          int i = 1;
                          while (i < 4) {
                              this.players2[i].status = 0;
                              ++i;
                          }
                          // zoneB 15 waits for the one-step timer started above before input is
                          // accepted at zoneB 20.
                          this.zoneB = 15;
                          this.historyIndex = 0;
                          animFrame = 0;
                          // exitRequested is true only when a save with the marker was read; in
                          // that case the deal starts right away.
                          if (this.exitRequested) {
                              this.layoutYesNoButtons();
                              break;
                          }
                          this.layoutSingleButton(240, 160, 240, 160);
                          break;
                      }
                      case 15: {
                          if (!this.timer.isFinished()) break;
                          this.zoneB = 20;
                          break;
                      }
                      case 80: {
                          this.enterMenu(currentPlayer, true);
                          pendingAction = 10;
                          this.zoneB = 100;
                          break;
                      }
                      case 50: {
                          if (!this.timer.isFinished()) break;
                          this.timer.state = 11;
                          this.enterMenu(altMode, false);
                          this.enterResult(currentPlayer, 0);
                          pendingAction = 16;
                          this.zoneB = 100;
                          break;
                      }
                      case 30: {
                          this.timer.start(2);
                          this.zoneB = 50;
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
                  this.enterMenu(altMode, false);
                  // When currentPlayer equals altMode, the three-item selection is skipped and
                  // menuPhase 80 is entered directly.
                  if (currentPlayer == altMode) {
                      this.menuPhase = 80;
                      pendingAction = 150;
                      break;
                  }
                  soundManager.playTrack(0, true, false);
                  for (k = 0; k < 3; ++k) {
                      this.cardIds3[k] = -1;
                  }
                  this.itemCount = 0;
                  this.layoutSingleButton(245, 245, 480, 90);
                  this.menuPhase = 0;
                  pendingAction = 150;
                  break;
              }
          }
          return;
      }
      // Outside the menu, nothing runs after game over or while pendingAction is 0.
      if (gameOver2) {
          return;
      }
      if (pendingAction == 0) {
          return;
      }
      // This block runs only while bit 0x01000000 of gameState.flags is clear. bl3 is set by any
      // listed key or the timeout, while bl2 is set only by the held keys or the timeout, so bl2
      // implies bl3.
      if ((messageBox.flags & 16777216) == 0) {
          bl3 = false;
          bl2 = false;
          if (MessageBox.reader.isDown(19) || MessageBox.reader.isDown(2)) {
              bl3 = true;
          }
          if (MessageBox.reader.isDown(20) || MessageBox.reader.isDown(8)) {
              bl3 = true;
          }
          if (MessageBox.reader.isDown(21) || MessageBox.reader.isDown(4)) {
              bl3 = true;
          }
          if (MessageBox.reader.isDown(22) || MessageBox.reader.isDown(6)) {
              bl3 = true;
          }
          if (MessageBox.reader.isHeld(5) || MessageBox.reader.isHeld(23) || MessageBox.reader.isHeld(16)) {
              bl2 = true;
              bl3 = true;
          }
          // A lastTick of 0 or less disables the timeout. Otherwise it triggers once nowTick -
          // startTick reaches lastTick; for example, startTick 100 and lastTick 50 trigger at
          // nowTick 150.
          if (messageBox.buffer_last_time > 0 && messageBox.buffer_current_time - messageBox.buffer_start_time >= messageBox.buffer_last_time) {
              bl2 = true;
              bl3 = true;
          }
          if (bl3) {
              messageBox.flags |= 131072;
          }
          // Bit 134217728 is only ever added here. It needs bl2 together with either bit 67108864,
          // or bit 268435456 with bit 262144 clear.
          if ((messageBox.flags & 67108864) != 0 && bl2) {
              messageBox.flags |= 134217728;
          }
          if ((messageBox.flags & 268435456) != 0 && (messageBox.flags & 262144) == 0 && bl2) {
              messageBox.flags |= 134217728;
          }
      }
      if (pendingAction == 14) {
          // overDelay 2 starts the game on key 5 and moves pendingAction to 1000. overDelay 20
          // lets key 5 or key 3 choose hintLevel 0 or 1, each also showing an interstitial, and
          // then moves to 70 or 30.
          switch (this.overDelay) {
              case 2: {
                  if (!inputState.isJustPressed(5, 2)) break;
                  soundManager.playSound(11);
                  this.enterInfoScreen(currentPlayer);
                  pendingAction = 1000;
                  break;
              }
              case 20: {
                  if (inputState.isJustPressed(5, 2)) {
                      this.menu.showInterstitial();
                      soundManager.playSound(11);
                      this.chipCount2 = 0;
                      this.historyIndex = 1;
                  }
                  if (inputState.isJustPressed(3, 2)) {
                      this.menu.showInterstitial();
                      soundManager.playSound(11);
                      this.chipCount2 = 1;
                      this.historyIndex = 1;
                  }
                  if (this.historyIndex <= 0 || ++animFrame <= 3) break;
                  this.historyIndex = 0;
                  animFrame = 0;
                  this.overDelay = this.chipCount2 == 0 ? 70 : 30;
              }
          }
      }
      // cardCount goes from 5 to 10 only on a frame where key 5 is held while pendingAction is 18.
      if (pendingAction == 18 && this.cardCount == 5 && inputState.isHeld(5)) {
          this.cardCount = 10;
      }
      switch (pendingAction) {
          case 20: {
              // A card can be picked only while iconOffsetX is 0 or less.
              if (this.iconOffsetX <= 0) {
                  // Touch selection needs cooldown 0. A placement sets it to 1, and this method
                  // never clears it.
                  if (this.cooldown == 0 && inputState.isHeld(5)) {
                      k = this.columnSizes[0] - 1;
                      // Cards are tested from the top of the first column downwards, so the
                      // topmost overlapping card wins. The hit box is 66 px wide and spans from 20
                      // px above the card's y to 110 px below it.
                      while (k >= 0) {
                          int n22 = particles[k].x;
                          int n3 = particles[k].y;
                          int px = InputState.touchX;
                          int py = InputState.touchY;
                          if (px >= n22 && py >= n3 - 20 && px < n22 + 66 && py < n3 + 110) {
                              soundManager.playSound(10);
                              this.cellIndex = k;
                              break;
                          }
                          --k;
                      }
                  }
                  // activeSlot becomes the last position among the first pileCount entries of
                  // turnOrder that holds cellIndex, or -1 if there is none. A miss, or a matching
                  // entry of 99, switches pendingAction to 200 after pauseMillis(1000).
                  if (inputState.isJustPressed(3, 2)) {
                      k = this.cellIndex;
                      m = -1;
                      h = 0;
                      int[] order = this.turnOrder;
                      int n3 = this.pileCount;
                      while (h < n3) {
                          if (k == order[h]) {
                              m = h;
                          }
                          ++h;
                      }
                      this.activeSlot = m;
                      if (this.activeSlot >= 0 && this.turnOrder[this.activeSlot] != 99) {
                          soundManager.playSound(12);
                          this.clearLayout();
                          this.cooldown = 1;
                      } else {
                          frameTimer.pauseMillis(1000);
                          soundManager.playSound(13);
                          pendingAction = 200;
                      }
                  }
              }
              // Holding key 11 starts a three-frame countdown in rowCount, and enterMenu is then
              // called with false. This check also runs while card picking is blocked.
              if (inputState.isHeld(11)) {
                  soundManager.playSound(2);
                  this.confirmTimer = 1;
              }
              if (this.confirmTimer <= 0 || ++this.rowCount <= 3) break;
              this.confirmTimer = 0;
              this.rowCount = 0;
              this.enterMenu(currentPlayer, false);
              break;
          }
          case 1000: {
              this.handleInput2();
              break;
          }
          case 3000: {
              this.handleInput();
              break;
          }
          case 70: {
              break;
          }
          case 9999: {
              switch (this.endState) {
                  case 70: {
                      boolean bl4 = false;
                      // Any key code from 127 down to 0 counts, and the scan stops at the first
                      // hit. Each such frame takes 20 from endScore. State 90 follows only when
                      // endFlag is 0 and endBonus is non-zero.
                      for (k = 127; k >= 0; --k) {
                          if (!inputState.isJustPressed(k, 5)) continue;
                          bl4 = true;
                          break;
                      }
                      if (!bl4) break;
                      this.endScore -= 20;
                      if (this.endFlag != 0 || this.endBonus == 0) break;
                      this.endState = 90;
                  }
              }
              break;
          }
          case 170: {
              // Input is read only while bidLevel is 20. Key 5 selects lineCount 0 and key 3
              // selects lineCount 1, then bidLevel moves to 70 after the shared confirm delay.
              if (this.bidLevel != 20) break;
              if (inputState.isJustPressed(5, 2)) {
                  soundManager.playSound(11);
                  this.bidCount = 0;
                  this.historyIndex = 1;
              }
              if (inputState.isJustPressed(3, 2)) {
                  soundManager.playSound(11);
                  this.bidCount = 1;
                  this.historyIndex = 1;
              }
              if (this.historyIndex <= 0 || ++animFrame <= 3) break;
              this.historyIndex = 0;
              animFrame = 0;
              this.bidLevel = 70;
              break;
          }
          case 180: {
              if (this.helpState != 20 || !inputState.isHeld(5)) break;
              this.helpState = 80;
              break;
          }
          case 160: {
              this.handleInput3();
              break;
          }
          case 150: {
              switch (this.menuPhase) {
                  case 20: {
                      int n4 = 0;
                      // Element 0 of cardIds, cardIds2, cardStates and cardFlags is overwritten
                      // every frame with the swipe area (x 0 to 480, y 0 to 160), so anything else
                      // stored there is lost.
                      this.cardIds[0] = 0;
                      this.cardIds2[0] = 0;
                      this.cardStates[0] = 480;
                      this.cardFlags[0] = 160;
                      int px = InputState.touchX;
                      int py = InputState.touchY;
                      if (px >= this.cardIds[0] && py >= this.cardIds2[0] && px < this.cardStates[0] && py < 160) {
                          // A swipe needs centerX and direction above 0, and a cursorY3 of
                          // magnitude 2 or more that differs from pauseTimer. A positive value
                          // sets animDirections[2] to 1 and a negative value sets it to 0; both
                          // move to menuPhase 10.
                          if (this.pauseTimer > 0 && this.delay == 0) {
                              this.confirmChoice = this.centerX - this.pauseTimer;
                              this.centerX = this.pauseTimer;
                          }
                          if (this.centerX > 0 && this.delay > 0) {
                              k = this.confirmChoice % Canvas2D.period;
                              if (this.cursorY3 != 0) {
                                  if (this.cursorY3 > 0) {
                                      if (Math.abs(this.cursorY3) >= 2 && this.cursorY3 != this.pauseTimer) {
                                          n4 = -1;
                                      }
                                  } else if (Math.abs(this.cursorY3) >= 2 && this.cursorY3 != this.pauseTimer) {
                                      n4 = 1;
                                  }
                              }
                              if (n4 == 1) {
                                  this.animDirections[2] = 0;
                                  this.animTimers[3] = 0;
                                  this.menuPhase = 10;
                              } else if (n4 == -1) {
                                  this.animDirections[2] = 1;
                                  this.animTimers[3] = 0;
                                  this.menuPhase = 10;
                              }
                          }
                      }
                      if (!inputState.isJustPressed(5, 2)) break;
                      soundManager.playSound(11);
                      // Color 15 can be picked only when configLoaded is set. Otherwise the press
                      // is rejected with sound 13 and menuPhase 40.
                      if (GameRenderer.configLoaded || this.currentColor != 15) {
                        int n5 = -1;
                        // Picking a color that is already listed removes it and shifts the rest
                        // left; for example, [4, 7, -1] with color 4 becomes [7, -1, -1] with
                        // itemCount 1. n5 -2 stops it from being re-added in the same press.
                        if (this.itemCount > 0) {
                            h = 0;
                            while (h < this.itemCount) {
                                if (this.cardIds3[h] == this.currentColor) {
                                    for (int i = h; i < this.itemCount - 1; ++i) {
                                        this.cardIds3[i] = this.cardIds3[i + 1];
                                    }
                                    this.cardIds3[this.itemCount - 1] = -1;
                                    --this.itemCount;
                                    n5 = -2;
                                    break;
                                }
                                ++h;
                            }
                        }
                        // A color is appended only while fewer than 3 are chosen. The third pick
                        // remaps the keys and touch buttons and opens the confirm step.
                        if (this.itemCount < 3 && n5 == -1) {
                            this.cardIds3[this.itemCount] = this.currentColor;
                            ++this.itemCount;
                            if (this.itemCount == 3) {
                                // The first seven key codes equal columnOrder, and the last two
                                // are 0.
                                int[] nArray = new int[]{5, 3, 0, 11, 7, 1, 9, 0, 0};
                                InputState.setKeyMap(nArray);
                                int[] nArray2 = new int[10];
                                int[] nArray3 = new int[10];
                                int[] nArray4 = new int[10];
                                int[] nArray5 = new int[10];
                                // Only button regions 1 and 2 are set, both 80 by 50 at y 270, at
                                // x 65 and x 400.
                                nArray2[1] = 65;
                                nArray3[1] = 270;
                                nArray4[1] = 80;
                                nArray5[1] = 50;
                                nArray2[2] = 400;
                                nArray3[2] = 270;
                                nArray4[2] = 80;
                                nArray5[2] = 50;
                                canvas.setButtonRegions(nArray2, nArray3, nArray4, nArray5);
                                // The touch regions are read from Canvas2D's static button arrays
                                // after setButtonRegions has run.
                                int[] nArray6 = Canvas2D.buttonX;
                                int[] nArray7 = Canvas2D.buttonY;
                                int[] nArray8 = Canvas2D.buttonW;
                                int[] nArray9 = Canvas2D.buttonH;
                                InputState.setTouchRegions(nArray6, nArray7, nArray8, nArray9);
                                this.historyIndex = 0;
                                animFrame = 0;
                                this.menuPhase = 30;
                            }
                        }
                    } else {
                        frameTimer.pauseMillis(1000);
                        soundManager.playSound(13);
                        this.menuPhase = 40;
                    }
                      break;
                  }
                  case 30: {
                      if (inputState.isJustPressed(5, 2)) {
                          soundManager.playSound(11);
                          this.frameX = 0;
                          this.historyIndex = 1;
                      }
                      if (inputState.isJustPressed(3, 2)) {
                          soundManager.playSound(11);
                          this.frameX = 1;
                          this.historyIndex = 1;
                      }
                      if (this.historyIndex <= 0 || ++animFrame <= 3) break;
                      this.historyIndex = 0;
                      animFrame = 0;
                      // Choice 0 accepts the three picks. Choice 1 clears them and restarts the
                      // selection at menuPhase 20.
                      if (this.frameX == 0) {
                          this.menuPhase = 80;
                          break;
                      }
                      this.layoutSingleButton(245, 245, 480, 90);
                      for (k = 0; k < 3; ++k) {
                          this.cardIds3[k] = -1;
                      }
                      this.itemCount = 0;
                      this.frameX = 0;
                      this.menuPhase = 20;
                  }
              }
              break;
          }
          case 90: {
              // Key 5 moves counter4 to 90 only when counter4 is 80.
              if (this.counter4 != 80 || !inputState.isJustPressed(5, 2)) break;
              soundManager.playSound(11);
              this.counter4 = 90;
              break;
          }
          case 100: {
              break;
          }
      }
  }

}
