package unnamed;

final class Region {
    /**
     * set leaves active and frames alone, so a reused Region keeps their old values.
     */
    public boolean active;
    public ScriptVm owner;
    private String label;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int anchor;
    public int frames;

    public Region(ScriptVm owner, String label, int x, int y, int w, int h, int anchor) {
        set(owner, label, x, y, w, h, anchor);
    }

    /**
     * The left and top edges are shifted by the anchor's alignment offset, so right - left always
     * equals w and bottom - top equals h.
     */
    public final void set(ScriptVm owner, String label, int x, int y, int w, int h, int anchor) {
        this.owner = owner;
        this.label = label;
        int adjustedLeft = x + ImageCache.alignOffsetX(anchor, w);
        int adjustedTop = y + ImageCache.alignOffsetY(anchor, h);
        this.left = adjustedLeft;
        this.top = adjustedTop;
        this.right = adjustedLeft + w;
        this.bottom = adjustedTop + h;
        this.anchor = anchor;
    }

    /**
     * Compares the label with the argument itself, so a plain label string finds the box.
     */
    public final boolean equals(Object other) {
        // A null label throws; a Region argument never matches, since a String never equals a
        // Region.
        return this.label.equals(other);
    }
}
