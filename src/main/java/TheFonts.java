import java.awt.Font;

/**
 * Holds the operating-system flags that Mod4 sets at start and the fonts shared by the panels.
 */
public class TheFonts {

	public static boolean MAC_OS_X = false;
	public static boolean PC_OS = false;

	/**
	 * These stay null until setOldFonts runs.
	 */
	public static Font sanSerif11, sanSerif12, sanSerif14;
	public static Font bold12, bold14, bold16;

	public static void setMAC_OS_X(boolean b) {
		MAC_OS_X = b;
	}

	public static void setPC_OS(boolean b) {
		PC_OS = b;
	}

	/**
	 * Chooses the fonts from the logical SansSerif family, which every platform has.
	 */
	public static void setOldFonts() {
		sanSerif11 = new Font("SansSerif", Font.PLAIN, 11);
		sanSerif12 = new Font("SansSerif", Font.PLAIN, 12);
		sanSerif14 = new Font("SansSerif", Font.PLAIN, 14);
		bold12 = new Font("SansSerif", Font.BOLD, 12);
		bold14 = new Font("SansSerif", Font.BOLD, 14);
		bold16 = new Font("SansSerif", Font.BOLD, 16);
	}
}
