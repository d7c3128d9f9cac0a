package com.veltevio.cloudmachine.download;

public interface DownloadListener {

    interface ProgressCallback {
        /**
         * progress bytes of max are on disk; args are not used.
         */
        void onProgress(int max, int progress, Object... args);
    }
}
