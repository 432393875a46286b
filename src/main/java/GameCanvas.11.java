import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    private static int[][] frameIndices;
    private static int frameCounter3;
    public static int bestScore;
    private static String[] encodedStrings;
    private static byte[] data;
    private int bufferSize;
    private long duration;
    private static long baseSeed;
    private static MIDlet appMidlet;
    private Image loadingImage;
    private byte animPhase = 2;
    private final byte[] keyBuffer = new byte[256];
    private int streamPos;
    private int loopDone;
    private int sha1H0;              // h0
    private int height;              // h1
    private int sha1H2;              // h2
    private int bufferIndex;         // h3
    private int mapHeight;           // h4
    private long byteCount;
    private int bufferLength;
    private byte[] block;
    private int[] rowOffsets;
    private static int counter;
    private static byte[] decodeBuffer;
    private static long expected3 = -2090542655L;
    private static int expected12 = -72193853;
    private static long expected19 = -72193853;

    @Override
    public final void hideNotify() {
        // When counter is exactly 1, the hide event only advances counter and does not pause.
        if (counter == 1) {
            counter++;
        } else {
            GameController.pause();
            if (bestScore == 61) {
                GameState.wasHidden = true;
            }
        }
    }

    @Override
    public final void showNotify() {
        GameController.resume();
        frameCounter3 = 0;
        // serviceRepaints forces the repaint to finish before showNotify returns.
        repaint();
        serviceRepaints();
    }

    // RC4 key schedule
    private void initKey(byte[] key) {
        for (int i = 0; i < 256; i++) {
            keyBuffer[i] = (byte) i;
        }
        int j = 0;
        for (int k = 0; k < 256; k++) {
            j = j + keyBuffer[k] + key[k % key.length] & 0xff;
            byte tmp = keyBuffer[k];
            keyBuffer[k] = keyBuffer[j];
            keyBuffer[j] = tmp;
        }
        streamPos = 0;
        loopDone = 0;
    }

    /**
     * Walks the bytes from last to first, with hash = hash * 147 XOR byte. An empty name gives
     * 147, and "A" gives 147*147 ^ 65 = 21544.
     */
    private static final int hashName(String name) {
        byte[] bytes = name.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    public static long getTime() {
        // This returns 0 until counter reaches 1.
        return counter >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream getResource(Class type, String path) {
        if (counter >= 1) {
            if (type != null) {
                return type.getResourceAsStream(path);
            } else {
                // A relative name would be resolved against the package of String's class, so the
                // path is made absolute.
                if (!path.startsWith("/")) {
                    path = new StringBuffer().append("/").append(path).toString();
                }
                return "".getClass().getResourceAsStream(path);
            }
        }
        return null;
    }

    // Each char is decremented by one and XORed with its index
    private String decodeString(String s) {
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int shift = (char) 0;
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (char) ((cs[i] - 1) ^ shift++);
        }
        return new String(cs);
    }

    // RC4 keystream XOR
    private void crypt(byte[] input, int inOff, byte[] output, int outOff, int len) {
        int x = streamPos;
        int y = loopDone;
        for (int n = 0; n < len; n++) {
            x = x + 1 & 0xff;
            y = y + keyBuffer[x] & 0xff;
            byte tmp = keyBuffer[x];
            keyBuffer[x] = keyBuffer[y];
            keyBuffer[y] = tmp;
            // Signed bytes are summed and then masked, which gives the same index as unsigned
            // addition mod 256.
            output[outOff + n] = (byte) (input[inOff + n] ^ keyBuffer[keyBuffer[x] + keyBuffer[y] & 0xff]);
        }
        streamPos = x;
        loopDone = y;
    }

    // SHA-1 state reset
    private final void resetDigest() {
        sha1H0 = 1732584193;
        height = -271733879;
        sha1H2 = -1732584194;
        bufferIndex = 271733878;
        mapHeight = 0;
        byteCount = 0L;
        bufferLength = 0;
        mapHeight = -1009589776;
        block = new byte[64];
        rowOffsets = new int[80];
    }

    private static void writeInt(byte[] buf, int off, int value) {
        buf[off] = (byte) (value >>> 24);
        buf[off + 1] = (byte) (value >>> 16);
        buf[off + 2] = (byte) (value >>> 8);
        buf[off + 3] = (byte) value;
    }

    private void processBlock(byte[] input, int off) {
        int[] words = rowOffsets;
        int t = 0;
        while (t < 16) {
            // The first byte is not masked because shifting it left by 24 discards its
            // sign-extension bits.
            words[t] = (input[off] << 24)
                    | ((input[off + 1] & 0xff) << 16)
                    | ((input[off + 2] & 0xff) << 8)
                    | (input[off + 3] & 0xff);
            t++;
            off += 4;
        }
        for (int i3 = 16; i3 < 80; i3++) {
            int x = words[i3 - 3] ^ words[i3 - 8] ^ words[i3 - 14] ^ words[i3 - 16];
            words[i3] = (x << 1) | (x >>> 31);
        }
        int hA = sha1H0;
        int hB = height;
        int hC = sha1H2;
        int hD = bufferIndex;
        int hE = mapHeight;
        int round;
        for (round = 0; round < 20; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + ((hB & hC) | (~hB & hD))
                    + hE + words[round] + 1518500249;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 40; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + (hB ^ hC ^ hD)
                    + hE + words[round] + 1859775393;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 60; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + ((hB & hC) | (hB & hD) | (hC & hD))
                    + hE + words[round] - 1894007588;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        for (; round < 80; round++) {
            int temp = ((hA << 5) | (hA >>> 27))
                    + (hB ^ hC ^ hD)
                    + hE + words[round] - 899497514;
            hE = hD;
            hD = hC;
            hC = (hB << 30) | (hB >>> 2);
            hB = hA;
            hA = temp;
        }
        sha1H0 += hA;
        height += hB;
        sha1H2 += hC;
        bufferIndex += hD;
        mapHeight += hE;
        // byteCount counts bits, 512 per 64-byte block, as needed for the length field in the
        // padding.
        byteCount += 512L;
    }

    private final void finishDigest(byte[] out, int outOff) {
        byte[] buf = block;
        if (buf != null) {
            int n = bufferLength;
            long bits = byteCount + (n << 3);
            // Padding starts with 0x80. If fewer than 8 bytes remain for the 64-bit length, an
            // extra block is processed first.
            buf[n++] = (byte) -128;
            if (n > 56) {
                while (n < 64) {
                    buf[n++] = (byte) 0;
                }
                processBlock(buf, 0);
                n = 0;
            }
            while (n < 56) {
                buf[n++] = (byte) 0;
            }
            writeInt(buf, 56, (int) (bits >> 32));
            writeInt(buf, 60, (int) bits);
            processBlock(buf, 0);
            // Clearing block makes later calls skip the padding and only rewrite the same hash.
            block = null;
            rowOffsets = null;
        }
        writeInt(out, outOff, sha1H0);
        writeInt(out, outOff + 4, height);
        writeInt(out, outOff + 8, sha1H2);
        writeInt(out, outOff + 12, bufferIndex);
        writeInt(out, outOff + 16, mapHeight);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * Requires resetDigest first. Leftover bytes (fewer than 64) stay in block until the next call
     * or finishDigest.
     */
    private final void update(byte[] in, int off, int len) {
        if (bufferLength > 0) {
            int fill = 64 - bufferLength;
            if (len >= fill) {
                System.arraycopy(in, off, block, bufferLength, fill);
                processBlock(block, 0);
                bufferLength = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(in, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(in, off, block, bufferLength, len);
        bufferLength += len;
    }

    public static Displayable getCurrentDisplayable() {
        if (Display.getDisplay(appMidlet).getCurrent() == null) {
            return null;
        }
        if (counter < 1) {
            return null;
        }
        return Display.getDisplay(appMidlet).getCurrent();
    }

    public void cleanup() throws Exception {
        ((GameController) appMidlet).releaseResources();
        ((GameController) appMidlet).quit();
    }

    private void onIdle() {
    }

    public GameCanvas(MIDlet midlet, int mode) {
        bufferSize = 64;
        duration = 2048L;
        baseSeed = 0;
        appMidlet = midlet;
        loadImages();
        Display.getDisplay(appMidlet).setCurrent(this);
    }

    public void startThread() {
        new Thread(this).start();
    }

    private void advanceState() {
        counter++;
    }

    /**
     * Four black copies offset by one pixel, then white on top, give outlined text. Anchor 20 is
     * TOP | LEFT.
     */
    private static final void DrawEffect(Graphics graphics, 
            String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    private static int readInt(byte[] src, int off) {
        return (src[off] & 0xff) << 24
                | (src[off + 1] & 0xff) << 16
                | (src[off + 2] & 0xff) << 8
                | src[off + 3] & 0xff;
    }

    /**
     * Layout of enc: byte 0 must equal animPhase, and bytes 1..7 plus the key are hashed with
     * SHA-1 to form the RC4 key. The data from byte 8 on is ciphertext. The plaintext holds a
     * 4-byte output length, a 4-byte flag that must be -1, the payload, and then a 20-byte SHA-1
     * of enc[0..8) plus everything before that digest. For example, 100 input bytes give 92 plain
     * bytes, a digest at plain[72..92) and a 64-byte payload.
     */
    private byte[] decryptData(byte[] key, byte[] enc) {
        int length = enc.length;
        // The minimum is 36 bytes: 8 header bytes, 8 plaintext header bytes and 20 digest bytes.
        if (length >= 8 + 28 && enc[0] == animPhase) {
            resetDigest();
            update(enc, 1, 1 + 6);
            update(key, 0, key.length);
            initKey(digest());
            // This is the RC4 keystream on a freshly keyed schedule, so the same call would also
            // encrypt.
            byte[] plain = new byte[length - 8];
            crypt(enc, 8, plain, 0, length - 8);
            resetDigest();
            update(enc, 0, 8);
            update(plain, 0, length - 28);
            byte[] check = digest();
            for (int i = 0; i < 20; i++) {
                if (check[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int plainLen = readInt(plain, 0);
            int flag = readInt(plain, 4);
            // A negative length, or one shorter than the payload, throws here or in the copy
            // below. loadData turns that into null.
            byte[] out = new byte[plainLen];
            if (flag == -1) {
                System.arraycopy(plain, 8, out, 0, length - 28 - 8);
                return out;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("bc7<=7c1").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("71d4=261").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadImages() {
        try {
            data = loadData();
            int pos = 0;
            for (int i = 0; i < encodedStrings.length; i++) {
                // Each four big-endian bytes become one entry, written as a decimal string.
                encodedStrings[i] = new StringBuffer().append("").append(
                        (data[pos] & 0xff) << 24
                        | (data[pos + 1] & 0xff) << 16
                        | (data[pos + 2] & 0xff) << 8
                        | data[pos + 3] & 0xff).toString();
                pos += 4;
            }
            // The image bytes always start at offset 80, whatever the number of entries read.
            loadingImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (loadingImage == null) {
                appMidlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            appMidlet.notifyDestroyed();
        }
    }


    /**
     * Returns true on a mismatch, that is, when the entry's hash minus baseSeed differs from the
     * stored value.
     */
    public static boolean checkHash19() {
        return expected19 != (long) hashName(encodedStrings[19]) - baseSeed;
    }

    public static boolean checkHash3() {
        return expected3 != (long) hashName(encodedStrings[3]) - baseSeed;
    }

    public static boolean checkHash12() {
        return expected12 != hashName(encodedStrings[12]) - baseSeed;
    }
}
