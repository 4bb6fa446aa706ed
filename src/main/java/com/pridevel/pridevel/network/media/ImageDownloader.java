package com.pridevel.pridevel.network.media;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.utils.UrlUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the images of an imported quiz and points their rows at the saved files.
 */
public class ImageDownloader {

    /**
     * An answer image's path goes into its answer_text, a question image's into image_path.
     */
    public void downloadImage(Context context, String url, long id, boolean isAnswer) {
        OkHttpClient client = BaseApiService.createClient(context);
        if (isAnswer) {
            download(client, context, url, "imageDir", "answerTable", "answer_text", id);
        } else {
            download(client, context, url, "imageDir", "questionTable", "image_path", id);
        }
    }

    /**
     * Saves the file named by url (a full URL, or a name on the content server) in the app's
     * directory dirName, then writes its path into column of the row id of table.
     */
    static void download(OkHttpClient client, final Context context, String url, final String dirName,
                         final String table, final String column, final long id) {
        if (!url.startsWith("http")) {
            url = BaseApiService.serverUrl("https://quiz-content.example/") + url.replaceFirst("^\\./", "");
        }
        final String fileName = UrlUtils.getFileNameFromUrl(url);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ImageDownloader", "Unable to download " + fileName);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), fileName);
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(response.body().source());
                sink.close();
                response.close();

                ContentValues values = new ContentValues();
                values.put(column, file.getAbsolutePath());
                MainApplication.dataManager.getWritableDatabase()
                        .update(table, values, "_id = ?", new String[]{String.valueOf(id)});
            }
        });
    }
}
