package util;

import java.nio.charset.Charset;

/**
 * Holds the UTF-16 {@code Charset}s with an explicit byte order.
 */
public final class Charsets {

    public static final Charset UTF_16BE;

    public static final Charset UTF_16LE;

    static {
        // The remaining charsets are looked up without keeping the result.
        Charset.forName("US-ASCII");
        // Charset.forName throws for an unknown name, so a missing charset fails initialization of
        // this class.
        UTF_16BE = Charset.forName("UTF-16BE");
        UTF_16LE = Charset.forName("UTF-16LE");
        Charset.forName("ISO-8859-1");
        Charset.forName("Windows-1252");
        Charset.forName("UTF-8");
    }
}
