/*
 * Serves the questions and answers of a locally stored quiz by walking database cursors.
 * loadQuestions picks the question rows for the game mode and leaves questionCursor on the first
 * row. loadAnswers then queries the current question's answers into answerCursor. Question getters
 * read the current question row and answer getters the current answer row. So loadQuestions must
 * run before any question getter, loadAnswers before any answer getter, and loadAnswers again
 * after each moveToNextQuestion.
 */
package com.pridevel.pridevel.scenePlay.source;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.database2.AnswerColumns;
import com.pridevel.pridevel.application.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CursorQuestionSource implements QuestionSource {

    /**
     * Entry row for the quiz, opened once in the constructor and read only by getQuizTitle.
     */
    private Cursor titleCursor;
    private Cursor questionCursor;
    private Cursor answerCursor;
    /**
     * When true, question queries are ordered by SQL RANDOM(). It is unboxed in loadQuestions, so
     * it must not be null there.
     */
    private Boolean randomOrder;
    private int quizId;

    public CursorQuestionSource(int quizId,Boolean randomized){
        this.quizId = quizId;
        randomOrder = randomized;
        titleCursor = QuizEntryStore.getEntryById(String.valueOf(quizId));
    }

    @Override
    public String getAnswerText(){
        String answerText = answerCursor
                .getString(answerCursor.getColumnIndex("answer_text"));
        // answer type 1 holds a local image path
        if(getAnswerType()==1 && answerText !=null)
            answerText = "file://" + answerText;
        return answerText;
    }

    @Override
    public int getAnswerIsTrueValue(){
        return answerCursor.getInt(answerCursor.getColumnIndex("answer_is_true_value"));
    }

    @Override
    public Long getQuestionId(){
        return questionCursor.getLong(questionCursor.getColumnIndex("_id"));
    }

    @Override
    public String getQuestionTitle(){
        return questionCursor.getString(questionCursor.getColumnIndex("question_title"));
    }

    @Override
    public int getQuestionNumber() {
        int questionNumber = 1;
        if(questionCursor!= null) {
            // Cursor positions start at 0, so the first row is question 1; before loadQuestions
            // the number is 1.
            questionNumber = questionCursor.getPosition() + 1;
        }
        return questionNumber;
    }

    @Override
    public String getExplanation() {
        return questionCursor.getString(questionCursor.getColumnIndex("question_explanation"));
    }

    @Override
    public void moveToNextAnswer(){
        // Moves past the last row when the answers run out. isAfterLastAnswer then reports true,
        // and the answer getters must not be called.
        answerCursor.moveToNext();
    }

    @Override
    public String getImagePath(){
        String imagePath = questionCursor.getString(questionCursor
                .getColumnIndex("image_path"));
        if(imagePath!=null){
            imagePath = "file://" + imagePath;
        }
        return imagePath;
    }

    @Override
    public int isAnswerBlank(){
        return answerCursor.getInt(answerCursor
                .getColumnIndex("answer_is_blank"));
    }

    @Override
    public int getAnswerOrder(){
        return answerCursor.getInt(answerCursor
                .getColumnIndex("answer_order_number"));
    }

    @Override
    public String getQuestionType(){
        return questionCursor
                .getString(questionCursor.getColumnIndex("type"));
    }

    @Override
    public int getAnswerType(){
        return answerCursor.getInt(answerCursor
                .getColumnIndex("answer_type"));
    }

    @Override
    public int getQuestionCount(){
        int count = 0;
        if(questionCursor != null){
            count = questionCursor.getCount();
        }
        return count;
    }

    @Override
    public String getQuizTitle() {
        String title = "N/A";
        // Re-positions on every call; an empty entry cursor yields "N/A".
        if(titleCursor.moveToFirst()){
            title = titleCursor
                    .getString(titleCursor
                            .getColumnIndex("title"));
        }
        return title;
    }

    @Override
    public String getAnswerSecondHalf() {
        return answerCursor.getString(answerCursor
                .getColumnIndex("answer_text_second_half"));
    }

    @Override
    public String getQuestionLang() {
        return questionCursor.getString(questionCursor
                .getColumnIndex("question_lang"));
    }

    @Override
    public int getTimeLimit() {
        return questionCursor.getInt(questionCursor
                .getColumnIndex("time"));
    }

    @Override
    public Boolean isAfterLastAnswer() {
        return answerCursor.isAfterLast();
    }

    @Override
    public Boolean moveToNextQuestion() {
        // Returns false once the last question has been passed. After a true result the caller
        // must call loadAnswers for the new row.
        return questionCursor.moveToNext();
    }

    @Override
    public String getAnswerLang() {
        return answerCursor.getString(answerCursor.getColumnIndex("answer_lang"));
    }

    @Override
    public String getAudioPath() {
        String audioPath = questionCursor.getString(questionCursor
                .getColumnIndex("audio_path"));
        if(audioPath!=null){
            audioPath = "file://" + audioPath;
        }
        return audioPath;
    }

    @Override
    public void loadQuestions(Context context, String gameMode, int questionCount, int playerId) {
        String orderBy = null;
        // A null order keeps the database's own row order.
        if(randomOrder){
            orderBy = "RANDOM()";
        }
        ArrayList<Integer> questionIds = new ArrayList<>();
        Random r = new Random();
        // Counted before any branch so that Quick mode can compare against it and draw random
        // positions within it.
        int totalNumberOfQuestions = QuestionDao.countQuestionsInQuiz(String.valueOf(quizId));
        // A reload, as for the next player, replaces the previous questions.
        if (questionCursor != null) questionCursor.close();
        // Quick applies only when fewer questions are asked for than exist. Asking for all of them
        // or more falls through to the full query below.
        if(gameMode.equals("Quick") && questionCount <totalNumberOfQuestions){
            Cursor questions = QuestionDao.queryQuestionsByQuiz(String.valueOf(quizId),null);
            // Draws random row positions and keeps each new id until questionCount distinct ids
            // are held; repeated draws are ignored. For example, with 10 questions and a count of
            // 3, draws of 4, 4, 7 and 1 yield three ids. The loop ends because questionCount is
            // below the total.
            while (questionIds.size()<questionCount){
                int randomNumber = r.nextInt(totalNumberOfQuestions);
                questions.moveToPosition(randomNumber);
                int questionId = QuestionDao.readId(questions);
                if(!questionIds.contains(questionId)){
                    questionIds.add(questionId);
                }
            }
            questions.close();
            // The chosen ids are queried again, in random order if requested.
            questionCursor = QuestionDao.queryQuestionsByIds(questionIds,orderBy);
        }else if (gameMode.equals("Smart")){
            ArrayList<Highscore> highscores = HighScoreStore
                    .getHighScoresForPlayerQuiz(context,
                            String.valueOf(playerId),
                            String.valueOf(quizId));
            // A player without any saved results plays the full quiz.
            if(highscores!=null && highscores.size() > 0){
                //the most recent highscore entry is the last one in the list
                int index = highscores.size() - 1;
                List<QuestionScore> questionScores = highscores.get(index).questionScores;

                Cursor questions = QuestionDao.queryQuestionsByQuiz(String.valueOf(quizId),null);
                //randomly add 10% of all questions to the list
                while(questions.moveToNext()){
                    // Each question has an independent 10 in 100 chance, so the number added
                    // varies from game to game.
                    if(r.nextInt(100)<10){
                        questionIds.add(QuestionDao.readId(questions));
                    }
                }

                //add questions with a result of -1 in the latest entry to the list
                for(QuestionScore score : questionScores){
                    Double result = score.result;
                    // The Double is unboxed for the comparison, so only an exact -1 counts.
                    if(result == -1){
                        questionIds.add(Integer.parseInt(score.localQuestionId));
                    }
                }

                //store all question ids with a score of 0 in a SparseIntArray
                SparseIntArray questionScoreArray = new SparseIntArray();
                // Rewinds to before the first row so that the loop below sees every question
                // again.
                questions.moveToPosition(-1);
                while(questions.moveToNext()){
                    int id = QuestionDao.readId(questions);
                    // Seeding every question with 0 means a question with no saved results totals
                    // 0 and is picked below.
                    questionScoreArray.put(id,0);
                }

                //iterate through all Highscore entries and gather result for each question
                for(Highscore scoreSet : highscores) {
                    List<QuestionScore> scores = scoreSet.questionScores;
                    for (QuestionScore score : scores) {
                        int id = Integer.parseInt(score.localQuestionId);
                        int value = questionScoreArray.get(id, 0);
                        // intValue truncates fractions, so 0.5 counts as 0. Ids from scores that
                        // are not in this quiz also get an entry here.
                        int result = score.result.intValue();
                        questionScoreArray.put(id, value + result);
                    }
                }

                //add question ids to the list if total score is less or equal to 0
                for(int i=0; i<questionScoreArray.size(); i++) {
                    int id = questionScoreArray.keyAt(i);
                    int totalScore = questionScoreArray.get(id);

                    // For example, results of 1 and -1 over two games total 0 and pick the
                    // question, while 1 and 1 total 2 and skip it. An id can be added more than
                    // once across the three rules.
                    if(totalScore<1){
                        questionIds.add(id);
                    }
                }
                // Falls back to the first question so that a quiz with questions never yields an
                // empty selection.
                if (questionIds.size()==0 && questions.getCount()>0){
                    questions.moveToPosition(0);
                    questionIds.add(QuestionDao.readId(questions));
                }
                questions.close();
                questionCursor = QuestionDao.queryQuestionsByIds(questionIds,orderBy);
            }else{
                questionCursor = QuestionDao.queryQuestionsByQuiz(String.valueOf(quizId),orderBy);
            }
        }
        else{
            questionCursor = QuestionDao.queryQuestionsByQuiz(String.valueOf(quizId),orderBy);
        }

        // Positions on the first selected question so that the question getters and loadAnswers
        // can read it straight away.
        questionCursor.moveToFirst();
    }

    @Override
    public void loadAnswers(Context context, String orderBy) {
        SQLiteDatabase db = MainApplication.dataManager.getReadableDatabase();
        // Filters by the current question's id, so questionCursor must be on a row.
        String whereClause = "answer_corresponding_question = " + getQuestionId();
        // The previous question's answers are closed before being replaced.
        if (answerCursor != null) answerCursor.close();
        // The distinct flag drops duplicate answer rows. orderBy is passed through, so "RANDOM()"
        // shuffles the answers.
        answerCursor = db.query(true, "answerTable", AnswerColumns.ANSWER_COLUMNS,
                whereClause, null, null, null, orderBy, null);
        // Leaves the cursor on the first answer, or past the end when there are none.
        answerCursor.moveToFirst();
    }
}
