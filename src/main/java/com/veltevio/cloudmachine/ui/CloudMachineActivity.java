package com.veltevio.cloudmachine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.veltevio.cloudmachine.sdk.CloudMachineSdk;
import com.veltevio.cloudmachine.sdk.InitOptions;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.pretender_lib.R;

/**
 * The SDK's own screen, opened by CloudMachineSdk.openActivity: a title bar over the SDK's list.
 * Leaving it tells the host through the ExitListener given to init.
 */
public class CloudMachineActivity extends Activity {

    protected RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pretender_activity_cloud_machine);
        TitleBar titleBar = (TitleBar) findViewById(R.id.pretender_title_bar);
        titleBar.setTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
        listView = (RecyclerView) findViewById(R.id.pretender_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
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
