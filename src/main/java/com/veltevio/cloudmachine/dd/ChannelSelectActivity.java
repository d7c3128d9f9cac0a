/*
 * Lists the channels of one game in a three-column grid, with that game's icon and name shown
 * above the grid. The game arrives as an AllGameItem in the intent. The adapter requests data
 * through its load callback, which passes the stored game to ChannelSelectPresenter. That
 * presenter builds the channel items from the game itself, ignoring page and size, so paging and
 * load-more are switched off. Tapping a channel opens MachineDetailActivity with the game's info
 * and the chosen channel's info.
 */
package com.veltevio.cloudmachine.dd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.cz.MyMachineItemHolder;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.item.GameItem;
import com.veltevio.cloudmachine.detail.MachineDetailActivity;
import com.veltevio.cloudmachine.defaulticon.DefaultIcons;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.decoration.GridSpacingDecoration;
import com.veltevio.cloudmachine.log.Logger;

public class ChannelSelectActivity extends BaseActivity implements ChannelSelectContract.View2  {

    private ChannelSelectContract.Presenter presenter;

    /**
     * Set in initData from the intent extra; initViews and the click handler read its info without
     * a null check, so the extra must be present.
     */
    private AllGameItem game;

    /**
     * One adapter instance is created in initData, gets its load and click callbacks in
     * bindEvents, and is only then attached to the RecyclerView in onCreate.
     */
    private MyMachineItemHolder adapter;

    private RecyclerView mRVChannelSelect;

    private final String TAG = "ChannelSelectActivity";
    private TextView mTVGameName;
    private UrlImageView mIvGameIcon;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_select);
        // initData must run first because initViews reads game and bindEvents attaches
        // listeners to the adapter it creates. The adapter goes on the list only once its
        // listeners are set.
        initData();
        initViews();
        bindEvents();
        mRVChannelSelect.setAdapter(adapter);
    }


    private void bindEvents() {
        adapter.setLoadCallback(new LoadCallback<ListItem>() {
            @Override
            public void onLoad(int page, int size, DataCallback<ListItem> callback) {
                // page and size are ignored: the presenter returns every channel of the game in
                // one list.
                presenter.loadChannels(game, callback);

            }

        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View child, int position) {
                // Each item is a GameItem the presenter built from one channel of the game; its
                // info goes to MachineDetailActivity beside the game's info, and when it is null
                // only a log line is written and nothing opens.
                GameItem gameItem = (GameItem) adapter.getItem(position);
                if (gameItem.getInfo() != null) {
                    MachineDetailActivity.startWithGame(ChannelSelectActivity.this, game.getInfo(), gameItem.getInfo());
                }else
                    Logger.log(TAG, "game.getChannel() = null");
            }
        });
    }

    private void initData() {
        // start stores the item under this same key, and reading it back with getSerializableExtra
        // requires AllGameItem to be Serializable.
        game = (AllGameItem) getIntent().getSerializableExtra("intent_key_data");
        presenter = new ChannelSelectPresenter(this);
        adapter = new MyMachineItemHolder();
        adapter.setLoadMoreEnabled(false);
        adapter.setEnabled(false);
        ActivityBinder binder = new ActivityBinder();
        binder.bind(this);
        // Sets the empty text on the loading view; the presenter returns an empty list when the
        // game has no channels.
        binder.setEmptyText("暂无渠道");
        adapter.setLoadingView(binder);
        adapter.setLoadMoreEnabled(false);
    }

    private void initViews() {
        mRVChannelSelect = (RecyclerView) findViewById(R.id.rv_channel_select);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        mRVChannelSelect.addItemDecoration(new GridSpacingDecoration());
        mRVChannelSelect.setLayoutManager(layoutManager);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar_channel_select);
        mTitleBar.setTitle(getString(R.string.channel_select));
        mTitleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIvGameIcon = (UrlImageView) findViewById(R.id.iv_game_icon);
        // The icon loads from the game's URL, with a drawable from DefaultIcons.nextIcon passed
        // alongside it.
        mIvGameIcon.loadImageDrawable(game.getInfo().getIconUrl(), DefaultIcons.nextIcon());
        mTVGameName = (TextView) findViewById(R.id.tv_game_name);
        mTVGameName.setText(game.getInfo().getName());
    }

    /**
     * Unlike AllGameActivity.start, no FLAG_ACTIVITY_NEW_TASK is added, so callers are expected to
     * pass an Activity context.
     */
    public static void start(Context context, AllGameItem item) {
        Intent intent = new Intent(context, ChannelSelectActivity.class);
        intent.putExtra("intent_key_data", item);
        context.startActivity(intent);
    }
}
