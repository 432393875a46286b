import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames made of pieces cut from sheet images; the fonts use one piece per frame (a glyph).
 * Frame data: 4 bytes per piece (piece index or 255 for none, x offset, y offset, frame width).
 * metrics[set]: 4 bytes per piece (x, y, width, height in images[set]).
 */
public final class BitmapFont
{
    public Image[] images;
    public byte[][] metrics;
    public int frame;
    public int frameOffset;
    public int dataStart;
    public int frameStride = 1;
    private final byte[] frames;
    private int[][] pieces;

    /**
     * Passing shared reuses its images, metrics and pieces arrays themselves, so filling or
     * preparing a set through either font shows in both; only the frame data is this font's own.
     */
    public BitmapFont(int sets, byte[] frameData, BitmapFont shared)
    {
        frames = frameData;
        if (shared != null) {
            images = shared.images;
            metrics = shared.metrics;
            pieces = shared.pieces;
        } else {
            images = new Image[sets];
            metrics = new byte[sets][];
            pieces = new int[sets][];
        }
    }

    public void prepare(int set)
    {
        byte[] m = metrics[set];
        // The metrics bytes become unsigned ints once, so draw can use them without masking; this
        // must run for a set before draw or frameHeight use it, or pieces[set] is still null.
        int[] p = new int[m.length];
        for (int i = 0; i < m.length; i++) {
            p[i] = m[i] & 0xFF;
        }
        pieces[set] = p;
    }

    public int frameWidth(int set, int f)
    {
        // Reads the width byte of frame f's first piece; set is not used. Example: dataStart 0,
        // frameStride 2, f 3 reads byte 27.
        return frames[dataStart + f * 4 * frameStride + 3] & 0xFF;
    }

    /** Bottom of the frame's first piece below the frame origin. */
    public int frameHeight(int set, int f)
    {
        int o = dataStart + f * 4 * frameStride;
        int p = frames[o] & 0xFF;
        // The y offset byte is signed and the piece height unsigned, so a piece raised above the
        // origin gives a smaller result.
        return p == 255 ? 0 : frames[o + 2] + pieces[set][p * 4 + 3];
    }

    /** Draws the pieces of the frame at frameOffset with its top-left at (x, y). */
    public void draw(int x, int y, int set, boolean mirror)
    {
        Graphics g = GameCanvas.graphics;
        int[] r = pieces[set];
        // Drawing starts at frameOffset, not at frame, so the caller places frameOffset on the
        // frame first.
        int o = frameOffset;
        for (int k = 0; k < frameStride; k++, o += 4) {
            int p = frames[o] & 0xFF;
            if (p == 255) {
                continue;
            }
            p <<= 2;
            // Zero-width or zero-height pieces are skipped. Offsets are signed bytes, so a piece
            // may sit left of or above (x, y).
            if (r[p + 2] > 0 && r[p + 3] > 0) {
                g.drawRegion(images[set], r[p], r[p + 1], r[p + 2], r[p + 3],
                        mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                        x + frames[o + 1], y + frames[o + 2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
