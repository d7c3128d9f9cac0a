/*
 * Shows notice texts in a ViewFlipper row. bind splits each notice's text into pieces that fit the
 * width beside the icon and gives every piece a click handler tied to its notice. It then adds one
 * TextView per piece and starts flipping when there are at least two pieces. A click either opens
 * the notice URL as a page or downloads an APK and hands it to the installer.
 */
package com.veltevio.cloudmachine.fk;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.sdk.FileDirs;
import com.veltevio.cloudmachine.dialog.CommonDialogs.Download.DownloadCallback;
import com.veltevio.cloudmachine.dialog.CommonDialogs.Download.DownloadRequest;
import com.veltevio.cloudmachine.by.LinkItem;
import com.veltevio.cloudmachine.install.ApkInstaller;
import com.veltevio.cloudmachine.fl.NotificationData;
import com.veltevio.cloudmachine.fu.PageParams;
import com.veltevio.cloudmachine.fv.PageLauncher;
import com.veltevio.cloudmachine.config3.FileProviderAuthority;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.util.StringUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.pretender_lib.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationViewHolder extends BaseViewHolder<NotificationData> {

    private ViewFlipper flipper;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        flipper = itemView.findViewById(R.id.pretender_notification);
    }

    @Override
    public void bind(NotificationData data) {
        super.bind(data);

        ArrayList<LinkItem> textDatas = new ArrayList<>();
        // The icon width comes from its drawable's intrinsic size, so the icon view must already
        // have a drawable.
        int imageWidth = ((ImageView)itemView.findViewById(R.id.pretender_notification_icon)).getDrawable().getIntrinsicWidth(); // 图片的宽度
        // The space left for text is the screen width minus the icon, four 15 dp gaps and the
        // flipper's left padding. For example, on a 1080 px screen where 15 dp is 45 px, with a 60
        // px icon and no padding: 1080 - 60 - 180 = 840 px.
        int maxWidth = DensityUtils.getScreenWidth() - imageWidth - (DensityUtils.dipToPx(context, 15) * 4) - flipper.getPaddingLeft(); // 最大宽度，除掉公告图标和左右padding的宽度
        // The same pixel size is used for splitting and for the TextViews, so the measured pieces
        // match what is drawn.
        int textSize = DensityUtils.dipToPx(context, 13);
        for (final JSONObject item : data.getNotices()) {
            // One notice can yield several LinkItems. All pieces of a notice share the listener
            // made here, which holds that notice's JSON.
            textDatas.addAll(StringUtil.splitText(item.optString("text"), maxWidth, textSize, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log("NotificationHolder", "text : "+item.optString("text") + " , type : " + item.optInt("open_type") + " , url : " + item.optString("url"));
                    // open_type 0 opens the url as page kind 0, and 1 downloads it. A missing
                    // open_type reads as 0 through optInt and so opens a page. Any other value
                    // does nothing.
                    if (item.optInt("open_type") == 0) {
                        PageLauncher.launch(context, 0, new PageParams().setUrl(item.optString("url")));
                    } else if (1 == item.optInt("open_type")) {
                        // The file name comes from the current time in milliseconds, so separate
                        // clicks normally get separate files in the download directory.
                        final String apkPath = FileDirs.getInstance().getDownloadDir() + System.currentTimeMillis() + ".apk";

                        DownloadRequest request = new DownloadRequest()
                                .setUrl(item.optString("url"))
                                .setSavePath(apkPath)
                                .setTitle("正在下载")
                                .setCallback(new DownloadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // On success the saved file goes to the installer through
                                        // the app's file provider authority.
                                        ApkInstaller.install(AppContext.getContext(), new File(apkPath), FileProviderAuthority.fileProviderAuthority);
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtil2.show("下载失败");
                                        // A failed download deletes whatever was written at the
                                        // same path.
                                        FileUtil.deleteFile(apkPath);
                                    }
                                });
                        request.start();
                    }
                }
            }));
        }

        // Clearing first stops a rebind of this recycled holder from stacking new notices on top
        // of old ones.
        flipper.removeAllViews();
        if (textDatas.size() > 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (LinkItem item : textDatas) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.basic_font_gray_666));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                textView.setText(item.getText());
                textView.setOnClickListener(item.getClickListener());
                flipper.addView(textView, params);
            }
            // A single piece stays still; flipping starts only with two or more.
            if (textDatas.size() > 1) {
                flipper.setAutoStart(true);
                flipper.startFlipping();
            }
        }
    }
}
