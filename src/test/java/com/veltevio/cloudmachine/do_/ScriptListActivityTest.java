/*
 * The first test lists a game's scripts from the 2202 reply and checks that the query carries the
 * name and package from the intent extras. It then taps the script row, checks that the detail
 * activity starts with the script's id, and builds that activity against the 2201 reply. The
 * second test drives the detail's expandable intro through four steps: collapsed, expanded,
 * replaced by longer text while expanded, then collapsed again. Each test queues its replies
 * before building the activity, because the activity's setup sends the request.
 */
package com.veltevio.cloudmachine.do_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.proto.ScriptData;
import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptMessages;
import com.veltevio.cloudmachine.proto.ScriptProto;
import com.veltevio.cloudmachine.proto.ScriptResponseProto;
import com.veltevio.cloudmachine.scriptdetail.ScriptDetailActivity;
import com.veltevio.cloudmachine.widget.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.AppServer;

/** The scripts of a game (2202, by name and package); a tapped one opens its details (2201). */
@RunWith(RobolectricTestRunner.class)
public class ScriptListActivityTest {

    @Test
    public void aTappedScriptOpensItsDetails() throws Exception {
        AppServer server = StandIn.start();
        // The reply holds one public script with id 77; that id is what the tap must pass on to
        // the details.
        server.reply(2202, 0, ScriptListProto.ScriptListBody.newBuilder()
                .setCounts(ScriptListProto.ScriptCounts.newBuilder().setPublicCount(1)
                        .addPublicScripts(ScriptMessages.ScriptMessage.newBuilder()
                                .setScriptInfo(ScriptData.ScriptInfo.newBuilder().setId(77).setName("自动日常")
                                        .setVersion("1.2").setShortDesc("每日任务一键完成")
                                        .setAuthor(ScriptData.Author.newBuilder().setNickname("老王")))))
                .build());
        // Status 2 with one script that has a qq value but no group, so the group view is expected
        // to be gone.
        server.reply(2201, 0, ScriptResponseProto.ScriptDetailResponse.newBuilder().setStatus(2)
                .setScriptList(ScriptResponseProto.ScriptListResult.newBuilder()
                        .addScript(ScriptProto.ScriptInfo.newBuilder().setTitle("自动日常").setVersion("1.2")
                                .setAuthor(ScriptProto.Author.newBuilder().setName("老王")).setQq("10001")))
                .build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScriptListActivity.class)
                .putExtra("INTENT_KEY_OF_NAME", "王者荣耀").putExtra("INTENT_KEY_OF_PKG", "com.tencent.tmgp.sgame");
        ScriptListActivity list = Robolectric.buildActivity(ScriptListActivity.class, intent).setup().get();
        final RecyclerView rows = list.findViewById(R.id.script_list_recycler_view);
        // The wait is on the adapter's data size rather than its item count, because the count
        // also includes the footer row.
        StandIn.runUntil(() -> ((BaseRecyclerAdapter) rows.getAdapter()).getData().size() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);

        // Requests are recorded in order, so index 0 is the list query and index 1 the detail
        // query.
        ScriptListProto.ScriptListQuery asked = (ScriptListProto.ScriptListQuery) server.requests().get(0).body;
        assertEquals("王者荣耀", asked.getName());
        assertEquals("com.tencent.tmgp.sgame", asked.getPkg());
        // the script and the footer
        View row = rows.getChildAt(0);
        assertEquals("自动日常", ((TextView) row.findViewById(R.id.script_list_item_title)).getText().toString());
        // The developer line is built from a format string around the author's nickname, so the
        // expected text uses the same resource.
        assertEquals(list.getString(R.string.script_list_item_developer, "老王"),
                ((TextView) row.findViewById(R.id.script_list_item_developer)).getText().toString());
        assertEquals("每日任务一键完成", ((TextView) row.findViewById(R.id.script_list_item_desc)).getText().toString());

        // The row's click starts the activity through the application, and shadowOf on the
        // application reads back the captured intent.
        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScriptDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(77, next.getIntExtra("key_intent_script_id", 0));

        // Building the detail activity from the captured intent makes it read id 77 exactly as a
        // real launch would.
        ScriptDetailActivity detail = Robolectric.buildActivity(ScriptDetailActivity.class, next).setup().get();
        final TextView qq = detail.findViewById(R.id.tv_qq);
        // Waits until the asynchronous reply fills the qq field; contentEquals compares directly
        // against the CharSequence.
        StandIn.runUntil(() -> "10001".contentEquals(qq.getText()));
        assertEquals(77, ((ScriptResponseProto.ScriptDetailQuery) server.requests().get(1).body).getId());
        assertEquals("自动日常", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sv_script_detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_qq_group).getVisibility());
    }

    /**
     * Joins count numbered lines with newlines; for example, lines(3, "a") gives "a1\na2\na3", and
     * a count below 2 gives just word1.
     */
    private static String lines(int count, String word) {
        // Appending 1 to a String yields the String word + "1", so this calls the String
        // constructor rather than setting a capacity.
        StringBuilder text = new StringBuilder(word + 1);
        for (int i = 2; i <= count; i++) {
            text.append('\n').append(word).append(i);
        }
        return text.toString();
    }

    @Test
    public void anExpandedIntroTakesTheHeightOfItsNextTextAndOffersToCollapseIt() throws Exception {
        AppServer server = StandIn.start();
        // A twelve-line intro, long enough that the collapsed view cuts it off and the toggle
        // offers to expand.
        server.reply(2201, 0, ScriptResponseProto.ScriptDetailResponse.newBuilder().setStatus(2)
                .setScriptList(ScriptResponseProto.ScriptListResult.newBuilder()
                        .addScript(ScriptProto.ScriptInfo.newBuilder().setTitle("自动日常").setIntro(lines(12, "日常"))
                                .setAuthor(ScriptProto.Author.newBuilder().setName("老王"))))
                .build());
        ScriptDetailActivity detail = Robolectric.buildActivity(ScriptDetailActivity.class,
                new Intent().putExtra("key_intent_script_id", 77)).setup().get();
        final ExpandableTextView intro = detail.findViewById(R.id.tv_script_intro);
        StandIn.runUntil(() -> intro.getText().length() > 0);
        // Idling for a second lets posted layout work and timed steps finish before any height is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 0 is the text and child 1 the toggle; every assertion below depends on this order.
        View content = intro.getChildAt(0);
        TextView toggle = (TextView) intro.getChildAt(1);
        // The collapsed height of the text is kept so it can be compared after collapsing again.
        int collapsedContent = content.getHeight();
        assertEquals("展开", toggle.getText().toString());

        toggle.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The whole expanded view is compared against the collapsed text alone, so growth shows
        // that expanding took effect.
        int expanded = intro.getHeight();
        assertTrue(expanded > collapsedContent);

        // the next text is longer: the view grows to it and offers to collapse
        intro.setText(lines(20, "更新"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At twenty lines the text grows past the old expanded height, so the expanded view
        // follows the new text rather than keeping its earlier height.
        assertTrue(content.getHeight() > expanded);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("收起", toggle.getText().toString());

        toggle.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Collapsing returns the text to exactly its first collapsed height, even after the longer
        // text.
        assertEquals(collapsedContent, content.getHeight());
        assertEquals("展开", toggle.getText().toString());
    }
}
