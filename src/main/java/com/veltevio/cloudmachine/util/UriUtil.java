/*
 * Turns a picked file's Uri into a filesystem path. A file: URI gives its own path, and a content:
 * URI is queried for the media DATA column. Any other scheme, a failed query or an empty result
 * gives null.
 */
package com.veltevio.cloudmachine.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picked content.
 */
public class UriUtil {

    /**
     * The file path behind uri (a file: URI or a media content: URI), or null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the first row's DATA column is read. Any exception from the provider falls
                // through to null, and the cursor is closed either way.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
