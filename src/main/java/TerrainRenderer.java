/*
 * Renders a scrolling ground, made of a perspective-textured far layer and two layers of 12-pixel
 * tiles, into a 144x180 offscreen buffer that wraps in both axes, then copies it to the screen.
 * The constructor loads the level's tile sheets, tile maps and ground texture through GameCanvas
 * and must run before render, while release drops them. render turns Match.viewX and viewY into a
 * rectangle of 4-pixel cells, redraws only the cells that scrolled into view with drawFarLayer and
 * then drawTileLayer, and remembers the rectangle in lastX0..lastY1. The buffer is then copied out
 * in up to four pieces so its wrapped contents appear contiguous.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All rendering state is static and shared, so constructing an instance replaces it.
 */
public final class TerrainRenderer
{
    static public final byte[] initData = new byte[18];

    /**
     * Three groups of three: entries 0..2 and 3..5 are the two arguments passed to
     * GameCanvas.loadBuffer, and 6..8 the texture wrap size, each picked by sectionIndex.
     */
    static private final int[] groundTextureParams = {50129, 51977, 53795, 1848, 1818, 2125, 64, 64, 64};
    /**
     * Maps gameSettings[7], 0..4, onto one of the three parameter sections.
     */
    static private final byte[] groundTextureIndex = {1, 0, 2, 0, 1};

    static private Image tileSheetA;
    static private byte[]indexMapA;
    static private byte[]offsetMapA;
    static private Image tileSheetB;
    static private byte[]indexMapB;
    static private byte[]offsetMapB;
    /**
     * Keep ground texture coordinates inside the texture: they are masked to its size and pulled
     * back by 4 when a 4-pixel block would cross its edge.
     */
    static private int wrapLimit;
    static private int wrapMask;
    /**
     * Band of cell rows, in 4-pixel units, where the far layer is drawn.
     */
    static private int clipTop;
    static private int clipBottom;
    static private Image groundTexture;
    static private Image buffer;
    static private Graphics graphics;
    /**
     * Cell rectangle drawn by the previous render; all zero initially, which forces a full redraw
     * on the first call.
     */
    static private int lastX0;
    static private int lastX1;
    static private int lastY0;
    static private int lastY1;

    public TerrainRenderer()
    {
        GameCanvas.openResource("/w");
        GameCanvas.loadBuffer(0, 7245);
        // Copies 18 bytes of initData into GameCanvas.resourceBuffer at offset 44, before any level-specific
        // bytes are written at 62.
        System.arraycopy(initData, 0, GameCanvas.resourceBuffer, 44, 18);

        // gameSettings[5] is the level, 0..2, which picks the second tile sheet and maps below;
        // levels 1 and 2 also overwrite 381 bytes at offset 62.
        int level = GameCanvas.gameSettings[5];

        if (1 == level)
        {
            System.arraycopy(GameCanvas.readBytes(7245, 381), 0, GameCanvas.resourceBuffer, 62, 381);
        }
        else
        {
            if (2 == level)
                System.arraycopy(GameCanvas.readBytes(7626, 381), 0, GameCanvas.resourceBuffer, 62, 381);
        }

        tileSheetA = GameCanvas.buildImageWithCrc(473);
        // Each map holds 4257 bytes, which with drawTileLayer's 99-column stride gives 43 rows of
        // tiles.
        indexMapA = GameCanvas.readBytes(8007, 4257);
        offsetMapA = GameCanvas.readBytes(12264, 4257);

        switch (level)
        {
            case 0:
                tileSheetB = GameCanvas.loadImage(16521, 2143);
                indexMapB = GameCanvas.readBytes(24587, 4257);
                offsetMapB = GameCanvas.readBytes(37358, 4257);
                break;
            case 1:
                tileSheetB = GameCanvas.loadImage(18664, 2490);
                indexMapB = GameCanvas.readBytes(28844, 4257);
                offsetMapB = GameCanvas.readBytes(41615, 4257);
                break;
            case 2:
                tileSheetB = GameCanvas.loadImage(21154, 3433);
                indexMapB = GameCanvas.readBytes(33101, 4257);
                offsetMapB = GameCanvas.readBytes(45872, 4257);
                break;
        }

        // gameSettings[7] picks a section through groundTextureIndex; each section has three parameters spaced
        // 3 apart in groundTextureParams.
        int sectionIndex = groundTextureIndex[GameCanvas.gameSettings[7]];

        int tileSectionA = groundTextureParams[sectionIndex];
        int tileSectionB = groundTextureParams[sectionIndex + 3];

        // With a texture size of 64, wrapMask is 63 and wrapLimit 60.
        wrapMask = (wrapLimit = groundTextureParams[sectionIndex + 6]) - 1;
        wrapLimit = wrapLimit - 4;

        GameCanvas.loadBuffer(tileSectionA, tileSectionB);

        if (level == 2)
            GameCanvas.loadSecondBuffer(56016, 48);
        else
            if (level == 1)
                GameCanvas.loadSecondBuffer(55968, 48);
            else
                GameCanvas.loadSecondBuffer(55920, 48);

        // The 48 palette bytes go into GameCanvas.resourceBuffer at offset 41, overlapping the area filled at 44
        // earlier.
        System.arraycopy(GameCanvas.secondResourceBuffer, 0, GameCanvas.resourceBuffer, 41, 48);

        groundTexture = GameCanvas.buildImageWithCrc(809);

        // clipBottom is 120, so far-layer cells cover rows 29..119.
        clipTop = 29;
        clipBottom = 150 - 30;

        // The loading buffers are freed only after every image and map has been built from them.
        GameCanvas.releaseBuffers();

        // The buffer is larger than the view's at most 33x41 cells (132x164 pixels), so the old
        // view stays intact while new strips are added.
        graphics = (buffer = Image.createImage(144, 180)).getGraphics();

        lastX0 = 0;
        lastY0 = 0;
        lastX1 = 0;
        lastY1 = 0;
    }

