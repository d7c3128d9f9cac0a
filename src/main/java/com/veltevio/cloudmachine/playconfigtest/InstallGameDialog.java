/*
 * Collects a download link, an MD5 value and a package name in a modal dialog and hands them to
 * the caller's callback as a JSON install command. The Builder carries the callbacks and the
 * outside-touch setting, and create() builds the dialog and shows it at once. The constructor
 * inflates the layout, finds the views, then binds text and click handlers. The positive button
 * checks that all three inputs are non-empty before it builds the JSON; if any is empty it passes
 * null instead.
 */
package com.veltevio.cloudmachine.playconfigtest;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.widget.GameInputView;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGameDialog extends Dialog {

    /**
     * Holds the settings the private constructor reads; the dialog keeps a reference to this
     * Builder so the click handlers look the listeners up at click time.
     */
    public static class Builder {

        private Context context;
        /**
         * Defaults to false, so a tap outside the dialog does not close it unless the caller opts
         * in.
         */
        private boolean cancelOnTouchOutside = false;
        private InstallCallback positiveListener;
        private InstallCallback negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveListener(InstallCallback listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Shows the dialog before returning it, so callers get a dialog that is already visible
         * and should not call show() again.
         */
        public InstallGameDialog create() {
            InstallGameDialog dialog = new InstallGameDialog(this);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            return dialog;
        }

    }


    private View rootView;
    private LinearLayout contentLayout;
    private TextView negativeButton;
    private TextView positiveButton;
    private Builder builder;
    private GameInputView urlInput;
    private GameInputView md5Input;
    private GameInputView pkgInput;
    private TextView titleView;

    /**
     * The root view's minimum size starts at the full screen size so the first layout pass fills
     * the screen; bindListeners later shrinks it to the content's measured size.
     */
    private InstallGameDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.widget_dialog_cy_install_edit, null);
        rootView.setMinimumWidth(DensityUtils.getScreenWidth());
        rootView.setMinimumHeight(DensityUtils.getScreenHeight());
        setContentView(rootView);

        this.builder = builder;
        initViews();
        bindListeners();

    }

    /**
     * Left empty on purpose, so the back key never dismisses the dialog; only the two buttons
     * close it.
     */
    @Override
    public void onBackPressed() {
        // 不让点击返回键关闭
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.common_layout_content);
        negativeButton = (TextView) findViewById(R.id.common_dialog_btn_neg);
        positiveButton = (TextView) findViewById(R.id.common_dialog_btn_pos);
        pkgInput = (GameInputView) findViewById(R.id.common_input_pkg);
        md5Input = (GameInputView) findViewById(R.id.common_input_md5);
        urlInput = (GameInputView) findViewById(R.id.common_input_url);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
    }

    /**
     * The posted runnable runs after the first layout pass, when contentLayout has a real width
     * and height. Read earlier, both values would still be zero.
     */
    private void bindListeners() {
        // 延迟一会儿调整宽高
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int w = contentLayout.getWidth();
                int h = contentLayout.getHeight();
                rootView.setMinimumWidth(w);
                rootView.setMinimumHeight(h);
            }
        });
        titleView.setText("CY更新游戏");
        urlInput.setHint("请输入更新链接");
        md5Input.setHint("请输入更新Md5");
        pkgInput.setHint("请输入更新包名");

        negativeButton.setText("放弃");
        positiveButton.setText("OJBK");

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstallGameDialog.this.dismiss();
                if (builder.negativeListener != null) {
                    builder.negativeListener.onResult(v, null);
                }
            }
        });

        positiveButton.setTextColor(getContext().getResources().getColor(R.color.common_green));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before validation, so even the empty-input path closes
                // it rather than letting the user correct the fields.
                InstallGameDialog.this.dismiss();
                if (builder.positiveListener != null) {
                    String url = urlInput.getText();
                    String md5 = md5Input.getText();
                    String pkg = pkgInput.getText();
                    // If any one of the three fields is empty, the toast is shown and the callback
                    // still fires with a null param. Callers must treat null as "nothing to
                    // install".
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(pkg)) {
                        ToastUtil2.show("有一项为空，不给你执行了");
                        builder.positiveListener.onResult(v, null);
                        return;
                    }
                    try {
                        // Builds, for example,
                        // {"cmd":"install_app","pkg":"a.b","md5":"…","url":"…"} from the three
                        // trimmed-or-not inputs exactly as GameInputView returns them.
                        JSONObject object = new JSONObject();
                        object.put("cmd", "install_app");
                        object.put("pkg", pkg);
                        object.put("md5", md5);
                        object.put("url", url);
                        Logger.debug("CyInstallGameDialog", object.toString());
                        builder.positiveListener.onResult(v, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receives the clicked view and either the install JSON or null.
     */
    public interface InstallCallback {

        void onResult(View v, JSONObject param);
    }

}
