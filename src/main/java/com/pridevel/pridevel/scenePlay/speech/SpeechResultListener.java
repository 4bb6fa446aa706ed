package com.pridevel.pridevel.scenePlay.speech;

import android.widget.TextView;

/**
 * A listener for when speech recognition is done.
 */
public interface SpeechResultListener
{
	/**
	 * Called once per recognition request. When cancelled is true, text is empty and successful is
	 * false.
	 */
	void onResult(String text, Boolean successful, TextView resultText, Boolean cancelled);
}
