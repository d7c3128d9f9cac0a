/*
 * Screen with a title bar and two tabbed pages of records: recharge (income) records first and
 * consume records second. onCreate must look up the views, then build the pager adapter, then wire
 * the views, since the adapter needs the ViewPager and the wiring needs the adapter. start is the
 * entry point: it opens the screen directly when a user is logged in, and otherwise runs the login
 * flow first.
 */
package com.veltevio.cloudmachine.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.pager.CommonPagerAdapter;
import com.veltevio.cloudmachine.pager.PagerContract.PageView;
import android.support.v4.view.ViewPager;
import com.veltevio.cloudmachine.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends BaseActivity{
    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CommonPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);

        findViews();
        initAdapter();
        setupViews();
    }




    private void setupViews() {
        titleBar.setTitle(getString(R.string.title_consumer));
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps one page on each side of the current one alive, which with two pages keeps both
        // built.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.addTab(tabLayout.newTab(),true);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initAdapter() {
        List<PageView> pageViews = new ArrayList<>();
        // The list order sets the page order: index 0 is income records, index 1 is consume
        // records.
        pageViews.add(RecordListFactory.buildIncomeList(this));
        pageViews.add(RecordListFactory.buildConsumeList(this));

        pagerAdapter = new CommonPagerAdapter(pageViews, viewPager);
    }


    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_script);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_script);
        viewPager = (ViewPager) findViewById(R.id.vp_script);
    }

    public static void start(final Context context) {
        // The intent is built before the login check so the login callback can reuse it.
        final Intent intent = new Intent(context, RechargeRecordActivity.class);
        if (!UserSession.isLoggedIn()) {
            LoginManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int resultCode, int detail) {
                    // The screen opens only if login reports result code 0; any other result
                    // leaves the user where they were.
                    if (resultCode == 0) {
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            context.startActivity(intent);
        }

    }
}
