/*
 * Opens ChannelSelectActivity with a game of two channels, wrapped in an AllGameItem extra. The
 * test lays out the channel grid, taps the second channel, and checks that MachineDetailActivity
 * is started with the game, that channel and a from-where value of "1".
 */
package com.veltevio.cloudmachine.dd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.detail.MachineDetailActivity;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.proto.ComboProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Channel select: the game's channels in a grid; a tap opens the machine detail for that channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSelectActivityTest {

    @Test
    public void aTappedChannelOpensTheDetailOfTheGameOnIt() {
        ComboProto.GameItem game = ComboProto.GameItem.newBuilder().setName("王者荣耀")
                .addChannel(ComboProto.ChannelItem.newBuilder().setChannelId(1).setName("官方"))
                .addChannel(ComboProto.ChannelItem.newBuilder().setChannelId(2).setName("应用宝"))
                .build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelSelectActivity.class)
                .putExtra("intent_key_data", new AllGameItem(game));
        ChannelSelectActivity activity = Robolectric.buildActivity(ChannelSelectActivity.class, intent).setup().get();
        // Running the main looper's posted work lets the screen fill its adapter before the grid
        // is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.rv_channel_select);
        grid.measure(0, 0);
        // Without measure and layout the grid has no child views, and getChildAt(1) would be null.
        grid.layout(0, 0, 1080, 1920);

        assertEquals("王者荣耀", ((TextView) activity.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("应用宝", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_all_game_name)).getText().toString());

        // Index 1 is the channel with id 2, so the detail screen must get channel 2, not the first
        // channel.
        grid.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MachineDetailActivity.class.getName(), next.getComponent().getClassName());
        // The game and the channel travel as separate serializable extras, each under its own key.
        assertEquals("王者荣耀", ((ComboProto.GameItem) next.getSerializableExtra("intent_key_all_game")).getName());
        assertEquals(2, ((ComboProto.ChannelItem) next.getSerializableExtra("intent_key_channel")).getChannelId());
        // The from-where extra is a string, not an int.
        assertEquals("1", next.getStringExtra("INTENT_KEY_FROM_WHERE"));
    }
}
