package app.game;

import engine.Bitmap;

/**
 * No constructor: arrays and image stay null and numbers zero until assigned.
 */
public final class LevelData {

		public int levelWidth;
		public int levelHeight;
		public short[] frameData;
		public int frameCount;
		public int frameStride;
		public short[][] layerA;
		public short[][] layerB;
		public short[][] layerC;
		public int scrollX;
		public int scrollY;
		public Bitmap image;

}
