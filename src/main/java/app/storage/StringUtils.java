package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static text, number, time and link helpers. Times are in seconds, and the parsers return 0 for
 * text that is not a number. Not final: UiHelper extends it and is called for these members too.
 */
public class StringUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final Random random = new Random();

    // --- Time ---

    /** Now in seconds. */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long nowSeconds() {
        return currentTime();
    }

    public static long currentTimeSeconds() {
        return currentTime();
    }

    public static long now() {
        return currentTime();
    }

    public static long timestamp() {
        return currentTime();
    }

    /** Now in milliseconds, as text for file names. */
    public static String uniqueId() {
        return Long.toString(System.currentTimeMillis());
    }

    public static String uniqueSuffix() {
        return uniqueId();
    }

    public static String randomId() {
        return uniqueId();
    }

    /**
     * Parses text with pattern (e.g. "yyyy-MM-dd") in the device's time zone and gives seconds.
     * Text that does not match throws IllegalArgumentException, which the date-window callers
     * catch.
     */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static long parseDate(String pattern, String text) {
        return parseTime(pattern, text);
    }

    public static long parseDateSeconds(String pattern, String text) {
        return parseTime(pattern, text);
    }

    public static String formatDate(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    public static String formatDate(long seconds) {
        return formatDate(DATE_PATTERN, seconds);
    }

    public static String formatTimestamp(long seconds) {
        return formatDate(seconds);
    }

    public static String formatDateTime(long seconds) {
        return formatDate(seconds);
    }

    /** Seconds as "mm:ss", e.g. 125 gives "02:05". */
    public static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether now (seconds) lies in a publish window. fromDay ("yyyy-MM-dd") opens it, at fromHour
     * ("HH:mm") when given; toDay closes it at the end of that day. With toHour the window is also
     * a daily one: now's time of day must lie between fromHour (or midnight) and toHour less
     * timerMinutes, so a timed run can end before the window closes. A null bound leaves that side
     * open. Dates that do not parse throw IllegalArgumentException.
     */
    public static boolean isInWindow(String fromDay, String toDay, String fromHour, String toHour,
                                     long now, int timerMinutes) {
        if (fromDay != null && now < parseTime(DATE_PATTERN, fromDay + " " + (fromHour == null ? "00:00" : fromHour))) {
            return false;
        }
        if (toDay != null && now >= parseTime("yyyy-MM-dd", toDay) + 86400) {
            return false;
        }
        if (toHour == null) {
            return true;
        }
        final String today = formatDate("yyyy-MM-dd", now);
        final long start = parseTime(DATE_PATTERN, today + " " + (fromHour == null ? "00:00" : fromHour));
        final long end = parseTime(DATE_PATTERN, today + " " + toHour) - Math.max(timerMinutes, 0) * 60L;
        return start <= now && now <= end;
    }

    public static boolean isPublishActive(String fromDay, String toDay, String fromHour, String toHour,
                                          long now, int timerMinutes) {
        return isInWindow(fromDay, toDay, fromHour, toHour, now, timerMinutes);
    }

    public static boolean matchesDateWindow(String fromDay, String toDay, String fromHour, String toHour,
                                            long now, int timerMinutes) {
        return isInWindow(fromDay, toDay, fromHour, toHour, now, timerMinutes);
    }

    // --- Numbers ---

    /** min and max both included. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static int randomInRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomDigits(int min, int max) {
        return randomInt(min, max);
    }

    /** 0 for null or text that is not a whole number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static int parseIntSafe(String text) {
        return parseInt(text);
    }

    public static int parseNumber(String text) {
        return parseInt(text);
    }

    public static int parseIndex(String text) {
        return parseInt(text);
    }

    /** 0 for null or text that is not a whole number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static long parseLength(String text) {
        return parseLong(text);
    }

    public static long parseDuration(String text) {
        return parseLong(text);
    }

    /** 0 for null or text that is not a number. */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String text) {
        return (float) parseDouble(text);
    }

    /** Groups thousands, e.g. 1234567 gives "1,234,567". */
    public static String formatAmount(long amount) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static String formatNumber(String amount) {
        return formatAmount(parseLong(amount));
    }

    /** Bytes in the largest unit that keeps at least 1, e.g. 1536 gives "1.50 KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        final String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }

    public static String formatSize(String bytes) {
        return formatSize(parseLong(bytes));
    }

    /** The digits 0-9 written with the digits of the device's language. */
    public static String formatDigits(String text) {
        final char zero = DecimalFormatSymbols.getInstance().getZeroDigit();
        final StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            final char c = builder.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.setCharAt(i, (char) (zero + c - '0'));
            }
        }
        return builder.toString();
    }

    // --- Text ---

    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** 1 when text is null or blank, else 0. */
    public static int isEmpty(String text) {
        return text == null || text.trim().length() == 0 ? 1 : 0;
    }

    /** Removes any of chars from both ends of text, e.g. ("\"12\"", "\"") gives "12". */
    public static String trimChars(String text, String chars) {
        if (text == null) {
            return null;
        }
        int start = 0;
        while (start < text.length() && chars.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        return trimEnd(text.substring(start), chars);
    }

    public static String stripChars(String text, String chars) {
        return trimChars(text, chars);
    }

    /** Removes any of chars from the end of text, e.g. ("a, b, ", " ,") gives "a, b". */
    public static String trimEnd(String text, String chars) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && chars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * One spelling for Persian text, so that typed and stored text compare equal: Arabic yeh and
     * kaf become the Persian letters, and Persian and Arabic digits become 0-9.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            final char c = builder.charAt(i);
            if (c == '\u064A' || c == '\u0649') {
                builder.setCharAt(i, '\u06CC');
            } else if (c == '\u0643') {
                builder.setCharAt(i, '\u06A9');
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.setCharAt(i, (char) ('0' + c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                builder.setCharAt(i, (char) ('0' + c - '\u06F0'));
            }
        }
        return builder.toString();
    }

    public static String farsi(String text) {
        return normalize(text);
    }

    public static String normalizeName(String text) {
        return normalize(text);
    }

    /** A phone number with only its digits and a leading '+', e.g. "0912 345-6789" gives "09123456789". */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        return normalize(phone).replaceAll("[^0-9+]", "");
    }

    /**
     * phone as "<country code>-<last 10 digits>", as the messenger's contact cards read it; a
     * local number ("0912...") gets the code 98.
     */
    public static String normalizeNumber(String phone) {
        String digits = normalizePhone(phone);
        if (digits == null) {
            return null;
        }
        digits = digits.replace("+", "");
        String code = digits.length() > 10 ? digits.substring(0, digits.length() - 10).replaceFirst("^0+", "") : "";
        return (code.isEmpty() ? "98" : code) + "-" + digits.substring(Math.max(0, digits.length() - 10));
    }

    /** text with HTML's special characters escaped. */
    public static String encodeText(String text) {
        return TextUtils.htmlEncode(text);
    }

    // --- Android ---

    /** Opens url with ACTION_VIEW, that is in the browser for web links. */
    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openInBrowser(Context context, String url) {
        openUrl(context, url);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Deletes file, or a folder with everything in it. */
    public static boolean delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Gives a worker thread (HttpTask's) a Looper, so code it runs may create Handlers. */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
