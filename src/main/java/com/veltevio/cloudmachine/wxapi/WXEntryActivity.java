/*
 * Activity that receives WeChat SDK request and response callbacks and hands each of them, along
 * with its creation and any new intents, to a WxEntryProxy.
 */
package com.veltevio.cloudmachine.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.wxshare.WxEntryProxy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
    private WxEntryProxy mProxy = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        // Created in onCreate after super, so onReq, onResp and onNewIntent rely on onCreate
        // having run first.
        mProxy = new WxEntryProxy();
        mProxy.onCreate(this, savedInstanceState);
    }



	@Override
	public void onReq(BaseReq req) {
        mProxy.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
       mProxy.onResp(this,resp);
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
        mProxy.onNewIntent(this,intent);
    }
    

}
