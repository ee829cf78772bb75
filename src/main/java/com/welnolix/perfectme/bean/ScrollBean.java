package com.welnolix.perfectme.bean;

/**
 * The range [from, to) of sticker positions that belong to one category.
 */
public class ScrollBean {
    private final int from;
    private final int to;
    private int showingIndex;

    public ScrollBean(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getShowingIndex() {
        return showingIndex;
    }

    public void setShowingIndex(int showingIndex) {
        this.showingIndex = showingIndex;
    }
}
