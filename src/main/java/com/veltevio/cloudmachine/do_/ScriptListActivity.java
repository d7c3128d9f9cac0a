/*
 * Shows a popup list of scripts matching the name and package passed in the launching Intent.
 * onCreate reads those extras, creates the presenter and attaches this screen as its view, then
 * builds the content. The content is a loading-state binder, a vertical RecyclerView whose adapter
 * asks the presenter for data through its load callback, a footer, a divider decoration and a
 * close button. Loading more pages is switched off on the adapter. The name and package fields are
 * read each time a load runs.
 */
package com.veltevio.cloudmachine.do_;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.veltevio.cloudmachine.dm.ScriptListAdapter;
import com.veltevio.cloudmachine.dn.ScriptListContract;
import com.veltevio.cloudmachine.dn.ScriptListPresenterImpl;

public class ScriptListActivity extends BasePopupActivity implements ScriptListContract.ScriptListView {
    private ImageView closeButton;
    private ScriptListAdapter adapter;

    private ScriptListContract.ScriptListPresenter presenter;

    private String pkgName;
    private String scriptName;
    private ActivityBinder dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter must run before initViews, since the adapter's load callback calls
        // presenter.
        readIntent();
        initPresenter();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra is null when the Intent lacks it, and it is then passed to the
            // presenter unchanged.
            this.scriptName = intent.getStringExtra("INTENT_KEY_OF_NAME");
            this.pkgName = intent.getStringExtra("INTENT_KEY_OF_PKG");
        }
    }

    private void initPresenter() {
        this.presenter = new ScriptListPresenterImpl();
        this.presenter.attachView(this);
    }

    private void initDataSource() {
        dataSource = new ActivityBinder();
        dataSource.bind(this);
    }

    private void setupRecyclerView(View contentView) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.script_list_recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new ScriptListAdapter();

            // dataSource comes from initDataSource, which initViews calls just before this method;
            // if this ran earlier it would pass null here.
            adapter.setLoadingView(dataSource);
            adapter.setLoadMoreEnabled(false);
            adapter.setEnabled(true);
            adapter.setLoadCallback(new LoadCallback() {
                @Override
                public void onLoad(int offset, int count, DataCallback callback) {
                    // offset and count come from the adapter; the name and package filters are the
                    // fields read from the Intent.
                    presenter.loadScripts(offset, count, scriptName, pkgName, callback);
                }
            });
            View footer = LayoutInflater.from(this).inflate(R.layout.scirpt_list_footer, null);
            adapter.addFooterView(footer);
            recyclerView.setAdapter(adapter);
            //设置分隔线
            recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_script_list, null);
        addContent(contentView);
        initDataSource();
        setupRecyclerView(contentView);
        setupCloseButton(contentView);
    }

    private void setupCloseButton(View contentView) {
        closeButton = (ImageView) contentView.findViewById(R.id.script_list_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class ListDividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * A solid-color drawable whose bounds are reset for each band that onDraw paints.
         */
        private Drawable divider;
        private int orientation;
        private int spacing;

        public ListDividerDecoration(Context context, int orientation) {
            // With the default spacing of zero, a vertical list gets a plain 10-pixel gap and a
            // 10-pixel band.
            this(context, orientation, 0);
        }

        public ListDividerDecoration(Context context, int orientation, int spacing) {
            this.orientation = orientation;
            this.spacing = spacing;
            // The band is painted in the common_list_background color.
            divider = new ColorDrawable(context.getResources().getColor(R.color.common_list_background));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (divider != null) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // Position 0 and views with no adapter position (-1) get no offset, so the gap
                // sits above every row but the first. Vertically it is spacing + 10 pixels, the
                // same height onDraw paints.
                if (itemPosition >= 1) {
                    if (orientation == LinearLayoutManager.VERTICAL) {
                        outRect.top = spacing + 10;
                    } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                        // Horizontal lists use the drawable's intrinsic width instead of the fixed
                        // 10.
                        outRect.left = spacing + divider.getIntrinsicWidth();
                    }
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childSize = parent.getChildCount();
            // The loop stops one child short, so no band is drawn below the last visible child.
            for (int i = 0; i < childSize - 1; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child bottom of 200, a bottomMargin of 0 and a spacing of 0 give a
                // band from 200 to 210 across the padded width. That band fills the 10-pixel top
                // offset of the next row.
                final int top = child.getBottom() + spacing + params.bottomMargin;
                final int bottom = top + 10;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
