package app.game;

 public final class GameData {

		public MessageBox loader;
		
		/**
		 * Static tables stay null until assigned; only ordinals is set here.
		 */
		public static int[] levelLengths;
		public static int[] spriteOffsets;
		public static int[] spriteWidths;
		public static int[] spriteHeights;
		public static int[] spriteSteps;
		public static int[] levelOffsets;
		public static int[] spriteIds;
		public static int[][] levelMap;
		public static int[][] tileMap;
		public static int[][] collisionMap;
		public static int[] levelIndices;
		public static final String[] ordinals = {"1ST", "2ND"
				, "3RD", "4TH", "5TH"};
		/**
		 * MenuItem.buildLabel indexes this as labels[levelIndices[message]][level][n].
		 */
		public static String[][][] labels;
		public static int currentLevel;
		public static byte[][] mapData;
		public static byte[][] mapFlags;

}
