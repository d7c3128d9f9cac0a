/*
 * Checks StatusView: it starts hidden, and setStatus shows the tip string that matches the status.
 * Both the refresh button and a click on the whole view report the current status to the listener.
 * Status 2 shows the no-network tip and 3 the no-data tip, and the recorded list proves that each
 * click reported the status set at that moment.
 */
package com.veltevio.cloudmachine.status;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The status overlay: what each status shows, and the refresh button reporting the status it is in. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewTest {

    @Test
    public void refreshReportsTheStatusShown() {
        StatusView statusView = new StatusView(RuntimeEnvironment.getApplication());
        final List<Integer> reported = new ArrayList<>();
        statusView.setOnStausClickListener(new OnStatusClickListener() {
            @Override
            public void onStatusClick(int status) {
                reported.add(status);
            }
        });
        assertEquals(View.GONE, statusView.getVisibility());

        // The tip view is looked up after setStatus, and the same reference is reused once the
        // status changes.
        statusView.setStatus(2);
        TextView tips = (TextView) statusView.findViewById(R.id.view_status_error_tips);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.status_no_net), tips.getText().toString());
        // Clicked while status 2 is set, so 2 is reported.
        statusView.findViewById(R.id.view_status_refresh).performClick();

        statusView.setStatus(3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.status_no_data), tips.getText().toString());
        // A click on the view itself also reports, now with 3.
        statusView.performClick();

        assertEquals("[2, 3]", reported.toString());
    }
}
