/*
 * Holds a single int, set through a setter that returns the builder for chaining.
 */
package com.veltevio.cloudmachine.script;

public class IntValueBuilder {
    private int value;

    public IntValueBuilder setValue(int value) {
        this.value = value;
        return this;
    }
}
