/*
 * Toggles playback of one audio file from a single image button. A click stops the current
 * playback if there is any; otherwise it builds a fresh MediaPlayer from audioPath, plays it and
 * shows the pause icon. The click path, stopIfPlaying and the completion listener share the player
 * and the button icon, and the completion listener puts the play icon back. Setup errors show a
 * toast and are not passed on.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class AudioPlayer {

  private MediaPlayer player;
  /**
   * Public and read at click time, so changing it after construction changes what the next click
   * plays.
   */
  public String audioPath;

  private ImageView playButton;
  private Drawable playIcon;
  private Drawable pauseIcon;

  public AudioPlayer( final Activity activity, ImageView playButton, String audioPath){

    this.audioPath = audioPath;
    this.playButton = playButton;
    this.playIcon = activity.getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp);
    this.pauseIcon = activity.getResources().getDrawable(R.drawable.ic_pause_white_24dp);

    // Replaces any click listener already set on the button.
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playAudio(activity, AudioPlayer.this.audioPath);
      }
    });

  }

  /**
   * Returns true only when something was playing and got stopped; a player that finished or was
   * never created gives false. The stopped player is kept until the next playAudio releases it.
   */
  public boolean stopIfPlaying(){
    if( player !=null && player.isPlaying() ){
      player.stop();
      playButton.setImageDrawable(playIcon);
      return true;
    }

    return false;
  }

  private void playAudio(Activity activity, String path){

    try{

      // A click during playback only stops it, so the button works as a toggle instead of
      // restarting the audio.
      if( stopIfPlaying() ){
        return;
      }

      // The earlier player, stopped, finished or failed, is released before a new one is made.
      if (player != null) player.release();
      player = new MediaPlayer();
      player.setDataSource(path);
      // prepare() is synchronous, so the calling thread waits until the source is ready.
      player.prepare();
      player.start();
      playButton.setImageDrawable(pauseIcon);

      // Completion only resets the icon, so the next click starts a new player; the finished one
      // stays in the field until that click releases it.
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          playButton.setImageDrawable(playIcon);
        }
      });

    }catch (Exception e){
      Toast.makeText(activity, activity.getString(R.string.unable_to_play_audio), Toast.LENGTH_SHORT).show();
    }
  }



}
