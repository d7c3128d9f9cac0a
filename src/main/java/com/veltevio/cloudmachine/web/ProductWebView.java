/*
 * Supplies BaseWebView with product identity: the numeric product id from the SDK's config
 * provider and the app's version name. Each constructor passes its arguments straight to
 * BaseWebView.
 */
package com.veltevio.cloudmachine.web;

import android.content.Context;
import android.util.AttributeSet;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.webcore.BaseWebView;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;

public class ProductWebView extends BaseWebView {
    public ProductWebView(Context context) {
        super(context);
    }

    public ProductWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getProductId() {
        // The config is read anew on each call, and getNumber returns the numeric value of the
        // product id enum.
        return CloudMachineSdk.getInstance().getConfigProvider().getConfig().getProductId().getNumber();
    }

    @Override
    protected String getProductVersion() {
        return AppContext.getVersionName(context);
    }
}
