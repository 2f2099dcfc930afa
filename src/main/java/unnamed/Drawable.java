package unnamed;

/**
 * An image kept by ImageCache: an ImageBuffer (kind 1), a SpriteSheet (kind 2) or a RotatableImage
 * (kind 3). The free bytes are charged to the sys pool and the used bytes to the ext pool; the
 * size is one tile or frame.
 */
public interface Drawable {
    /**
     * Returns the kind number listed above for the implementing class.
     */
    int getKind();

    int getSysBytes();

    int getExtBytes();

    int getWidth();

    int getHeight();

    void release();
}
