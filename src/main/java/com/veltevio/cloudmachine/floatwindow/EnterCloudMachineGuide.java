/*
 * Runs a timed, touch-locked guide of four image pages, with a skip link that opens a confirmation
 * dialog. The constructor inflates the layout and builds the pager, the skip link and a
 * CountDownTimer that runs three seconds per page. onShow and onAttachedToWindow start that timer,
 * and onHide and onDetachedFromWindow cancel it. The onHide and onDetachedFromWindow paths also
 * dismiss any confirmation still on screen. The `skipping` flag is shared between the skip link
 * and the timer's onFinish. It stops the timer from closing the guide underneath an open
 * confirmation.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.floating.HangUpManager;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.status.GuideViewPager;
import com.veltevio.cloudmachine.report.DataReport;
import android.support.v4.view.PagerAdapter;
import com.veltevio.common.cloudmachine.lib.R;

public class EnterCloudMachineGuide extends BaseDialog {
    private GuideViewPager viewPager;
    private int pageCount;
    /**
     * True only while the skip confirmation is up; onFinish checks it so the guide is not closed
     * under that dialog, and both confirmation buttons reset it before closing.
     */
    private boolean skipping = false;
    private TextView timeoutText;
    private CountDownTimer countDownTimer;

    public EnterCloudMachineGuide(Context context) {
        super(context);
        setContentView(R.layout.view_enter_cloud_machine_guide);

        initViews();
    }

    @Override
    public void onShow() {
        countDownTimer.start();
    }

    @Override
    public void onHide() {
        // Cancelling first stops further ticks from paging or toggling views after the guide is
        // hidden.
        countDownTimer.cancel();

        // Dismisses the skip confirmation, which was shown under the same id 100001, so it does
        // not outlive the guide.
        DialogManager.getInstance().dismiss(100001, true);
    }

    private void initViews() {
        viewPager = (GuideViewPager) findViewById(R.id.vp_enter_cloud_machine_guide);
        // Pages are switched only by the timer, so touches are swallowed
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setAdapter(new GuideAdapter());

        timeoutText = (TextView) findViewById(R.id.tv_enter_cloud_machine_guide_time_out);
        timeoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the confirmation appears, so a timer that runs out while the user
                // decides does not close the guide.
                skipping = true;

                DataReport.getInstance().newEvent().report(1305);

                CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
                config.cancelable = false;
                config.title = AppContext.getContext().getString(R.string.common_tips);
                config.message = AppContext.getContext().getString(R.string.skip_hanging_up_giude_tips);
                config.showCloseButton = false;
                config.cancelText = AppContext.getContext().getString(R.string.float_view_guide_button_no_tips_anymore);
                config.cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is both persisted and pushed to HangUpManager, so the current
                        // session and later launches agree.
                        PreferenceHelper.putBoolean("key_should_show_hanging_up_course_guide", false);
                        HangUpManager.getInstance().setShouldShowHangingUpCourseGuide(false);
                        skipping = false;
                        close();
                    }
                };
                config.confirmText = AppContext.getContext().getString(R.string.skip_this_time);
                config.confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipping = false;
                        close();
                    }
                };
                DialogManager.getInstance().show(100001, config);
            }
        });
        if (viewPager.getAdapter() != null) {
            // The timer length comes from the adapter count: 4 pages give 3000 * 4 = 12000 ms in
            // 1000 ms ticks.
            pageCount = viewPager.getAdapter().getCount();
            // Each page stays three seconds; the skip button appears after the first two seconds
            countDownTimer = new CountDownTimer((long) 3000 * pageCount, 1000) {
                @Override
                public void onTick(long leftTime) {
                    // With 12000 ms total, leftTime + 2000 >= 12000 holds while leftTime >= 10000,
                    // so the skip link stays hidden for about the first two seconds.
                    if (leftTime + 2000 >= 3000 * pageCount) {
                        timeoutText.setVisibility(View.GONE);
                    } else {
                        timeoutText.setVisibility(View.VISIBLE);
                    }

                    // Whole seconds left are compared to multiples of three, so a tick at about
                    // 9990 ms gives 9 % 3 == 0 and advances. Ticks near 6 and 3 seconds left do
                    // the same, which moves from page 0 to page 3.
                    if (leftTime / 1000 % 3 == 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }

                @Override
                public void onFinish() {
                    // When the user is mid-skip, the confirmation's buttons are left to close the
                    // guide.
                    if (!skipping) {
                        close();
                    }
                }
            };
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Re-attachment restarts the timer in onAttachedToWindow, so detaching must stop it here.
        countDownTimer.cancel();
        DialogManager.getInstance().dismiss(100001, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        countDownTimer.start();
    }

    @Override
    public void onActivated(boolean isPortrait) {
        super.onActivated(isPortrait);
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        DataReport.getInstance().onPause(getContext());
    }

    /**
     * The pager's adapter has a fixed count of four, and each position inflates its own item view
     * holding one of the four guide images.
     */
    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_enter_cloud_machine_guide, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_enter_cloud_machine_guide);

            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.icon_enter_cloud_machine_guide1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.icon_enter_cloud_machine_guide2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.icon_enter_cloud_machine_guide3);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.icon_enter_cloud_machine_guide4);
                    break;
            }

            // The adapter must add the view to the container itself before returning it, and
            // destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