    /**
     * Map arrays, groundTexture and buffer are always dropped; tile sheets are dropped only when
     * releaseAll is true.
     */
    static public final void release(boolean releaseAll)
    {
        indexMapA = null;
        offsetMapA = null;
        indexMapB = null;
        offsetMapB = null;

        if(releaseAll)
        {
            tileSheetA = null;
            tileSheetB = null;
        }

        groundTexture = null;

        // After this, render cannot run until the constructor executes again, since buffer and
        // graphics are null.
        buffer = null;
        graphics = null;
    }

    /**
     * The limits keep the visible cells inside the tile maps: viewX=-466 gives
     * tx1=(725+466)>>2=297 cells, 1188 pixels or 99 tiles of 12, viewY=-89 gives ty1=129 cells,
     * 516 pixels or 43 tiles, and 594 and 267 put tx0 and ty0 at 0.
     */
    static public final void clampView()
    {
        if(Match.viewX > 594)
            Match.viewX = 594;
        else
            if(Match.viewX < -466)
                Match.viewX = -466;

        if(Match.viewY > 267)
            Match.viewY = 267;
        else
            if(Match.viewY < -89)
                Match.viewY = -89;
    }

    //  Draws the perspective ground layer into the wrapping buffer in 4x4 pixel blocks
    //
    static private final void drawFarLayer(int tx0, int ty0, int tx1, int ty1)
    {
        int numCols;
        int numRows;
        int xx;
        int yy;
        int dx_dv;
        int dx;
        int depth;
        int depthNum;
        int depthDen;
        int srcX;
        int srcY;
        int destX;
        int texX;
        int texY;

        // Rows outside [clipTop, clipBottom) are trimmed, and a strip lying entirely outside
        // returns without drawing.
        if(ty1 < clipTop || ty0 >= clipBottom)
            return;
        else
            if(ty0 < clipTop)
                ty0 = clipTop;

        if(ty1 > clipBottom)
            ty1 = clipBottom;

        if(tx0 == tx1 || ty0 == ty1)
            return;

        xx = tx0 << 2;
        yy = ty0 << 2;

        // The buffer slot is the world pixel modulo the buffer size, so each cell always lands in
        // the same slot whatever the scroll.
        srcX = xx % 144;
        srcY = yy % 180;

        // xx and yy become pixel offsets from (594, 267), the point the projection below is built
        // around.
        xx = xx - 594;
        yy = yy - 267;

        // A row's depth is (depthNum<<6)/depthDen, a ratio of two linear functions of yy; each
        // 4-pixel row step subtracts 4*37633=150532 from depthNum and adds 4*208=832 to depthDen,
        // as done at the end of the loop.
        depthNum = yy * -37633;
        depthDen = 181409 + yy * 208;

        numRows = ty1 - ty0;

        while(numRows-- > 0)
        {
            depth = (depthNum << 6) / depthDen;

            // dx_dv is this row's texture step per 4-pixel column and grows with depth; dx starts
            // xx/4 columns of that step from the centre.
            dx_dv = ((depth * 208 << 8) + 616579072) / 311683;

            dx = xx * dx_dv >> 2;

            // E.g. a masked coordinate of 62 with wrapLimit 60 becomes 58, keeping the 4x4 source
            // block inside the 64-pixel texture.
            if((texY = (depth >> 3) & wrapMask) > wrapLimit)
                texY = texY - 4;

            destX = srcX;
            numCols = tx1 - tx0;

            while(numCols-- > 0)
            {
                // Columns whose texture position falls outside this range are skipped and keep
                // whatever the buffer held.
                if(dx >= -243712 && dx < 243712)
                {
                    if((texX = (dx >> 9) & wrapMask) > wrapLimit)
                        texX = texX - 4;

                    graphics.drawRegion(groundTexture, texX, texY, 4, 4, Sprite.TRANS_NONE, destX, srcY, Graphics.LEFT | Graphics.TOP);
                }

                dx = dx + dx_dv;
                destX = destX + 4;

                // Wraps the write position, so one strip may straddle the buffer's right edge.
                if(destX >= 144)
                    destX = destX - 144;
            }

            depthNum = depthNum - 150532;
            depthDen = depthDen + 832;
            srcY = srcY + 4;

            if(srcY >= 180)
                srcY = srcY - 180;
        }
    }

