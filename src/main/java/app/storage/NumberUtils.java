package app.storage;

/**
 * Number parsing, as in StringUtils.
 */
public final class NumberUtils {
    public static int parseInt(String text) {
        return StringUtils.parseInt(text);
    }
}
