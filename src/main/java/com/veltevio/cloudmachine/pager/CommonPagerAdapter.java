package com.veltevio.cloudmachine.pager;

import android.view.View;
import android.view.ViewGroup;

import com.veltevio.cloudmachine.q.p;
import com.veltevio.cloudmachine.q.v;

import java.util.List;

/**
 * Each page's single view is reused. Instantiation adds it and returns that same view as the key,
 * so the identity check below matches.
 */
public class CommonPagerAdapter extends p {
    private List<PagerContract.PageView>        pages;
    private v                                   viewPager;
    private final String tag = "CommonPagerAdapter";
    public CommonPagerAdapter(List<PagerContract.PageView>pages,v viewPager){
        this.pages = pages;
        this.viewPager = viewPager;
        viewPager.a(new v.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void b(int position) {
                currentPosition = position;
            }

            @Override
            public void a(int state) {
                // load the current page once scrolling has stopped
                if(state == 0) {
                    if(currentPosition >=0 && currentPosition < CommonPagerAdapter.this.pages.size())
                    CommonPagerAdapter.this.pages.get(currentPosition).load();
                }
            }
        });
    }

    /**
     * Stays -1 until a position is reported. Out-of-range positions load nothing.
     */
    private int currentPosition = -1;

    @Override
    public CharSequence c(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public int b() {
        return pages.size();
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        container.addView(pages.get(position).getView());
        return pages.get(position).getView();
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Removes by position. The page view is kept and added again later, so its state survives.
        container.removeView(pages.get(position).getView());
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
        // Only position 0 loads from here; other pages load when the scroll state reaches 0.
        // Repeated load() calls are harmless for PagingView.
        if(position == 0) {
            pages.get(position).load();
        }
    }
}
