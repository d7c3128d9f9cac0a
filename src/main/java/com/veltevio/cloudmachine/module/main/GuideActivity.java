/*
 * Shows a full-screen, swipeable onboarding pager of four fixed pages, with a row of dot
 * indicators beneath it. onCreate builds the page list first. The adapter and the indicator row
 * both size themselves from that list, so guideItems, indicators and pager positions share the
 * same indexes. A page-change listener repaints every dot grey and then the selected one green.
 * Only the last page shows a button, which clears the first-launch preference, opens MainActivity
 * and closes this screen.
 */
package com.veltevio.cloudmachine.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import com.veltevio.cloudmachine.widget.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    /**
     * Page contents, one entry per pager position; assigned once in onCreate and read by the
     * adapter, the indicators and the listener.
     */
    private List<GuideItem> guideItems;
    /**
     * Dot views in page order, so index i marks page i; filled by initIndicators.
     */
    private List<UrlImageView> indicators;

    /**
     * Holder for one page; every setter returns this so buildGuideItems can chain calls, and unset
     * text fields default to empty strings.
     */
    private static class GuideItem {
        private int imageRes;
        private String title = "";
        private String desc = "";
        private boolean showButton;
        private View.OnClickListener onClickListener;
        private String buttonText = "";

        public GuideItem setOnClickListener(View.OnClickListener l) {
            onClickListener = l;
            return this;
        }

        public GuideItem setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public GuideItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public GuideItem setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public GuideItem setShowButton(boolean showButton) {
            this.showButton = showButton;
            return this;
        }

        public GuideItem setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags come before super.onCreate and setContentView,
        // because requestWindowFeature has to be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // The items have to exist before the adapter and indicator setup below, since both read
        // guideItems.size().
        guideItems = buildGuideItems();
        indicators = new ArrayList<>(guideItems.size());
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        indicatorLayout = (LinearLayout) findViewById(R.id.layout_vp_indicate);

        viewPager.setAdapter(new GuidePagerAdapter());
        initIndicators();
        setPageListener();
    }

    private void setPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Clears every dot and then highlights one; position indexes safely into
                // indicators because both lists have guideItems.size() entries.
                resetIndicators();
                indicators.get(position).setImageResource(R.color.common_green);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void resetIndicators() {
        for (int i = 0; i < guideItems.size(); i++) {
            indicators.get(i).setImageResource(R.color.common_divider_light_gray);
        }
    }

    /**
     * Creates one dot per page, with the first pre-highlighted to match the pager's starting page
     * 0, then attaches them in a second loop once all of them exist.
     */
    private void initIndicators() {
        for (int i = 0; i < guideItems.size(); i++) {
            if (i == 0) {
                UrlImageView firstIndicate = createIndicator();
                firstIndicate.setImageResource(R.color.common_green);
                indicators.add(firstIndicate);
            } else {
                indicators.add(createIndicator());
            }
        }
        for (int i = 0; i < guideItems.size(); i++) {
            indicatorLayout.addView(indicators.get(i));
        }
    }

    /**
     * Builds a 6dp square grey dot with 2.5dp left and right margins and a 6dp corner radius; size
     * and margins go through dipToPx, the radius through dipToPxExact.
     */
    private UrlImageView createIndicator() {
        int size = DensityUtils.dipToPx(this, 6);
        UrlImageView indicate = new UrlImageView(this);
        indicate.setCornerRadius(DensityUtils.dipToPxExact(this, 6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
                size);
        int margin = DensityUtils.dipToPx(this, 2.5f);
        params.leftMargin = margin;
        params.rightMargin = margin;
        indicate.setLayoutParams(params);
        indicate.setImageResource(R.color.common_divider_light_gray);
        return indicate;
    }

    /**
     * Four pages in display order; only the fourth sets showButton and a click listener, so the
     * adapter hides the button on the first three.
     */
    private List<GuideItem> buildGuideItems() {
        List<GuideItem> items = new ArrayList<>();
        items.add(new GuideItem().setImageRes(R.drawable.icon_guide_one)
                .setTitle("免ROOT挂机神器").setDesc("解放双手，也解放你的手机").setShowButton(false));
        items.add(new GuideItem().setImageRes(R.drawable.icon_guide_two)
                .setTitle("无限多开极速养号").setDesc("爱游戏爱小号，也爱保护“肝”").setShowButton(false));
        items.add(new GuideItem().setImageRes(R.drawable.icon_guide_three)
                .setTitle("虚拟云手机即点即玩").setDesc("0流量0电耗，我超喜欢这里的").setShowButton(false));
        items.add(new GuideItem().setImageRes(R.drawable.icon_guide_four)
                .setTitle("永久在线实时监控").setDesc("云游帮你玩游戏，深藏功与名").setButtonText("立即体验")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SplashActivity reads this same key with a default of true, so writing
                        // false sends later launches to MainActivity instead of this guide.
                        PreferenceHelper.putBoolean("KEY_IS_FIRST_ENTER_APP",
                                false);
                        Intent intent = new Intent(GuideActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the guide from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                }).setShowButton(true));
        return items;
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates with attachToRoot false and adds the view by hand below; the view itself is
            // returned as the page key, which isViewFromObject compares by identity.
            View itemView = LayoutInflater.from(GuideActivity.this).inflate(
                    R.layout.view_guide, container, false);
            ImageView guideImage = (ImageView) itemView
                    .findViewById(R.id.iv_guide);
            // The image height is overridden on each inflated page, while the width comes from the
            // layout file.
            guideImage.getLayoutParams().height = computeItemHeight();

            TextView guideDesc = (TextView) itemView
                    .findViewById(R.id.tv_guide_desc);
            TextView guideSubDesc = (TextView) itemView
                    .findViewById(R.id.tv_guide_sub_desc);
            TextView guideEnterApp = (TextView) itemView
                    .findViewById(R.id.tv_guide_enter_app);
            GuideItem item = guideItems.get(position);
            guideDesc.setText(item.title);
            guideSubDesc.setText(item.desc);
            guideImage.setImageResource(item.imageRes);

            if (item.showButton) {
                guideEnterApp.setVisibility(View.VISIBLE);
                guideEnterApp.setText(item.buttonText);
                guideEnterApp.setOnClickListener(item.onClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the text above sits in
                // the same place on every page.
                guideEnterApp.setVisibility(View.INVISIBLE);
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }

        // Image height scales with the screen width
        private int computeItemHeight() {
            // Example: a 1080px-wide screen gives 1.1458333 × 1080 = 1237.5, and the int cast
            // truncates it to 1237px.
            return (int) (1.1458333333333333 * DensityUtils.getScreenWidth());
        }
    }
}
