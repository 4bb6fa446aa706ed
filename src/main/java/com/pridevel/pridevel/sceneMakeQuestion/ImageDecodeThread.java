package com.pridevel.pridevel.sceneMakeQuestion;

import ac.topgrade.android.course.R;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes the image at activity.cameraImagePath off the main thread, then posts the bitmap to the
 * main looper with the slot position it was created for.
 */
class ImageDecodeThread extends Thread
{
    final QuestionInputActivity activity;
    final int position;
    ImageDecodeThread(QuestionInputActivity _qia, int _pos)
    {
        super();
        activity = _qia;
        position= _pos;
    }

    @Override
    public void run ()
    {
        try
        {
            if(activity.cameraImagePath != null)
            {
                final float width;
                final ExifInterface exif = new ExifInterface(activity.cameraImagePath);
                // Missing EXIF dimensions fall back to 700, which is also the limit passed to
                // loadScaledImage.
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 700);
                final float height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 700);
                final Bitmap bm = activity.loadScaledImage(activity.cameraImagePath, width, height, 700);


                // Posting to the main looper makes handleCapturedImage run on the UI thread, not on
                // this worker.
                final Handler handler = new Handler(activity.getApplicationContext().getMainLooper());
                handler.post(new DecodeResultRunnable(ImageDecodeThread.this, bm));
            }
            else
            {
                // A null URI is reported as an error and nothing is decoded.
                activity.postToast(activity.getString(R.string.no_image_found));
            }
        }
        catch (IOException  e)
        {
            activity.postToast(activity.getString(R.string.unable_to_process_image));
        }
    }
}
