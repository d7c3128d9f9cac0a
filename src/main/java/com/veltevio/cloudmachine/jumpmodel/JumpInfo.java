/*
 * Holds one jump target as a numeric type, a web URL and an activity name. Values are set only
 * through the three-argument constructor and read through getters, since there are no setters; the
 * empty constructor leaves 0 and nulls. Serializable lets instances be passed in serialized form.
 */
package com.veltevio.cloudmachine.jumpmodel;

import java.io.Serializable;

public class JumpInfo implements Serializable {

    /**
     * 跳转类型
     */
    private int jumpType;

    /**
     * 跳转网页url
     */
    private String webUrl;

    /**
     * 跳转内部功能页的activity名称
     */
    private String jumpActivity;

    public String getJumpActivity() {
        return jumpActivity;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public JumpInfo() {
    }

    public JumpInfo(int jumpType, String webUrl, String jumpActivity) {
        this.jumpType = jumpType;
        this.webUrl = webUrl;
        this.jumpActivity = jumpActivity;
    }

    @Override
    public String toString() {
        return "jumpType : " + jumpType + ",webUrl : " + webUrl + ",jumpActivity : " + jumpActivity;
    }
}
