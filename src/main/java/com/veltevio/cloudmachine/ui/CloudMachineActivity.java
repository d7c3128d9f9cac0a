package com.veltevio.cloudmachine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.fi.PageCallbacks;
import com.veltevio.cloudmachine.fj.BannerListAdapter;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;
import com.veltevio.cloudmachine.sdk.InitOptions;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.pretender_lib.R;

/**
 * The SDK's own screen, opened by CloudMachineSdk.openActivity: a title bar over the SDK's list of
 * banner, news, text and notice rows (BannerListAdapter). The rows come page by page from the host's
 * extra callbacks given to init, when they load pages (PageCallbacks.PageLoadListener). Leaving the
 * screen tells the host through the ExitListener given to init.
 */
public class CloudMachineActivity extends Activity {

    protected RecyclerView listView;
    protected BannerListAdapter<ListItem> adapter = new BannerListAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pretender_activity_cloud_machine);
        TitleBar titleBar = (TitleBar) findViewById(R.id.pretender_title_bar);
        titleBar.setTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
        listView = (RecyclerView) findViewById(R.id.pretender_list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        InitOptions.ExtraCallbacks extras = CloudMachineSdk.getInstance().getExtras();
        if (extras instanceof PageCallbacks.PageLoadListener) {
            final PageCallbacks.PageLoadListener loader = (PageCallbacks.PageLoadListener) extras;
            adapter.setLoadCallback(new LoadCallback<ListItem>() {
                @Override
                public void onLoad(int page, int pageSize, DataCallback<ListItem> callback) {
                    loader.onDataLoaded(page, page * pageSize, callback);
                }
            });
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InitOptions.ExitListener exitListener = CloudMachineSdk.getInstance().getExitListener();
        if (exitListener != null) {
            exitListener.onExit();
        }
    }
}
