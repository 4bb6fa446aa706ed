package com.pridevel.pridevel.sceneMakeQuestion;

import android.graphics.Bitmap;

/**
 * Runs on the main looper and passes the decoded bitmap and the thread's position to
 * handleCapturedImage.
 */
class DecodeResultRunnable implements Runnable
{
    final ImageDecodeThread thread;
    final Bitmap bitmap;

    DecodeResultRunnable(ImageDecodeThread _thread, Bitmap _bm)
    {
        thread = _thread;
        bitmap = _bm;
    }

    public void run ()
    {
        thread.activity.handleCapturedImage(bitmap, thread.position);
    }

}
