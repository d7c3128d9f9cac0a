/*
 * Tests AllGameActivity against a local AppServer whose 4010 type 1 reply lists two games. The
 * activity shows them in a grid followed by a help footer. A tap on a game goes through
 * DialogManager popup 2007 to ChannelSelectActivity. findGrid walks the view tree to reach the
 * grid, which is measured and laid out before its children are read. After each click the next
 * started intent is read from the shadow activity.
 */
package com.veltevio.cloudmachine.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.dd.ChannelSelectActivity;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

/** All games: the grid from the game list reply, a tap's popup (2007) and its way to the channels. */
@RunWith(RobolectricTestRunner.class)
public class AllGameActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @Test
    public void gridShowsTheGamesOfTheReplyAndATapOpensTheGamesChannels() throws Exception {
        // Only the first game has a channel (id 7), and the last assertions read that id back from
        // the intent.
        server.reply(4010, 1, MyGameRecord.MyMachineResponse.newBuilder()
                .setGames(MyGameRecord.GameList.newBuilder()
                        .addItems(ComboProto.GameItem.newBuilder().setName("王者荣耀")
                                .addChannel(ComboProto.ChannelItem.newBuilder().setChannelId(7).setName("官方")))
                        .addItems(ComboProto.GameItem.newBuilder().setName("阴阳师")))
                .build());
        AllGameActivity activity = Robolectric.buildActivity(AllGameActivity.class).setup().get();
        final RecyclerView grid = findGrid(activity.findViewById(R.id.layout_content));
        // Waits until the reply is bound: two games plus the footer make three items.
        StandIn.runUntil(() -> grid.getAdapter().getItemCount() == 3);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);

        // two games and the help footer
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("王者荣耀", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_all_game_name)).getText().toString());
        assertEquals("阴阳师", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_all_game_name)).getText().toString());
        MyGameRecord.GameRecordMessage asked = (MyGameRecord.GameRecordMessage) server.requests().get(0).body;
        // The game list request's body is a GameRecordMessage whose indexed value has key 0.
        assertEquals(0, asked.getIndexedValue().getKey());

        // the footer opens the help page
        grid.getChildAt(2).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig2.helpUrl, help.getStringExtra("webview_url"));

        // Tapping a game shows popup 2007 rather than starting a screen straight away.
        grid.getChildAt(0).performClick();
        assertTrue(DialogManager.getInstance().isShowing(2007));
        View popup = (View) DialogManager.getInstance().getCurrentDialog();
        // The popup's open button starts the channel screen with the tapped game as an AllGameItem
        // under intent_key_data, and the popup must be closed afterwards.
        popup.findViewById(R.id.tv_open_new_game).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelSelectActivity.class.getName(), next.getComponent().getClassName());
        AllGameItem game = (AllGameItem) next.getSerializableExtra("intent_key_data");
        assertEquals(7, game.getInfo().getChannel(0).getChannelId());
        assertTrue(!DialogManager.getInstance().isShowing(2007));
    }

    /**
     * Depth-first search: it returns the view itself when it is a RecyclerView, otherwise the
     * first match among the children in order, and null when the subtree holds none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
