package com.veltevio.cloudmachine.layout;

import com.veltevio.cloudmachine.render.RenderContext;

import java.util.ArrayList;

/**
 * A box of the layout tree: its bounds, the size its parent offers it (content size), and one
 * element per side that links it to other nodes' sides (NodeSnapshot saves and restores them).
 */
public class Node {
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String RIGHT = "right";
    public static final String BOTTOM = "bottom";

    private Node parent;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int contentWidth;
    private int contentHeight;
    private final ArrayList<Element> elements = new ArrayList<Element>();

    public Node() {
        elements.add(new Element(LEFT));
        elements.add(new Element(TOP));
        elements.add(new Element(RIGHT));
        elements.add(new Element(BOTTOM));
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /** Back to an empty box: no bounds, no size offered, no element linked. */
    public void reset() {
        left = top = right = bottom = 0;
        contentWidth = contentHeight = 0;
        for (Element element : elements) {
            element.connect(null, 0, Element.Strength.STRONG, 0);
        }
    }

    /** The size the parent offers; laid out by layoutChildren. */
    public void resize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    /** Takes the offered size from the node's left/top corner. */
    public void layoutChildren() {
        right = left + contentWidth;
        bottom = top + contentHeight;
    }

    /** Draws the node's own box; a plain node has nothing to draw. */
    public void draw(RenderContext rc) {
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getLayoutWidth() {
        return right - left;
    }

    public int getLayoutHeight() {
        return bottom - top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    /** The element of this key (LEFT, TOP, RIGHT, BOTTOM), or null. */
    public Element getElement(String key) {
        for (Element element : elements) {
            if (element.getKey().equals(key)) {
                return element;
            }
        }
        return null;
    }
}
