/*
 * Adapts a list of PageView objects to a ViewPager and loads each page lazily once it becomes
 * current. Each page's own View serves as the page object. The constructor registers a listener
 * that records the selected position and calls that page's load() when scrolling settles, and
 * setPrimaryItem covers the first page. The list is held rather than copied, so getCount follows
 * its current size.
 */
package com.veltevio.cloudmachine.pager;

import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class CommonPagerAdapter extends PagerAdapter {
    private List<PagerContract.PageView>        pages;
    private ViewPager                           viewPager;
    private final String tag = "CommonPagerAdapter";
    public CommonPagerAdapter(List<PagerContract.PageView>pages,ViewPager viewPager){
        this.pages = pages;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Stored here and used only once the scroll state later becomes idle.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // load the current page once scrolling has stopped
                if(state == 0) {
                    // currentPosition is -1 until a page is selected, so nothing loads before
                    // then; the bounds check also guards against a list that has shrunk.
                    if(currentPosition >=0 && currentPosition < CommonPagerAdapter.this.pages.size())
                    CommonPagerAdapter.this.pages.get(currentPosition).load();
                }
            }
        });
    }

    private int currentPosition = -1;

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's View itself, so the two match by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position).getView());
        return pages.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position).getView());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can run on every layout pass, so page 0 may get load() many times;
        // PagingView.load acts only on its first call.
        if(position == 0) {
            pages.get(position).load();
        }
    }
}
