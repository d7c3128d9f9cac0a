/*
 * Plain data holders. Request carries a name, a title and an enabled flag; Code carries one int;
 * Placeholder has no members. Each setter returns its own object so calls can be chained, as in
 * new Request().setName(n).setEnabled(true).
 */
package com.veltevio.cloudmachine.model;

public class Models {

    public static class Request {
        private String name;
        private String title;
        private boolean enabled;

        public String getName() {
            return name;
        }

        public Request setName(String name) {
            this.name = name;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Request setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    /**
     * The int field starts at 0 until setCode is called, so an unset Code reads back as 0.
     */
    public static class Code {
        private int code;

        public int getCode() {
            return code;
        }

        public Code setCode(int code) {
            this.code = code;
            return this;
        }
    }

    public static class Placeholder {}
}
