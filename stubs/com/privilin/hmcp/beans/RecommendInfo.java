// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): a recommended game shown as an ad in the prompt view.
package com.privilin.hmcp.beans;

import android.graphics.Bitmap;

public class RecommendInfo {
    public String downloadButtonTitle;
    public String downloadUrl;
    public String gameTitle;
    public String gameSize;
    public String downloadTips;
    public Bitmap mImageIcon;
}
