/*
 * Runs on the main looper and passes the bitmap from ImagePathLoadThread, with that thread's slot
 * position, to handleCapturedImage.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.graphics.Bitmap;

class PathResultRunnable implements Runnable
{
    final ImagePathLoadThread thread;
    final Bitmap bitmap;

    PathResultRunnable(ImagePathLoadThread _thread, Bitmap _bm)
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
