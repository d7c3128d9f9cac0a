/*
 * Captures a node's bounds and, for each of its elements, the element's link, index, strength and
 * flags, so the state can be put back later. readFrom refreshes the captured values from a node
 * and writeTo restores them; both match elements by key against the entries made at construction.
 */
package com.veltevio.cloudmachine.layout;

import java.util.ArrayList;

public class NodeSnapshot {

    private int left;
    private int top;
    private int right;
    private int bottom;

    private ArrayList<Entry> children = new ArrayList<Entry>();

    public NodeSnapshot(Node node) {
        left = node.getLeft();
        top = node.getTop();
        right = node.getRight();
        bottom = node.getBottom();

        ArrayList<Element> items = node.getElements();
        int size = items.size();
        for(int i=0; i<size; i++) {
            Element item = items.get(i);
            children.add(new Entry(item));
        }
    }

    public void readFrom(Node node) {
        left = node.getLeft();
        top = node.getTop();
        right = node.getRight();
        bottom = node.getBottom();

        // Only entries made by the constructor are refreshed; elements added to the node later are
        // not captured.
        int size = children.size();
        for(int i=0; i<size; i++) {
            Entry child = children.get(i);
            child.readFrom(node);
        }
    }

    public void writeTo(Node node) {
        node.setLeft(left);
        node.setTop(top);
        node.setRight(right);
        node.setBottom(bottom);

        int size = children.size();
        for(int i=0; i<size; i++) {
            Entry child = children.get(i);
            child.writeTo(node);
        }
    }

    static class Entry {
        private Element node;
        private Element link;
        private int index;
        private Element.Strength mode;
        private int flags;

        public Entry(Element node) {
            this.node = node;
            this.link = node.getLink();
            this.index = node.getIndex();
            this.mode = node.getMode();
            this.flags = node.getFlags();
        }

        public void readFrom(Node node) {
            Element element = node.getElement(this.node.getKey());
            if(element != null) {
                this.node = element;
                this.link = this.node.getLink();
                this.index = this.node.getIndex();
                this.mode = this.node.getMode();
                this.flags = this.node.getFlags();
            }
            else {
                // An element missing from the node resets the entry to no link, index 0, STRONG
                // and no flags, but keeps the old element so its key can still be looked up.
                this.link = null;
                this.index = 0;
                this.mode = Element.Strength.STRONG;
                this.flags = 0;
            }
        }

        public void writeTo(Node root) {
            Element element = root.getElement(this.node.getKey());
            // Entries whose key is no longer on the target node are skipped rather than restored.
            if(element != null) {
                element.connect(this.link, this.index, this.mode, this.flags);
            }
        }
    }
}
