/*
 * Parallel arrays of three slots each. Each slot pairs an image with red, green and blue tint
 * values and a frame height, and the constructor allocates every array with length 3.
 */
package app.game;

import engine.Bitmap;

public final class AnimBuffer {

		public Bitmap[] images;
		public int[] tintRed;
		public int[] tintGreen;
		public int[] tintBlue;
		public int[] frameHeight;
		public byte count;
		
		public AnimBuffer() {
			this.tintRed = new int[3];
			this.tintGreen = new int[3];
			this.tintBlue = new int[3];
			this.frameHeight = new int[3];
			this.images = new Bitmap[3];
		}
}