    /**
     * Converts the cell rectangle to 12-pixel tiles, rounding the end up, and draws every tile it
     * touches from map A then map B, so B paints over A; e.g. tx0=10, tx1=43 covers tile columns
     * 3..14.
     */
    static private final void drawTileLayer(int tx0, int ty0, int tx1, int ty1)
    {
        int col2;
        int col0;
        int row0;

        if(tx0 == tx1 || ty0 == ty1)
            return;

        // col2 first holds the starting tile row; below it is reused for each tile index, and row0
        // for each tile's transform.
        row0 = ((ty0 << 2) / 12);
        col2 = row0;
        col0 = ((tx0 << 2) / 12);

        int numCols;
        int numRows;
        int idx;
        int colU;
        int colV;
        int colX;
        int colY;

        numCols = (((tx1 << 2) + 11) / 12) - col0;
        numRows = (((ty1 << 2) + 11) / 12) - row0;

        int colZ = col0 * 12 % 144;

        colY = col2 * 12 % 180;

        // idx addresses map byte row*99+col; col0 is overwritten here and not read again.
        idx = (col0 = col0 + (col2 * 99));

        while(numRows-- > 0)
        {
            colX = colZ;

            colU = numCols;

            while(colU-- > 0)
            {
                // Index 255 marks an empty cell; any other value selects the 12-pixel-high strip
                // at y=index*12 in the sheet.
                col2 = indexMapA[idx] & 255;

                if(255 != col2)
                {
                    colV = col2 * 12;
                    // The map byte is passed to drawRegion as the Sprite transform for that tile.
                    row0 = offsetMapA[idx];

                    graphics.drawRegion(tileSheetA, 0, colV, 12, 12, row0, colX, colY, Graphics.LEFT | Graphics.TOP);
                }

                col2 = indexMapB[idx] & 255;

                if(255 != col2)
                {
                    colV = col2 * 12;
                    row0 = offsetMapB[idx];

                    graphics.drawRegion(tileSheetB, 0, colV, 12, 12, row0, colX, colY, Graphics.LEFT | Graphics.TOP);
                }

                idx++;

                colX = colX + 12;

                if(colX >= 144)
                    colX = colX - 144;
            }

            // Skips the unvisited columns to reach the same start column on the next map row.
            idx = idx +  (99 - numCols);

            colY = colY + 12;

            if(colY >= 180)
                colY = colY - 180;
        }
    }

