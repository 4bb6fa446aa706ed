/*
 * Retrofit interface for the resource endpoints used by ResourceRepository. Every method except
 * downloadFile takes the full Authorization header value, which the shown callers build as "Bearer
 * " plus the access token. Paths are relative to the Retrofit base URL.
 */
package com.pridevel.pridevel.network.media;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit definitions of the resource endpoints.
 */

public interface ResourceService {

    @POST("resource")
    Call<Quiz> createResource(@Header("Authorization") String bearer, @Body ResourceRequest body);

    @GET("resource/{id}")
    Call<Quiz> getResource(@Header("Authorization") String bearer, @Path("id") String id);

    @GET("resource/link/{slug}")
    Call<Quiz> getResourceByLink(@Header("Authorization") String bearer, @Path("slug") String slug);

    /**
     * page and name are sent as query parameters, and Retrofit leaves out any query parameter
     * whose value is null.
     */
    @GET("resources/private")
    Call<QuizPage> getPrivateResources(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    @GET("resources/public")
    Call<QuizPage> getPublicResources(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    @GET("resources/public/deck")
    Call<QuizPage> getPublicDecks(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    @GET("resources/public/quiz")
    Call<QuizPage> getPublicQuizzes(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    @GET("resources/private/deck")
    Call<QuizPage> getPrivateDecks(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    @GET("resources/private/quiz")
    Call<QuizPage> getPrivateQuizzes(@Header("Authorization") String bearer, @Query("page") String page, @Query("name") String name);

    /**
     * ImageData is sent as the request body through the Retrofit converter; the Void result
     * discards any response body.
     */
    @POST("image/android")
    Call<Void> uploadImage(@Header("Authorization") String bearer, @Body ImageData imageData);

    /**
     * The file part carries its own form name, while the filename part is also named file, so the
     * server receives two parts with that name.
     */
    @Multipart
    @POST("audio/mobile")
    Call<Object> uploadAudioFile(@Header("Authorization") String bearer, @Part MultipartBody.Part file, @Part("file") RequestBody filename);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);


}
