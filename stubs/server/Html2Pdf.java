package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's html-to-pdf: the text of the HTML (tags dropped, a line per paragraph, row or break,
 * entities read) laid out in Helvetica on A4 pages, as many as the text needs. The JDK has no PDF
 * writer, so this writes the plainest valid PDF itself. The standard font has Latin letters only:
 * other characters print as '?'.
 */
final class Html2Pdf {
    private static final int FONT_SIZE = 11;
    private static final int LEADING = 14;
    private static final int MARGIN = 50;

    private Html2Pdf() {
    }

    static byte[] write(String html, boolean landscape, boolean twoColumns) {
        int width = landscape ? 842 : 595;
        int height = landscape ? 595 : 842;
        int columns = twoColumns ? 2 : 1;
        int columnWidth = (width - 2 * MARGIN) / columns;
        List<String> lines = wrap(text(html), columnWidth * 2 / FONT_SIZE);
        int perColumn = (height - 2 * MARGIN) / LEADING;
        List<String> pages = new ArrayList<>();
        for (int first = 0; first < Math.max(lines.size(), 1); first += perColumn * columns) {
            StringBuilder content = new StringBuilder();
            for (int column = 0; column < columns; column++) {
                content.append("BT /F1 ").append(FONT_SIZE).append(" Tf ").append(LEADING).append(" TL ")
                        .append(MARGIN + column * columnWidth).append(' ').append(height - MARGIN).append(" Td\n");
                int from = first + column * perColumn;
                for (int i = from; i < Math.min(lines.size(), from + perColumn); i++) {
                    content.append('(').append(escape(lines.get(i))).append(") Tj T*\n");
                }
                content.append("ET\n");
            }
            pages.add(content.toString());
        }

        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content per page
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] "
                    + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] stream = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + pages.get(i) + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        put(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            put(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        put(out, table.toString());
        return out.toByteArray();
    }

    // The text of the HTML, a line per block
    static String text(String html) {
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<(br|/p|/div|/tr|/h[1-6]|/li|/table)[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]>", " ")
                .replaceAll("<[^>]*>", "");
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    // Lines of at most width characters, broken at spaces where there are any; blank lines dropped
    static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            String line = paragraph.trim().replaceAll("\\s+", " ");
            while (line.length() > width) {
                int cut = line.lastIndexOf(' ', width);
                cut = cut > 0 ? cut : width;
                lines.add(line.substring(0, cut));
                line = line.substring(cut).trim();
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String escape(String line) {
        StringBuilder out = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else {
                out.append(c >= 32 && c < 256 ? c : '?');
            }
        }
        return out.toString();
    }

    private static void put(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
