/*
 * Loads one image and splits it into a grid of equal tiles, then draws any tile by its index
 * through Graphics.drawRegion. The constructor unpacks a descriptor int into a horizontal and a
 * vertical value plus a layout byte, loads the image, and fills tileOffsets with each tile's
 * source x and y. A memory estimate for the sheet is reported through getSysBytes or getExtBytes,
 * depending on the ImageMemory preference.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet implements Drawable {

    public int tileHeight;
    public int tileWidth;
    public Image image;

    private boolean transposed;
    private int imageWidth, imageHeight;
    private String path;
    /**
     * One x,y pair per tile in row-major order, so tile n starts at index 2n.
     */
    private short[] tileOffsets;

    // Returns the requested byte of the value as a signed byte.
    private static int extractByte(int value, int index) {
        // Byte 0 keeps its sign through the arithmetic shift; bytes 1 and 2 are masked and then
        // cast, so a byte of 0x80 or more also comes back negative. Any other index gives 0.
        switch (index) {
            case 0:
                return (byte) (value >> 24);
            case 1:
                return (byte) (value >> 16 & 0xff);
            case 2:
                return (byte) (value >> 8 & 0xff);
        }
        return 0;
    }

    public SpriteSheet(String path, int descriptor) {
        this.path = path;
        int horizontal = extractByte(descriptor, 0);
        int vertical = extractByte(descriptor, 1);
        // A layout byte of 2 marks the sheet transposed, which here only changes estimateMemory.
        int layout = extractByte(descriptor, 2);
        if (layout == 2) {
            transposed = true;
        }
        // A negative value gives the tile size in pixels instead of the tile count.
        boolean negativeX = horizontal < 0;
        if (negativeX) {
            horizontal = -horizontal;
        }
        boolean negativeY = vertical < 0;
        if (negativeY) {
            vertical = -vertical;
        }
        // The image must be loaded first, because computeTiles divides its width and height.
        loadImage();
        computeTiles(negativeX, horizontal, negativeY, vertical);

    }

    private void loadImage() {
        try {
            DataInputStream in = Util.openStream(path);

            // With PngPack set, the stream begins with an int count of bytes to skip before the
            // image data.
            if (Prefs.getBoolean("PngPack")) {
                int skipCount = in.readInt();
                for (int i = 0; i < skipCount; i++) {
                    in.readByte();
                }
            }

            image = Image.createImage(in);
        } catch (Exception e) {
            // Any failure while reading or decoding becomes SolverException code 1 naming the
            // path.
            throw new SolverException(1, "Don't Load image " + this.path);
        }
        imageWidth = image.getWidth();// imageWidth
        imageHeight = image.getHeight();// imageHeight
    }

    private void computeTiles(boolean fitX, int value1, boolean fitY, int value2) {
        int columns, rows;
        // When fitX is set, value1 is a tile width: a 64-pixel-wide image with value1 16 gives 4
        // columns 16 wide. Otherwise value1 is a column count, and 4 gives tiles 16 wide.
        if (fitX) {
            columns = this.imageWidth / value1;
            this.tileWidth = value1;
        } else {
            columns = value1;
            this.tileWidth = this.imageWidth / value1;
        }

        if (fitY) {
            rows = this.imageHeight / value2;
            this.tileHeight = value2;
        } else {
            rows = value2;
            this.tileHeight = this.imageHeight / value2;
        }

        // Two shorts per tile, so a 4 by 2 grid needs 16 entries.
        this.tileOffsets = new short[(columns * rows << 1)];

        for (int i = 0; i < rows; ++i) {
            int srcX = 0;
            int srcY = i * this.tileHeight;

            for (int j = 0; j < columns; ++j) {
                int index = (i * columns + j) << 1;
                this.tileOffsets[index] = (short) srcX;
                this.tileOffsets[index + 1] = (short) srcY;
                srcX += this.tileWidth;
            }
        }
    }

    public final int getKind() {
        return 2;
    }

    public final int getSysBytes() {
        // The estimate is charged to system memory when ImageMemory is 0 and to external memory
        // when it is positive; a negative setting charges neither.
        return Prefs.getInt("ImageMemory") == 0 ? this.estimateMemory() : 0;
    }

    public final int getExtBytes() {
        return Prefs.getInt("ImageMemory") > 0 ? this.estimateMemory() : 0;
    }

    private int estimateMemory() {
        int pixelBytes = Prefs.getInt("PixelByte");
        // Starts from the offset table at 2 bytes per short.
        int size = this.tileOffsets.length << 1;
        // Transposed sheets, or sheets with 4 or more bytes per pixel, are costed at 4 bytes per
        // pixel over the whole image. Example: a 64x16 sheet at 2 bytes per pixel adds 2048 bytes
        // on top of the offset table.
        size = (pixelBytes >= 4 || this.transposed) ? (size + ((this.imageWidth * this.imageHeight) << 2)) : (size + this.imageWidth * this.imageHeight * pixelBytes);

        return size + 32;
    }

    public final int getWidth() {
        return this.tileWidth;
    }

    public final int getHeight() {
        return this.tileHeight;
    }

    /**
     * drawTile checks image and draws nothing after release; hasTiles and estimateMemory read
     * tileOffsets, so they need it still set.
     */
    public final void release() {
        this.image = null;
        this.tileOffsets = null;
    }

    public final boolean hasTiles() {
        // True when the sheet has more than one tile, since each tile takes two entries.
        return this.tileOffsets.length > 2;
    }

    public final void drawTile(Graphics g, int tileIndex, int x, int y, int anchor, int flip) {
        if (image == null) {
            return;
        }

        int offset = tileIndex << 1;
        int srcX = this.tileOffsets[offset];
        int srcY = this.tileOffsets[offset + 1];

        // flip and anchor are indexes into ImageCache tables, which supply the values passed to
        // drawRegion.
        g.drawRegion(this.image, srcX, srcY, this.tileWidth, this.tileHeight, ImageCache.transforms[flip], x, y, ImageCache.anchors[anchor]);
    }

    public final boolean equals(Object obj) {
        // Equality is by path against an ImageKey; any other argument type throws
        // ClassCastException.
        ImageKey key = (ImageKey) obj;
        return key.path.equals(this.path);
    }
}
