import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's data files into src/main/resources from the readable sources in tools/data.
 * Run from the repository root: java tools/DataGen.java
 * Offsets and lengths follow what GameCanvas reads (see the README); every PNG fills its slot exactly.
 */
public class DataGen {
    static final String SRC = "tools/data/", DST = "src/main/resources/";
    static final int INK = 0xFFFFFF, EDGE = 0x101010;
    /** Kit colour pairs of /v 10989 (shirt, shorts), chosen by team byte 148. */
    static final int[] PAIRS = {0xCC0000, 0xFFFFFF, 0x0033AA, 0xFFFFFF, 0xFFFFFF, 0x000000, 0xFFCC00, 0x0033AA,
        0x008833, 0xFFFFFF, 0x000000, 0xFFFFFF, 0xFF6600, 0x000000, 0x66AAFF, 0x113355};
    /** Formation groups a-b-c and their variant counts (sum 24), as in /r. */
    static final String FORMS = "442:3 433:3 352:2 532:2 451:2 343:3 541:2 424:2 361:2 235:3";
    static final Map<Character, Integer> fontA = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(Paths.get(DST));
        fonts();
        texts("1", "texts_en.txt", 356);
        texts("x", "texts_x.txt", 14);
        texts("y", "texts_y.txt", 34);
        byte[][] roles = formations();
        int[] ids = teams(roles);
        lists(ids);
        ui();
        match();
        pitch();
    }

    // ---------------------------------------------------------------- files and records

    static class Out extends ByteArrayOutputStream {
        final String name;

        Out(String name) { this.name = name; }

        Out at(int off) {
            if (count > off) throw new IllegalStateException("/" + name + ": at " + count + ", block wants " + off);
            while (count < off) write(0);
            return this;
        }

        Out put(int off, byte[] b, int len) {
            if (b.length != len) throw new IllegalStateException("/" + name + " " + off + ": " + b.length + " bytes for " + len);
            at(off).write(b, 0, len);
            return this;
        }

        void u16(int v) { write(v >> 8); write(v); }

        void utf(String s) {
            try {
                new DataOutputStream(this).writeUTF(s);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        void save(int len) throws Exception {
            at(len);
            if (count != len) throw new IllegalStateException("/" + name + " is " + count + " bytes, not " + len);
            Files.write(Paths.get(DST + name), toByteArray());
        }
    }

    static List<String> lines(String file) throws Exception {
        List<String> r = new ArrayList<>();
        for (String l : Files.readAllLines(Paths.get(SRC + file), StandardCharsets.UTF_8)) {
            if (!l.startsWith("#")) r.add(l);
        }
        return r;
    }

    static void texts(String name, String file, int count) throws Exception {
        List<String> l = lines(file);
        if (l.size() != count) throw new IllegalStateException(file + ": " + l.size() + " lines, want " + count);
        Out o = new Out(name);
        for (String s : l) {
            check(s, file);
            o.utf(s);
        }
        o.save(o.size());
    }

    /** Every character the code draws must be <= U+00FF and in font A ('|' and ' ' are not drawn). */
    static void check(String s, String where) {
        for (char c : s.toCharArray()) {
            if (c != ' ' && c != '|' && !fontA.containsKey(c)) throw new IllegalStateException(where + ": no glyph for '" + c + "' in " + s);
        }
    }

    // ---------------------------------------------------------------- PNG

    /**
     * Indexed PNG (PLTE second chunk, at byte 33) of exactly len bytes, or of its natural size when len is 0;
     * pal == null gives a grey-scale PNG with pixels 0 (black, transparent if alpha != null) / 1 (white). Tries bit depths, filters and
     * deflate settings until the slot is filled exactly or leaves room for a padding chunk.
     */
    static byte[] png(int w, int h, int[] pal, int[] alpha, byte[] px, int len) {
        // When no setting fills the slot, rows of index 0 (transparent where tRNS is given) are added below.
        for (int extra = 0; extra < 8; extra++) {
            byte[] p = fit(w, h + extra, pal, alpha, Arrays.copyOf(px, w * (h + extra)), len);
            if (p != null) return p;
        }
        throw new IllegalStateException("PNG " + w + "x" + h + " does not fit " + len + " bytes");
    }

    static byte[] fit(int w, int h, int[] pal, int[] alpha, byte[] px, int len) {
        int n = pal == null ? 2 : pal.length;
        byte[] best = null;
        for (int depth = n <= 2 ? 1 : n <= 4 ? 2 : n <= 16 ? 4 : 8; depth <= 8; depth <<= 1) {
            int rb = (w * depth + 7) / 8;
            byte[] raw = new byte[rb * h];
            for (int i = 0; i < w * h; i++) {
                int v = px[i] & 0xFF;
                if (pal == null && v != 0) v = (1 << depth) - 1;
                int bit = (i % w) * depth;
                raw[i / w * rb + bit / 8] |= v << (8 - depth - bit % 8);
            }
            for (int f = 0; f < 3; f++) {
                byte[] lines = new byte[(rb + 1) * h];
                for (int y = 0; y < h; y++) {
                    lines[y * (rb + 1)] = (byte) f;
                    for (int x = 0; x < rb; x++) {
                        int v = raw[y * rb + x];
                        if (f == 1 && x > 0) v -= raw[y * rb + x - 1];
                        if (f == 2 && y > 0) v -= raw[(y - 1) * rb + x];
                        lines[y * (rb + 1) + 1 + x] = (byte) v;
                    }
                }
                for (int level = 9; level >= 0; level--) {
                    for (int st = 0; st < 3; st++) {
                        Deflater d = new Deflater(level);
                        d.setStrategy(st == 0 ? Deflater.DEFAULT_STRATEGY : st == 1 ? Deflater.FILTERED : Deflater.HUFFMAN_ONLY);
                        d.setInput(lines);
                        d.finish();
                        ByteArrayOutputStream zo = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        while (!d.finished()) zo.write(buf, 0, d.deflate(buf));
                        d.end();
                        byte[] z = zo.toByteArray();
                        byte[] p = pngChunks(w, h, depth, pal, alpha, z, 0);
                        int gap = len - p.length;
                        if (len == 0 ? best == null || p.length < best.length : gap == 0 || gap >= 12 || gap > 0 && gap % 5 == 0) {
                            if (gap > 0 && gap < 12) {
                                // Empty stored deflate blocks (5 bytes each) after the zlib header fill a small gap.
                                byte[] e = new byte[z.length + gap];
                                System.arraycopy(z, 0, e, 0, 2);
                                for (int i = 0; i < gap; i += 5) e[2 + i + 3] = e[2 + i + 4] = -1;
                                System.arraycopy(z, 2, e, 2 + gap, z.length - 2);
                                z = e;
                                gap = 0;
                            }
                            best = len == 0 ? p : pngChunks(w, h, depth, pal, alpha, z, gap);
                            if (len != 0) return best;
                        }
                    }
                }
            }
        }
        return best;
    }

    static byte[] pngChunks(int w, int h, int depth, int[] pal, int[] alpha, byte[] z, int pad) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x89);
        o.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        chunk(o, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
            (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, (byte) depth, (byte) (pal == null ? 0 : 3), 0, 0, 0});
        if (pal != null) {
            byte[] p = new byte[pal.length * 3];
            for (int i = 0; i < pal.length; i++) {
                p[3 * i] = (byte) (pal[i] >> 16);
                p[3 * i + 1] = (byte) (pal[i] >> 8);
                p[3 * i + 2] = (byte) pal[i];
            }
            chunk(o, "PLTE", p);
        }
        if (alpha != null) {
            byte[] t = new byte[pal == null ? 2 : alpha.length];
            for (int i = 0; pal != null && i < t.length; i++) t[i] = (byte) alpha[i];
            chunk(o, "tRNS", t);
        }
        chunk(o, "IDAT", z);
        if (pad > 0) chunk(o, "paDd", new byte[pad - 12]);
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] d) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(d);
        int4(o, d.length);
        o.writeBytes(t);
        o.writeBytes(d);
        int4(o, (int) c.getValue());
    }

    static void int4(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    // ---------------------------------------------------------------- images

    static BufferedImage img(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D gfx(BufferedImage b) {
        Graphics2D g = b.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return g;
    }

    /** PNG of a painted image: its colours become the palette; transparent pixels are index 0 (tRNS). */
    static byte[] png(BufferedImage b, int len) {
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = b.getRGB(0, 0, w, h, null, 0, w);
        boolean clear = false;
        for (int c : argb) clear |= c >>> 24 < 128;
        Map<Integer, Integer> idx = new HashMap<>();
        List<Integer> pal = new ArrayList<>();
        if (clear) {
            idx.put(1 << 24, 0);
            pal.add(0);
        }
        byte[] px = new byte[w * h];
        for (int i = 0; i < px.length; i++) {
            int key = argb[i] >>> 24 < 128 ? 1 << 24 : argb[i] & 0xFFFFFF;
            if (!idx.containsKey(key)) {
                idx.put(key, pal.size());
                pal.add(key);
            }
            px[i] = (byte) (int) idx.get(key);
        }
        if (pal.size() > 256) throw new IllegalStateException("too many colours");
        if (clear && pal.size() == 2 && pal.get(1) == 0xFFFFFF) return png(w, h, null, new int[] {0}, px, len);
        return png(w, h, pal.stream().mapToInt(Integer::intValue).toArray(), clear ? new int[] {0} : null, px, len);
    }

    /** A blank (transparent: grey level 0 in tRNS) image of the given size. */
    static byte[] blank(int w, int h, int len) {
        return png(w, h, null, new int[] {0}, new byte[w * h], len);
    }

    static BufferedImage box(int w, int h, int fill, int border) {
        BufferedImage b = img(w, h);
        Graphics2D g = gfx(b);
        g.setColor(new Color(fill));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(border));
        g.drawRect(0, 0, w - 1, h - 1);
        return b;
    }

    static int shade(int c, int pct) {
        return (c >> 16 & 255) * pct / 100 << 16 | (c >> 8 & 255) * pct / 100 << 8 | (c & 255) * pct / 100;
    }

    static int hex(String s) {
        return Integer.parseInt(s, 16);
    }

    static void rgb(ByteArrayOutputStream o, int c) {
        o.write(c >> 16);
        o.write(c >> 8);
        o.write(c);
    }

    /** A figure 10 px wide from a template: H hair, S skin, J shirt, K shorts, O socks. */
    static final String[] BODY = {"   HHHH   ", "   SSSS   ", "   SSSS   ", "  JJJJJJ  ", " JJJJJJJJ ", " SJJJJJJS ",
        " SJJJJJJS ", "  JJJJJJ  ", "  KKKKKK  ", "  KKKKKK  "};
    static final String[][] LEGS = {{"  SS  SS  ", "  SS  SS  ", "  OO  OO  ", "  OO  OO  ", "  OO  OO  "},
        {"  SS   SS ", " SS    SS ", " OO    OO ", " OO     OO", "OO      OO"},
        {"   SS SS  ", "   SS SS  ", "   OO OO  ", "   OO OO  ", "   OOOO   "}};

    /** Paints figures of 10x15 into cells of cw x ch; map gives the palette index of H, S, J, K, O. */
    static byte[] figures(int w, int h, int cw, int ch, int[] map) {
        byte[] px = new byte[w * h];
        int f = 0;
        for (int y0 = 0; y0 + ch <= h; y0 += ch) {
            for (int x0 = 0; x0 + cw <= w; x0 += cw, f++) {
                for (int y = 0; y < 15; y++) {
                    String row = y < 10 ? BODY[y] : LEGS[f % 3][y - 10];
                    for (int x = 0; x < 10; x++) {
                        int k = "HSJKO".indexOf(row.charAt(x));
                        int yy = y0 + y + (ch - 15) / 2, xx = x0 + x + (cw - 10) / 2;
                        if (k >= 0 && xx < w) px[yy * w + xx] = (byte) map[k];
                    }
                }
            }
        }
        return px;
    }

    /** Palette of n entries: index 0 transparent black, the rest grey until patched. */
    static int[] greys(int n) {
        int[] p = new int[n];
        for (int i = 1; i < n; i++) p[i] = 0x808080;
        return p;
    }

    // ---------------------------------------------------------------- fonts, /0

    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ", DIGITS = "0123456789";

    static void fonts() throws Exception {
        Out o = new Out("0");
        o.put(0, png(logo("LOGO", 0xFFFFFF), 188), 188);
        o.put(188, png(logo("FOOTBALL", 0xFFD800), 368), 368);
        // B, the small title font: 51 glyphs and a blank frame (no-break space) over 52 frames.
        font(o, 2569, LETTERS + DIGITS + ".,:;!?'\"-+/()&%\u00a0", new Font(Font.SANS_SERIF, Font.BOLD, 9), INK, EDGE, 687, 51);
        // C, the banner font: 42 glyphs.
        font(o, 3720, LETTERS + DIGITS + "!?.-':", new Font(Font.SANS_SERIF, Font.BOLD, 13), 0xFFD800, 0x301800, 862, 42);
        // A, the default font: printable ASCII but '|', pixel glyphs; read by the font-A loader at 4960.
        StringBuilder a = new StringBuilder(LETTERS + LETTERS.toLowerCase() + DIGITS);
        for (char c = '!'; c <= '~'; c++) {
            if (c != '|' && !Character.isLetterOrDigit(c)) a.append(c);
        }
        font(o, 4960, a.toString(), null, INK, EDGE, 2000, a.length());
        o.put(27049, png(title(), 14787), 14787);
        o.save(41836);
    }

    /**
     * Font A's pixel glyphs, in its character order: bands of 8 rows (cap height 6, 2 rows below the
     * baseline), one glyph per space-separated column group, '#' ink.
     */
    static final String[] PIXELS = """
        .##. ###. .##. ###. #### #### .##. #..# ### ...# #..# #... #...# #..# .##. ###.
        #..# #..# #..# #..# #... #... #..# #..# .#. ...# #.#. #... ##.## ##.# #..# #..#
        #..# ###. #... #..# ###. ###. #... #### .#. ...# ##.. #... #.#.# #.## #..# #..#
        #### #..# #... #..# #... #... #.## #..# .#. ...# #.#. #... #...# #..# #..# ###.
        #..# #..# #..# #..# #... #... #..# #..# .#. #..# #..# #... #...# #..# #..# #...
        #..# ###. .##. ###. #### #... .### #..# ### .##. #..# #### #...# #..# .##. #...
        .... .... .... .... .... .... .... .... ... .... .... .... ..... .... .... ....
        .... .... .... .... .... .... .... .... ... .... .... .... ..... .... .... ....
        .##. ###. .### ### #..# #.# #...# #..# #.# #### .... #... .... ...# .... .##
        #..# #..# #... .#. #..# #.# #...# #..# #.# ...# .... #... .... ...# .... .#.
        #..# #..# .##. .#. #..# #.# #...# .##. #.# ..#. .### ###. .### .### .##. ###
        #..# ###. ...# .#. #..# #.# #.#.# .##. .#. .#.. #..# #..# #... #..# #### .#.
        #.#. #.#. ...# .#. #..# #.# #.#.# #..# .#. #... #..# #..# #... #..# #... .#.
        .#.# #..# ###. .#. .##. .#. .#.#. #..# .#. #### .### ###. .### .### .### .#.
        .... .... .... ... .... ... ..... .... ... .... .... .... .... .... .... ...
        .... .... .... ... .... ... ..... .... ... .... .... .... .... .... .... ...
        .... #... # .# #.. # ..... .... .... .... .... ... .... ... .... ...
        .... #... . .. #.. # ..... .... .... .... .... ... .... .#. .... ...
        .### ###. # .# #.# # ####. ###. .##. ###. .### .## .### ### #..# #.#
        #..# #..# # .# ##. # #.#.# #..# #..# #..# #..# #.. ##.. .#. #..# #.#
        #..# #..# # .# #.# # #.#.# #..# #..# #..# #..# #.. ..## .#. #..# #.#
        .### #..# # .# #.# # #.#.# #..# .##. ###. .### #.. ###. ..# .### .#.
        ...# .... . .# ... . ..... .... .... #... ...# ... .... ... .... ...
        .##. .... . #. ... . ..... .... .... #... ...# ... .... ... .... ...
        ..... .... .... .... .##. .#. .##. ###. ..## #### .##. #### .##. .##.
        ..... .... .... .... #..# ##. #..# ...# .#.# #... #... ...# #..# #..#
        #...# #..# #..# #### #..# .#. ...# .##. #..# ###. ###. ..#. .##. #..#
        #.#.# .##. #..# ..#. #..# .#. ..#. ...# #### ...# #..# .#.. #..# .###
        #.#.# .##. #..# .#.. #..# .#. .#.. ...# ...# ...# #..# .#.. #..# ...#
        .#.#. #..# .### #### .##. ### #### ###. ...# ###. .##. .#.. .##. .##.
        ..... .... ...# .... .... ... .... .... .... .... .... .... .... ....
        ..... .... .##. .... .... ... .... .... .... .... .... .... .... ....
        # #.# .#.#. .#.. #..# .#... # .# #. ... ... .. ... . ..# .
        # #.# ##### .### ...# #.#.. # #. .# #.# ... .. ... . ..# .
        # ... .#.#. ##.. ..#. .#... . #. .# .#. .#. .. ... . .#. #
        # ... .#.#. .##. .#.. #.#.# . #. .# #.# ### .. ### . .#. .
        . ... ##### ..## #... #..#. . #. .# ... .#. .. ... . #.. .
        # ... .#.#. ###. #..# .##.# . .# #. ... ... .# ... # #.. #
        . ... ..... ..#. .... ..... . .. .. ... ... #. ... . ... .
        . ... ..... .... .... ..... . .. .. ... ... .. ... . ... .
        .. ... ... ... .##. .###. ## #.. ## .#. .... #. .## ##. ....
        .. ..# ... #.. #..# #...# #. #.. .# #.# .... .# .#. .#. ....
        .# .#. ### .#. ..#. #.### #. .#. .# ... .... .. #.. ..# .#.#
        .. #.. ... ..# .#.. #.#.# #. .#. .# ... .... .. .#. .#. #.#.
        .. .#. ### .#. .... #.### #. ..# .# ... .... .. .#. .#. ....
        .# ..# ... #.. .#.. #.... ## ..# ## ... .... .. .## ##. ....
        #. ... ... ... .... .###. .. ... .. ... #### .. ... ... ....
        .. ... ... ... .... ..... .. ... .. ... .... .. ... ... ....
        """.split("\n");

    /**
     * At off: char map (n bytes: byte i = code of glyph i), frame data (4n: piece, x offset, y offset, width),
     * glyph sheet PNG (pngLen bytes), piece metrics (4 x pieces: x, y, w, h). Glyphs are white or coloured
     * with a 1-px outline; adjacent glyphs share that outline column (advance = width - 1).
     */
    static void font(Out o, int off, String chars, Font f, int ink, int edge, int pngLen, int pieces) {
        int n = chars.length();
        if (chars.indexOf('Z') < 0) throw new IllegalStateException("fonts need 'Z'");
        BufferedImage tmp = img(64, 64);
        Graphics2D g = gfx(tmp);
        List<String[]> pix = new ArrayList<>();
        if (f != null) {
            g.setFont(f);
        } else {
            for (int b = 0; b < PIXELS.length; b += 8) {
                for (int k = 0; k < PIXELS[b].split(" ").length; k++) {
                    String[] rows = new String[8];
                    for (int y = 0; y < 8; y++) rows[y] = PIXELS[b + y].split(" ")[k];
                    pix.add(rows);
                }
            }
            if (pix.size() != n) throw new IllegalStateException("font A: " + pix.size() + " pixel glyphs for " + n);
        }
        List<byte[]> mods = new ArrayList<>();
        List<int[]> dims = new ArrayList<>();
        byte[] map = new byte[n], frames = new byte[4 * n];
        int top = 0;
        for (int i = 0; i < n; i++) {
            char c = chars.charAt(i);
            map[i] = (byte) c;
            if (off == 4960) fontA.put(c, i);
            if (c == '\u00a0') {
                frames[4 * i] = (byte) 255;
                frames[4 * i + 3] = 4;
                continue;
            }
            g.setBackground(new Color(0, true));
            g.clearRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            if (f != null) {
                g.drawString(String.valueOf(c), 16, 40);
            } else {
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < pix.get(i)[y].length(); x++) {
                        if (pix.get(i)[y].charAt(x) == '#') tmp.setRGB(16 + x, 34 + y, -1);
                    }
                }
            }
            int x0 = 64, y0 = 64, x1 = -1, y1 = -1;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    if (tmp.getRGB(x, y) >>> 24 != 0) {
                        x0 = Math.min(x0, x);
                        y0 = Math.min(y0, y);
                        x1 = Math.max(x1, x);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            if (i == 0) top = y0;
            int w = x1 - x0 + 3, h = y1 - y0 + 3;
            byte[] r = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int v = 0;
                    for (int k = 8; k >= 0 && v != 1; k--) {
                        if (tmp.getRGB(x0 - 2 + x + k % 3, y0 - 2 + y + k / 3) >>> 24 != 0) v = k == 4 ? 1 : 2;
                    }
                    r[y * w + x] = (byte) v;
                }
            }
            int m = 0;
            while (m < mods.size() && !(dims.get(m)[0] == w && Arrays.equals(mods.get(m), r))) m++;
            if (m == mods.size()) {
                mods.add(r);
                dims.add(new int[] {w, h, 0, 0});
            }
            frames[4 * i] = (byte) m;
            frames[4 * i + 2] = (byte) (y0 - top);
            frames[4 * i + 3] = (byte) w;
        }
        if (mods.size() > pieces) throw new IllegalStateException("font at " + off + ": " + mods.size() + " pieces > " + pieces);
        int sw = 0, sh = 0, x = 0, rowH = 0;
        for (int[] d : dims) {
            if (x + d[0] > 128) {
                sh += rowH;
                x = rowH = 0;
            }
            d[2] = x;
            d[3] = sh;
            x += d[0];
            rowH = Math.max(rowH, d[1]);
            sw = Math.max(sw, x);
        }
        sh += rowH;
        byte[] px = new byte[sw * sh], metrics = new byte[4 * pieces];
        for (int m = 0; m < mods.size(); m++) {
            int[] d = dims.get(m);
            for (int i = 0; i < d[0] * d[1]; i++) px[(d[3] + i / d[0]) * sw + d[2] + i % d[0]] = mods.get(m)[i];
            for (int k = 0; k < 4; k++) metrics[4 * m + k] = (byte) d[(k + 2) % 4];
        }
        if (sh > 255) throw new IllegalStateException("glyph sheet too high");
        o.put(off, map, n).put(off + n, frames, 4 * n);
        o.put(off + 5 * n, png(sw, sh, new int[] {0, ink, edge}, new int[] {0}, px, pngLen), pngLen);
        o.put(off + 5 * n + pngLen, metrics, 4 * pieces);
    }

    static BufferedImage logo(String s, int c) {
        BufferedImage b = img(82, 17);
        Graphics2D g = gfx(b);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        g.setColor(new Color(c));
        g.drawString(s, (82 - g.getFontMetrics().stringWidth(s)) / 2, 13);
        return b;
    }

    static BufferedImage title() {
        BufferedImage b = img(128, 160);
        Graphics2D g = gfx(b);
        for (int y = 0; y < 160; y += 16) {
            g.setColor(new Color((y & 16) == 0 ? 0x2E8B3A : 0x277A32));
            g.fillRect(0, y, 128, 16);
        }
        g.setColor(Color.WHITE);
        g.drawRect(4, 4, 119, 151);
        g.drawLine(4, 80, 123, 80);
        g.drawOval(44, 60, 40, 40);
        g.drawRect(34, 4, 60, 24);
        g.drawRect(34, 131, 60, 24);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        String[] words = {"FOOTBALL"};
        for (int k = 0; k < words.length; k++) {
            int x = (128 - g.getFontMetrics().stringWidth(words[k])) / 2, y = 61 + 26 * k;
            g.setColor(new Color(0x101010));
            for (int d = 0; d < 9; d++) g.drawString(words[k], x + d % 3 - 1, y + d / 3 - 1);
            g.setColor(new Color(0xFFD800));
            g.drawString(words[k], x, y);
        }
        g.setColor(Color.WHITE);
        g.fillOval(56, 100, 16, 16);
        g.setColor(Color.BLACK);
        g.drawOval(56, 100, 16, 16);
        g.fillRect(62, 106, 5, 5);
        return b;
    }

    // ---------------------------------------------------------------- formations /r, teams /o /p /n, lists /m

    /**
     * /r: 10 groups (a, b, c, variant count), then 32 bytes per variant: 10 x (x, y, position bit) for players
     * 1..10; x is scaled by 27/128 px (own goal negative), y by 15/128 px. Returns each entry's position bits.
     */
    static byte[][] formations() throws Exception {
        String[] f = FORMS.split(" ");
        Out o = new Out("r");
        List<byte[]> roles = new ArrayList<>();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        for (String s : f) {
            int cnt = s.charAt(4) - '0';
            o.write(s.charAt(0) - '0');
            o.write(s.charAt(1) - '0');
            o.write(s.charAt(2) - '0');
            o.write(cnt);
            for (int v = 0; v < cnt; v++) {
                byte[] r = new byte[10];
                int k = 0;
                for (int line = 0; line < 3; line++) {
                    int n = s.charAt(line) - '0';
                    for (int j = 0; j < n; j++, k++) {
                        int px = line == 0 ? -15 : line == 1 ? -3 : 12, bit;
                        boolean wide = n >= 3 && (j == 0 || j == n - 1), mid = j == n / 2;
                        if (line == 0) {
                            bit = n >= 4 && wide ? 2 : 1;
                        } else if (line == 2) {
                            bit = wide ? 6 : 7;
                        } else if (v == 1 && mid) {
                            bit = 3;
                            px = -9;
                        } else if (v == 2 && mid) {
                            bit = 5;
                            px = 4;
                        } else {
                            bit = 4;
                        }
                        int py = n == 1 ? 0 : 13 - 26 * j / (n - 1);
                        e.write(Math.round(px * 128 / 27f));
                        e.write(Math.max(-127, Math.round(py * 128 / 15f)));
                        e.write(bit);
                        r[k] = (byte) bit;
                    }
                }
                e.write(0);
                e.write(0);
                roles.add(r);
            }
        }
        if (roles.size() > 24) throw new IllegalStateException("more than 24 formations");
        o.put(40, e.toByteArray(), e.size());
        o.save(808);
        return roles.toArray(new byte[0][]);
    }

    static int clamp(int v) {
        return Math.max(1, Math.min(15, v));
    }

    /** Eleven kit colours: shirt (3 shades), shorts (2), socks (2), skin (2), hair, number. */
    static void kit(ByteArrayOutputStream o, int shirt, int shorts, int socks) {
        for (int c : new int[] {shirt, shade(shirt, 80), shade(shirt, 60), shorts, shade(shorts, 75), socks, shade(socks, 75),
            0xE8B888, 0xB88858, 0x402810, (shirt >> 16) + (shirt >> 8 & 255) + (shirt & 255) > 384 ? 0x000000 : 0xFFFFFF}) rgb(o, c);
    }

    /** Index of the /v colour pair nearest to (shirt, shorts). */
    static int pair(int shirt, int shorts) {
        int best = 0, bd = Integer.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            int d = dist(PAIRS[2 * i], shirt) * 3 + dist(PAIRS[2 * i + 1], shorts);
            if (d < bd) {
                bd = d;
                best = i;
            }
        }
        return best;
    }

    static int dist(int a, int b) {
        int d = 0;
        for (int s = 0; s < 24; s += 8) d += Math.abs((a >> s & 255) - (b >> s & 255));
        return d;
    }

    /**
     * teams.txt: long name;short name;flag style (v/h);colour 1;colour 2;colour 3;strength 1-15;formation group.variant.
     * players.txt: the 16 player names of each team, in the same order. Ratings, skills, faces come from the strength
     * with a fixed random seed per team; the starters' positions from the team formation.
     */
    static int[] teams(byte[][] roles) throws Exception {
        List<String> tl = lines("teams.txt"), pl = lines("players.txt");
        int[] starts = new int[10];
        for (int g = 1; g < 10; g++) starts[g] = starts[g - 1] + FORMS.split(" ")[g - 1].charAt(4) - '0';
        Out o = new Out("o"), p = new Out("p");
        int[] ids = new int[tl.size()];
        BufferedImage flags = img(11, 7 * tl.size());
        Graphics2D fg = gfx(flags);
        o.at(2);
        for (int i = 0; i < tl.size(); i++) {
            String[] t = tl.get(i).split(";"), names = pl.get(i).split(",");
            Random r = new Random(i);
            int c1 = hex(t[3]), c2 = hex(t[4]), c3 = hex(t[5]), st = Integer.parseInt(t[6]);
            int g = t[7].charAt(0) - '0', v = t[7].charAt(2) - '0';
            if (names.length != 16 || t[1].length() > 3) throw new IllegalStateException("team " + t[0]);
            for (int k = 0; k < 3; k++) {
                fg.setColor(new Color(k == 0 ? c1 : k == 1 ? c2 : c3));
                if (t[2].equals("v")) fg.fillRect(k * 4, 7 * i, 4, 7);
                else fg.fillRect(0, 7 * i + (k == 0 ? 0 : k == 1 ? 2 : 5), 11, k == 1 ? 3 : 2);
            }
            ids[i] = o.size();
            o.write(i);
            kit(o, c1, c2, c3);
            kit(o, c2, c1, c2);
            for (int c : new int[] {c1, c2, c3}) {
                for (int k = 0; k < 5; k++) rgb(o, shade(c, 100 - 15 * k));
            }
            o.write(0x40 | g << 2 | v);
            int word = (i & 3) << 20;
            for (int k = 0; k < 5; k++) word |= clamp(st + r.nextInt(5) - 2) << 4 * k;
            rgb(o, word);
            for (int s = 0; s < 16; s++) {
                o.u16(p.size());
                int pos = s == 0 || s == 11 ? 0 : s <= 10 ? roles[starts[g] + v][s - 1] : new int[] {1, 2, 4, 7}[s - 12];
                int grp = pos == 0 ? 0 : pos <= 2 ? 1 : pos <= 5 ? 2 : 3;
                int[] bonus = new int[][] {{0, 0, 0, -2, -4, 3}, {0, 1, 2, -1, -2, -9}, {0, 1, 0, 2, 0, -9}, {1, 0, -2, 0, 2, -9}}[grp];
                int a = 0;
                for (int k = 0; k < 6; k++) a |= clamp(st - 1 + r.nextInt(4) + bonus[k]) << 4 * k;
                rgb(p, a);
                p.write(pos << 4 | r.nextInt(8));
                p.write(pos == 0 ? 0 : (grp == 1 ? 6 : grp == 2 ? 56 : 192) & ~(1 << pos));
                check(names[s], "players.txt");
                p.utf(names[s]);
            }
            o.write(pair(c1, c2) | pair(c2, c1) << 4);
            check(t[0] + t[1], "teams.txt");
            o.utf(t[0]);
            o.utf(t[1]);
        }
        o.save(23010);
        p.save(30956);
        Out n = new Out("n");
        n.put(0, png(flags, 2566), 2566);
        BufferedImage pitch = box(64, 40, 0x2E8B3A, 0xFFFFFF);
        Graphics2D pg = gfx(pitch);
        pg.setColor(Color.WHITE);
        pg.drawLine(32, 0, 32, 39);
        pg.drawOval(26, 14, 12, 12);
        pg.drawRect(0, 10, 8, 20);
        pg.drawRect(55, 10, 8, 20);
        n.put(2566, png(pitch, 1982), 1982);
        n.save(4548);
        return ids;
    }

    /**
     * /m: 11 u16 section offsets (relative to byte 1059), the 22x144 competition icon strip (1037 bytes),
     * then per section a count and the u16 /o offsets of its teams (sections.txt: team numbers and ranges).
     */
    static void lists(int[] ids) throws Exception {
        List<String> sl = lines("sections.txt");
        Out o = new Out("m");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String s : sl) {
            o.u16(b.size());
            List<Integer> l = new ArrayList<>();
            for (String part : s.split(",")) {
                String[] r = part.split("-");
                for (int t = Integer.parseInt(r[0]); t <= Integer.parseInt(r[r.length - 1]); t++) l.add(ids[t]);
            }
            b.write(l.size());
            for (int id : l) {
                b.write(id >> 8);
                b.write(id);
            }
        }
        if (sl.size() != 11) throw new IllegalStateException("sections.txt needs 11 lines");
        BufferedImage icons = img(22, 144);
        Graphics2D g = gfx(icons);
        int[] cols = {0xCC2222, 0x2255CC, 0x22AA44, 0xDDAA00, 0x8833AA, 0xFF7700};
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(cols[k]));
            g.fillRoundRect(1, 24 * k + 1, 20, 22, 6, 6);
            g.setColor(Color.WHITE);
            g.drawRoundRect(1, 24 * k + 1, 19, 21, 6, 6);
            g.fillOval(6, 24 * k + 7, 10, 10);
        }
        o.put(22, png(icons, 1037), 1037);
        o.put(1059, b.toByteArray(), b.size());
        o.save(1880);
    }

    // ---------------------------------------------------------------- menu art /j /k /l

    static BufferedImage arrow(int w, int h, int fill, boolean right) {
        BufferedImage b = img(w, h);
        Graphics2D g = gfx(b);
        g.setColor(new Color(fill));
        if (right) g.fillPolygon(new int[] {1, w - 2, 1}, new int[] {0, h / 2, h - 1}, 3);
        else g.fillPolygon(new int[] {0, w - 1, w / 2}, new int[] {0, 0, h - 1}, 3);
        return b;
    }

    static BufferedImage trophy(int w, int h, int c) {
        BufferedImage b = img(w, h);
        Graphics2D g = gfx(b);
        int cx = w / 2, bw = w * 3 / 5;
        g.setColor(new Color(c));
        g.fillArc(cx - bw / 2, -h / 3, bw, h * 3 / 4, 180, 180);
        g.drawOval(cx - bw / 2 - w / 8, h / 8, w / 4, h / 4);
        g.drawOval(cx + bw / 2 - w / 8, h / 8, w / 4, h / 4);
        g.fillRect(cx - 2, h * 5 / 12, 4, h / 3);
        g.fillRect(cx - bw / 3, h * 3 / 4, bw * 2 / 3, h / 4);
        g.setColor(new Color(shade(c, 60)));
        g.drawRect(cx - bw / 3, h * 3 / 4, bw * 2 / 3 - 1, h / 4 - 1);
        return b;
    }

    static void ui() throws Exception {
        Out j = new Out("j");
        int[] jo = {0, 102, 255, 393, 505, 632, 736, 865, 968, 1084, 1178, 1295, 1446};
        BufferedImage ball = img(12, 12);
        Graphics2D g = gfx(ball);
        g.setColor(Color.WHITE);
        g.drawOval(0, 0, 11, 11);
        g.fillRect(4, 4, 4, 4);
        Object[] ji = {arrow(7, 5, 0xFFFFFF, false), null, box(40, 11, 0x223344, 0x667788), blank(11, 12, 112), blank(10, 12, 127),
            blank(11, 12, 104), blank(10, 12, 129), blank(11, 12, 103), blank(10, 12, 116), blank(9, 13, 94), ball,
            box(40, 12, 0x202020, 0xCCCCCC)};
        BufferedImage sel = img(16, 6);
        g = gfx(sel);
        g.drawImage(arrow(8, 6, 0xAAAAAA, true), 0, 0, null);
        g.drawImage(arrow(8, 6, 0xFFD800, true), 8, 0, null);
        ji[1] = sel;
        for (int i = 0; i < 12; i++) {
            int len = jo[i + 1] - jo[i];
            j.put(jo[i], ji[i] instanceof byte[] ? (byte[]) ji[i] : png((BufferedImage) ji[i], len), len);
        }
        j.save(1446);

        Out k = new Out("k");
        BufferedImage opts = img(44, 130);
        g = gfx(opts);
        for (int c = 0; c < 5; c++) {
            for (int x = 0; x < 44; x += 4) {
                g.setColor(new Color((x / (4 + 4 * (c % 3)) & 1) == 0 ? 0x2E8B3A : 0x277A32));
                g.fillRect(x, 26 * c, 4, 26);
            }
            g.setColor(Color.WHITE);
            g.drawRect(0, 26 * c, 43, 25);
        }
        k.put(0, png(opts, 2184), 2184);
        k.put(2184, blank(60, 60, 163), 163);
        BufferedImage lock = img(22, 10);
        g = gfx(lock);
        g.setColor(Color.WHITE);
        g.drawLine(0, 0, 21, 0);
        g.drawLine(0, 9, 21, 9);
        k.put(2347, png(lock, 89), 89);
        k.put(2436, png(170, 6, null, null, new byte[170 * 6], 72), 72);
        k.put(2508, png(box(128, 28, 0x1A2A3A, 0x8899AA), 466), 466);
        int gold = 0xE8B830, silver = 0xC8C8D0, bronze = 0xC07838;
        int[][] cups = {{2974, 633, gold}, {3607, 646, silver}, {4253, 598, silver}, {4851, 416, bronze}, {5267, 508, gold},
            {5775, 602, 0x70B8E8}, {6377, 870, -1}, {7247, 358, -2}, {7605, 709, gold}, {8314, 609, silver}, {8923, 404, 0xE8E8E8},
            {9327, 181, 0x606060}};
        for (int[] c : cups) {
            BufferedImage b;
            if (c[2] == -1) {
                b = img(31, 136);
                g = gfx(b);
                for (int f = 0; f < 4; f++) g.drawImage(trophy(31, 34, new int[] {silver, bronze, gold, 0x70B8E8}[f]), 0, 34 * f, null);
            } else if (c[2] == -2) {
                b = img(38, 38);
                g = gfx(b);
                g.setColor(new Color(0x2255CC));
                g.fillOval(0, 0, 37, 37);
                g.setColor(Color.WHITE);
                g.drawOval(0, 0, 37, 37);
                g.drawImage(trophy(22, 24, gold), 8, 7, null);
            } else {
                b = c[1] < 200 ? trophy(20, 24, c[2]) : trophy(40, 48, c[2]);
            }
            k.put(c[0], png(b, c[1]), c[1]);
        }
        k.save(9508);

        Out l = new Out("l");
        l.put(0, blank(9, 9, 105), 105);
        BufferedImage q = box(28, 16, 0x2E8B3A, 0xFFFFFF);
        g = gfx(q);
        g.setColor(new Color(0x2E8B3A));
        g.drawLine(0, 15, 27, 15);
        g.setColor(Color.WHITE);
        g.drawRect(0, 8, 5, 8);
        g.drawArc(22, 10, 12, 12, 90, 90);
        l.put(105, png(q, 131), 131);
        BufferedImage marks = img(25, 5);
        g = gfx(marks);
        int[] mc = {0xFFD800, 0x3366FF, 0x33CC33, 0xFF3333, 0xFFFFFF};
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(mc[i]));
            g.fillRect(5 * i + 1, 0, 3, 5);
            g.fillRect(5 * i, 1, 5, 3);
        }
        l.put(236, png(marks, 190), 190);
        BufferedImage faces = img(64, 8);
        g = gfx(faces);
        int[] hair = {0x402810, 0x101010, 0xD8B040, 0x803010, 0x402810, 0x101010, 0x909090, 0x603820};
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(i % 3 == 1 ? 0x8A5A3A : 0xE8B888));
            g.fillOval(8 * i + 1, 1, 6, 7);
            g.setColor(new Color(hair[i]));
            g.fillRect(8 * i + 1, 0, 6, 2 + i % 2);
            g.setColor(Color.BLACK);
            g.fillRect(8 * i + 2, 4, 1, 1);
            g.fillRect(8 * i + 5, 4, 1, 1);
        }
        l.put(426, png(faces, 266), 266);
        l.put(692, blank(40, 40, 160), 160);
        l.save(852);
    }

    // ---------------------------------------------------------------- match sprites /q /v, pitch /w

    /** pitchBlocks of Match: (offset, length) in /q of the four team header images (team bits 20-21). */
    static final int[][] BLOCKS = {{618, 450}, {1068, 450}, {1518, 450}, {1968, 450}};

    static void match() throws Exception {
        Out q = new Out("q");
        // Palette entries 5..15 take a kit record (11 colours): hair 14, skin 12, shirt 5, shorts 8, socks 10.
        q.put(0, png(10, 108, greys(16), new int[] {0}, figures(10, 108, 10, 18, new int[] {14, 12, 5, 8, 10}), 424), 424);
        // Entries 3..11 take the first 9 kit colours: shirt 3, shorts 6, socks 8, skin 10.
        q.put(424, png(11, 16, greys(12), new int[] {0}, figures(11, 16, 11, 16, new int[] {11, 10, 3, 6, 8}), 194), 194);
        for (int b = 0; b < 4; b++) {
            byte[] px = new byte[24 * 16];
            for (int i = 0; i < px.length; i++) {
                int x = i % 24, y = i / 24;
                px[i] = (byte) (1 + (b == 0 ? x / 5 : b == 1 ? y / 4 + 5 : b == 2 ? ((x / 4 + y / 4) & 1) * 5 + 10 : (x + y) / 8 % 5 + 5) % 15);
            }
            q.put(BLOCKS[b][0], png(24, 16, greys(16), null, px, BLOCKS[b][1]), BLOCKS[b][1]);
        }
        // Entries 2..12 take a kit record: hair 11, skin 9, shirt 2, shorts 5, socks 7.
        q.put(2424, png(48, 80, greys(13), new int[] {0}, figures(48, 80, 12, 20, new int[] {11, 9, 2, 5, 7}), 5696), 5696);
        q.put(8120, frames(16, 4, 12, 20, 2, 15, 1476), 1476);
        q.save(9596);

        Out v = new Out("v");
        v.put(1622, png(64, 16, greys(3), new int[] {0}, figures(64, 16, 16, 16, new int[] {2, 2, 1, 2, 1}), 1810), 1810);
        v.put(3432, new byte[] {(byte) 0xCC, 0, 0, -1, -1, -1, 0, 0x33, (byte) 0xAA, -1, -1, -1}, 12);
        v.put(3444, frames(4, 4, 16, 16, 0, 15, 2648), 2648);
        // The match markers (user's player, set-piece aim): an arrow pointing down.
        byte[] keeper = new byte[64];
        for (int y = 0; y < 4; y++) Arrays.fill(keeper, 8 * (y + 1) + y, 8 * (y + 1) + 7 - y, (byte) 1);
        v.put(6092, png(8, 8, greys(2), new int[] {0}, keeper, 113), 113);
        v.put(6205, new byte[] {0, (byte) 0x99, 0x33, -1, (byte) 0xD8, 0}, 6);
        v.put(6211, frames(1, 1, 7, 6, 1, 4, 40), 40);
        v.put(6251, png(48, 80, new int[] {0, 0x101010, 0xE8B888, 0x402810, 0x303030}, new int[] {0},
            figures(48, 80, 12, 20, new int[] {3, 2, 1, 4, 1}), 3610), 3610);
        v.put(9861, frames(16, 4, 12, 20, 2, 15, 1128), 1128);
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        for (int p : PAIRS) rgb(c, p);
        v.put(10989, c.toByteArray(), 48);
        v.save(11037);
    }

    /** Match frame data: 4 bytes per frame (x, y, width, height in the sheet); n cells of w x h, cols a row. */
    static byte[] frames(int n, int cols, int w, int h, int top, int fh, int len) {
        byte[] b = new byte[len];
        for (int f = 0; f < n; f++) {
            b[4 * f] = (byte) (f % cols * w);
            b[4 * f + 1] = (byte) (f / cols * h + top);
            b[4 * f + 2] = (byte) w;
            b[4 * f + 3] = (byte) fh;
        }
        return b;
    }

    static void pitch() throws Exception {
        Out w = new Out("w");
        // Tile sheet A: 144 entries; 1..6 are the two teams' kit colours, 7..133 the lighting patch of levels 1 and 2.
        int[] pal = greys(144);
        byte[] px = new byte[12 * 24];
        for (int i = 0; i < px.length; i++) px[i] = (byte) (i < 144 ? 1 + (i % 12) / 2 : 7 + i % 127);
        w.put(0, png(12, 24, pal, new int[] {0}, px, 7245), 7245);
        for (int lv = 1; lv <= 2; lv++) {
            byte[] patch = new byte[381];
            for (int i = 0; i < 381; i++) patch[i] = (byte) (0x80 - 0x28 * lv + i % 3 * 8);
            w.put(lv == 1 ? 7245 : 7626, patch, 381);
        }
        byte[] empty = new byte[4257];
        Arrays.fill(empty, (byte) 255);
        w.put(8007, empty, 4257).put(12264, new byte[4257], 4257);
        int[] sheets = {16521, 2143, 18664, 2490, 21154, 3433};
        for (int s = 0; s < 6; s += 2) w.put(sheets[s], blank(12, 12, sheets[s + 1]), sheets[s + 1]);
        for (int s = 0; s < 3; s++) w.put(24587 + 4257 * s, empty, 4257);
        for (int s = 0; s < 3; s++) w.put(37358 + 4257 * s, new byte[4257], 4257);
        // Ground textures: 64x64, 256 entries of which 0..15 take the level's grass palette; stripes of 16, 8 or checks.
        int[] tex = {50129, 1848, 51977, 1818, 53795, 2125};
        for (int s = 0; s < 3; s++) {
            px = new byte[64 * 64];
            for (int i = 0; i < px.length; i++) {
                int x = i % 64, y = i / 64;
                int dark = s == 0 ? y / 16 & 1 : s == 1 ? y / 8 & 1 : (x / 16 + y / 16) & 1;
                px[i] = (byte) (dark * 8 + ((x + y) & 1));
            }
            w.put(tex[2 * s], png(64, 64, greys(256), null, px, tex[2 * s + 1]), tex[2 * s + 1]);
        }
        int[] base = {0x3A9A40, 0x2E7A36, 0x26803A};
        for (int lv = 0; lv < 3; lv++) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            for (int i = 0; i < 16; i++) rgb(p, shade(base[lv], (i < 8 ? 100 : 82) - i % 8 * 4));
            w.put(55920 + 48 * lv, p.toByteArray(), 48);
        }
        w.save(56064);
    }
}
