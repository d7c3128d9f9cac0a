/*
 * Base for screens made of a title bar and a single PagingView. onCreate sets the shared layout,
 * runs the beforeInitViews hook, then initViews, and finally adds the subclass's view into the
 * content frame. Subclasses supply that view through getCommonRecyclerView and the title through
 * getTitleBarTitle. The back icon calls onBackPressed.
 */
package com.veltevio.cloudmachine.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.widget.TitleBar;

public abstract class BaseSingleRecyclerActivity extends BaseActivity {
    protected TitleBar mTitleBar;
    protected PagingView mView;
    protected FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_single_recyclerview);
        // The hook runs before the binder and before getCommonRecyclerView, so a subclass can
        // prepare state that both of them use.
        this.beforeInitViews();
        this.initViews();
        // getCommonRecyclerView must return a non-null view that has no parent, otherwise
        // ViewGroup.addView throws.
        this.mContent.addView(this.mView);
    }

    private void initViews() {
        this.mContent = (FrameLayout) findViewById(R.id.layout_content);
        // The binder runs before getCommonRecyclerView is called, so whatever it sets up on this
        // activity already exists when the view is created.
        new ActivityBinder().bind(this);
        this.mView = this.getCommonRecyclerView();
        this.mTitleBar = (TitleBar) findViewById(R.id.title_bar_common);
        this.mTitleBar.setTitle(this.getTitleBarTitle());
        this.mTitleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseSingleRecyclerActivity.this.onBackPressed();
            }
        });
    }

    protected void beforeInitViews() {
    }

    public abstract PagingView getCommonRecyclerView();

    public abstract String getTitleBarTitle();
}
