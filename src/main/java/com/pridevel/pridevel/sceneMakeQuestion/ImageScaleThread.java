/*
 * Scales an in-memory bitmap to fit 700 by 700 on a worker thread, then posts the result and its
 * slot position to the main looper via ScaleResultRunnable.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.graphics.Bitmap;
import android.os.Handler;

class ImageScaleThread extends Thread
{
    final QuestionInputActivity activity;
    final Bitmap bitmap;
    final int position;
    ImageScaleThread(QuestionInputActivity _qia, Bitmap _bm, int _pos)
    {
        super();
        activity = _qia;
        bitmap = _bm;
        position = _pos;
    }

    @Override
    public void run ()
    {
        final Bitmap bm = QuestionInputActivity.scaleBitmap(bitmap, 700, 700);

        final Handler handler = new Handler(activity.getApplicationContext().getMainLooper());
        handler.post(new ScaleResultRunnable(ImageScaleThread.this, bm));
    }
}
