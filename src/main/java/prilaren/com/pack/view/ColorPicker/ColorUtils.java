package prilaren.com.pack.view.ColorPicker;

/** Hex text of colours as the picker shows it: RRGGBB (AARRGGBB is read too). */
public class ColorUtils {

    /** Throws IllegalArgumentException (NumberFormatException) when hex is not 6 or 8 hex digits. */
    public static int parseColor(String hex) {
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() != 6 && s.length() != 8) {
            throw new IllegalArgumentException("Unknown color: " + hex);
        }
        long value = Long.parseLong(s, 16);
        return s.length() == 6 ? (int) (0xFF000000L | value) : (int) value;
    }

    public static String toHexString(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }
}
