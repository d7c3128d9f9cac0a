package com.veltevio.cloudmachine.render;

/**
 * What layout nodes are drawn with (layout.Node.draw, ContainerNode.draw), handed down the tree.
 * Nothing in the app draws a layout tree yet, so it carries nothing.
 */
public class RenderContext {
}
