package com.ixbeto.moviehistory;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Result and ranking screen. After a game (extras nickname, score, course, deviceid, seq) it keeps
 * the game on the device and shows its score; in ranking mode (extra rank = 1, from the start
 * screen) it keeps nothing. Both list the kept games of the course, best score first.
 */
public class ResultActivity extends Activity {

    ListView mRankList;
    RankDbHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        String course = intent.getStringExtra("course");

        TextView nicknameView = findViewById(R.id.tvNickname);
        TextView scoreView = findViewById(R.id.tvScore);
        nicknameView.setText(nickname);

        mDbHelper = new RankDbHelper(this);
        if (intent.getIntExtra("rank", 0) == 1) {
            scoreView.setVisibility(View.GONE);
        } else {
            String score = intent.getStringExtra("score");
            scoreView.setText(getString(R.string.score) + " : " + score);
            // seq names the game, so a screen created again for the same intent keeps it once.
            mDbHelper.addGame(intent.getStringExtra("seq"), intent.getStringExtra("deviceid"),
                    nickname, course, Integer.parseInt(score));
        }

        ArrayList<String> rows = new ArrayList<String>();
        Cursor cursor = mDbHelper.getRanking(course);
        try {
            while (cursor.moveToNext()) {
                rows.add(getString(R.string.rank_row, rows.size() + 1, cursor.getString(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }

        mRankList = findViewById(R.id.rankList);
        mRankList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onDestroy() {
        mDbHelper.close();
        super.onDestroy();
    }
}
