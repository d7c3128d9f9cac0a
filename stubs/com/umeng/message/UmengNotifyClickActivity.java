// Stand-in for Umeng push (not served): the activity a push notification opens. It hands the
// launching intent to onMessage when it carries a push message body (extra "body", the message
// JSON), and null otherwise, so the subclass reads its own extras.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onMessage(intent != null && intent.hasExtra("body") ? intent : null);
    }

    public void onMessage(Intent intent) {
    }
}
