package com.veltevio.cloudmachine.framework;

import android.support.v7.app.AppCompatActivity;

/**
 * The root of the app's screens (base.BaseActivity): an AppCompat activity, as the app's theme is.
 */
public class FrameworkActivity extends AppCompatActivity {
}
