// Stands in for the app's backend and the Taobao-affiliate API: the fields of one request
// (query string, url-encoded or multipart body), kept in the order they were sent, duplicates
// and blank names included.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Params {

    /** A field that is missing or unreadable: the server answers status -1 with this message. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    public static class Field {
        public final String name;
        public final String value;
        public final String filename;
        public final byte[] bytes;

        Field(String name, String value, String filename, byte[] bytes) {
            this.name = name;
            this.value = value;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final List<Field> fields = new ArrayList<>();

    /** Reads the query string, then the body by its content type. */
    public static Params parse(String rawQuery, String contentType, byte[] body) {
        Params p = new Params();
        if (rawQuery != null) {
            p.addEncoded(rawQuery.getBytes(StandardCharsets.ISO_8859_1), false);
        }
        if (body != null && body.length > 0 && contentType != null) {
            String ct = contentType.toLowerCase();
            if (ct.startsWith("multipart/")) {
                p.addMultipart(body, boundary(contentType));
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                p.addEncoded(body, true);
            }
        }
        return p;
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String s = piece.trim();
            if (s.toLowerCase().startsWith("boundary=")) {
                String b = s.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new Fail("multipart without boundary");
    }

    private void addEncoded(byte[] raw, boolean plusIsSpace) {
        int start = 0;
        for (int i = 0; i <= raw.length; i++) {
            if (i == raw.length || raw[i] == '&') {
                if (i > start) {
                    int eq = start;
                    while (eq < i && raw[eq] != '=') {
                        eq++;
                    }
                    String name = decode(raw, start, eq, plusIsSpace);
                    String value = eq < i ? decode(raw, eq + 1, i, plusIsSpace) : "";
                    fields.add(new Field(name, value, null, null));
                }
                start = i + 1;
            }
        }
    }

    /** Percent-decodes well-formed %XX only; anything else (raw UTF-8, spaces) is kept as sent. */
    static String decode(byte[] raw, int from, int to, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            byte b = raw[i];
            if (b == '%' && hex(raw, i + 1, to) >= 0 && hex(raw, i + 2, to) >= 0) {
                out.write(hex(raw, i + 1, to) * 16 + hex(raw, i + 2, to));
                i += 2;
            } else if (b == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte[] raw, int i, int to) {
        if (i >= to) {
            return -1;
        }
        return Character.digit(raw[i], 16);
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int partStart = pos + delim.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLine(body, partStart);
            int next = indexOf(body, delim, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            fields.add(new Field(name == null ? "" : name,
                    filename == null ? new String(data, StandardCharsets.UTF_8) : null, filename, data));
            pos = next;
        }
    }

    private static int skipLine(byte[] body, int i) {
        while (i < body.length && body[i] != '\n') {
            i++;
        }
        return i + 1;
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String s = piece.trim();
                if (s.startsWith(key + "=")) {
                    String v = s.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- reading ----

    public Field field(String name) {
        for (Field f : fields) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    public String opt(String name, String def) {
        Field f = field(name);
        return f == null || f.value == null ? def : f.value;
    }

    public String str(String name) {
        String v = opt(name, null);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("缺少参数 " + name);
        }
        return v.trim();
    }

    public int integer(String name) {
        return toInt(name, str(name));
    }

    public int optInt(String name, int def) {
        String v = opt(name, null);
        return v == null || v.trim().isEmpty() ? def : toInt(name, v.trim());
    }

    public double dbl(String name) {
        String v = str(name);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数错误 " + name);
        }
    }

    /** The index-th value sent under a blank name (0 = the first). */
    public String blank(int index) {
        int n = 0;
        for (Field f : fields) {
            if (f.name.isEmpty()) {
                if (n == index) {
                    if (f.value == null || f.value.trim().isEmpty()) {
                        break;
                    }
                    return f.value.trim();
                }
                n++;
            }
        }
        throw new Fail("缺少参数 #" + (index + 1));
    }

    public int blankInt(int index) {
        return toInt("#" + (index + 1), blank(index));
    }

    private static int toInt(String name, String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                throw new Fail("参数错误 " + name);
            }
        }
    }
}
