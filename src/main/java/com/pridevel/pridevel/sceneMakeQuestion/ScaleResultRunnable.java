/*
 * Runs on the main looper and passes the bitmap scaled by ImageScaleThread, with that thread's
 * slot position, to handleCapturedImage.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.graphics.Bitmap;

class ScaleResultRunnable implements Runnable
{
    final ImageScaleThread thread;
    final Bitmap bitmap;

    ScaleResultRunnable(ImageScaleThread _thread, Bitmap _bm)
    {
        thread = _thread;
        bitmap = _bm;
    }

    @Override
    public void run ()
    {
        thread.activity.handleCapturedImage(bitmap, thread.position);
    }
}
