/*
 * Copies text to the system clipboard through ClipboardManager, then confirms with a toast whose
 * length the caller picks.
 */
package com.veltevio.cloudmachine.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ClipboardUtil {
    /**
     * Puts text on the clipboard and shows toast (long when longToast).
     */
    public static void copy(Context context, String text, String toast, boolean longToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label, only the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, toast, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
