/*
 * Four edge names of a rectangle, plus none for no edge.
 */
package com.veltevio.cloudmachine.scriptlist;

public enum Side {
    left, top, right, bottom, none
}
