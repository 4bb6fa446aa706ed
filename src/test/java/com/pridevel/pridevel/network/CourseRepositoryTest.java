/*
 * Exercises the course, lesson and media repositories against the local backend that is started
 * once for the class. One test checks that a course's lessons come in numeric order and that a
 * lesson carries three kinds of block. Another builds repositories while backend.url points at a
 * closed port and expects result code -1 from each call. A third expects status 104 for an unknown
 * media link. Every call reports to one Recorder, whose code field also serves as the answered
 * flag that Await.until polls, so code is reset to 0 before each further call.
 */
package com.pridevel.pridevel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.courses.list.CourseListAdapter;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.network.courses.CourseCallback;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.network.lessons.LessonCallback;
import com.pridevel.pridevel.network.lessons.LessonRepository;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourseRepositoryTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh Recorder.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @Test
    public void courseLessonsComeInNumericOrderAndALessonBringsItsBlocks() {
        // The guest token from the start-up sync has to be present before these authenticated
        // calls.
        Await.until(() -> AuthDao.getAccessToken() != null);
        new CourseRepository(context).fetchCourse("cell-biology", context, recorder, null);
        Await.until(() -> recorder.code != 0);
        assertEquals(200, recorder.code);

        Course course = (Course) recorder.result;
        // The adapter is built over the course before the order is read. The expected 1, 2, 10 is
        // numeric order; plain string order would give 1, 10, 2.
        new LockableLessonAdapter(course, null);
        List<String> orders = new ArrayList<>();
        for (Lesson lesson : course.lessons) {
            orders.add(lesson.order);
        }
        assertEquals(Arrays.asList("1", "2", "10"), orders);

        // Only code is reset; result is overwritten by the next callback.
        recorder.code = 0;
        new LessonRepository(context).fetchLesson(course.lessons.get(0).slug, context, recorder, null);
        Await.until(() -> recorder.code != 0);
        Lesson lesson = (Lesson) recorder.result;
        // Three blocks in order: HTML text, a video link, and a quiz with two questions.
        assertEquals(3, lesson.blocks.length);
        assertNotNull(lesson.blocks[0].htmlContent);
        assertNotNull(lesson.blocks[1].videoUri);
        assertEquals(2, lesson.blocks[2].quiz.questions.size());
    }

    @Test
    public void withTheServerDownEachCallReportsFailure() throws IOException {
        // Saved so it can be put back right after the repositories are built.
        String backendUrl = System.getProperty("backend.url");
        int closedPort;
        // A free port, closed again so that calls to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + closedPort + "/");
        CourseRepository courses;
        LessonRepository lessons;
        try {
            courses = new CourseRepository(context);
            lessons = new LessonRepository(context);
        } finally {
            // Restored straight after construction. The calls below therefore fail only if each
            // repository keeps the address it was built with, and other tests get the real backend
            // back.
            System.setProperty("backend.url", backendUrl);
        }

        courses.loadCourses(context, recorder, null, true, null, null);
        Await.until(() -> recorder.code != 0);
        // Failure is reported as -1 with no page.
        assertEquals(-1, recorder.code);
        assertNull(recorder.result);

        recorder.code = 0;
        lessons.fetchLesson("the-cell", context, recorder, null);
        Await.until(() -> recorder.code != 0);
        assertEquals(-1, recorder.code);
    }

    @Test
    public void aRefusedLinkEndsWithItsStatus() {
        Await.until(() -> AuthDao.getAccessToken() != null);
        new ResourceRepository(context).fetchByLink(context, "no-such-link", recorder);
        Await.until(() -> recorder.code != 0);
        // The server's status 104 is passed on as the result code, with no quiz.
        assertEquals(104, recorder.code);
        assertNull(recorder.result);
    }

    /** Keeps the last result of any repository call. */
    private static class Recorder implements CourseCallback, LessonCallback, MediaCallback {
        int code;
        Object result;

        /**
         * result is set before code, so a wait that sees code change always finds the matching
         * result.
         */
        private void record(int resultCode, Object value) {
            result = value;
            code = resultCode;
        }

        @Override
        public void onCourseLoaded(Context context, int resultCode, Course course, CourseListAdapter.CourseViewHolder holder) {
            record(resultCode, course);
        }

        @Override
        public void onCoursesLoaded(Context context, int resultCode, CoursePage page) {
            record(resultCode, page);
        }

        /**
         * Start notices carry no result and are ignored, so they do not end a wait.
         */
        @Override
        public void getCoursesStart(View view) {
        }

        @Override
        public void onLessonLoaded(Context context, int resultCode, Lesson lesson, LockableLessonAdapter.LockableLessonHolder holder) {
            record(resultCode, lesson);
        }

        @Override
        public void onResourceFetched(Context context, int resultCode, Quiz quiz) {
            record(resultCode, quiz);
        }

        @Override
        public void onResourceUploaded(Context context, int resultCode, Quiz quiz, String localId) {
            record(resultCode, quiz);
        }

        @Override
        public void onPageLoaded(Context context, int resultCode, QuizPage page, Boolean isPublic, View view) {
            record(resultCode, page);
        }

        @Override
        public void onPageLoadStarted(Boolean isPublic, View view) {
        }
    }
}