    static public final void render()
    {
        int tx0;
        int tx1;
        int ty0;
        int ty1;

        // tx0..tx1 and ty0..ty1 span world pixels 594-viewX to 725-viewX and 267-viewY to
        // 430-viewY, in 4-pixel cells.
        tx0 = (594 - Match.viewX) >> 2;
        ty0 = (267 - Match.viewY) >> 2;
        tx1 = (725 - Match.viewX) >> 2;
        ty1 = (430 - Match.viewY) >> 2;

        if(tx0 != lastX0 || ty0 != lastY0 || tx1 != lastX1 || ty1 != lastY1)
        {
            // With overlap only the exposed strips are drawn; the rest of the buffer still holds
            // valid pixels because every cell has a fixed slot.
            if(tx0 < lastX1 && tx1 > lastX0 && ty0 < lastY1 && ty1 > lastY0)
            {
                int bandY0;
                int bandY1;

                // The row strip spans the full new width, and the side strip then covers only rows
                // shared with the old rectangle, so no cell is drawn twice.
                if(ty0 < lastY0)
                {
                    drawFarLayer(tx0, ty0, tx1, lastY0);
                    drawTileLayer(tx0, ty0, tx1, lastY0);

                    bandY0 = lastY0;
                    bandY1 = ty1;
                }
                else
                {
                    drawFarLayer(tx0, lastY1, tx1, ty1);
                    drawTileLayer(tx0, lastY1, tx1, ty1);

                    bandY0 = ty0;
                    bandY1 = lastY1;
                }

                if(tx0 < lastX0)
                {
                    drawFarLayer(tx0, bandY0, lastX0, bandY1);
                    drawTileLayer(tx0, bandY0, lastX0, bandY1);
                }
                else
                {
                    drawFarLayer(lastX1, bandY0, tx1, bandY1);
                    drawTileLayer(lastX1, bandY0, tx1, bandY1);
                }
            }
            else
            {
                // No overlap, as on the first call, so the whole rectangle is redrawn.
                drawFarLayer(tx0, ty0, tx1, ty1);
                drawTileLayer(tx0, ty0, tx1, ty1);
            }

            lastX0 = tx0;
            lastX1 = tx1;
            lastY0 = ty0;
            lastY1 = ty1;
        }

        int imgX;
        int imgY;
        int numCols0;
        int numRows0;
        int numCols1;
        int numRows1;

        // imgX and imgY are where buffer column and row 0 appear on screen; the buffer is split at
        // 144-imgX and 180-imgY and its quadrants drawn swapped, limited to 128x160. E.g.
        // viewX=594, viewY=267 gives imgX=imgY=0 and a single 128x160 copy.
        imgX = (Match.viewX - 594) % 144;

        if(imgX < 0)
            imgX = imgX + 144;

        imgY = (Match.viewY - 267) % 180;

        if(imgY < 0)
            imgY = imgY + 180;

        numRows0 = 160 - imgY;
        numCols1 = 144 - imgX;

        numCols0 = 128 - imgX;
        numRows1 = 180 - imgY;

        // numRows0 or numCols0 turns negative when the split lies beyond the drawn area, and those
        // pieces are skipped.
        if(numRows0 >= 0)
        {
            if(numCols0 >= 0)
                GameCanvas.graphics.drawRegion(buffer, 0, 0, numCols0, numRows0, Sprite.TRANS_NONE, imgX, imgY, Graphics.LEFT | Graphics.TOP);

            GameCanvas.graphics.drawRegion(buffer, numCols1, 0, imgX, numRows0, Sprite.TRANS_NONE, imgX, imgY, Graphics.RIGHT | Graphics.TOP);
        }

        if(numCols0 >= 0)
            GameCanvas.graphics.drawRegion(buffer, 0, numRows1, numCols0, imgY, Sprite.TRANS_NONE, imgX, imgY, Graphics.LEFT | Graphics.BOTTOM);

        GameCanvas.graphics.drawRegion(buffer, numCols1, numRows1, imgX, imgY, Sprite.TRANS_NONE, imgX, imgY, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
