package com.veltevio.cloudmachine.layout;

/**
 * One side of a node (its key), linked to another node's side with a margin (index), a strength
 * and flags.
 */
public class Element {
    public enum Strength {
        STRONG,
    }

    private final String key;
    private Element link;
    private int index;
    private Strength mode = Strength.STRONG;
    private int flags;

    public Element(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Element getLink() {
        return link;
    }

    public int getIndex() {
        return index;
    }

    public Strength getMode() {
        return mode;
    }

    public int getFlags() {
        return flags;
    }

    public void connect(Element link, int index, Strength mode, int flags) {
        this.link = link;
        this.index = index;
        this.mode = mode;
        this.flags = flags;
    }
}
