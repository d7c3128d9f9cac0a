package com.veltevio.cloudmachine.playconfigtest;

import android.os.Bundle;

import com.veltevio.cloudmachine.base.BaseActivity;

/**
 * The play-config test screen the user centre opens when AppConfig.playConfigTestEnabled is on (a
 * debug entry). The first commit names nothing it shows, so this is its plainest form: an empty
 * screen under the row's title.
 */
public class CmPlayConfigTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("测试进入云挂机");
    }
}
