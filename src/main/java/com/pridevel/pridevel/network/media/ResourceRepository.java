/*
 * Client for the quiz resource endpoints: fetching one resource by id or share link, listing
 * pages, uploading a quiz, and sending image and audio files. The fetch, list and resource-upload
 * methods enqueue a ResourceService call and report to a MediaCallback with the HTTP status, or -1
 * when no response arrived. uploadImages instead runs synchronously and reports only errors, as
 * toasts. AppState feature flags choose the listing endpoints and decide which resource types
 * fetchByLink accepts. Every quiz a fetch hands to the callback has first gone through
 * pairMatchingItems.
 */
package com.pridevel.pridevel.network.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceRepository extends BaseApiService {

    public ResourceRepository(Context context) {
        super(context);
    }

    /**
     * Fetches a resource by its share link and checks its type against the app variant before
     * handing it on.
     */
    public void fetchByLink(final Context context, String slug, final MediaCallback callback) {
        ResourceService rs = apiRetrofit.create(ResourceService.class);
        Call<Quiz> qc = rs.getResourceByLink("Bearer " + AuthDao.accessToken, slug);

        qc.enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                Quiz quiz = response.body();
                if (quiz != null) {
                    // Reject resources of a type this app variant doesn't handle
                    if (AppState.isFeatureTwo() && quiz.flashcardOnly == 1) {
                        // Feature-two builds report 103 with no quiz for flashcard-only resources;
                        // this check runs first, so it takes precedence if both flags are set.
                        callback.onResourceFetched(context, 103, null);
                    }  else if (AppState.isFeatureThree() && quiz.flashcardOnly != 1){
                        // Feature-three builds accept only flashcard-only resources and report 102
                        // with no quiz for anything else.
                        callback.onResourceFetched(context, 102, null);
                    } else {
                        // Only accepted quizzes are paired, just before they go to the callback
                        // with the real status.
                        pairMatchingItems(quiz);
                        callback.onResourceFetched(context, response.code(), quiz);
                    }
                } else {
                    // A refused link (no quiz in the answer) ends with its status code.
                    callback.onResourceFetched(context, response.code(), null);
                }

            }

            @Override
            public void onFailure(Call<Quiz> call, Throwable t) {
                callback.onResourceFetched(context, -1, null);
            }
        });
    }

    public void loadResources(final Context context,
                              final MediaCallback callback,
                              String page,
                              final Boolean isPublic,
                              String searchTarget,
                              final View keyView) {
        // This runs synchronously, before the request is sent, so the caller can show a loading
        // state. isPublic and keyView come back unchanged so each result can be matched to the
        // list and view that asked for it. isPublic must not be null, because listResources
        // unboxes it.
        callback.onPageLoadStarted(isPublic, keyView);
        Call<QuizPage> pageCall = listResources(isPublic, page, searchTarget);
        pageCall.enqueue(new Callback<QuizPage>() {
            @Override
            public void onResponse(Call<QuizPage> call, Response<QuizPage> response) {
                // The body may be null for error statuses and is passed on as is.
                callback.onPageLoaded(context, response.code(), response.body(), isPublic, keyView);
            }

            @Override
            public void onFailure(Call<QuizPage> call, Throwable t) {
                callback.onPageLoaded(context, -1, null, isPublic, keyView);
            }
        });
    }

    /**
     * Unlike fetchByLink, no variant check applies here; a null body is passed on together with
     * its status.
     */
    public void fetchResource(final Context context, String id, final MediaCallback callback) {
        ResourceService rs = apiRetrofit.create(ResourceService.class);
        Call<Quiz> qc = rs.getResource("Bearer " + AuthDao.accessToken, id);

        qc.enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                Quiz quiz = response.body();
                if (quiz != null) {
                    pairMatchingItems(quiz);
                }
                callback.onResourceFetched(context, response.code(), quiz);
            }

            @Override
            public void onFailure(Call<Quiz> call, Throwable t) {
                callback.onResourceFetched(context, -1, null);
            }
        });
    }

    public void uploadResource(final Context context,
                               final Quiz quiz,
                               Boolean isPublic, final MediaCallback callback){

        // Creating the call sends nothing; it is only enqueued after the check below, so a quiz
        // without a localId is never uploaded.
        Call<Quiz> sendCall = sendResource(isPublic, quiz);

        if (sendCall == null || quiz.localId == null) {
            // This early exit shows a toast and never calls the callback.
            Toast.makeText(context, "The app isn't able to upload the resource. Please contact us to report the problem.", Toast.LENGTH_LONG).show();
            return;
        }
        sendCall.enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                // quiz.localId is read when the response arrives, letting the caller tie the
                // server's copy to the local record; on failure null is passed instead.
                callback.onResourceUploaded(context, response.code(), response.body(), quiz.localId);
            }

            @Override
            public void onFailure(Call<Quiz> call, Throwable t) {
                callback.onResourceUploaded(context, -1, null, null);
            }
        });

    }

    /**
     * Uses execute(), which blocks the calling thread, so this method must be called off the main
     * thread, where Android forbids network access.
     */
    public void uploadImages(final Context context, ImageData imageData) {

        ResourceService rs = apiRetrofit.create(ResourceService.class);
        Call<Void> uploadCall = rs.uploadImage("Bearer " + AuthDao.accessToken, imageData);

        try {
            // The response status isn't checked, so only exceptions produce a message.
            uploadCall.execute();
        } catch (final java.net.SocketTimeoutException e) {
            // This catch must come before the IOException one, since SocketTimeoutException is a
            // subclass of it; the toast is posted to the main looper because this code runs off
            // the main thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "One of your images couldn't be uploaded as the network timed out. Please try a smaller image or a better connection." , Toast.LENGTH_LONG).show();
                }
            });

        } catch (final IOException e) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Unable to upload image. If the problem persists please contact us." , Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Picks the listing endpoint by variant: feature one uses the general resource lists, feature
     * three the deck lists, and any other variant the quiz lists, each split into public and
     * private. match is sent as the name query.
     */
    private Call<QuizPage> listResources(Boolean isPublic, String page, String match) {
        ResourceService rs = apiRetrofit.create(ResourceService.class);
        String token = AuthDao.accessToken;

        if (AppState.isFeatureOne()) {
            if (isPublic) {
                return rs.getPublicResources("Bearer " + token, page, match);
            } else {
                return rs.getPrivateResources("Bearer " + token, page, match);
            }

        } else if (AppState.isFeatureThree()) {
            if (isPublic) {
                return rs.getPublicDecks("Bearer " + token, page, match);
            } else {
                return rs.getPrivateDecks("Bearer " + token, page, match);
            }

        } else {
            if (isPublic) {
                return rs.getPublicQuizzes("Bearer " + token, page, match);
            } else {
                return rs.getPrivateQuizzes("Bearer " + token, page, match);
            }
        }
    }

    /**
     * Wraps the quiz and turns isPublic into the string "true" or "false"; a null isPublic throws
     * on unboxing.
     */
    private Call<Quiz> sendResource(Boolean isPublic, Quiz quiz) {
        ResourceService rs = apiRetrofit.create(ResourceService.class);
        String token = AuthDao.accessToken;
        ResourceRequest req = new ResourceRequest();
        req.quiz = quiz;
        if (isPublic) {
            req.isPublic = "true";
        } else {
            req.isPublic = "false";
        }

        return rs.createResource("Bearer " + token, req);

    }


    // Folds second-column answers of matching and ordering questions into their first-column partners
    private void pairMatchingItems(Quiz quiz) {

        // Requires non-null questions, answers, type names and compared answer fields, since
        // equals is called on each. Example: answers A and B both have sequenceOrder "2" and B is
        // in the second column, so A takes B's title and lang as its second half and B is dropped.
        for (Question question : quiz.questions) {
            String answerType = QuestionDao.getQuestionTypeName(question.answerTypeId);
            if (answerType.equals("matching") || answerType.equals("ordering")) {
                List<Answer> answers = question.answers;
                List<Answer> toRemove = new ArrayList<>();
                for (Answer answer : answers) {
                    if (answer.isInSecondMatchingColumn.equals("1")) {
                        String secondHalfTitle = answer.answerTitle;
                        String secondHalfLang = answer.lang;
                        String sequentialOrder = answer.sequenceOrder;

                        // A second-column answer is removed even when no partner is found.
                        // Removals are collected and applied after the loop, because removing
                        // while iterating would throw ConcurrentModificationException.
                        toRemove.add(answer);

                        // Only the first first-column answer with the same sequenceOrder is
                        // paired.
                        for (Answer a : answers) {
                            if (a.sequenceOrder.equals(sequentialOrder) && !a.isInSecondMatchingColumn.equals("1")) {
                                a.answerSecondHalfTitle = secondHalfTitle;
                                a.answerSecondHalfLang = secondHalfLang;
                                break;
                            }
                        }
                    }
                }
                answers.removeAll(toRemove);
            }
        }
    }

    public void uploadAudio(String filePath){
        File file = new File(filePath);
        String token = AuthDao.accessToken;

        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("audio/*"), file));
        RequestBody fileNameBody = RequestBody.create(MediaType.parse("text/plain"), file.getName());

        Call<Object> sendCall = apiRetrofit.create(ResourceService.class).uploadAudioFile("Bearer " + token, fileBody, fileNameBody);
        sendCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<Object> call, @ParametersAreNonnullByDefault Response<Object> response) {
                response.body();
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<Object> call, @ParametersAreNonnullByDefault Throwable t) {
                Log.d("", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

}
