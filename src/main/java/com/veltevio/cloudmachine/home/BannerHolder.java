/*
 * Shows a looping carousel of banners in a ViewPager, with one dot per banner, and moves to the
 * next page every 5 seconds. bind builds or reuses one page view per banner; the adapter maps
 * pager positions onto those views by modulo, which lets the pager scroll on without end. The
 * page-change listener moves the highlighted dot and restarts the timer, and the touch listener
 * sets a paused flag that scrollToNext checks. All timing goes through one main-looper handler,
 * whose pending posts are cleared before each new post.
 */
package com.veltevio.cloudmachine.home;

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

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;
import com.veltevio.cloudmachine.base.BannerClickHandler;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.drawable.SelectorDrawableBuilder;
import com.veltevio.cloudmachine.shadow.ShadowView;
import com.veltevio.cloudmachine.collect.ColorExtractor;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.mainlist.GameListItem;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class BannerHolder extends BaseViewHolder<GameListItem> implements View.OnTouchListener
{
	private LinearLayout dotRoot;
	private ViewPager viewPager;

	/**
	 * Index into dotViews of the highlighted dot, or -1 when none is highlighted yet.
	 */
	private int selectedIndex = -1;
	private long intervalMillis = 5000;

	/**
	 * Each run moves one page; onPageSelected then posts this task again, so each advance
	 * schedules the next.
	 */
	private Runnable autoScrollTask = new Runnable()
	{
		@Override
		public void run()
		{
			scrollToNext();
		}
	};

	private Handler handler = new Handler(Looper.getMainLooper());


	/**
	 * One page view per distinct pager slot. With two banners it holds four views, while dotViews
	 * holds one dot per real banner.
	 */
	private ArrayList<View> bannerViews = new ArrayList<>();
	private ArrayList<View> dotViews = new ArrayList<>();

	private Drawable selectedDot =
		new SelectorDrawableBuilder(context).build(Color.parseColor("#ff31d685"));
	private Drawable unselectedDot =
		new SelectorDrawableBuilder(context).build(Color.BLACK);


	private BannerPagerAdapter adapter = new BannerPagerAdapter();


	private class BannerPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// With zero or one banner the real count is used and nothing loops; otherwise the
			// count is so large that the pager can move in either direction from its middle start.
			if (data.getGameCount() <= 1) {
				return data.getGameCount();
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Position 7 with 3 views maps to view 1. One view serves many positions, so it is
			// taken off its previous parent before it is added here.
			if (bannerViews.get(position % bannerViews.size()).getParent() != null) {
				((ViewPager) bannerViews.get(position % bannerViews.size()).getParent()).removeView(bannerViews.get(position % bannerViews.size()));
			}
			container.addView(bannerViews.get(position % bannerViews.size()));
			return bannerViews.get(position % bannerViews.size());
		}

		/**
		 * Pages are left in place here; instantiateItem detaches a reused view itself before
		 * adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{

		}
	}

	public BannerHolder(View itemView)
	{
		super(itemView);
		dotRoot = (LinearLayout) itemView.findViewById(R.id.view_pager_dot_root);
		viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// The position is reduced by the dot count, not by the view count. With 2 banners
				// laid out as 4 views, position 6 gives dot 0. Restarting the timer puts a full
				// interval after any page change, whether made by hand or by the timer.
				if (dotViews.size() > 1) {
					if (selectedIndex >= 0) {
						dotViews.get(selectedIndex).setBackground(unselectedDot);
					}
					position = position % dotViews.size();
					dotViews.get(position).setBackground(selectedDot);
					selectedIndex = position;


					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(autoScrollTask, intervalMillis);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

		});

		viewPager.setOnTouchListener(this);
	}

	@Override
	public void bind(GameListItem item)
	{
		// Read before super.bind replaces data, so the old and new banner lists can be compared.
		final GameListItem oldItem = data;
		// A null or empty item returns early, before it is kept, and leaves the current banners
		// and timer as they are.
		if (item == null || item.getGameCount() == 0) {
			return;
		}
		super.bind(item);

		boolean minor = false; // true when every banner keeps its image url

		// Both lists are compared index by index. Null and empty urls both become "" first, so
		// they count as equal.
		if (oldItem != null && oldItem.getGameCount() == item.getGameCount() && oldItem.getGameCount() != 0) {
			minor = true;
			for (int i = 0; i < data.getGameCount(); i++) {
				String url1 = oldItem.games.get(i).getImageUrl();
				url1 = TextUtils.isEmpty(url1) ? "" : url1;

				String url2 = item.games.get(i).getImageUrl();
				url2 = TextUtils.isEmpty(url2) ? "" : url2;

				if (!url1.equals(url2)) {
					minor = false;
					break;
				}
			}
		}


		// The existing page views and dots are kept; resetting the adapter and the position is
		// enough.
		if (minor) {
			viewPager.setAdapter(adapter);
			if (data.getGameCount() <= 1) {
				viewPager.setCurrentItem(0);
				dotRoot.setVisibility(View.GONE);
			} else {
				// Starts near the middle on a multiple of the banner count, so the first page
				// shown is banner 0. With 2 banners, 1073741823 % 2 = 1, which gives position
				// 1073741822.
				viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % data.getGameCount());
				startAutoScroll();
				dotRoot.setVisibility(View.VISIBLE);
			}
		}

		else {
			// A full rebuild. selectedIndex is reset so that onPageSelected does not try to clear
			// the highlight on a dot that no longer exists.
			bannerViews.clear();
			dotViews.clear();
			selectedIndex = -1;
			dotRoot.removeAllViews();


			// With only two views, the current page and both of its neighbours would map to views
			// 0, 1, 0, and one view cannot sit at two positions at once. Four views give three
			// distinct ones.
			int count = data.getGameCount();
			if (count == 2) count = 4;  // two banners are laid out twice

			for (int i = 0; i < count; i++)
			{
				final BannerInfo banner = data.games.get(i % data.getGameCount());

				View bannerView = LayoutInflater.from(context).inflate(R.layout.widget_banner_item, null);
				final UrlImageView image = (UrlImageView) bannerView.findViewById(R.id.image);
				final ShadowView shadowView = (ShadowView) bannerView.findViewById(R.id.shadow_view);

				View itemView = bannerView;
				itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// Click positions are 1-based. With 2 banners the duplicated copies report
				// positions 3 and 4. The click handler falls back to -1 if the tag is missing.
				final int pos = i + 1;
				image.setTag(R.string.app_name, pos);
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int pos = -1;
						if (v.getTag(R.string.app_name) != null) {
							pos = (Integer) v.getTag(R.string.app_name);
						}
						BannerClickHandler.onBannerClick(context, banner, pos);

						DataReport.getInstance().newEvent()
							.addExtra("bannerId", String.valueOf(banner.getBannerId()))
							.addExtra("pos", String.valueOf(pos))
							.report(1102);
					}
				});

				String url = banner.getImageUrl();
				url = TextUtils.isEmpty(url) ? "" : url;
				// Only a non-null bitmap is used: a colour taken from it tints the shadow, and the
				// bitmap is set on the image directly.
				image.loadImage(url, new ImageLoadCallback()
				{
					@Override
					public void onLoaded(Bitmap bitmap)
					{
						if (bitmap != null) {
							final ColorExtractor colorExtractor = new ColorExtractor(bitmap);
							colorExtractor.extract(new ColorExtractor.ColorCallback()
							{
								@Override
								public void onExtracted(ColorExtractor extractor)
								{
									if (shadowView != null) {
										shadowView.setShadowColor(extractor.getColor());
									}
								}
							});

							image.setImageBitmap(bitmap);
						}
					}
				});

				bannerViews.add(bannerView);

				// Dots are added only on the first pass over the real banners, so the duplicated
				// copies add none.
				if (i < data.getGameCount()) {
					addDot();
				}
			}

			// The adapter is set only after bannerViews is filled, because instantiateItem reads
			// from that list.
			viewPager.setAdapter(adapter);
			if (data.getGameCount() <= 1) {
				viewPager.setCurrentItem(0);
				dotRoot.setVisibility(View.GONE);
			} else {
				viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % data.getGameCount());
				startAutoScroll();
				dotRoot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each dot is a 6x2 dp bar with 3 dp on each side, converted to pixels; at density 2 that
	 * gives 12x4 px with 6 px margins.
	 */
	private void addDot()
	{
		View dot = new View(context);
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams((int) (6 * DensityUtils.getDensity()), (int)(2 * DensityUtils.getDensity()));
		params.leftMargin = (int) (3 * DensityUtils.getDensity());
		params.rightMargin = (int) (3 * DensityUtils.getDensity());
		dot.setLayoutParams(params);
		dot.setBackground(unselectedDot);
		dotViews.add(dot);
		dotRoot.addView(dot, params);
	}


	/**
	 * Does nothing before the first bind or with one banner. Clearing pending posts first keeps a
	 * single timer running.
	 */
	public void startAutoScroll()
	{
		if (data == null || data.getGameCount() == 1) {
			return;
		}

		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(autoScrollTask, intervalMillis);
	}

	private void scrollToNext()
	{
		// While paused it posts itself again and does not move; otherwise the animated move to the
		// next page makes onPageSelected schedule the following run.
		if (data == null || data.getGameCount() == 1) {
			return;
		}
		// No advance while a finger is on the pager; the next try comes an interval later.
		if (paused) {
			handler.postDelayed(autoScrollTask, intervalMillis);
			return;
		}

		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
	}

	/**
	 * Set by onTouch while a finger is down or moving, and cleared on up or cancel.
	 */
	private boolean paused;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				paused = true;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				paused = false;
				break;

			default:
				break;
		}

		// Returning false lets the ViewPager still handle the touch for swiping.
		return false;
	}
}
