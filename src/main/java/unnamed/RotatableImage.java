/*
 * Loads a PNG into an ARGB int array, optionally takes alpha from a companion image, and cuts the
 * result into a grid of equal frames. It draws one frame at a time with Graphics.drawRGB. Each
 * draw first runs applyAlpha, which rescales the frame's alpha in place and caches the level. It
 * then either draws straight from pixels or builds the frame in the shared static pixelBuffer,
 * flipped, turned by quarter turns, scaled or freely rotated. Every path ends in drawClipped,
 * which applies the anchor and trims the top and left edges. The static buffers are assigned
 * outside this class and must fit the largest drawn frame.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatableImage implements Drawable {
    /**
     * Shared scratch for every instance. The transformed draws write one row every bufferStride
     * entries, and fillTiled uses its first 4096 entries as one 64 by 64 tile.
     */
    public static int[] pixelBuffer;
    /**
     * Holds the source column offset for each destination column in drawScaled, so it needs at
     * least as many entries as the widest scaled frame.
     */
    public static int[] scanBuffer;
    public static int bufferStride;
    public static int bufferRows;
    private String path;
    private int imageWidth;
    private int imageHeight;
    public int frameWidth;
    public int frameHeight;
    public int[] pixels;
    /**
     * Two entries per frame, the x and then the y pixel position of the frame's top-left corner in
     * the image, so frame n starts at index n << 1.
     */
    private short[] frameOffsets;
    /**
     * Alpha level last applied to each frame; a draw at the cached level skips the per-pixel pass.
     */
    private int[] alphaCache;
    /**
     * Snapshot of every pixel's original alpha byte, taken on the first alpha change, so later
     * changes scale from the original instead of compounding.
     */
    private byte[] alphaMask;
    /**
     * Length of the frame diagonal in FixedMath fixed point; drawRotated multiplies the sine and
     * cosine tables by it to size its box.
     */
    private int rotationScale;
    /**
     * sinTable index whose entry is nearest the frame diagonal's rise over its length.
     */
    private int rotationIndex;

    /**
     * Returns one signed byte of the packed mode: 0 selects bits 24 to 31, 1 selects bits 16 to
     * 23, 2 selects bits 8 to 15, and anything else gives 0. Example: mode 0xF0080200 gives -16, 8
     * and 2.
     */
    private static int channel(int packed, int which) {
        switch (which) {
            case 0: return (packed & 0xFF000000) >> 24;
            case 1: return (byte)((packed >>> 16) & 0xFF);
            case 2: return (byte)((packed >>> 8) & 0xFF);
            default: return 0;
        }
    }

    /**
     * Fills the first 4096 entries of pixelBuffer with color and draws them as 64 by 64 tiles over
     * the rectangle, cutting the last column and row short. Example: w 100 draws tiles 64 and then
     * 36 wide. Nothing is drawn unless pixelBuffer has more than 4096 entries.
     */
    public static void fillTiled(javax.microedition.lcdui.Graphics graphics, int x, int y, int w, int h, int color) {
        if (pixelBuffer.length <= 64*64) return;
        int right = w + x;
        int bottom = h + y;
        int[] buf = pixelBuffer;
        for (int i = 0; i < 64*64; i++) buf[i] = color;
        for (int dx = x; dx < right; dx += 64) {
            int sw = Math.min(64, right - dx);
            for (int dy = y; dy < bottom; dy += 64) {
                graphics.drawRGB(buf, 0, 64, dx, dy, sw, Math.min(64, bottom - dy), true);
            }
        }
    }

    /**
     * mode packs three signed bytes read by channel. The top byte gives the horizontal frame count
     * or, when negative, the frame width as its magnitude; the next byte does the same vertically;
     * a third byte of 2 loads a separate alpha image. The steps must run in this order, because
     * buildFrames needs the image size and computeRotation needs the frame size.
     */
    public RotatableImage(String path, int mode) {
        this.path = path;
        int flipX = channel(mode, 0);
        int flipY = channel(mode, 1);
        int bufArg = channel(mode, 2);

        boolean horizontalFrames = flipX < 0;
        flipX = Math.abs(flipX);
        boolean verticalFrames = flipY < 0;
        flipY = Math.abs(flipY);

        loadPixels(bufArg == 2);
        buildFrames(horizontalFrames, flipX, verticalFrames, flipY);
        computeRotation();
    }

    /**
     * The diagonal length is the fixed-point square root of width squared plus height squared, and
     * frameHeight over it is the sine of the diagonal's angle. The loop picks the nearest of the
     * first 90 sinTable entries. On a tie the lower index stays, since only a strictly smaller
     * distance replaces it.
     */
    private void computeRotation() {
        int diagonalSq = frameWidth * frameWidth + frameHeight * frameHeight;
        rotationScale = FixedMath.sqrt(FixedMath.toFixed(diagonalSq));
        int searchSin = FixedMath.div(frameHeight << 8, rotationScale);

        int bestDist = Integer.MAX_VALUE;
        rotationIndex = 0;
        for (int i = 0; i < 90; i++) {
            int dist = Math.abs(searchSin - Util.sinTable[i]);
            if (dist < bestDist) {
                bestDist = dist;
                rotationIndex = i;
            }
        }
    }

    /**
     * With the PngPack setting on, the stream starts with an int count of bytes to skip before the
     * PNG. Any exception while loading becomes a SolverException with code 1 naming the path.
     */
    private void loadPixels(boolean alpha) {
        try {
            DataInputStream stream = Util.openStream(path);
            if (Prefs.getBoolean("PngPack")) {
                int skip = stream.readInt();
                for (int i = 0; i < skip; i++) {
                    stream.readByte();
                }
            }

            Image image = Image.createImage(stream);
            this.imageWidth = image.getWidth();
            this.imageHeight = image.getHeight();
            // One extra row of imageWidth entries follows the image; getRGB fills only the image
            // rows, so that row stays 0.
            this.pixels = new int[this.imageWidth * this.imageHeight + this.imageWidth * 1];
            image.getRGB(this.pixels, 0, this.imageWidth, 0, 0, this.imageWidth, this.imageHeight);

            for (int i = 0; i < this.pixels.length; i++) {
                // Every pixel equal to -1, with all 32 bits set, becomes 0, which has zero alpha.
                if (this.pixels[i] == -1) this.pixels[i] = 0;
            }
            System.gc();

            if (alpha) {
                // The alpha image is read from Util.stripExtension(path) plus ".a". The low 8 bits
                // of each of its pixels, the blue channel, replace that pixel's alpha byte.
                Image alphaImg = Image.createImage(Util.openStream(Util.stripExtension(path) + ".a"));
                int[] alphaPixels = new int[this.pixels.length];
                alphaImg.getRGB(alphaPixels, 0, this.imageWidth, 0, 0, this.imageWidth, this.imageHeight);

                int[] px = this.pixels;
                for (int i = 0; i < px.length; i++) {
                    px[i] &= 0x00FFFFFF;
                    px[i] |= (alphaPixels[i] & 0x000000FF) << 24;
                }
            }
        } catch (Exception e) {
            throw new SolverException(1, "Don't Load image " + path);
        }
    }

    // A set flag means the count is the frame size in pixels; otherwise it is the number of frames along that axis.
    private void buildFrames(boolean horizontalCount, int hCount, boolean verticalCount, int vCount) {
        int cols;
        int rows;

        if (horizontalCount) {
            cols = this.imageWidth / hCount;
            this.frameWidth = hCount;
        } else {
            cols = hCount;
            this.frameWidth = this.imageWidth / hCount;
        }

        if (verticalCount) {
            rows = this.imageHeight / vCount;
            this.frameHeight = vCount;
        } else {
            rows = vCount;
            this.frameHeight = this.imageHeight / vCount;
        }

        // Frames are numbered row by row. Example: a 128 by 64 image with 4 columns by count and a
        // height flag of 32 gives 32 by 32 frames, 8 in all, at (0,0), (32,0) through (96,32).
        // Positions are stored as shorts.
        int totalFrames = cols * rows;
        this.frameOffsets = new short[totalFrames << 1];

        for (int row = 0; row < rows; row++) {
            int startX = 0;
            int offset = row * this.frameHeight;
            for (int col = 0; col < cols; col++) {
                int idx = (row * cols + col) << 1;
                this.frameOffsets[idx] = (short) startX;
                this.frameOffsets[idx + 1] = (short) offset;
                startX += this.frameWidth;
            }
        }

        // Starting at 255 matches the loaded alpha, so a first draw at 255 does no per-pixel work.
        this.alphaCache = new int[totalFrames];
        for (int i = 0; i < totalFrames; i++) {
            this.alphaCache[i] = 255;
        }
    }

    public final int getKind() {
        return 3;
    }

    /**
     * Counts 4 bytes per pixel, one byte per alpha mask entry, and 32 more.
     */
    public final int getSysBytes() {
        return (this.pixels.length << 2) + (this.alphaMask != null ? this.alphaMask.length : 0) + 32;
    }

    public final int getExtBytes() {
        return 0;
    }

    public final int getWidth() {
        return this.frameWidth;
    }

    public final int getHeight() {
        return this.frameHeight;
    }

    /**
     * After this, applyAlpha returns false, so every draw method returns without drawing.
     */
    public final void release() {
        this.pixels = null;
        this.frameOffsets = null;
        this.alphaCache = null;
        this.alphaMask = null;
    }

    /**
     * True when there is more than one frame, since each frame takes two entries.
     */
    public final boolean hasFrames() {
        return this.frameOffsets.length > 2;
    }

    /**
     * Returns false, which stops the draw, when pixels are released or alpha is outside 1 to 255.
     * Otherwise each frame pixel with nonzero original alpha a gets a*alpha >> 8, and pixels with
     * original alpha 0 stay as they are. Example: a 255 at alpha 128 gives 127. One mask covers
     * the whole image, so a single snapshot serves all frames.
     */
    private boolean applyAlpha(int frame, int alpha) {
        if (this.pixels == null) return false;
        if (alpha <= 0 || alpha > 255) return false;
        if (this.alphaCache[frame] == alpha) return true;
        this.alphaCache[frame] = alpha;

        int offsetIdx = frame << 1;
        int basePos = this.frameOffsets[offsetIdx] + this.frameOffsets[offsetIdx + 1] * this.imageWidth;
        int[] px = this.pixels;

        if (this.alphaMask == null) {
            byte[] mask = new byte[this.pixels.length];
            int len = this.pixels.length;
            for (int i = 0; i < len; i++) {
                mask[i] = (byte)(px[i] >> 24);
            }
            this.alphaMask = mask;
        }

        byte[] mask = this.alphaMask;
        for (int row = 0; row < this.frameHeight; row++) {
            for (int col = 0; col < this.frameWidth; col++) {
                int idx = basePos + col;
                int a;
                if ((a = mask[idx] & 0xFF) != 0) {
                    px[idx] = (px[idx] & 0x00FFFFFF) | ((a * alpha >> 8) << 24);
                }
            }
            basePos += this.imageWidth;
        }

        return true;
    }

    /**
     * Mode 0 draws straight from pixels with imageWidth as the stride. Modes 1 to 7 copy the frame
     * into pixelBuffer first. Mode 1 turns it a quarter turn clockwise, 2 a half turn and 3 a
     * quarter turn counter-clockwise. Modes 5 to 7 do the same after mirroring left to right, and
     * 4 is the mirror alone.
     */
    public final void drawFrame(javax.microedition.lcdui.Graphics graphics, int frame, int x, int y, int anchor, int alpha, int mode) {
        if (!applyAlpha(frame, alpha)) return;

        int[] px = this.pixels;
        int[] buf = pixelBuffer;
        int imgW = imageWidth;
        int fw = frameWidth;
        int fh = frameHeight;
        int bufStride = bufferStride;

        if (mode == 0) {
            int idx = frame << 1;
            drawClipped(graphics, px, imgW, frameOffsets[idx], frameOffsets[idx + 1], fw, fh, x, y, anchor);
            return;
        }

        short baseX = frameOffsets[frame << 1];
        short baseY = frameOffsets[(frame << 1) + 1];
        int srcPos = 0;
        int dstPos = 0;

        for (int row = 0; row < fh; row++) {
            int rowSrc = (row + baseY) * imgW + baseX;
            for (int col = 0; col < fw; col++) {
                switch (mode) {
                    // Example for mode 1 with fw 16 and fh 8: source column 0, row 0 lands at
                    // buffer row 0, column 7, the top-right of an 8 wide, 16 tall result.
                    case 1: srcPos = rowSrc + col; dstPos = col * bufStride + fh - 1 - row; break;
                    case 2: srcPos = rowSrc + col; dstPos = (fh - 1 - row) * bufStride + fw - 1 - col; break;
                    case 3: srcPos = rowSrc + col; dstPos = (fw - 1 - col) * bufStride + row; break;
                    case 4: srcPos = rowSrc + (fw - 1 - col); dstPos = row * bufStride + col; break;
                    case 5: srcPos = rowSrc + (fw - 1 - col); dstPos = col * bufStride + fh - 1 - row; break;
                    case 6: srcPos = rowSrc + (fw - 1 - col); dstPos = (fh - 1 - row) * bufStride + fw - 1 - col; break;
                    case 7: srcPos = rowSrc + (fw - 1 - col); dstPos = (fw - 1 - col) * bufStride + row; break;
                }
                buf[dstPos] = px[srcPos];
            }
        }

        // Odd modes transpose the frame, swapping its width and height.
        int drawW = (mode & 1) == 1 ? fh : fw;
        int drawH = (mode & 1) == 1 ? fw : fh;
        drawClipped(graphics, buf, bufStride, 0, 0, drawW, drawH, x, y, anchor);
    }

    /**
     * scaleX and scaleY are percentages, and a negative one mirrors that axis. Example: frameWidth
     * 40 at scaleX 150 gives destW 60, while at scaleX 2 it gives 0 and nothing is drawn. Sampling
     * is nearest-neighbour: scanBuffer maps destination column i to source column i*stepX, and
     * rows map the same way with stepY.
     */
    public final void drawScaled(javax.microedition.lcdui.Graphics graphics, int frame, int x, int y, int anchor, int alpha, int scaleX, int scaleY) {
        if (!applyAlpha(frame, alpha)) return;

        boolean flipX = scaleX < 0;
        int absScaleX = Math.abs(scaleX);
        int destW = frameWidth * absScaleX / 100;
        if (destW == 0) return;

        boolean flipY = scaleY < 0;
        int absScaleY = Math.abs(scaleY);
        int destH = frameHeight * absScaleY / 100;
        if (destH == 0) return;

        int stepX = FixedMath.div(FixedMath.toFixed(frameWidth), FixedMath.toFixed(destW));
        int[] scanLine = scanBuffer;
        int i = 0;
        while (i < destW) {
            scanLine[i] = FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(i), stepX));
            i++;
        }

        int stepY = FixedMath.div(FixedMath.toFixed(frameHeight), FixedMath.toFixed(destH));
        int offset = frame << 1;
        int basePos = frameOffsets[offset] + frameOffsets[offset + 1] * imageWidth;
        int[] buf = pixelBuffer;
        int[] px = this.pixels;

        int dstPos = 0;
        for (int row = 0; row < destH; row++) {
            int srcRow = FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(row), stepY));
            // Mirroring vertically takes the source row from the bottom; columns are mirrored by
            // reading the scan table backwards instead.
            if (flipY) srcRow = frameHeight - srcRow - 1;
            int rowOffset = srcRow * imageWidth;

            if (flipX) {
                int col = 0;
                int idx = destW - 1;
                while (col < destW) {
                    buf[dstPos + col] = px[rowOffset + scanLine[idx] + basePos];
                    col++;
                    idx--;
                }
            } else {
                for (int col = 0; col < destW; col++) {
                    buf[dstPos + col] = px[rowOffset + scanLine[col] + basePos];
                }
            }

            dstPos += bufferStride;
        }

        drawClipped(graphics, pixelBuffer, bufferStride, 0, 0, destW, destH, x, y, anchor);
    }

    /**
     * angle is in degrees and may be negative or over 360; scaleX and scaleY are percentages,
     * negative to mirror. Each pixel of the destination box is mapped back through the inverse
     * rotation and scale to one source pixel, nearest-neighbour.
     */
    public final void drawRotated(javax.microedition.lcdui.Graphics graphics, int frame, int x, int y, int anchor, int alpha, int angle, int scaleX, int scaleY) {
        if (!applyAlpha(frame, alpha)) return;

        int normalizedAngle = angle % 360;
        if (normalizedAngle < 0) normalizedAngle += 360;

        // Angles of the frame's two diagonals give the bounding box of the rotated frame.
        int topIdx = (360 + rotationIndex + normalizedAngle) % 360;
        int bottomIdx = (360 - rotationIndex + normalizedAngle) % 360;
        if (bottomIdx < 0) bottomIdx += 360;

        int width = Math.max(
            Math.abs(FixedMath.mul(rotationScale, Util.cosTable[topIdx])),
            Math.abs(FixedMath.mul(rotationScale, Util.cosTable[bottomIdx]))
        ) + 640;

        int height = Math.max(
            Math.abs(FixedMath.mul(rotationScale, Util.sinTable[topIdx])),
            Math.abs(FixedMath.mul(rotationScale, Util.sinTable[bottomIdx]))
        ) + 640;

        boolean flipX = scaleX < 0;
        int absScaleX = Math.abs(scaleX);
        int fixedScaleX = FixedMath.div(FixedMath.toFixed(absScaleX), FixedMath.toFixed(100));

        boolean flipY = scaleY < 0;
        int absScaleY = Math.abs(scaleY);
        int fixedScaleY = FixedMath.div(FixedMath.toFixed(absScaleY), FixedMath.toFixed(100));
        // A zero scale draws nothing, as in the scaled draw.
        if (absScaleX == 0 || absScaleY == 0) return;

        int s = Util.sinTable[normalizedAngle];
        int c = Util.cosTable[normalizedAngle];

        // One destination column moves the source by dXx and dXy, one destination row by dYx and
        // dYy: the rotated axes stretched by the inverse scale.
        int invX = FixedMath.div(FixedMath.toFixed(1), fixedScaleX);
        int invY = FixedMath.div(FixedMath.toFixed(1), fixedScaleY);

        int dXx = FixedMath.mul(invX, c);
        int dXy = FixedMath.mul(invY, s);
        int dYx = FixedMath.mul(-invX, s);
        int dYy = FixedMath.mul(invY, c);

        // The loop keeps 8 fractional bits (srcXf >> 8 is a pixel), so frameWidth << 7 is half the
        // frame width. startX and startY are chosen so that the box centre maps to the frame
        // centre.
        int initX = (this.frameWidth << 7);
        int initY = (this.frameHeight << 7);
        int baseX = width / 2 - initX;
        int baseY = height / 2 - initY;

        int startX = FixedMath.mul(-(initX + baseX), dXx) + FixedMath.mul((initY + baseY), -dYx) + initX;
        int startY = FixedMath.mul(-(initX + baseX), dXy) - FixedMath.mul((initY + baseY), dYy) + initY;

        int destW = width >> 8;
        int destH = height >> 8;

        int frameOffset = frame << 1;
        int frameBase = frameOffsets[frameOffset] + frameOffsets[frameOffset + 1] * imageWidth;
        int dstPos = 0;
        int[] buf = pixelBuffer;
        int[] px = this.pixels;

        for (int row = 0; row < destH; row++) {
            int srcXf = startX;
            int srcYf = startY;
            startX += dYx;
            startY += dYy;

            for (int col = 0; col < destW; col++) {
                int srcX = srcXf >> 8;
                int srcY = srcYf >> 8;
                srcXf += dXx;
                srcYf += dXy;

                // Positions mapped outside the frame become 0, so the box corners draw
                // transparent; mirroring applies only to positions inside the frame.
                if (srcX < 0 || srcX >= this.frameWidth || srcY < 0 || srcY >= this.frameHeight) {
                    buf[dstPos + col] = 0;
                    continue;
                }

                if (flipX) srcX = this.frameWidth - srcX - 1;
                if (flipY) srcY = this.frameHeight - srcY - 1;
                buf[dstPos + col] = px[srcY * this.imageWidth + srcX + frameBase];
            }

            dstPos += bufferStride;
        }

        drawClipped(graphics, pixelBuffer, bufferStride, 0, 0, destW, destH, x, y, anchor);
    }

    /**
     * Shifts the destination by the anchor offsets from ImageCache, then trims rows above 0 and
     * columns left of 0 by advancing offset into the source. Overflow on the right and bottom is
     * left to drawRGB. Example: dy -5 with h 20 skips 5 rows and draws 15 rows at y 0. A box lying
     * further above or left than its own size is not drawn.
     */
    private void drawClipped(javax.microedition.lcdui.Graphics graphics, int[] pixels, int stride, int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
        if (this.pixels == null) return;

        int offset = srcX + srcY * stride;
        int w = width;
        int h = height;
        int dx = destX + ImageCache.alignOffsetX(anchor, w);
        int dy = destY + ImageCache.alignOffsetY(anchor, h);

        if (dy < 0) {
            if (-dy > h) return;
            offset -= dy * stride;
            h += dy;
            dy = 0;
        }

        if (dx < 0) {
            if (-dx > w) return;
            offset -= dx;
            w += dx;
            dx = 0;
        }

        graphics.drawRGB(pixels, offset, stride, dx, dy, w, h, true);
    }

    /**
     * Compares this image's path with the path of the argument, which is cast to ImageKey.
     */
    public final boolean equals(Object other) {
        return ((ImageKey)other).path.equals(this.path);
    }
}
