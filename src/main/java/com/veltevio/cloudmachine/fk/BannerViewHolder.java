/*
 * Shows a looping, auto-scrolling image banner with indicator dots inside a list row. bind builds
 * one image view per item, or four for exactly two items, plus one dot per real item. It then
 * points a ViewPager at an adapter that reports a huge page count and maps each page to a view by
 * position modulo the view count. A main-thread Handler posts each scroll step, and a page
 * selection recolors the dot and schedules the next step. Touches pause stepping, and leaving the
 * window cancels pending steps until the row is attached again.
 */
package com.veltevio.cloudmachine.fk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.drawable.SelectorDrawableBuilder;
import com.veltevio.cloudmachine.fl.BannerData;
import com.veltevio.cloudmachine.fu.PageParams;
import com.veltevio.cloudmachine.fv.PageLauncher;
import com.veltevio.cloudmachine.util.DensityUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import com.veltevio.pretender_lib.R;

import java.util.ArrayList;

/**
 * Banner的ViewHolder
 * 当number == 2 时，会变成 4个bannerItem(ImageView)，但指示点只显示1、2
 * 当number == 1 时，只显示 一个bannerItem，不会自动滚动
 */
public class BannerViewHolder extends BaseViewHolder<BannerData> implements View.OnTouchListener {

    //当前选中的指示点position
    private int currentPosition = -1;

    //banner自动滚动间隔
    private long intervalMillis = 5000;
    /**
     * Posted through handler, and each run moves one page. The onPageSelected it triggers posts
     * the next run, which keeps the loop going.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            autoScrollNext();
        }
    };
    /**
     * Bound to the main looper so scroll steps touch views on the UI thread.
     * removeCallbacksAndMessages(null) clears every pending step at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    private LinearLayout dotContainer;
    private ViewPager viewPager;

    /**
     * True while a finger is down or moving on the pager. autoScrollNext then only re-posts itself
     * instead of moving.
     */
    private boolean paused;

    /**
     * bannerViews holds the page views the adapter reuses. dotViews holds one dot per distinct
     * item, so it can be half the size of bannerViews.
     */
    private ArrayList<View> bannerViews = new ArrayList<>();
    private ArrayList<View> dotViews = new ArrayList<>();

    /**
     * Field initializers run after super(itemView) returns, so context here is whatever the base
     * constructor set.
     */
    private Drawable selectedDotDrawable = new SelectorDrawableBuilder(context).build(Color.parseColor("#ff31d685")); //选中
    private Drawable unselectedDotDrawable = new SelectorDrawableBuilder(context).build(Color.BLACK);//未选中

    private BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();


    public BannerViewHolder(View itemView) {
        super(itemView);
        dotContainer = itemView.findViewById(R.id.pretender_view_pager_dot_root);

        viewPager = itemView.findViewById(R.id.pretender_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With fewer than two dots, that is a single item, there is nothing to switch or
                // schedule.
                if (dotViews.size() > 1) {
                    //切换指示点
                    if (currentPosition >= 0) {
                        dotViews.get(currentPosition).setBackgroundDrawable(unselectedDotDrawable);
                    }
                    // Page positions run far past the dot count, so they are folded into the dot
                    // range. For example, with 3 items the start page 1073741823 maps to dot 0.
                    position = position % dotViews.size();
                    dotViews.get(position).setBackgroundDrawable(selectedDotDrawable);
                    currentPosition = position;

                    //延迟滚动下一个
                    handler.removeCallbacksAndMessages(null);
                    // Restarting the delay on every selection means a manual swipe also resets the
                    // countdown to the next automatic step.
                    handler.postDelayed(autoScrollRunnable, intervalMillis);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //触摸期间暂停自动滚动
        viewPager.setOnTouchListener(this);

        //离开窗口时停止自动滚动，重新附着时恢复
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Resumes stepping when the row comes back on screen.
                startAutoScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancels every pending step so nothing scrolls while the row is off the window.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void bind(BannerData data) {
        super.bind(data);

        // Null or empty data returns before the pager is touched, so views from any earlier bind
        // stay in place.
        if (null == data || data.getItems().size() == 0) {
            return;
        }

        //只用一个屏幕时，不会自动滚动
        viewPager.setAdapter(pagerAdapter);
        if (mData.getItems().size() <= 1) {
            viewPager.setCurrentItem(0);
            dotContainer.setVisibility(View.GONE);
        } else {
            // Starts near the middle of the page range, on a multiple of the item count, so the
            // first page shows item 0 and both directions have room. For example, 5 items give
            // 1073741823 - 3 = 1073741820.
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % mData.getItems().size()));
            startAutoScroll();
            dotContainer.setVisibility(View.VISIBLE);
        }

        //bannerView绑定数据
        bannerViews.clear();
        // Indicator state is reset before rebuilding. currentPosition -1 means no dot is
        // highlighted yet, so onPageSelected skips the unhighlight step.
        dotViews.clear();
        currentPosition = -1;
        dotContainer.removeAllViews();

        //number = 2时，多添加了2个bannerView，但是dot只显示1/2
        int number = mData.getItems().size();
        // With two items, the pages on each side of the current one would be the same view object.
        // Doubling to four views keeps the neighbours distinct while only two dots are shown.
        if (number == 2) {
            number *= 2;
        }

        for (int i = 0; i < number; i++) {

            // Wraps around the real items, so with two items indices 0, 1, 2 and 3 map to items 0,
            // 1, 0 and 1.
            BannerInfo.BannerItem item = mData.getItems().get(i % mData.getItems().size());

            final UrlImageView imageView = (UrlImageView) LayoutInflater.from(context).inflate(R.layout.pretender_widget_banner_item, null);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The link rides on the view's tag, so the click listener reads the URL of this
            // particular page.
            imageView.setTag(R.id.banner_tag, item.getLinkUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String linkUrl = "";
                    if (view.getTag(R.id.banner_tag) != null) {
                        linkUrl = (String) view.getTag(R.id.banner_tag);
                    }
                    // A missing tag still launches page kind 0, but with an empty URL.
                    PageLauncher.launch(context, 0, new PageParams().setUrl(linkUrl));
                }
            });
            // A null or empty image URL is passed to the loader as an empty string.
            imageView.loadImage(TextUtils.isEmpty(item.getImageUrl()) ? "" : item.getImageUrl(), new ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });


