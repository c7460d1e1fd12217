package app.game;

import engine.Bitmap;
import engine.Canvas2D;

// A seat's character: its portrait sprite, its speech label and its turn markers.
public final class MenuItem {

		/**
		 * Fills the first four items from four fixed offsets, so items and characterIds need at least
		 * four entries. flags becomes exactly 1, which clears every other bit.
		 */
		public static void setupPlayers(MenuItem[] items, int[] characterIds) {
			int[] xOff = {80, 400, 244, 86};
			int[] yOff = {184, 320, 320, 320};
			
			// i runs 1 to 5, so i % 5 - 1 gives indices 0 to 3.
			int i = 1;
			for (int n = 0; n < 5; n++, i++)
				if (i % 5 != 0) { // the fifth pass sets nothing
					int idx = i % 5 - 1;
					items[idx].characterId = characterIds[idx];
					items[idx].screenX = xOff[idx];
					items[idx].screenY = yOff[idx];
					items[idx].flags = 1;
					// A ticks value of 0 makes the next updateAndDraw call setAnim(0, -1).
					items[idx].ticks = 0;
				}
		
		}

		/**
		 * align must be 0, 1 or 2 (left, centred, right), because it indexes three-entry tables.
		 */
		public final void buildLabel(int align, int entry, int anim, DialogPanel panel, int characterIndex, int pick, int duration)
		{
			int[] pads = {1, 1, 1};
			int[] padsY = {2, 2, 2};
			int[] alignFlags = {64, 16, 32};
			
			StringBuffer[] textBuffers = new StringBuffer[1];
			String[] lines = new String[1];
			textBuffers[0] = new StringBuffer(32);
			
			for (int r = 0; r < 1; r++) {
				int messagePage = GameData.messagePages[characterIndex];
				String[] entryLines = GameData.messages[messagePage][entry];
				// Wraps pick into the label list. An empty list or a negative pick would throw
				// here.
				int idx = pick % entryLines.length;
				int cols = Canvas2D.textWidth(entryLines[idx]) / 24 + 2;
				// Rounds the text width down to 24-pixel columns and adds two, e.g. width 100
				// gives 6 columns, 144 pixels.
				int w = cols * 24;
				int[] dx = {0, 0, 0};
				int left;
				this.screenX = 0;
				
				if (align == 0)
					left = 0 + dx[align];
				else if (align == 1)
					left = dx[align] + (Canvas2D.screenWidth - w >> 1);
				else
					left = Canvas2D.screenWidth - w + dx[align];
				
				// duration becomes the countdown only if anim differs from the current one.
				setAnim(anim, duration);
				int pad = pads[align];
				int yPad = padsY[align];
				textBuffers[r].delete(0, textBuffers[r].length());
				
				textBuffers[0].append(GameData.messages[messagePage][entry][idx]);
				lines[0] = new String(textBuffers[0].toString());
				int textColor = Canvas2D.rgb(0, 0, 0);
				int shadowColor = Canvas2D.rgb(255, 255, 255);
				int panelFlags = 14 | alignFlags[align];
				panel.setMessage(lines, pad, yPad, left, 0, textColor, shadowColor, panelFlags, duration);
			}
		}
		
		public final void setAnim(int id, int duration) {
			// the countdown is only reloaded when the animation changes
			if (this.animId != id) {
				this.animId = id;
				this.ticks = duration;
			}
			// These are refreshed on every call, even when the countdown is kept.
			this.sprite.sheetId = this.characterId + 10;
			this.sprite.animId = this.animId;
		}

		public final boolean updateAndDraw() {
			// Flag 64 skips both the countdown and the drawing.
			if ((this.flags & 64) != 0)
				return false;
			
			// At 0 the index resets to 0. If that changes the index, ticks becomes -1 and counting
			// stops.
			if (this.ticks > 0)
				this.ticks--;
			else if (this.ticks == 0)
				setAnim(0, -1);
			
			if ((this.flags & 4) != 0) {
				Bitmap cursor = MenuItem.images.getImage(44);
				MenuItem.canvas.drawImage(cursor, this.screenX - 30, this.screenY - 2);
				Bitmap frame = MenuItem.images.getImage(83);
				MenuItem.canvas.drawImage(frame, this.screenX - 28, this.screenY - 1);
			}
			
			// Flag 16 draws the star and always returns false; otherwise flag 8 decides.
			if ((this.flags & 16) != 0) {
				Bitmap star = MenuItem.images.getImage(84);
				MenuItem.canvas.drawImage(star, this.screenX - 23, this.screenY - 32 - 6);
				return false;
			}
			return (this.flags & 8) == 0;
		}

		public int characterId;
		public int flags;
		public SpriteUnit sprite;
		public int animId;
		public int ticks; // counts down to an index reset
		
		public int screenX;
		public int screenY;
		
		public static Canvas2D canvas;
		public static SpriteCache images;
}
