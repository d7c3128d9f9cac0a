/*
 * Builds the bottom-sheet share dialog and sends a tapped target to ShareFactory.
 * createShareDialog fills a grid from the configured icons and titles and routes taps to
 * onShareItemClick, which maps the position to a share type or copies the target URL.
 * dispatchShare downloads an http image on a background thread, compresses it for that type, saves
 * it to a cache file and shares with the local path. Other images are shared directly. Calling
 * createShareListener on the params beforehand lets dispatchShare pass its toast-showing listener
 * on.
 */
package com.veltevio.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.image.ImageLoader;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.share.model.ShareResult;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.util.BitmapUtils;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

    public static BottomSheetDialog createShareDialog(final Activity activity, final ShareParams shareParams) {

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.share_widget_dialog, null);
        dialog.setContentView(content);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) content.getParent());
        // With the peek height equal to the screen height, the sheet opens at its full content
        // height. Because it is not hideable, a swipe cannot close it, so the cancel button, the
        // copy item or a share result closes it instead.
        behavior.setPeekHeight(DensityUtils.getScreenHeight());
        behavior.setHideable(false);

        // Shared by the cancel button, the copy item and ShareFactory.notifyDismiss. The isShowing
        // check lets it run more than once, and exceptions during dismiss are only printed.
        final DismissCallback callback = new DismissCallback() {
            @Override
            public void onDismiss() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        content.findViewById(R.id.widget_share_btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDismiss();
                    }
                });

        GridView gridView = (GridView) content.findViewById(R.id.widget_share_grid);
        if (gridView != null) {
            List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
            // Rows are built only when both arrays have the same length; otherwise the grid stays
            // empty. A row's index is the position onShareItemClick switches on, so the config
            // order must match that switch.
            if (ShareConfig.ITEM_ICONS.length == ShareConfig.ITEM_TITLES.length) {
                for (int i = 0; i < ShareConfig.ITEM_ICONS.length; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("image", ShareConfig.ITEM_ICONS[i]);
                    map.put("text", ShareConfig.ITEM_TITLES[i]);
                    listItem.add(map);
                }
            }

            SimpleAdapter adapter = new SimpleAdapter(AppContext.getContext(),
                    listItem, R.layout.share_item_view, new String[]{"image", "text"},
                    new int[]{R.id.share_item_icon, R.id.share_item_title});
            gridView.setAdapter(adapter);


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    onShareItemClick(position, shareParams, callback);
                }
            });
        }
        return dialog;
    }

    // Maps the grid position to a share type; the last item copies the target URL
    private static void onShareItemClick(int position, ShareParams shareContent, DismissCallback callback) {
        // Positions above 5 do nothing and leave the dialog open.
        switch (position) {
            case 0:
                dispatchShare(shareContent, 4, callback);
                break;
            case 1:
                dispatchShare(shareContent, 2, callback);
                break;
            case 2:
                dispatchShare(shareContent, 5, callback);
                break;
            case 3:
                dispatchShare(shareContent, 6, callback);
                break;
            case 4:
                dispatchShare(shareContent, 1, callback);
                break;
            case 5:
                ClipboardManager clipboard = (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (null == clipboard) {
                    ToastUtil2.show(R.string.share_copy_fail);
                }else{
                    ClipData clip = ClipData.newPlainText(null, shareContent.getTargetUrl());
                    clipboard.setPrimaryClip(clip);
                    ToastUtil2.show(R.string.share_copy_succ);
                }
                // The copy item closes the dialog itself because no ShareFactory result follows
                // it.
                callback.onDismiss();
                break;
            default:
                break;
        }
    }

    private static void dispatchShare(final ShareParams shareContent, int shareType, final DismissCallback callback) {
        final com.veltevio.cloudmachine.share.model.ShareCallback listener = shareContent.getListener();
        // The quality is looked up for the new type. setShareType must happen before
        // ShareFactory.share, which switches on it.
        final int imageQuality = ShareParams.imageQualityFor(shareType);
        shareContent.setShareType(shareType);
        String imageUrl = shareContent.getImageUrl();
        // URLs starting with "http", which includes https, are downloaded. Empty or local paths
        // skip the loading dialog and go straight to ShareFactory.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {

            DialogManager.getInstance().showLoading("");
            try {
                if (imageUrl.startsWith("http")) {
                    // share is called from the load callback, so dispatchShare returns before the
                    // share starts.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().load(imageUrl, new ImageLoadCallback() {
                                @Override
                                public void onLoaded(Bitmap result) {
                                    Bitmap rs = BitmapUtils.compress(result, imageQuality);
                                    // This is null when saving fails. The params then carry a null
                                    // local URL, which onShareResult skips when deleting.
                                    cachedImagePath = saveBitmap(rs);
                                    DialogManager.getInstance().dismissLoading();
                                    ShareFactory.getInstance().share(shareContent.setImageLocalUrl(cachedImagePath), listener, callback);
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // Errors raised while scheduling the download land here, and the share then goes
                // ahead with the remote URL.
                e.printStackTrace();
                DialogManager.getInstance().dismissLoading();
                ShareFactory.getInstance().share(shareContent, listener, callback);
            }
            return;
        }

        ShareFactory.getInstance().share(shareContent, listener, callback);
    }

    private static String cachedImagePath = "";

    private static String tempValue = "";

    private static String saveBitmap(Bitmap bitmap) {

        // Names the file after the current time in milliseconds, as in <millis>.jpg inside the
        // cache directory, and returns null if the write fails.
        String imageName = ShareConfig.IMAGE_CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg";
        File targetFile = new File(imageName);

        if (FileUtil.saveBitmap(bitmap, targetFile)) {
            Logger.log("ShareUtils", imageName);
        } else {
            imageName = null;
        }
        return imageName;
    }


    /**
     * Implemented in createShareDialog; ShareFactory.notifyDismiss calls it for every result
     * except 4.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Stores the listener on the params, where dispatchShare reads it back. Codes 1 to 4 show the
     * result's text as a toast, and other codes are ignored.
     */
    public static com.veltevio.cloudmachine.share.model.ShareCallback createShareListener(final ShareParams shareContent) {

        com.veltevio.cloudmachine.share.model.ShareCallback listener = new com.veltevio.cloudmachine.share.model.ShareCallback() {
            @Override
            public void onResult(ShareResult result) {
                switch (result.getCode()) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        ToastUtil2.show(result.toString());
                        break;
                }

                if (result.getCode() == 2) {
                }
            }
        };
        shareContent.setListener(listener);
        return listener;
    }
}