            bannerViews.add(imageView);

            // Only the first pass over the real items adds a dot, so the two extra views in the
            // two-item case get no indicator.
            if (i >= mData.getItems().size()) {
                continue;
            }
            addDot();
        }

        // Setting the adapter again after the views are rebuilt makes the pager instantiate its
        // pages from the new list.
        viewPager.setAdapter(pagerAdapter);
        if (mData.getItems().size() <= 1) {
            viewPager.setCurrentItem(0);
            dotContainer.setVisibility(View.GONE);
        } else {
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % mData.getItems().size()));
            startAutoScroll();
            dotContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each dot is 6 by 2 dp with 3 dp on each side, converted to whole pixels by the screen
     * density. Every dot starts unselected.
     */
    private void addDot() {
        final View dot = new View(context);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) (DensityUtils.getDensity() * 6), (int) (DensityUtils.getDensity() * 2));
        dotParams.leftMargin = (int) (DensityUtils.getDensity() * 3);
        dotParams.rightMargin = (int) (DensityUtils.getDensity() * 3);
        dot.setLayoutParams(dotParams);
        dot.setBackgroundDrawable(unselectedDotDrawable);
        dotViews.add(dot);
        dotContainer.addView(dot, dotParams);
    }

    /**
     * Does nothing without data or with exactly one item. Otherwise it replaces any pending step
     * with one delayed by intervalMillis, which is 5 seconds.
     */
    public void startAutoScroll() {
        if (mData == null || mData.getItems().size() == 1) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(autoScrollRunnable, intervalMillis);
    }

    private void autoScrollNext() {
        if (mData == null || mData.getItems().size() == 1) {
            return;
        }
        // While the pager is touched, the step is deferred by another interval rather than
        // dropped, so scrolling resumes on its own after release.
        if (paused) {
            handler.postDelayed(autoScrollRunnable, intervalMillis);
            return;
        }
        // Moving one page with animation fires onPageSelected, which schedules the following step.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                paused = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paused = false;
                break;
        }
        // Returning false leaves the event to the ViewPager, so swiping still works.
        return false;
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One item gives a count of 1, and no items give 0, so neither wraps. More items
            // report Integer.MAX_VALUE pages for endless scrolling.
            return mData.getItems().size() <= 1 ? mData.getItems().size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page position is folded into the reusable view list. A view still attached under
            // another position is detached first, because a view can have only one parent.
            if (bannerViews.get(position % bannerViews.size()).getParent() != null) {
                //当缓存里有View(已存在不同位容器)时，先移除该View
                ((ViewPager) bannerViews.get(position % bannerViews.size()).getParent()).removeView(bannerViews.get(position % bannerViews.size()));
            }
            container.addView(bannerViews.get(position % bannerViews.size()));

            return bannerViews.get(position % bannerViews.size());
        }

        /**
         * Pages are left in place here. instantiateItem detaches a view when it is reused, so
         * views stay cached in bannerViews.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
