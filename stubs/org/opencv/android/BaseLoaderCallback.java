// Stand-in for org.opencv.android.BaseLoaderCallback (OpenCV Android SDK helper).
// Hands on to nothing native: on a non-success status it logs and finishes the Activity it was
// built with, which is where the real class ends up after its error dialog.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback {

    /** OpenCV initialization finished successfully (LoaderCallbackInterface.SUCCESS). */
    public static final int SUCCESS = 0;
    /** OpenCV library initialization failed (LoaderCallbackInterface.INIT_FAILED). */
    public static final int INIT_FAILED = 0xFF;

    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Default handling: SUCCESS does nothing (subclasses act on it); any other status means OpenCV
     * is unusable, so the owning Activity (if the context is one) is finished.
     */
    public void onManagerConnected(int status) {
        if (status == SUCCESS) {
            return;
        }
        Log.e("OpenCVLoader/BaseLoaderCallback", "OpenCV loading failed, status " + status);
        if (mAppContext instanceof Activity) {
            ((Activity) mAppContext).finish();
        }
    }
}
