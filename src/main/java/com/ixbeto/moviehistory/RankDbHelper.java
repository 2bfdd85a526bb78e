package com.ixbeto.moviehistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The finished games kept on the device, for ResultActivity's ranking. */
class RankDbHelper extends SQLiteOpenHelper {

    RankDbHelper(Context context) {
        super(context, "ranking.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE game (seq TEXT PRIMARY KEY, deviceid TEXT, nickname TEXT, course TEXT, score INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps a game once: a second game with the same seq is ignored. */
    void addGame(String seq, String deviceId, String nickname, String course, int score) {
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        values.put("deviceid", deviceId);
        values.put("nickname", nickname);
        values.put("course", course);
        values.put("score", score);
        getWritableDatabase().insertWithOnConflict("game", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Nickname and score of the course's games, best score first, earlier games first on a tie. */
    Cursor getRanking(String course) {
        return getReadableDatabase().query("game", new String[] {"nickname", "score"}, "course = ?",
                new String[] {course}, null, null, "score DESC, rowid");
    }
}
