/*
 * Records microphone audio to an AAC file in the app's private "audioDir" directory and hands the
 * file to a FileCallback. Callers first call requestRecordPermission and then pass the activity's
 * permission result to onRequestPermissionsResult, which starts recording and shows a dialog that
 * can't be cancelled: Save stops the recording and delivers the file, Cancel stops it without
 * delivering. Recording also stops by itself at a 2 MiB limit, which delivers the file and closes
 * the dialog. The recorder, output file and dialog fields are shared by these paths.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.course.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

  private MediaRecorder recorder;
  private FileCallback listener;
  private boolean permissionGranted = false;
  /**
   * Only one permission is requested, so grantResults[0] is the only entry checked.
   */
  private String[] permissions = {Manifest.permission.RECORD_AUDIO};
  private Activity activity;
  private AlertDialog progressDialog;
  /**
   * Public; a change applies at the next recording start, because the output file is named then.
   */
  public String fileName;
  private File outputFile;

  public AudioRecorder(String fileName, Activity activity, FileCallback listener){
    this.listener = listener;
    this.activity = activity;
    this.fileName = fileName;
  }

  /**
   * Must be called from the activity's permission callback; results for any other request code are
   * ignored. 2018 must match the code used in requestRecordPermission.
   */
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {

    if( requestCode == 2018) {

      if( requestCode == 2018 ){
        // An empty result array, which Android returns when the request is interrupted, counts as
        // denied.
        permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      }

      if (!permissionGranted) {
        Toast.makeText(activity, "Record permission denied. Go to the settings app to enable recording.", Toast.LENGTH_SHORT).show();
      }else{

        // startRecording leaves recorder null when prepare fails, and the check below relies on
        // that.
        this.startRecording(activity);

        // No recorder means preparing it failed, so there is no recording to stop.
        if (recorder != null && !activity.isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          // Back and outside taps would hide the dialog while recording goes on.
          builder.setCancelable(false);
          builder.setIcon(R.drawable.ic_volume_up_black_24dp);
          builder.setTitle(activity.getString(R.string.recording));
          builder.setMessage(R.string.recording_in_progress);
          builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Stops without calling the listener; the file written so far is not deleted here.
              stopRecording();
            }
          });

          builder.setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              stopRecording();

              // outputFile is the file set by the startRecording call that began this recording.
              listener.onFileReady(outputFile);
            }
          });


          progressDialog = builder.create();
          progressDialog.show();

        }
      }
    }
  }

  public void requestRecordPermission(Activity activity){
    ActivityCompat.requestPermissions(activity, this.permissions, 2018);
  }

private void startRecording(Context context) {

  ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
  // getDir creates the directory when it is missing, and MODE_PRIVATE keeps it private to the app.
  File directory = cw.getDir("audioDir", Context.MODE_PRIVATE);
  outputFile = new File(directory, this.fileName + ".aac");

  // MediaRecorder needs this order: source, then format, then encoder and output file, all before
  // prepare().
  recorder = new MediaRecorder();
  recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
  recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
  recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
  recorder.setOutputFile(outputFile.getAbsolutePath());

  // Stops and saves the recording once the size limit is reached
  recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

      // Any other info event is ignored.
      if ( what == android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ){
        stopRecording();
        listener.onFileReady(outputFile);

        // Dismissed here because the recording has already stopped and recorder is now null, which
        // the dialog's buttons must not reach.
        if(progressDialog!= null && progressDialog.isShowing()){
          progressDialog.dismiss();
        }

        Toast.makeText(activity, "File size reached. Audio saved.", Toast.LENGTH_LONG).show();
      }
    }
  });

  // 1024 * 1024 * 2 = 2,097,152 bytes; the long cast makes the product a long.
  recorder.setMaxFileSize((long)1024 * 1024 * 2);


  try {
    recorder.prepare();
  } catch (IOException e) {
    Log.e("AudioRecordTest", "prepare() failed");
    recorder.release();
    recorder = null;
    Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
    return;
  }

  // Reached only after a successful prepare.
  recorder.start();
}

/**
 * Expects a started recorder; it clears the field so that a null recorder means nothing is
 * recording.
 */
private void stopRecording() {
  recorder.stop();
  recorder.release();
  recorder = null;
}

}
