/*
 * Robolectric tests of StartActivity, which keeps nickname and course in the hitouchmath
 * preferences. They cover restoring the saved values on launch, refusing to start without a
 * nickname or a course, picking a course through CourseSelectActivity's result, and the 3-2-1
 * countdown that hides the controls and then opens the course's quiz screen with its extras. The
 * last two tests check that the banner appears, and opens its site, under a Korean locale or with
 * a Lang extra of 1.
 */
package com.ixbeto.moviehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static void save(String key, String value) {
        // commit writes synchronously, so the value is in place before the next activity is built
        // and reads it.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("hitouchmath", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static String saved(String key) {
        // An empty default lets checks compare against keys that were never saved.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("hitouchmath", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Runs the 3-2-1 countdown to its end, checking that each tick shows its image. */
    private static void countDown(StartActivity activity) {
        // mCountDown is a CountDownTimer, and its shadow lets the test fire ticks by hand with
        // chosen remaining times.
        ShadowCountDownTimer timer = shadowOf(activity.mCountDown);
        assertTrue(timer.hasStarted());
        // With 2000, 1500 and 1000 ms left, the test expects image 3, then 2, then 1, each hiding
        // the one before, and finish hides the last.
        timer.invokeTick(2000);
        assertEquals(View.VISIBLE, activity.mCountDown3.getVisibility());
        timer.invokeTick(1500);
        assertEquals(View.GONE, activity.mCountDown3.getVisibility());
        assertEquals(View.VISIBLE, activity.mCountDown2.getVisibility());
        timer.invokeTick(1000);
        assertEquals(View.GONE, activity.mCountDown2.getVisibility());
        assertEquals(View.VISIBLE, activity.mCountDown1.getVisibility());
        timer.invokeFinish();
        assertEquals(View.GONE, activity.mCountDown1.getVisibility());
    }

    @Test
    public void launchRestoresSavedNicknameAndCourse() {
        save("nickname", "neo");
        save("course", "202");
        save("coursename", "Step 2");

        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        // The support action bar's custom view is expected to sit inside a Toolbar.
        assertTrue(activity.getSupportActionBar().getCustomView().getParent() instanceof Toolbar);
        assertEquals("neo", activity.mNicknameET.getText().toString());
        // The saved course name is shown after a Step prefix, and the saved course text 202
        // becomes the int field mCourse.
        assertEquals("Step : Step 2", activity.mTextCourse.getText().toString());
        assertEquals(202, activity.mCourse);
    }

    @Test
    public void startIsRefusedWithoutNicknameOrCourse() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.mStartBtn.performClick();
        // With no nickname the inputname toast comes first; the course is checked only once a
        // nickname is entered.
        assertEquals(activity.getString(R.string.inputname), ShadowToast.getTextOfLatestToast());

        activity.mNicknameET.setText("neo");
        activity.mStartBtn.performClick();
        assertEquals(activity.getString(R.string.selectstep), ShadowToast.getTextOfLatestToast());

        // A refused start creates no timer, keeps the start button shown and opens nothing.
        assertNull(activity.mCountDown);
        assertEquals(View.VISIBLE, activity.mStartBtn.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedCourseComesBackToTheStartScreen() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.mSelectCourseBtn.performClick();
        // The course screen is started for a result, so its answer comes back through
        // receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(CourseSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class, request.intent).setup().get();
        ListView list = select.mList;
        // The list has four rows, with row 0 a title, so clicking position 2 is expected to choose
        // course 202, Step 2.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(select.getString(R.string.title_select_addr),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(2);

        assertTrue(select.isFinishing());
        assertEquals(StartActivity.RESULT_SELECT_COURSE, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(202, result.getIntExtra("selectedpos", -1));
        assertEquals("Step 2", result.getStringExtra("selectedcourse"));

        // Delivering the result is expected to update the course text and mCourse and to save both
        // course and coursename.
        shadowOf(start).receiveResult(request.intent, shadowOf(select).getResultCode(), result);
        assertEquals("Step : Step 2", start.mTextCourse.getText().toString());
        assertEquals(202, start.mCourse);
        assertEquals("202", saved("course"));
        assertEquals("Step 2", saved("coursename"));
    }

    @Test
    public void gameStartsTheQuizOfTheCourseAfterTheCountdown() {
        // Each row holds a saved course, the quiz class expected for it and the expected nMode;
        // 202 opens Main2Activity and 203 uses Map mode.
        String[][] courses = {
                {"201", MainOXActivity.class.getName(), "Flag"},
                {"202", Main2Activity.class.getName(), "Flag"},
                {"203", MainOXActivity.class.getName(), "Map"}};
        for (String[] course : courses) {
            save("course", course[0]);
            StartActivity activity = Robolectric.setupActivity(StartActivity.class);
            activity.mNicknameET.setText("trinity");
            activity.mStartBtn.performClick();

            assertEquals("trinity", saved("nickname"));
            assertEquals(View.GONE, activity.mNicknameET.getVisibility());
            assertEquals(View.GONE, activity.mStartBtn.getVisibility());
            assertEquals(View.GONE, activity.mSelectCourseBtn.getVisibility());
            assertEquals(View.GONE, activity.mRankBtn.getVisibility());
            // The quiz must not open until the countdown ends.
            assertNull(shadowOf(activity).getNextStartedActivity());

            countDown(activity);

            Intent quiz = shadowOf(activity).getNextStartedActivity();
            assertEquals(course[1], quiz.getComponent().getClassName());
            assertEquals(course[2], quiz.getStringExtra("nMode"));
            assertEquals(Integer.parseInt(course[0]), quiz.getIntExtra("course", 0));
            assertEquals("trinity", quiz.getStringExtra("nickname"));
            // The start screen passes Lang 0 when it was launched without a Lang extra.
            assertEquals(0, quiz.getIntExtra("Lang", -1));
        }
    }

    @Test
    public void everyStartShowsTheWholeCountdown() {
        save("course", "201");
        // The controller is kept so the test can drive the same activity back through its
        // lifecycle after the quiz.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        activity.mNicknameET.setText("neo");
        activity.mStartBtn.performClick();
        countDown(activity);

        // back from the quiz screen
        controller.pause().stop().restart().start().resume();
        // After returning, the start button is shown again, and countDown checks that the second
        // run begins again at image 3.
        assertEquals(View.VISIBLE, activity.mStartBtn.getVisibility());
        activity.mStartBtn.performClick();
        countDown(activity);
    }

    /**
     * The ko qualifier runs the screen under a Korean locale without any Lang extra.
     */
    @Test
    @Config(qualifiers = "ko")
    public void koreanLocaleShowsTheBannerThatOpensTheBannerSite() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        View banner = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Clicking the banner opens its site with an ACTION_VIEW intent.
        assertEquals(Uri.parse("http://www.banner-site.example"), site.getData());
    }

    @Test
    public void languageExtraSwitchesTheStartScreenToKorean() {
        StartActivity english = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.GONE, english.findViewById(R.id.banner).getVisibility());

        // A Lang extra of 1 switches the screen to Korean on a default locale: the banner shows,
        // and the refusal toast comes out in Korean.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("Lang", 1);
        StartActivity korean = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, korean.findViewById(R.id.banner).getVisibility());
        korean.mStartBtn.performClick();
        assertEquals("닉네임을 입력하세요.", ShadowToast.getTextOfLatestToast());
    }
}
