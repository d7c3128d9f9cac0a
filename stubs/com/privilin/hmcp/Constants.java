// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the SDK's shared settings.
package com.privilin.hmcp;

import android.os.Environment;

public class Constants {
    /** false while an ad video plays before the stream; the stream's own dialogs wait for true. */
    public static boolean PLAY_PREPARE;

    /** The platform code of Android clients, sent as "key" with every analytics event. */
    public static final int ANDROID_TYPE = 1;

    /** The folder of the downloaded ad video (its file name is stored as "advert_name"). */
    public static final String ADVERT_PATH = Environment.getExternalStorageDirectory().getPath() + "/privilin_hmcp/advert/";
}
