/*
 * Keeps an ordered child list on top of Node and forwards resize, layout and drawing to it.
 * addChild and removeChild keep each child's parent link in step with the list, layoutChildren and
 * refreshTree walk the tree top-down, and draw paints this node before its children in list order.
 */
package com.veltevio.cloudmachine.layout;

import com.veltevio.cloudmachine.render.RenderContext;

import java.util.ArrayList;

public class ContainerNode extends Node {
    protected ArrayList<Node> children = new ArrayList<Node>();

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    public void addChild(Node child) {
        // The child is detached from its old parent before it is appended, so a child that is
        // already here, or was cleared from here, ends up last, once.
        if(child.getParent() != null) {
            // Any existing parent is cast to ContainerNode, so a child whose parent is some other
            // Node type throws ClassCastException.
            ContainerNode parent = (ContainerNode) child.getParent();
            parent.removeChild(child);
        }
        children.add(child);
        child.setParent(this);
    }

    public void removeChild(Node child) {
        children.remove(child);
        child.setParent(null);
    }

    /**
     * Walks every ancestor up to the top and keeps the last RootNode seen, so it returns the
     * outermost RootNode above this node, this node itself if it is a RootNode with none above, or
     * null.
     */
    public RootNode findRootGroup() {
        Node p = getParent();
        Node q = null;

        if(this instanceof RootNode) {
            q = (RootNode) this;
        }

        while(p != null) {
            Node r = p.getParent();
            if(p instanceof RootNode) {
                q = (RootNode) p;
            }
            p = r;
        }

        return (RootNode)q;
    }

    @Override
    public void resize(int newWidth, int newHeight) {
        super.resize(newWidth, newHeight);

        int size = children.size();
        for(int i=0; i<size; i++) {
            Node child = children.get(i);
            // Here children are sized to the content area, while layoutChildren sizes them to the
            // layout area.
            child.resize(getContentWidth(), getContentHeight());
        }
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        if(children != null) {
            int size = children.size();
            for(int i=0; i<size; i++) {
                Node child = children.get(i);
                child.resize(getLayoutWidth(), getLayoutHeight());

                // Nested root nodes are not laid out from here.
                if(!(child instanceof RootNode)) {
                    child.layoutChildren();
                }
            }
        }
    }

    /**
     * layoutChildren already recurses into non-root children; this call then refreshes every
     * ContainerNode child again, including nested RootNode ones that layoutChildren skips.
     */
    public void refreshTree() {
        layoutChildren();

        if(children != null) {
            int size = children.size();
            for(int i=0; i<size; i++) {
                Node child = children.get(i);
                if(child instanceof ContainerNode) {
                    ((ContainerNode) child).refreshTree();
                }
            }
        }
    }

    @Override
    public void draw(RenderContext rc) {
        super.draw(rc);

        int size = children.size();
        for(int i=0; i<size; i++) {
            Node child = children.get(i);
            child.draw(rc);
        }
    }

    /**
     * Unlike removeChild, this leaves each removed child's parent link set.
     */
    public void clearChildren() {
        children.clear();
    }
}
