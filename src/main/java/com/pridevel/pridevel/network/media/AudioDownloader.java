package com.pridevel.pridevel.network.media;

import android.content.Context;

import com.pridevel.pridevel.data.BaseApiService;

import okhttp3.OkHttpClient;

/**
 * Downloads the audio of an imported quiz's questions and stores the files' paths in audio_path.
 */
public class AudioDownloader {

    private final OkHttpClient client;

    public AudioDownloader(Context context) {
        client = BaseApiService.createClient(context);
    }

    public void downloadAudio(Context context, String url, long questionId) {
        ImageDownloader.download(client, context, url, "audioDir", "questionTable", "audio_path", questionId);
    }
}
