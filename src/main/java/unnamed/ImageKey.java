package unnamed;

/**
 * ImageCache's record of an image: its path, its type (1 buffer, 2 sprite sheet, 3 rotatable) and
 * the packed argument it is built with. Lookups probe with type 0 and arg 0, so equals matches the
 * path alone, as the image classes do.
 */
final class ImageKey {

    public String path;

    public int type;

    public int arg;

    public final void set(String path, int type, int arg) {
        this.path = path;
        this.type = type;
        this.arg = arg;
    }

    public final boolean equals(Object other) {
        ImageKey key = (ImageKey) other;
        // type and arg are ignored, so keys for one path built two ways compare equal; a null path
        // throws.
        return path.equals(key.path);
    }
}
