/*
 * A plain data holder: an image, three tint values, a rectangle list with its count, a frame count
 * and two-dimensional part id and offset tables.
 */
package app.game;

import engine.Bitmap;

public final class LevelData {

		public int tintRed;
		public int tintGreen;
		public short[] rects;
		public int rectCount;
		public int numFrames;
		public short[][] partIds;
		public short[][] partDx;
		public short[][] partDy;
		public int tintBlue;
		public int scrollY;
		public Bitmap image;

}
