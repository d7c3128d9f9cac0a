package com.veltevio.cloudmachine.layout;

/**
 * The top of a layout tree (ContainerNode.findRootGroup); nested roots lay out their own children.
 */
public class RootNode extends ContainerNode {
}
