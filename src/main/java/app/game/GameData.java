/*
 * Static tables shared by the whole app, plus one per-instance messageBox. Only ordinals is
 * initialized here. Every other table stays null until something assigns it, so reading one
 * earlier throws.
 */
package app.game;

 public final class GameData {

		public MessageBox messageBox;
		
		public static int[] rateTable;
		public static int[] defaultScores;
		public static int[] defaultBestScores;
		public static int[] startPoints;
		public static int[] spriteSteps;
		public static int[] pickChanceSteps;
		public static int[] presetPileLevels;
		public static int[][] playPickChance;
		public static int[][] presetPilePercents;
		public static int[][] passPickChance;
		public static int[] messagePages;
		/**
		 * Place labels for indices 0 to 4. An index of 5 or more is out of range.
		 */
		public static final String[] ordinals = {"1ST", "2ND"
				, "3RD", "4TH", "5TH"};
		/**
		 * MenuItem.buildLabel indexes this as messages[messagePages[characterIndex]][entry][n].
		 */
		public static String[][][] messages;
		public static int messageIdBase;
		public static byte[][] portraitOffsetX;
		public static byte[][] portraitOffsetY;

}
