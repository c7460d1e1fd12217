// Build and region settings.
package config;

/**
 * Static settings with no logic; region stays at -1 until something assigns a detected code.
 */
public final class GameConfig {

    // Build variant; 0 would take archive 2 of the images from image12.bin instead of image2.bin.
    public static int variant = 1;
    // Region code: negative until detected from the SIM (1 = Taiwan).
    public static int region = -1;
    // Value the options screen starts its pointer from.
    public static int pointerStart = 0;
}
