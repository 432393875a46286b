import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DataTest
{
    /** Counts the bytes of each file as openResource gives them (readBytes would hang on a short file). */
    @Test
    public void everyFileHoldsTheLastBlockTheCodeReads() throws Exception
    {
        GameHarness.start();
        String[] files = {"/0", "/j", "/k", "/l", "/m", "/n", "/o", "/p", "/q", "/r", "/v", "/w"};
        // Each number is the least length the code reads from that file, and a file may be longer.
        int[] ends = {41836, 1446, 9508, 852, 1880, 4548, 23010, 30956, 9596, 808, 11037, 56064};
        byte[] chunk = new byte[4096];
        for (int i = 0; i < files.length; i++)
        {
            GameHarness.call("openResource", new Class[] {String.class}, new Object[] {files[i]});
            InputStream in = (InputStream) GameHarness.get("resourceStream");
            int size = 0;
            // The stream is read until it ends, so the count is the real length whatever its size.
            for (int n; (n = in.read(chunk)) > 0; )
                size += n;
            assertTrue(files[i] + " holds " + size + " bytes, the code reads " + ends[i], size >= ends[i]);
            // The buffers are released before the next file is opened.
            GameHarness.call("releaseBuffers", new Class[0], new Object[0]);
        }
        char[] tables = {'1', 'x', 'y'};
        int[] counts = {356, 14, 34};
        for (int i = 0; i < tables.length; i++)
        {
            String[] texts = (String[]) GameHarness.call("loadStringTable", new Class[] {char.class, int.class},
                new Object[] {tables[i], counts[i]});
            assertNotNull("/" + tables[i], texts);
            // A non-null last entry shows that the table holds all counts[i] strings.
            assertNotNull("/" + tables[i], texts[counts[i] - 1]);
        }
    }

    @Test
    public void textIsMeasuredAndDrawnThroughTheFonts() throws Exception
    {
        StartTest.toMainMenu();
        String[] fonts = {"defaultFont", "smallFont", "boldFont"};
        String[] maps = {"defaultCharMap", "smallCharMap", "boldCharMap"};
        for (int f = 0; f < fonts.length; f++)
        {
            GameHarness.call("setFont", new Class[] {BitmapFont.class, byte[].class},
                new Object[] {GameHarness.get(fonts[f]), GameHarness.get(maps[f])});
            int width = ((Integer) GameHarness.call("measureString", new Class[] {String.class},
                new Object[] {"BACK"})).intValue();
            // The four glyphs of "BACK" must measure between 13 and 59 pixels in every font.
            assertTrue(fonts[f] + " width " + width, width > 12 && width < 60);
            Image image = Image.createImage(128, 20);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 128, 20);
            GameCanvas.graphics = g;
            GameHarness.call("drawStringAligned", new Class[] {String.class, int.class, int.class, int.class},
                new Object[] {"BACK", 10, 10, 6});
            int[] px = new int[128 * 20];
            image.getRGB(px, 0, 128, 0, 0, 128, 20);
            int left = 128;
            int right = -1;
            for (int i = 0; i < px.length; i++)
            {
                // Any pixel that is not black counts as ink, and the alpha byte is masked off.
                if ((px[i] & 0xFFFFFF) != 0)
                {
                    left = Math.min(left, i % 128);
                    right = Math.max(right, i % 128);
                }
            }
            assertTrue(fonts[f] + " drew nothing", right >= 0);
            // The text is drawn at x = 10, so its ink may start one column to the left and must
            // end by 10 + width.
            assertTrue(fonts[f] + " drew " + left + ".." + right + " for width " + width,
                left >= 9 && right <= 10 + width);
        }
    }
}
