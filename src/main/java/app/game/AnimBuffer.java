package app.game;

import engine.Bitmap;

public final class AnimBuffer {

		public Bitmap[] frames;
		public int[] frameX;
		public int[] frameY;
		public int[] frameWidth;
		public int[] frameHeight;
		public byte kind;
		
		/**
		 * The five arrays are parallel, three slots each, indexed by the same frame number.
		 */
		public AnimBuffer() {
			this.frameX = new int[3];
			this.frameY = new int[3];
			this.frameWidth = new int[3];
			this.frameHeight = new int[3];
			this.frames = new Bitmap[3];
		}
}
