/*
 * Mutable holder for a phone session's type, token, phone id, width, height and mode, returned by
 * the ConfigRegistry providers. Each setter returns this so calls chain, e.g. new
 * PhoneParams().setToken(t).setWidth(720).setHeight(1280). mode and clickListener are read-only
 * here: they have getters but no setters.
 */
package com.veltevio.cloudmachine.bk;

import android.view.View;

public class PhoneParams {
    private int type;
    private String token;
    private String phoneId;
    private int width;
    private int height;
    private int mode;
    private View.OnClickListener clickListener;

    public String getToken() {
        return token;
    }

    public PhoneParams setToken(String token) {
        this.token = token;
        return this;
    }

    public int getType() {
        return type;
    }

    public PhoneParams setType(int type) {
        this.type = type;
        return this;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public PhoneParams setPhoneId(String phoneId) {
        this.phoneId = phoneId;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public PhoneParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public PhoneParams setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
