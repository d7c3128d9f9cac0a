/*
 * Popup screen that lists the status history of the order whose id arrives in the launching
 * intent. The recycler's adapter asks for data through a LoadCallback that calls the presenter
 * with that id. The presenter answers the adapter's callback and toggles the background line
 * through show and hide. onCreate must read the id and create the presenter before building the
 * views, because the load callback uses both. onDestroy detaches the presenter so that replies
 * arriving later leave this activity alone.
 */
package com.veltevio.cloudmachine.dl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.base.BasePopupActivity;
import com.veltevio.cloudmachine.dj.MachineStatusAdapter;
import com.veltevio.cloudmachine.dj.MachineStatusItem;
import com.veltevio.cloudmachine.dk.MachineStatusContract;
import com.veltevio.cloudmachine.dk.MachineStatusPresenter;

public class MachineStatusActivity extends BasePopupActivity implements MachineStatusContract.View2 {

    private MachineStatusContract.Presenter presenter;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initPresenter();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // orderId stays null when there is no intent or no extra, and it is passed to the
            // presenter unchanged.
            orderId = intent.getStringExtra("INTENT_KEY_OF_ORDER_ID");
        }
    }

    private void initPresenter() {
        presenter = new MachineStatusPresenter();
        presenter.attachView(this);
    }

    private void initViews() {
        View content = LayoutInflater.from(this).inflate(R.layout.activity_machine_status, null);
        addContent(content);
        ImageView closeView = (ImageView) content.findViewById(R.id.machine_status_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }

        // Kept as a field so show and hide can toggle it; both check it for null in case the
        // layout lacks it.
        bgLine = content.findViewById(R.id.machine_status_bg_line);

        loader = new ActivityBinder();
        loader.bind(this);

        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.machine_status_recycler_view);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            MachineStatusAdapter adapter = new MachineStatusAdapter();
            adapter.setEnabled(false);
            adapter.setLoadMoreEnabled(false);
            adapter.setLoadingView(loader);
            adapter.setLoadCallback((new LoadCallback<MachineStatusItem>() {
                @Override
                public void onLoad(int page, int pageSize, DataCallback<MachineStatusItem> callback) {
                    // page and pageSize are ignored: each load asks for the whole record list of
                    // this order.
                    presenter.loadMachineStatus(orderId, callback);
                }
            }));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first, so any click handling in the base popup still happens; only
        // the close icon finishes the screen.
        if (view.getId() == R.id.machine_status_close) {
            finish();
        }
    }

    @Override
    public void show() {
        if (bgLine != null) {
            bgLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (bgLine != null) {
            bgLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private ActivityBinder loader;
    private View bgLine;
}
