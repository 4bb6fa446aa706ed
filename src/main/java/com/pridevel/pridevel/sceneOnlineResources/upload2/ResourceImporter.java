/*
 * Reads a locally stored quiz through database cursors and builds a Quiz object with its questions
 * and answers, handing each referenced image and audio path to the ResourceRepository along the
 * way. startImport reads the title on the calling thread and reports it through onTitle. It then
 * builds everything else on a new thread, so onProgress and onResourceLoaded are called on that
 * thread. Images are re-encoded as PNG, Base64-encoded and sent under fresh random names, and the
 * Quiz keeps those names in place of the local paths.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pridevel.pridevel.network.media.ImageData;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.database.AnswerDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.utils.UrlUtils;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;

public class ResourceImporter {
    private static Thread importThread;
    private static Quiz buildResource(int id, Cursor quizCursor, ImportCallback callback, Context context, ResourceRepository downloader) {
        try {
            // Returns null when there is no player cursor or when loadQuestions throws
            // JSONException. When there is a cursor but no player row, it returns a Quiz with none
            // of the fields set here.
            Cursor cPlayers = PlayerStore.getCurrentPlayerCursor();
            if (cPlayers != null) {
                Quiz quiz = new Quiz();
                if (cPlayers.moveToFirst()) {
                    quiz.localId = quizCursor.getString(quizCursor.getColumnIndex("_id"));
                    quiz.userId = String.valueOf(cPlayers.getInt(cPlayers.getColumnIndex("player_remote_id")));
                    quiz.id = quizCursor.getString(quizCursor.getColumnIndex("quiz_online_id"));
                    quiz.quizTitle = quizCursor.getString(quizCursor.getColumnIndex("title"));
                    // An unrecognised category name becomes id 1.
                    quiz.categoryId = CategoryCodes.categoryToId(quizCursor.getString(quizCursor.getColumnIndex("category")));
                    int quizIsQuiz = quizCursor.getInt(quizCursor.getColumnIndex("quiz_is_quiz"));
                    // Closed once its columns are copied, before the slower question loading
                    // begins.
                    quizCursor.close();
                    // For example, feature one on with quiz_is_quiz 0 gives 1, and with
                    // quiz_is_quiz 1 gives 0; feature three on gives 1 regardless.
                    if (AppState.isFeatureThree() || (AppState.isFeatureOne() && quizIsQuiz != 1)) {
                        quiz.flashcardOnly = 1;
                    } else {
                        quiz.flashcardOnly = 0;
                    }
                    quiz.questions = loadQuestions(id, context, callback, downloader);   
                }
                cPlayers.close();
                return quiz;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void startImport(final int id, final boolean isPublic, final Context context, final ImportCallback callback, final ResourceRepository downloader){
        // The id must refer to an existing entry, because the title is read from the first row
        // without a check.
        final Cursor quizToPublish = QuizEntryStore.getEntryById(String.valueOf(id));
        quizToPublish.moveToFirst();
        String quizTitle = quizToPublish.getString(quizToPublish.getColumnIndex("title"));
        callback.onTitle(quizTitle);

        // The callback methods below are called on this new thread, so any view work inside them
        // has to be posted to the main thread.
        importThread = new Thread(){
            public void run(){
                // Build the online quiz from the local data
                Quiz resource = buildResource(id, quizToPublish, callback, context, downloader);
                // process the result in callback
                callback.onResourceLoaded(resource, id, isPublic);
                // Also closes the cursor on the paths where buildResource returned before closing
                // it.
                quizToPublish.close();
            }
        };
        importThread.start();
    }

    private static ArrayList<Question> loadQuestions(int localQuizId, Context context, ImportCallback callback, ResourceRepository downloader) throws JSONException {
        Cursor cQuestions = QuestionDao.queryQuestionsByQuiz(String.valueOf(localQuizId), null);
        ArrayList<Question> questions = new ArrayList<>();
        cQuestions.moveToFirst();
        while(!cQuestions.isAfterLast()){
            // Reports the zero-based position before each question is handled, so three questions
            // give 0/3, 1/3, 2/3 and never 3/3.
            callback.onProgress(cQuestions.getPosition(), cQuestions.getCount());
            Question question = new Question();
            int localId = Integer.parseInt(cQuestions.getString(cQuestions.getColumnIndex("_id")));
            int time = Integer.parseInt(cQuestions.getString(cQuestions.getColumnIndex("time")));
            // The time column holds whole seconds; 135 splits into 2 minutes and 15 seconds.
            int timeSeconds = time % 60;
            int timeMinutes = time / 60;
            String answerType = cQuestions.getString(cQuestions.getColumnIndex("type"));
            String questionTitle = cQuestions.getString(cQuestions.getColumnIndex("question_title"));
            String questionExplanation = cQuestions.getString(cQuestions.getColumnIndex("question_explanation"));
            String imagePath = cQuestions.getString(cQuestions.getColumnIndex("image_path"));
            String questionLang = cQuestions.getString(cQuestions.getColumnIndex("question_lang"));
            String questionRemoteId = cQuestions.getString(cQuestions.getColumnIndex("question_online_id"));
            String audioPath = cQuestions.getString(cQuestions.getColumnIndex("audio_path"));

            // load properties of this question
            question.timeSeconds = Integer.toString(timeSeconds);
            question.timeMinutes = Integer.toString(timeMinutes);
            question.name = questionTitle;
            question.answerTypeId = answerType;
            question.lang = questionLang;
            question.id = questionRemoteId;
            question.localId = String.valueOf(localId);

            if(questionExplanation != null){
                // explanation
                question.explanation = questionExplanation;
            }
            String imageName;
            if(imagePath != null){
                // Every image gets a new random name, so a file shared by two questions is sent
                // twice under different names.
                imageName = UUID.randomUUID().toString();
                question.imagePath = imageName;
                saveImage(context, imagePath, question.imagePath, downloader);
            }
            if(audioPath != null){
                // audio path
                if(audioPath.contains("/")){
                    // a full path -> just keep the file name
                    question.audioPath = UrlUtils.getFileNameFromUrl(audioPath);
                } else {
                    question.audioPath = audioPath;
                }
                // uploadAudio receives the unmodified path, directory included, while the Quiz
                // keeps only the file name.
                downloader.uploadAudio(audioPath);
            }

            // get the answers that correspond to the current question
            question.answers = loadAnswers(localId, context, downloader);
            questions.add(question);
            cQuestions.moveToNext();
        }
        cQuestions.close();
        return questions;
    }

    private static ArrayList<Answer> loadAnswers(int questionId, Context context, ResourceRepository downloader){
        ArrayList<Answer> localAnswers = new ArrayList<>();
        Cursor cAnswers = AnswerDao.queryAnswersByQuestion(questionId);
        cAnswers.moveToFirst();
        while(!cAnswers.isAfterLast()){
            Answer answer = new Answer();

            String answerTitle = cAnswers.getString(cAnswers.getColumnIndex("answer_text"));
            String answerSecondHalfTitle = cAnswers.getString(cAnswers.getColumnIndex("answer_text_second_half"));
            String answerLangSecondHalf = cAnswers.getString(cAnswers.getColumnIndex("answer_lang_second_half"));

            answer.answerTitle = answerTitle;
            answer.isAnswerCorrect = cAnswers.getString(cAnswers.getColumnIndex("answer_is_true_value"));
            answer.isAnswerBlank = cAnswers.getString(cAnswers.getColumnIndex("answer_is_blank"));
            answer.sequenceOrder = cAnswers.getString(cAnswers.getColumnIndex("answer_order_number"));
            answer.type = cAnswers.getInt(cAnswers.getColumnIndex("answer_type"));
            answer.lang = cAnswers.getString(cAnswers.getColumnIndex("answer_lang"));
            answer.answerId = cAnswers.getString(cAnswers.getColumnIndex("answer_online_id"));
            answer.localId = cAnswers.getString(cAnswers.getColumnIndex("_id"));
            answer.secondRemoteId = cAnswers.getString(cAnswers.getColumnIndex("answer_online_id_second_half"));
            // The second-half language is copied only when second-half text exists.
            if(answerSecondHalfTitle != null){
                answer.answerSecondHalfTitle = answerSecondHalfTitle;
                if(answerLangSecondHalf != null){
                    answer.answerSecondHalfLang = answerLangSecondHalf;
                }
            }
            // For type 1 answers, answer_text holds a local image path. The file is sent, and the
            // title is replaced by the random name.
            if(answer.type == 1){
                String imageName = UUID.randomUUID().toString();
                // upload the image
                saveImage(context, answer.answerTitle, imageName, downloader);
                // Set image index to imageName
                answer.answerTitle = imageName;
            }
            localAnswers.add(answer);
            cAnswers.moveToNext();
        }
        cAnswers.close();
        return localAnswers;
    }

    private static void saveImage(Context context, String imagePath, String imageName, ResourceRepository downloader){
        File imgFile = new File(imagePath);
        // try-with-resources closes the stream. An IOException, such as a missing file, is printed
        // and that image is skipped without telling the caller.
        try (FileInputStream imgStream = new FileInputStream(imgFile)) {
            Bitmap myBitmap = BitmapFactory.decodeStream(imgStream);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not change its output.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] img = stream.toByteArray();
            // DEFAULT flags insert line breaks into the encoded text.
            String encodedImage = Base64.encodeToString(img, Base64.DEFAULT);
            ImageData imageData = new ImageData();
            imageData.imageFileName = imageName;
            imageData.data = encodedImage;
            downloader.uploadImages(context, imageData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
