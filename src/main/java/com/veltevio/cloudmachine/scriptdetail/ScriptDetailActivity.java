/*
 * Shows details of one script in a popup activity, identified by the int passed to start. onCreate
 * inflates the layout, looks up its views, reads the id and puts the overlay in state 1, wires
 * clicks, starts the detail request, and then adds the content to the popup. A reply with error
 * code 0, status 2 and at least one script fills the views from the first script and dismisses the
 * overlay; other outcomes set state 3, where a tap retries. The QQ and QQ-group rows hand the
 * number to QQ, or copy it to the clipboard when QQ is not installed.
 */
package com.veltevio.cloudmachine.scriptdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BasePopupActivity;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.proto.ScriptProto.ScriptInfo;
import com.veltevio.cloudmachine.proto.ScriptResponseProto.ScriptDetailResponse;
import com.veltevio.cloudmachine.proto.ScriptResponseProto.ScriptListResult;
import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.api.ScriptApi;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.widget.WebLayoutHelper;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ClipboardUtil;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.widget.ExpandableTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ScriptDetailActivity extends BasePopupActivity {

    private View contentView;
    /**
     * Stays 0 when the intent carries no script id extra.
     */
    private int scriptId;
    private WebLayoutHelper stateView;
    private RelativeLayout rootLayout;

    private TextView titleText;
    private TextView versionText;
    private TextView authorText;
    private TextView updateTimeText;
    private ExpandableTextView introText;
    private ExpandableTextView updateIntroText;
    private TextView qqText;
    private TextView qqGroupText;
    private ImageView closeButton;

    /**
     * The first script of the last successful reply; fillScriptInfo reads it.
     */
    private ScriptInfo script;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_script_detail, null, false);
        // findViews must run before initData, which binds the overlay to the rootLayout found
        // here.
        findViews();
        initData();
        bindListeners();
        loadScript();
        addContent(contentView);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        qqText.setOnClickListener(this);
        qqGroupText.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("key_intent_script_id")) {
            scriptId = intent.getIntExtra("key_intent_script_id", 0);
        }
        stateView = new WebLayoutHelper();
        stateView.bind(rootLayout, rootLayout.findViewById(R.id.sv_script_detail));
        // State 1 is set before every request, here and again in the retry path.
        stateView.setState(1);
        stateView.setOnActionListener(new ActivityBinder.WebLayoutListener() {
            @Override
            public void onAction(int result) {
                // State 3 is the error state; a click retries the request
                if (result == 3) {
                    stateView.setState(1);
                    loadScript();
                }
            }
        });
    }

    private void findViews() {
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.root);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        authorText = (TextView) contentView.findViewById(R.id.tv_author);
        updateTimeText = (TextView) contentView.findViewById(R.id.tv_update_time);
        introText = (ExpandableTextView) contentView.findViewById(R.id.tv_script_intro);
        updateIntroText = (ExpandableTextView) contentView.findViewById(R.id.tv_update_intro);
        qqText = (TextView) contentView.findViewById(R.id.tv_qq);
        qqGroupText = (TextView) contentView.findViewById(R.id.tv_qq_group);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
    }


    private void loadScript() {
        if (!ScriptApi.requestScriptDetail(scriptId, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                ScriptDetailResponse detailResponse = (ScriptDetailResponse) response.data;
                // Only error code 0 together with status 2 counts as a usable reply; anything else
                // shows state 3.
                if (detailResponse.getErrorCode() == 0 && detailResponse.getStatus() == 2) {
                    ScriptListResult result = detailResponse.getScriptList();
                    if (result != null && result.getScriptCount() > 0) {
                        // Only the first script is shown, even if the list holds more.
                        script = result.getScript(0);
                        fillScriptInfo();
                        stateView.dismiss();
                    } else {
                        stateView.setState(3);
                    }
                } else {
                    stateView.setState(3);
                }
            }

            @Override
            public void onFailure(Response response) {
                stateView.setState(3);
            }

            @Override
            public void onProgress(int receiveTotal, int contentTotal) {

            }
        })) {
            // A false return from requestScriptDetail also lands in state 3, so the user can tap
            // to retry.
            stateView.setState(3);
        }
    }

    private void fillScriptInfo() {
        titleText.setText(script.getTitle());
        // The resource format strings receive the version, author name and formatted update date
        // as their argument.
        versionText.setText(getString(R.string.script_detail_version, script.getVersion()));
        authorText.setText(getString(R.string.script_detail_author, script.getAuthor().getName()));
        updateTimeText.setText(getString(R.string.script_detail_update_time,
                DateUtils2.format(script.getUpdateTime(), new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH))));
        introText.setText(script.getIntro());
        updateIntroText.setText(script.getUpdateIntro());

        // Empty QQ fields hide their rows, so those rows take no clicks; the empty checks in
        // open_qq and copyGroupNumber still guard the handlers.
        if (TextUtils.isEmpty(script.getQq())) {
            qqText.setVisibility(View.GONE);
        } else {
            qqText.setText(script.getQq());
        }
        if (TextUtils.isEmpty(script.getQqGroup())) {
            qqGroupText.setVisibility(View.GONE);
        } else {
            qqGroupText.setText(script.getQqGroup());
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first; the switch then handles only the three ids registered in
        // bindListeners.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_qq:
                // The number is read back from the TextView, which holds script.getQq() after
                // fillScriptInfo.
                open_qq(qqText.getText().toString());
                break;
            case R.id.tv_qq_group:
                copyGroupNumber(qqGroupText.getText().toString());
                break;
        }
    }

    /**
     * Empty text means nothing was loaded, so the click is ignored.
     */
    private void open_qq(String qq) {
        if (TextUtils.isEmpty(qq)) {
            return;
        }
        // Without QQ installed the number is copied to the clipboard instead
        if (ContextChecker.isQqInstalled(AppContext.getContext())) {
            ContextChecker.openQq(AppContext.getContext(), qq);
        } else {
            ClipboardUtil.copy(AppContext.getContext(), qq, "检测到你暂未安装QQ，已把QQ号码复制到黏贴板", false);
        }
    }

    /**
     * Same flow as open_qq, but with QQ installed it calls ContextChecker.joinQqGroup instead of
     * openQq.
     */
    private void copyGroupNumber(String groupNumber) {
        if (TextUtils.isEmpty(groupNumber)) {
            return;
        }
        if (ContextChecker.isQqInstalled(AppContext.getContext())) {
            ContextChecker.joinQqGroup(AppContext.getContext(), groupNumber);
        } else {
            ClipboardUtil.copy(AppContext.getContext(), groupNumber, "检测到你暂未安装QQ，已把QQ群号码复制到黏贴板", false);
        }
    }

    /**
     * Launches the popup for a script id; the extra key must match the one initData reads.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent(context, ScriptDetailActivity.class);
        if (!(context instanceof Activity)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_intent_script_id", id);
        context.startActivity(intent);
    }
}
