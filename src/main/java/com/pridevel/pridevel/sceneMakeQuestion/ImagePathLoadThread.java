/*
 * Loads and scales the image at a given file path on a worker thread, using the width and length
 * the caller supplies. It then posts the bitmap and its slot position to the main looper through
 * PathResultRunnable; a read failure becomes a toast instead.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import ac.topgrade.android.course.R;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;

class ImagePathLoadThread extends Thread
{
    final QuestionInputActivity activity;
    final String path;
    final float width, length;
    final int position;

    ImagePathLoadThread(QuestionInputActivity _qia, String _path, float _width, float _length, int pos)
    {
        super();
        activity = _qia;
        path = _path;
        width = _width;
        length = _length;
        position = pos;
    }

    @Override
    public void run()
    {
        try
        {
            // 700 is the size limit passed to loadScaledImage, the same limit used when decoding
            // from the camera path.
            final Bitmap bm = activity.loadScaledImage(path, width, length, 700);
            final Handler handler = new Handler(activity.getApplicationContext().getMainLooper());
            handler.post(new PathResultRunnable(ImagePathLoadThread.this, bm));
        }
        catch (IOException  e)
        {
            activity.postToast(activity.getString(R.string.invalid_image_data) + e.getLocalizedMessage());
        }
    }
}
