/*
 * Wraps a single text string through a setter that returns the wrapper, so calls can be chained.
 */
package com.veltevio.cloudmachine.model;

public class Wrappers {

    public static class Text {
        private String text;

        public Text setText(String text) {
            this.text = text;
            return this;
        }
    }
}
