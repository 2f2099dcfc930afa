package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Off-screen image buffer backed by a MIDP {@link Image}.
 *
 * <p>Provides a mutable {@link Graphics} context, dimension queries,
 * and anchor-based coordinate translation.
 */
public final class ImageBuffer implements Drawable {

    private Image image;
    private Graphics graphics;
    private String key;

    /** Width of the buffer in pixels. */
    public int width;

    /** Height of the buffer in pixels. */
    public int height;

    /**
     * Extracts one 16-bit part of a packed size value.
     *
     * @param size packed value: high 16 bits = width, low 16 bits = height
     * @param part 0 for the width, 1 for the height
     */
    private static int unpack(int size, int part) {
        switch (part) {
            case 0:
                // 0x00500040 gives width 80, height 64.
                return (size >> 16) & 0xFFFF;
            case 1:
                return size & 0xFFFF;
            default:
                return 0;
        }
    }

    /**
     * Creates an off-screen buffer of the given dimensions.
     *
     * @param key  key compared by {@link #equals(Object)}
     * @param size packed value: high 16 bits = width, low 16 bits = height
     */
    public ImageBuffer(String key, int size) {
        this.key = key;
        width = unpack(size, 0);
        height = unpack(size, 1);
        // Runs before the collection below so the new image is the only large allocation in flight
        // when the heap is compacted.
        image = Image.createImage(width, height);
        System.gc();
        // The Graphics comes from this image, so drawing through getGraphics() lands in the
        // buffer; release() drops both together.
        graphics = image.getGraphics();
    }

    /** Returns the type code of an image buffer, 1. */
    public final int getKind() {
        return 1;
    }

    /**
     * Estimates the memory consumed by this buffer in bytes.
     *
     * @return width * height * bytes-per-pixel
     */
    private int estimateBytes() {
        // Scales by the per-pixel byte count from settings: an 80 by 64 buffer at 2 bytes per
        // pixel reports 10240.
        return width * height * Prefs.getInt("PixelByte");
    }

    /**
     * Returns the byte estimate when the "ImageMemory" setting is 0, otherwise 0.
     */
    public final int getSysBytes() {
        // The "ImageMemory" setting decides whether the estimate counts as free or used, so for
        // any setting at most one of the two methods is non-zero.
        return Prefs.getInt("ImageMemory") == 0 ? estimateBytes() : 0;
    }

    /**
     * Returns the byte estimate when the "ImageMemory" setting is positive, otherwise 0.
     */
    public final int getExtBytes() {
        return Prefs.getInt("ImageMemory") > 0 ? estimateBytes() : 0;
    }

    /** Returns the width of this buffer in pixels. */
    public final int getWidth() {
        return width;
    }

    /** Returns the height of this buffer in pixels. */
    public final int getHeight() {
        return height;
    }

    /** Releases the underlying image and graphics, allowing GC. */
    public final void release() {
        image = null;
        graphics = null;
    }

    /**
     * Translates the graphics origin so that the content is aligned
     * to the given anchor position at the specified coordinates.
     *
     * @param x     target X coordinate
     * @param y     target Y coordinate
     * @param slot  alignment constant
     */
    public final void setAnchor(int x, int y, int slot) {
        // Subtracts the current translation first, so the translate call below sets an absolute
        // origin rather than adding to the previous one.
        int dx = -x - graphics.getTranslateX() - ImageCache.alignOffsetX(slot, width);
        int dy = -y - graphics.getTranslateY() - ImageCache.alignOffsetY(slot, height);
        graphics.translate(dx, dy);
    }

    /** Returns the mutable {@link Graphics} context for this buffer. */
    public final Graphics getGraphics() {
        return graphics;
    }

    /**
     * Blits a region of the underlying image onto the target graphics.
     *
     * @param g    target graphics
     * @param sx   source X
     * @param sy   source Y
     * @param sw   source width
     * @param sh   source height
     * @param dx   destination X
     * @param dy   destination Y
     * @param slot anchor constant
     * @param mode flip mode index
     */
    public final void drawTile(Graphics g, int sx, int sy, int sw, int sh,
                               int dx, int dy, int slot, int mode) {
        g.drawRegion(image, sx, sy, sw, sh,
                ImageCache.transforms[mode], dx, dy, ImageCache.anchors[slot]);
    }

    /** Equality is based on the key string. */
    public final boolean equals(Object other) {
        // Throws ClassCastException when other is not an ImageKey and NullPointerException when
        // other is null.
        return ((ImageKey) other).path.equals(key);
    }
}
