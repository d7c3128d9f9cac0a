/*
 * Adds a child to a ContainerNode, clears the children and adds the same child again, then expects
 * the package-visible children list to hold that one child exactly once.
 */
package com.veltevio.cloudmachine.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

/** The layout tree's children and their parent links. */
public class ContainerNodeTest {

    @Test
    public void aChildAddedBackAfterTheChildrenWereClearedIsInTheListAgain() {
        ContainerNode container = new ContainerNode();
        Node child = new Node();
        container.addChild(child);
        container.clearChildren();

        container.addChild(child);
        assertEquals(Collections.singletonList(child), container.children);
    }
}
