package app.game;

 public final class GameData {

		public MessageBox messageBox;
		
		/**
		 * Static tables stay null until assigned; only ordinals is set here.
		 */
		public static int[] rateTable;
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
		 * MenuItem.buildLabel indexes this as messages[levelIndices[message]][level][n].
		 */
		public static String[][][] messages;
		public static int currentLevel;
		public static byte[][] mapData;
		public static byte[][] mapFlags;

}
