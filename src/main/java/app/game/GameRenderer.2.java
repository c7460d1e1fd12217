package app.game;

import algo.Sorting;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.widget.TextView;
import effects.Blinker;
import engine.Canvas2D;
import engine.Clock;
import engine.InputState;
import engine.SoundBank;
import engine.Texture;
import java.util.Random;

public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Copies values into target's existing FrameData, so both sprites keep separate frame objects.
     * Both frames must be non-null.
     */
    public static void copyState(Stage target, Stage source) {
        target.life = source.life;
        target.speedY = source.speedY;
        target.hold = source.hold;
        target.kind = source.kind;
        target.x = source.x;
        target.y = source.y;
        target.limitY = source.limitY;
        target.sortKey = source.sortKey;
        target.flags = source.flags;
        SpriteUnit frame = target.sprite;
        SpriteUnit sourceFrame = source.sprite;
        frame.left = sourceFrame.left;
        frame.top = sourceFrame.top;
        frame.right = sourceFrame.right;
        frame.bottom = sourceFrame.bottom;
        frame.anchorX = sourceFrame.anchorX;
        frame.anchorY = sourceFrame.anchorY;
        frame.spanY = sourceFrame.spanY;
        frame.spanX = sourceFrame.spanX;
        frame.variant = sourceFrame.variant;
        frame.flags = sourceFrame.flags;
        frame.srcX = sourceFrame.srcX;
        frame.srcY = sourceFrame.srcY;
        frame.offsetX = sourceFrame.offsetX;
        frame.offsetY = sourceFrame.offsetY;
        frame.srcWidth = sourceFrame.srcWidth;
        frame.srcHeight = sourceFrame.srcHeight;
        frame.velocityX = sourceFrame.velocityX;
        frame.velocityY = sourceFrame.velocityY;
        frame.imageId = sourceFrame.imageId;
        frame.frameIndex = sourceFrame.frameIndex;
        frame.x = sourceFrame.x;
        frame.y = sourceFrame.y;
        frame.frame = sourceFrame.frame;
        frame.index = sourceFrame.index;
        frame.pose = sourceFrame.pose;
    }

    public static void releaseMemory() {
        SpriteCache.release();
        SpriteCache.clearSpriteCache();
        // Only a request to the runtime; collection is not guaranteed.
        System.gc();
    }

    public static void drawSettings() {
        drawBackground();
        Bitmap title = SpriteCache.getImage(97);
        GameRenderer.canvas.drawImage(title, 116, 20);
        drawWindow(96, 89, 12, 8);
        drawWindIcon(176, 75, 0);
        drawNumber36(216, 77, difficulty);
        drawWindIcon(266, 75, 2);
        // Levels 2 and 3 split image 107 into 36 and 40 px halves. Level 5 takes a 44 px slice of
        // image 108. Values outside 0..6 draw no level image.
        switch (difficulty) {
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
        drawScore(308, 196, bonusPoints, 5, 0);
        Bitmap speedLabel = SpriteCache.getImage(103);
        GameRenderer.canvas.drawImage(speedLabel, 180, 229);
        drawScore(308, 244, defaultSpeed, 5, 0);
        Bitmap button = SpriteCache.getImage(162);
        Canvas2D canvas = GameRenderer.canvas;
        SpriteDrawer.drawBlinking(animFrame, 0.1F, 1.0F, canvas, button, 350, 270);
    }

    public static void drawProgressBar(int style) {
        Bitmap edge = SpriteCache.getImage(73);
        // Nine 56 px columns cover 504 px, enough for a 480 px wide screen.
        for (int column = 0; column < 9; column++) {
            if (style == 0) {
                Canvas2D canvas = GameRenderer.canvas;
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
    public static void shuffleDeck() {
        int seat = 0;
        for (int i = 0; i < 4; i++) {
            cardIndexes[i] = 0;
        }
        int[] deck = GameRenderer.deck;
        Random random = new Random();
        for (int i = 13; i >= 0; i--) {
            deck[i] = i;
        }
        for (int i = 13; i > 0; i--) {
            // Masking the sign bit keeps the modulo non-negative. j is always in 0..i-1, so each
            // step swaps position i with an earlier slot.
            int j = (random.nextInt() & 0x7fffffff) % i;
            // The sum-and-subtract swap below needs distinct slots; with i equal to j it would
            // zero the value instead of keeping it.
            if (i != j) {
                // swap deck[i] and deck[j] without a temporary
                int swapped = deck[j] = (deck[i] += deck[j]) - deck[j];
                deck[i] -= swapped;
            }
        }
        // Moves the value 13 into the last slot, then adds 2 to every value. The shuffled 0..12
        // become 2..14 at indices 0..12, and index 13 always ends as 15.
        for (int i = 0; i < 14; i++) {
            int[] values = GameRenderer.deck;
            if (values[i] == 13) {
                values[i] = values[13];
                values[13] = 13;
            }
            values[i] += 2;
        }
        int next;
        for (; seat < 3; seat = next) {
            int[] dealt = cardIndexes;
            next = seat + 1;
            int[] values = GameRenderer.deck;
            dealt[next] = values[seat];
            values[seat] = 99;
        }
        bonus2 += 3;
        MenuItem.setupItems(players, cardIndexes);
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
        InputState.setKeyMap(new int[]{5, 7, 0, 11, 3, 1, 9, 3});
    }

    public static void drawPiece(SpriteUnit frame, int x, int y, int tint) {
        if (frame == null) {
            return;
        }
        if (tint > 0) {
            int[] offset = colorOffsets[tint - 1];
            int red = offset[0];
            int green = offset[1];
            int blue = offset[2];
        }
        int imageId = frame.imageId;
        // ids above 1000 refer to animated sprites
        if (imageId > 1000) {
            if (tint > 0) {
                SpriteCache.tintRed = tintRed;
                SpriteCache.tintGreen = tintGreen;
                SpriteCache.tintBlue = tintBlue;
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
        canvas.drawCell(border, 0, 24, 24, x, y, 0);
        canvas.drawCell(border, 2, 24, 24, rightX, y, 0);
        canvas.drawCell(border, 6, 24, 24, x, bottomY, 0);
        canvas.drawCell(border, 8, 24, 24, rightX, bottomY, 0);
        int cellX;
        int innerX = cellX = x + 24;
        int column = 1;
        // top and bottom edges
        while (column < lastColumn) {
            canvas.drawCell(border, 1, 24, 24, cellX, y, 0);
            canvas.drawCell(border, 7, 24, 24, cellX, bottomY, 0);
            column++;
            cellX += 24;
        }
        int innerY = y + 24;
        int cellY = innerY;
        int row = 1;
        // left and right edges
        while (row < lastRow) {
            canvas.drawCell(border, 3, 24, 24, x, cellY, 0);
            canvas.drawCell(border, 5, 24, 24, rightX, cellY, 0);
            row++;
            cellY += 24;
        }
        int fillRow = 1;
        // interior
        while (fillRow < lastRow) {
            int fillX = innerX;
            int fillColumn = 1;
            while (fillColumn < lastColumn) {
                canvas.drawCell(border, 4, 24, 24, fillX, innerY, 0);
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
    public static void drawDiceFaces(byte[] columns, int x, byte[] rows, int y) {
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
        int phase = this.cardCount;
        int seat = 1;
        if (phase != 0) {
            if (phase != 5) {
                if (phase == 10) {
                    // dealing finished: sort the hands and show the players' tags
                    int[] order = Particle.dealOrder;
                    selectedIndex = -1;
                    for (int player = 0; player < 4; player++) {
                        columnSizes[player] = 13;
                        // Seats 1..3 are merge-sorted with a scratch buffer the same length as the
                        // hand; seat 0 goes through sortGroup.
                        if (player > 0) {
                            int[] hand = this.hands[player];
                            IntSorter.mergeSort(0, hand.length - 1, hand, new int[hand.length]);
                            for (int card = 0; card < 52; card++) {
                                if (cardSuits[card] == 0) {
                                    particles[card].flags = 1;
                                } else {
                                    particles[card].flags = 2;
                                }
                                particles[card].vx = 0;
                            }
                            layoutTiles(player, 0);
                        } else {
                            sortGroup(this.hands, player);
                        }
                    }
                    int[] tagIds = {20, 20, 21, 20, 21, 20, 21, 21, 20, 21, 20, 20, 20, 20};
                    // Dealt values are 2..14, so card - 2 indexes this 14-entry table at 0..12.
                    // For example, a 9 reads tagIds[7], which is 21.
                    drawPlayerTag(tagIds[players[1].baseX - 2], 415, 160);
                    // Sets the seat on the sprite at the end of the list, so it has to follow its
                    // drawPlayerTag call directly.
                    buttons[activeSprites - 1].kind = 1;
                    drawPlayerTag(tagIds[players[2].baseX - 2], 245, 145);
                    buttons[activeSprites - 1].kind = 2;
                    drawPlayerTag(tagIds[players[3].baseX - 2], 75, 160);
                    buttons[activeSprites - 1].kind = 3;
                    for (; seat < 4; seat++) {
                        layoutTiles(seat, -22);
                        players[seat].setIndex(4, 30);
                    }
                    // Runs after sorting, so hintState is the slot of the start suit's rank-6
                    // card in the sorted hand of the first player.
                    for (int slot = 0; slot < 13; slot++) {
                        int[] ranks = GameRenderer.cardRanks;
                        int card = this.hands[activeIndex][slot];
                        if (ranks[card] == 6 && cardSuits[card] == startCardSlot) {
                            hintState = slot;
                            break;
                        }
                    }
                    updateEffects();
                    this.cardCount = 20;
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
                                this.cardCount = 100;
                            } else {
                                this.cardCount = 80;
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
                            this.cardCount = 90;
                        } else {
                            enterResult(currentPlayer, 8);
                            pendingAction = 16;
                        }
                    }
                } else if (++handOwner >= 6) {
                    pileCount = 0;
                    for (int slot = 0; slot < 13; slot++) {
                        turnOrder[slot] = 99;
                    }
                    activeSlot = 0;
                    cellIndex = 0;
                    this.cardCount = 80;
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
                            this.cardCount = 10;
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
                int rank = card.rank;
                hand[slot] = card.suit * 13 + rank;
            }
            // the seven of the start suit decides who begins
            handSlot = startCardSlot * 13 + 6;
            for (int player = 0; player < 4; player++) {
                for (int slot = 0; slot < columnSizes[player]; slot++) {
                    if (this.hands[player][slot] == handSlot) {
                        activeIndex = player;
                        break;
                    }
                }
            }
            for (int player = 0; player < 4; player++) {
                // Each seat's offset comes from the seatOffsets row of the player who starts.
                players2[player].offset = seatOffsets[activeIndex][player];
            }
            if (activeIndex == 0) {
                autoPlay2 = true;
            } else {
                autoPlay2 = false;
            }
            selectedIndex = 51;
            this.cardCount = 5;
        }
        return false;
    }
}
