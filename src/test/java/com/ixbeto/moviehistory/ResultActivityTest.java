/*
 * Robolectric tests of ResultActivity and the games it stores through RankDbHelper. finishGame
 * builds a full result screen, whose onCreate stores the game and lists its course's ranking. The
 * tests check rank order, that games on other courses are left out, that a repeated seq is stored
 * once, and that ranking mode, opened from StartActivity's rank button, shows the list without
 * storing anything.
 */
package com.ixbeto.moviehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** The result screen of a finished game, with the extras that MainOXActivity.onGameOver gives. */
    private static ResultActivity finishGame(String seq, String nickname, String course, int score) {
        // The score is passed as a string because ResultActivity reads it with getStringExtra and
        // Integer.parseInt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("deviceid", "device-1")
                .putExtra("seq", seq)
                .putExtra("nickname", nickname)
                .putExtra("score", String.valueOf(score))
                .putExtra("course", course);
        // Setup runs onCreate, so the game is stored and the returned screen's list already
        // includes it.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static List<String> rows(ResultActivity activity) {
        ListAdapter adapter = activity.mRankList.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Each adapter item is one row formatted from rank_row.
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    @Test
    public void finishedGameIsKeptOnceAndListedAtItsPlace() {
        finishGame("seq-1", "neo", "201", 500);
        // A course 202 game is stored too, so the course 201 ranking below must leave it out.
        finishGame("seq-2", "trinity", "202", 900);
        finishGame("seq-3", "morpheus", "201", 100);

        ResultActivity result = finishGame("seq-4", "smith", "201", 300);
        assertEquals("smith", ((TextView) result.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("Score : 300", ((TextView) result.findViewById(R.id.tvScore)).getText().toString());
        // Rows go by score, 500, 300, then 100, and are numbered from 1 by their place in the
        // list.
        List<String> expected = List.of("1. neo - 500", "2. smith - 300", "3. morpheus - 100");
        assertEquals(expected, rows(result));

        // the same game's screen created again keeps it once
        assertEquals(expected, rows(finishGame("seq-4", "smith", "201", 300)));
    }

    @Test
    public void rankingButtonShowsTheCourseAndKeepsNothing() {
        finishGame("seq-1", "neo", "203", 200);
        finishGame("seq-2", "trinity", "201", 700);
        Context app = RuntimeEnvironment.getApplication();
        // These are the preferences StartActivity reads on launch; commit writes them at once,
        // before the start screen is built.
        app.getSharedPreferences("hitouchmath", Context.MODE_PRIVATE).edit()
                .putString("nickname", "neo").putString("course", "203").commit();

        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.mRankBtn.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("neo", intent.getStringExtra("nickname"));
        assertEquals("203", intent.getStringExtra("course"));
        // An int rank extra of 1 switches ResultActivity into ranking mode.
        assertEquals(1, intent.getIntExtra("rank", 0));

        ResultActivity ranking = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals(View.GONE, ranking.findViewById(R.id.tvScore).getVisibility());
        assertEquals(List.of("1. neo - 200"), rows(ranking));
        // Building the ranking screen a second time still lists one row, so ranking mode stores no
        // game.
        assertEquals(List.of("1. neo - 200"), rows(Robolectric.buildActivity(ResultActivity.class, intent).setup().get()));
    }
}
