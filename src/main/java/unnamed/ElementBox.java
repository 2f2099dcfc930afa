package unnamed;

final class ElementBox {
    public boolean active;
    public ScriptVm owner;
    private String label;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int level;
    public int extra;

    public ElementBox(ScriptVm owner, String label, int x, int y, int w, int h, int level) {
        setup(owner, label, x, y, w, h, level);
    }

    /**
     * The left and top edges are shifted by the level's alignment offset, so right - left always
     * equals w and bottom - top equals h.
     */
    public final void setup(ScriptVm owner, String label, int x, int y, int w, int h, int level) {
        this.owner = owner;
        this.label = label;
        int adjustedLeft = x + ImageCache.alignOffsetX(level, w);
        int adjustedTop = y + ImageCache.alignOffsetY(level, h);
        this.left = adjustedLeft;
        this.top = adjustedTop;
        this.right = adjustedLeft + w;
        this.bottom = adjustedTop + h;
        this.level = level;
    }

    /**
     * Compares the label with the argument itself, so a plain label string finds the box.
     */
    public final boolean equals(Object other) {
        return this.label.equals(other);
    }
}
