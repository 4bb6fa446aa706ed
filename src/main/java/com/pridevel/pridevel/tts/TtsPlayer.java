/*
 * Reads text aloud through one TextToSpeech engine shared by the whole process. When
 * AppState.isFeatureFour() is true, it instead streams an MP3 through a shared MediaPlayer. The
 * engine, preferences, locale list, highlight callback and queued request are static and shared by
 * every player, while each player keeps its own button, highlight view and icons. initTts creates
 * the engine once and makes the calling player the progress listener; until onInit runs, speak
 * queues one request and a language listener waits in pendingListener. Progress callbacks switch
 * the play button between play and stop icons on the main thread and drive word highlighting.
 */
package com.pridevel.pridevel.tts;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.utils.HashUtil;
import com.pridevel.pridevel.utils.UpgradeDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nonnull;

public class TtsPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    /**
     * onInit sets this whatever its status, so true means the engine has answered, not that it
     * succeeded. LanguageDialogFragment also reads it.
     */
    public static Boolean initialized = false;

    private static TextToSpeech tts;
    private static SharedPreferences prefs;
    private static ArrayList<Locale> availableLocales;
    private static HighlightCallback highlightCallback;
    private TextView highlightView;
    /**
     * Only one request can wait: a second speak before init overwrites the text, language and
     * player.
     */
    private static String pendingText = null;
    private static String pendingLanguage = null;
    /**
     * Language of the last utterance started. A non-null value means the engine may still hold a
     * per-call language, which must be undone before speaking with no language.
     */
    private static String lastLanguage = null;
    private static LanguageLoadListener pendingListener = null;
    private static TtsPlayer pendingPlayer = null;
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    private Drawable playIcon;
    private Drawable stopIcon;
    private ImageButton playButton;
    /**
     * Tag 1 marks a button that shows the stop icon, meaning speech is in progress; tag 0 marks
     * the play icon.
     */
    private Integer playTag = 1;
    private Integer stopTag = 0;
    private Context context;
    private Activity activity = null;

    /**
     * Must run before any use of prefs or tts, since the first call creates both.
     */
    private void initTts(Context context) {
        this.context = context;
        // The engine is created once per process; each player keeps its own icons.
        playIcon = context.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
        stopIcon = context.getResources().getDrawable(R.drawable.ic_stop_24dp);
        if (tts == null) {
            // prefs is created together with the engine, so it is set whenever tts is.
            prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
            tts = new TextToSpeech(context, this);
        }
        // The player that speaks last gets the progress, so its own button and view are updated.
        tts.setOnUtteranceProgressListener(this);
    }

    private void showUnavailableToast() {
        //use the handler so it occurs on the UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, "Language unavailable - please turn on your wifi to download the language engine and play audio in this language.", Toast.LENGTH_LONG).show();
            }
        });
        // An error also puts the button back to play and clears any highlight.
        postButtonUpdate(true);
    }

    @Override
    public void onDone(String utteranceId) {
        postButtonUpdate(true);
    }

    @Override
    public void onError(String utteranceId) {
        showUnavailableToast();
    }

    @Override
    public void onInit(int status) {
        initialized = true;
        // The locale list and saved language are applied only on success and on Lollipop or later,
        // since getAvailableLanguages needs that API level.
        if (status == TextToSpeech.SUCCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (availableLocales == null) loadAvailableLocales();
            initTtsWithSavedLanguage(context);
        }
        if (pendingText != null) {
            // The queued request is copied and its fields cleared before speaking, so it is
            // replayed only once.
            String text = pendingText;
            String language = pendingLanguage;
            TtsPlayer player = pendingPlayer;
            pendingText = null;
            pendingLanguage = null;
            pendingPlayer = null;
            // Spoken by the player that queued it, so its own button and view are updated.
            player.speak(player.activity, player.context, text, highlightCallback, player.highlightView, player.playButton, language);
        }
        if (pendingListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The listener receives the locale list loaded above.
            notifyListener(context, pendingListener);
        }
    }

    @Override
    public void onRangeStart(String utteranceId, int start, int end, int frame) {
        super.onRangeStart(utteranceId, start, end, frame);
        // Word by word only while the wordByWordHighlight setting is on.
        if (highlightCallback != null && highlightView != null && prefs.getBoolean("wordByWordHighlight", false)) {
            highlightCallback.highlightRange(highlightView, start, end, frame);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        postButtonUpdate(false);
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        postButtonUpdate(true);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        super.onError(utteranceId, errorCode);
        showUnavailableToast();
    }

    /**
     * Initialise TTS and notify the listener of the available languages, right away if TTS is
     * ready, otherwise once it has finished initialising
     */
    void initTtsWithListener(Context context, LanguageLoadListener listener) {
        initTts(context);
        if (initialized) {
            // Before Lollipop, a ready engine never notifies the listener, because no locale list
            // can be read there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notifyListener(context, listener);
        } else
            pendingListener = listener;
    }

    private String normalizeLocale(String name) {
        if (name == null)
            return null;
        // Locale#toString() uses underscores, so hyphenated tags such as "it-IT" are converted
        // to that form before matching.
        return name.replace("-", "_");
    }

    /**
     * Shows a toast when the media stream volume is zero, so the user knows there will be no sound.
     */
    public void warnIfMuted(@Nonnull Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(activity, "Device volume is muted.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Notify the listener of available languages
     */
    private void notifyListener(Context context, LanguageLoadListener listener) {
        // The list is loaded lazily, so it is read from the engine only once per process.
        if (availableLocales == null) loadAvailableLocales();
        listener.onLanguagesLoaded(context, availableLocales);
    }

    void initTtsWithSavedLanguage(Context context) {
        initTts(context);
        // The saved name is the display name that LanguageDialogFragment writes.
        String name = prefs.getString("chosenTtsLocalName", null);
        setLanguageByName(name);
    }

    /**
     * Replaces any earlier list; stays empty when the engine has not been created or lists no
     * languages.
     */
    private void loadAvailableLocales() {
        availableLocales = new ArrayList<Locale>();
        if (tts != null && tts.getAvailableLanguages() != null) {
            for (Locale l : tts.getAvailableLanguages()) {
                availableLocales.add(l);
            }
        }
    }

    private void setLanguageByName(String name) {
        if (tts != null) {
            name = normalizeLocale(name);
            // Example: "it-IT" becomes "it_IT" and matches a locale whose toString is "it_IT",
            // while "Italian (Italy)" matches by display name. If no locale matches, the current
            // language stays.
            if (availableLocales != null && name != null) {
                for (Locale l : availableLocales) {
                    if (l.getDisplayName().equals(name) || l.toString().equals(name)) {
                        tts.setLanguage(l);
                        break;
                    }
                }
            } else {
                // A null name or an unloaded locale list passes null to setLanguage.
                tts.setLanguage(null);
            }
        }
    }

    private void postButtonUpdate(final Boolean playActive) {
        // Utterance callbacks may arrive off the UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                updatePlayButton(playActive);
            }
        });
    }

    public void speak(Activity activity, Context context, String text,
                      HighlightCallback highlightCallback,
                      final TextView textView, ImageButton playButton, String language) {
        // This path skips the engine, the access check and all button and highlight handling.
        if (AppState.isFeatureFour()) {
            // The file name is the MD5 hex of the text plus a suffix picked from the language tag.
            // Any tag other than the four listed, including null, gets the default suffix.
            String baseUrl = "https://audio.example/audio/" + HashUtil.md5Hex(text);
            String audioSuffix = "Brian";
            if ("it-IT".equals(language)) audioSuffix = "Carla";
            if ("fr-FR".equals(language)) audioSuffix = "Mathieu";
            if ("de-DE".equals(language)) audioSuffix = "Hans";
            if ("es-ES".equals(language)) audioSuffix = "Conchita";
            final String audioUrl = baseUrl + audioSuffix + ".mp3";
            new Thread() {
                public void run() {
                    // One request at a time drives the shared player, from reset to start.
                    synchronized (mediaPlayer) {
                        try {
                           mediaPlayer.reset();
                           // while every UI change needs to occur on the UI thread, this call
                           // is synchronous/blocking so we must run on a background thread.
                           mediaPlayer.setDataSource(audioUrl);
                           mediaPlayer.prepare();
                           mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            return;
        }

        if (!PlayerStore.hasProfessionalAccess(context) && !AppState.isFeatureFour()) {
            UpgradeDialogs.showReadAloudUpgrade(activity);
            return;
        }

        // Makes this player the progress listener again, so engine callbacks update this player's
        // button.
        initTts(context);

        if (this.playButton != null) {
            Object tag = this.playButton.getTag();
            // Tag 1 on the last button means it is still speaking. Clicking that same button again
            // stops playback; clicking a different button stops the old one and goes on to speak
            // the new text.
            if (tag != null && tag instanceof Integer && (Integer) tag == 1) {
                // First check if we are trying to stop the same view that was clicked last
                Boolean clickedSame = this.playButton == playButton;
                // The reset runs while playButton still points to the old button, so that button's
                // icon and highlight are cleared before the fields are dropped.
                updatePlayButton(true);
                TtsPlayer.highlightCallback = null;
                this.highlightView = null;
                this.playButton = null;
                if (tts != null) tts.stop();
                if (clickedSame) return;
            }
        }

        TtsPlayer.highlightCallback = highlightCallback;
        this.highlightView = textView;
        this.playButton = playButton;
        // A null language while lastLanguage is set reverts to the saved preference, so a per-call
        // language does not carry into later calls.
        if (language != null) {
            setLanguageByName(language);
        } else if (lastLanguage != null) {
            lastLanguage = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initTtsWithSavedLanguage(context);
            } else {
                setLanguageByName(null);
            }
        }
        if (initialized) {
            if (tts != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle params = new Bundle();
                    // The utterance id is the MD5 hex of the text, and QUEUE_FLUSH drops anything
                    // still queued.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, HashUtil.md5Hex(text));
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, HashUtil.md5Hex(text));
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
            // Recorded only when speech has started, so the queued path leaves lastLanguage
            // unchanged.
            lastLanguage = language;
        } else {
            Toast.makeText(activity, "Initial audio loading...", Toast.LENGTH_SHORT).show();
            pendingText = text;
            pendingLanguage = language;
            pendingPlayer = this;
            // The activity is kept so onInit can replay the request with it.
            this.activity = activity;
        }
    }

    private void updatePlayButton(Boolean playActive) {
        // Swap the play button between the speaker and stop icons
        if (this.playButton != null) {
            Drawable icon = playActive ? playIcon : stopIcon;
            // playActive true shows the play icon with tag 0; false shows the stop icon with tag
            // 1, which speak reads as speaking.
            Integer iconTag = playActive ? stopTag : playTag;
            this.playButton.setImageDrawable(icon);
            this.playButton.setTag(iconTag);
            if (playActive) {
                // remove highlight
                if (highlightCallback != null && highlightView != null) {
                    highlightCallback.clearHighlight(highlightView);
                }
            }
        }
    }
}
