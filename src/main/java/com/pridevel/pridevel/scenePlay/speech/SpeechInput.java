package com.pridevel.pridevel.scenePlay.speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

/**
 * Allows a user to do speech input on a piece of text.
 */
public class SpeechInput
{
    private String expectedText = "";
    private SpeechResultListener listener;
    private TextView resultView;

	/**
	 * Keeps only letters of any script with their marks, dropping spaces and lowercasing, e.g.
	 * "Hello, World!" becomes "helloworld" and "Café" becomes "café".
	 */
	private String normalize(String string) {
		return string.replaceAll("[^\\p{L}\\p{M} ]", "").replaceAll("\\s+", "").toLowerCase();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String bestResult = "";
		// Must match the request code passed to startActivityForResult in startListening.
		if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK && data != null) {

				// Match is substring containment on normalized text, so extra spoken words still
				// pass. The first matching alternative wins. An expected text that normalizes to
				// empty matches any result.
				for (String result : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)) {
					bestResult = result;
					if (normalize(result).contains(expectedText)) {
						listener.onResult(result, true, resultView, false);
						return;
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onResult("", false, resultView,true);
                return;
            }
            // Also reached when data is null or the result code is neither OK nor CANCELED;
            // bestResult is then empty, otherwise the last alternative.
            listener.onResult(bestResult, false, resultView,false);
		}
	}

	/**
	 * Starts speech input.
	 * @param listener The listener callback method.
	 * @param parent The parent component, ie Activity.
	 * @param expectedText The expected text, used for comparison with the recognised results.
	 * @param language The language used for recognition.
	 * @param resultTextView The text view to present the result on.
	 */
	public void startListening(final SpeechResultListener listener, final Activity parent,
                               final String expectedText, final String language,
                               final TextView resultTextView) {
        this.resultView = resultTextView;
		this.listener = listener;
		// Normalized once here so each alternative only needs normalizing when results arrive.
		this.expectedText = normalize(expectedText);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Repeat the phrase.");
		try
		{
			parent.startActivityForResult(intent, 10001);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(FacebookSdk.getApplicationContext(), "Speech recognition not supported.", Toast.LENGTH_SHORT).show();
		}
	}

}
