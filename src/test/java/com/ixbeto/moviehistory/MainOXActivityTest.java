/*
 * Robolectric tests of the quiz screen MainOXActivity, opened the way the start screen opens
 * course 201 in Flag mode. They answer through the four answer views and read the score, the
 * question counter and the right answer's position straight from the activity's fields. Advancing
 * the shadow system clock runs out the game's time, and gameOver then checks that exactly one
 * ResultActivity intent is started. A last test drives SoundPool load callbacks to check when
 * background music starts.
 */
package com.ixbeto.moviehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The quiz's refresh handler re-posts itself at once, so the main looper is stepped one task at a
 * time instead of idled until the game is over.
 */
@RunWith(RobolectricTestRunner.class)
public class MainOXActivityTest {

    /** The quiz as StartActivity.gameStart opens it for course 201. */
    private static MainOXActivity startQuiz() {
        // These are the same extras that StartActivityTest expects gameStart to send for course
        // 201.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainOXActivity.class)
                .putExtra("nMode", "Flag")
                .putExtra("course", 201)
                .putExtra("nickname", "neo")
                .putExtra("Lang", 0);
        // The screen is created and resumed but never made visible, so nothing is laid out until a
        // test does it by hand.
        return Robolectric.buildActivity(MainOXActivity.class, intent).create().start().resume().get();
    }

    private static void step(int tasks) {
        // runOneTask runs only the next queued main-thread task, so a handler that re-posts itself
        // cannot keep this loop from ending.
        for (int i = 0; i < tasks; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static TextView answer(MainOXActivity quiz, int pos) {
        // Answer positions count from 1, like mCurrentAnsPos, so position 1 maps to array index 0.
        return new TextView[] {quiz.mAns1View, quiz.mAns2View, quiz.mAns3View, quiz.mAns4View}[pos - 1];
    }

    private static String rightName(MainOXActivity quiz) {
        // mQuestNum maps the question counter to an index into movie_name, which gives the name of
        // the current question's movie.
        return quiz.getResources().getStringArray(R.array.movie_name)[quiz.mQuestNum[quiz.mQuestionCount]];
    }

    /** Waits, up to about ten seconds, for Glide to show the current question's picture. */
    private static void assertPictureShown(MainOXActivity quiz) throws Exception {
        // Strips the asset URL prefix to get the asset path, then uses the decoded bitmap's
        // top-left pixel as a fingerprint for the expected picture.
        String url = quiz.getResources().getStringArray(R.array.movie_photo_url)[quiz.mQuestNum[quiz.mQuestionCount]];
        InputStream asset = quiz.getAssets().open(url.substring("file:///android_asset/".length()));
        int expected = BitmapFactory.decodeStream(asset).getPixel(0, 0);
        // Checks up to 500 times, 20 ms apart, and runs one main-thread task each round so Glide's
        // delivery to the view can run.
        for (int i = 0; i < 500; i++) {
            Drawable shown = quiz.mCurrentQ1.getDrawable();
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == expected) return;
            Thread.sleep(20);
            step(1);
        }
        fail("picture of " + url + " not shown");
    }

    private static void tapRight(MainOXActivity quiz) {
        answer(quiz, quiz.mCurrentAnsPos).performClick();
    }

    private static Intent gameOver(MainOXActivity quiz) {
        // Twenty tasks give the refresh handler time to see that the game is over and stop
        // re-posting message 0.
        step(20);
        assertFalse("the refresh loop ends", quiz.mTimer.hasMessages(0));
        assertTrue(quiz.isFinishing());
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // A second started activity would mean game over fired twice.
        assertNull("the result screen opens once", shadowOf(quiz).getNextStartedActivity());
        return result;
    }

    @Test
    public void quizScoresAnswersUntilTheClockRunsOut() throws Exception {
        MainOXActivity quiz = startQuiz();
        // Glide waits for the picture's size, which a laid-out screen gives
        View screen = quiz.getWindow().getDecorView();
        // Measures the window at exactly 480 by 800 and lays it out; dispatching pre-draw then
        // lets Glide read the view's size and start the load.
        screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        quiz.mCurrentQ1.getViewTreeObserver().dispatchOnPreDraw();
        assertPictureShown(quiz);

        Set<String> names = new HashSet<String>();
        for (int pos = 1; pos <= 4; pos++) names.add(answer(quiz, pos).getText().toString());
        // Four distinct texts mean no wrong choice repeats the right name.
        assertEquals(4, names.size());
        assertEquals(rightName(quiz), answer(quiz, quiz.mCurrentAnsPos).getText().toString());

        tapRight(quiz);
        assertEquals(100, quiz.mScore);
        // The score text is zero-padded to five digits, so 100 shows as 00100.
        assertEquals("00100", quiz.mScoreView.getText().toString());
        assertEquals(1, quiz.mQuestionCount);
        assertEquals(rightName(quiz), answer(quiz, quiz.mCurrentAnsPos).getText().toString());
        assertPictureShown(quiz);

        quiz.mScore = 300;
        // mCurrentAnsPos % 4 + 1 picks the next position round the four, so 4 gives 1 and 2 gives
        // 3, which is always a wrong answer.
        answer(quiz, quiz.mCurrentAnsPos % 4 + 1).performClick();
        assertEquals(270, quiz.mScore);
        assertEquals("00270", quiz.mScoreView.getText().toString());
        // From a forced 300 a wrong answer is expected to leave 270, and the counter stays at 1,
        // so a wrong answer does not move to the next question.
        assertEquals(1, quiz.mQuestionCount);

        assertFalse(quiz.isFinishing());
        // Moves the shadow clock 30 seconds ahead; the test expects this to pass the game's time
        // limit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Intent result = gameOver(quiz);
        assertEquals("neo", result.getStringExtra("nickname"));
        assertEquals("270", result.getStringExtra("score"));
        assertEquals("201", result.getStringExtra("course"));
        // 36 characters is the length of a UUID in its text form.
        assertEquals(36, result.getStringExtra("seq").length());
    }

    @Test
    public void lastRightAnswerEndsTheGame() {
        MainOXActivity quiz = startQuiz();
        // Answering all nFlagMAX questions right is expected to end the game before the clock runs
        // out, with a score of 1000.
        for (int i = 0; i < quiz.nFlagMAX; i++) {
            assertFalse(quiz.isFinishing());
            tapRight(quiz);
        }
        Intent result = gameOver(quiz);
        assertEquals("1000", result.getStringExtra("score"));

        // the clock running out afterwards ends nothing more
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // After game over, stepping past the time limit must not start a second result screen.
        step(5);
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void backgroundSoundPlaysOnceLoaded() {
        MainOXActivity quiz = startQuiz();
        // The pool is read by reflection from the private sound_pool field, and its shadow lets
        // the test report when each sound has loaded.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(quiz, "sound_pool"));
        pool.notifyResourceLoaded(R.raw.tick, true);
        assertFalse(pool.wasResourcePlayed(R.raw.monkeys_bg));
        pool.notifyResourceLoaded(R.raw.monkeys_bg, true);
        assertTrue(pool.wasResourcePlayed(R.raw.monkeys_bg));
        // Loading tick plays nothing; the background track plays only once its own load has been
        // reported.
        assertFalse(pool.wasResourcePlayed(R.raw.tick));
    }
}
