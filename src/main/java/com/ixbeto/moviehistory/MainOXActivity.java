/*
 * A timed picture quiz: each question shows an image loaded with Glide and four name choices, one
 * of them correct. A right answer adds points and moves on, and a wrong one takes a tenth off the
 * score and leaves the question in place. A Handler loop redraws a 30-second countdown until time
 * runs out or the last question is answered. Either way ResultActivity is started with the score,
 * nickname, course, device id and a fresh UUID. mQuestNum, mQuestionCount, mCurrentAnsPos and mAns
 * are shared by the question, answer and click methods.
 */
package com.ixbeto.moviehistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class MainOXActivity extends Activity {
	private boolean mBackPressed = false;
	private final String TAG = "Hitouchmath_MainActivity";
	private String mPrefName = "MathPref";
	private String mNickname = null;

	ImageView mBackground;
	ImageView mCurrentQ1;
	ImageView mCurrentQ2;
	ImageButton mSubmitBtn;

	TextView mEllapse;
	TextView mScoreView;
	TextView mAns1View;
	TextView mAns2View;
	TextView mAns3View;
	TextView mAns4View;

	TextView mScoreResult;
	TextView mBeforeQ1;
	TextView mBeforeQ2;
	ImageView mIvO;
	ImageView mIvX;
	ImageView mIvMyScore;
	ImageView mIvGameOver;
	
	EditText mNicknameET;
	TextView mSplit;
	TextView mBeforebeforestep;

	/**
	 * Shuffled indexes 0..nMaxCount-1 into name and photo_url, one per question; mQuestionCount is
	 * the position in this array.
	 */
	int[] mQuestNum;
	int step = 5;
	boolean mEnd = false;

	long mBaseTime;
	Random rnd = null;
	/**
	 * Four indexes into name, in the order of tvAns1..tvAns4.
	 */
	int[] mAns = new int[4];
	int mCourse = 0;
	int mQuestiontype = 0;
	int mScore = 0;
	int mScoreStep = 100;

	int mLevel = 0;
	int mQuestionCount = 0;
	/**
	 * 1-based position (1..4) of the correct choice, compared by clickAns1..clickAns4.
	 */
	int mCurrentAnsPos = 0;
	int nFlagMAX = 10; // 진행할 퀴즈수
	/**
	 * Copied from nFlagMAX in initLayout; it sizes mQuestNum and bounds the random picks in
	 * makeAnswer.
	 */
	int nMaxCount = 0;


	/**
	 * Static, so they are shared by every instance; filled in initLayout from string-array
	 * resources chosen by nMode.
	 */
	static private String photo_url[];
	static private String name[];
	String nMode=null;
	
	/**
	 * Message codes for mTimer: 0 redraws the clock, 1 stops the loop.
	 */
	private static final int SEND_THREAD_STOP_MESSAGE = 1;
	
	private int sound_bg;
	private int sound_beep;
	private int sound_correct;
	private int sound_wrong;
	private SoundPool sound_pool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizmain);
		anima = AnimationUtils.loadAnimation(this, R.anim.alpha);
		mEllapse = findViewById(R.id.time);
		mCurrentQ1 = findViewById(R.id.ivImageQ1);
		mCurrentQ2 = findViewById(R.id.ivImageQ1);
		mScoreView = findViewById(R.id.score);
		mAns1View = findViewById(R.id.tvAns1);
		mAns2View = findViewById(R.id.tvAns2);
		mAns3View = findViewById(R.id.tvAns3);
		mAns4View = findViewById(R.id.tvAns4);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 진동을 사용하겠다고 정의.

		initLayout();
		initSound();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 환경설정 메뉴를 클릭시에..
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onDestroy(){
		// Removes pending refresh messages so the handler stops touching views after the activity
		// is gone, and frees the sounds.
		mTimer.removeMessages(0);
		sound_pool.release();
		super.onDestroy();
	}
	
	private void initSound() {
		// Up to four sounds can play at once on the music stream.
		sound_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// The load is asynchronous, so the background sound plays once SoundPool reports it loaded.
		sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// A status of 0 means the sample loaded.
				if (sampleId == sound_bg && status == 0) playSound(sound_bg);
			}
		});
		sound_beep = sound_pool.load(this, R.raw.tick, 1);
		sound_correct = sound_pool.load(this, R.raw.correct, 1);
		sound_wrong = sound_pool.load(this, R.raw.wrong, 1);
		sound_bg = sound_pool.load(this, R.raw.monkeys_bg, 1);
	}

	public void playSound(int sound) {

		// Each known sound plays at full volume on both channels, priority 5, no loop, at double
		// rate; any other id is ignored.
		if (sound == sound_beep) {
			sound_pool.play(sound_beep, 1, 1, 5, 0, 2.0f);
		} else if (sound == sound_correct) {
			sound_pool.play(sound_correct, 1, 1, 5, 0, 2.0f);
		} else if (sound == sound_wrong) {
			sound_pool.play(sound_wrong, 1, 1, 5, 0, 2.0f);
		} else if (sound == sound_bg) {
			sound_pool.play(sound_bg, 1, 1, 5, 0, 2.0f);
		}
	}
	
	void startTimer() {
		// getEllapse measures the 30-second countdown from this moment.
		mBaseTime = SystemClock.elapsedRealtime();
		mTimer.sendEmptyMessage(0);
	}

	void stopTimer() {
		// The stop message is queued ahead of any redraw reposted in the same pass, so handling it
		// clears that redraw.
		mTimer.sendEmptyMessage(SEND_THREAD_STOP_MESSAGE);
	}

	void initLayout() {
		Intent intent = getIntent();
		// Lang 1 switches the resources to Korean before the string arrays below are read, so
		// names come out in that locale.
		if (intent.getExtras() != null) {
			mNickname = intent.getExtras().getString("nickname");
			mCourse = intent.getExtras().getInt("course");
			nMode = intent.getExtras().getString("nMode"); // Flag, Map
			int s_lang = intent.getExtras().getInt("Lang", 0);
			if (s_lang == 1)
				setKorLang();
		}
		
		// Set before makeQuestion, which sizes mQuestNum from it.
		nMaxCount = nFlagMAX;
		// Both modes take names from movie_name; Flag pairs them with movie photos and Map with
		// map URLs.
		if (nMode.compareToIgnoreCase("Flag") == 0)
		{
			name = getResources().getStringArray(R.array.movie_name);
			photo_url = getResources().getStringArray(R.array.movie_photo_url);
		}else if (nMode.compareToIgnoreCase("Map") == 0)
		{
			name = getResources().getStringArray(R.array.movie_name);
			photo_url = getResources().getStringArray(R.array.country_map_url);
		}

		rnd = new Random();

		// makeQuestion must run before makeAnswer, which reads mQuestNum[mQuestionCount] and needs
		// rnd.
		startTimer();
		makeQuestion();
		mScoreView.bringToFront();
		mScoreView.setVisibility(View.VISIBLE);

		// Zero-padded to five digits, e.g. 100 shows as "00100".
		mScoreView.setText(String.format("%05d", mScore));
		makeAnswer();

		Log.d("currentAnswer = ", String.format("%d", mCurrentAnsPos));
		Log.d("anwser = ", String.format("%d", mAns[0]));
		Log.d("anwser = ", String.format("%d", mAns[1]));
		Log.d("anwser = ", String.format("%d", mAns[2]));
		Log.d("anwser = ", String.format("%d", mAns[3]));
		Log.d("QuestNum ", String.format("%d", mQuestNum[mQuestionCount]));

		// Loads the first question's image; the error drawable shows on failure, and returning
		// false from the listener lets Glide also set the target.
		Glide.with(this)
			 .load(photo_url[mQuestNum[mQuestionCount]])
			 .asBitmap()
			 .error(R.drawable.no_product)
			 .listener(new RequestListener<String, Bitmap>() {
				 @Override
				 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					 onPalette(Palette.from(resource).generate());
					 mCurrentQ1.setImageBitmap(resource);
					 return false;
				 }

				 public void onPalette(Palette palette) {
					 if (null != palette) {
						 ViewGroup parent = (ViewGroup) mCurrentQ1.getParent().getParent();
					 }
				 }

				 @Override
				 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					 return false;
				 }
			 })
			 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			 .into(mCurrentQ1);
	}

	void viewQuestion() {
		// Reloads the image for the current mQuestionCount; callers run it after nextQuestion has
		// advanced the index.
		Glide.with(this)
			 .load(photo_url[mQuestNum[mQuestionCount]])
			 .asBitmap()
			 .error(R.drawable.no_product)
			 .listener(new RequestListener<String, Bitmap>() {
				 @Override
				 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					 onPalette(Palette.from(resource).generate());
					 mCurrentQ1.setImageBitmap(resource);
					 return false;
				 }

				 public void onPalette(Palette palette) {
					 if (null != palette) {
						 ViewGroup parent = (ViewGroup) mCurrentQ1.getParent().getParent();
					 }

				 }

				 @Override
				 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					 return false;
				 }
			 })
			 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			 .into(mCurrentQ1);
	}

	void viewAnswer() {
		mAns1View.setText(name[mAns[0]]);
		mAns2View.setText(name[mAns[1]]);
		mAns3View.setText(name[mAns[2]]);
		mAns4View.setText(name[mAns[3]]);
	}

	boolean bViewToggle =  false;

	Animation anima;
	// 두 이미지 뷰를 번갈아 앞으로 가져오고 다음 문제의 보기를 만든다
	void nextQuestion() {
		// Alternates which image view is brought to the front on each question.
		if(bViewToggle == true)
		{
			bViewToggle = false;
			mCurrentQ2.bringToFront();
		}
		else
		{
			bViewToggle = true;
			mCurrentQ1.bringToFront();
		}
		// mQuestionCount is used as an index into mQuestNum, which holds nMaxCount entries: after
		// the last one the game ends as it does when the clock runs out.
		if (mQuestionCount == nMaxCount - 1) {
			mEnd = true;
			stopTimer();
			onGameOver();
			return;
		}
		mQuestionCount++;
		makeAnswer();
	}

	void viewScore(int color) {
		
		mScoreView.setText(String.format("%05d", mScore));
		mScoreView.setTextColor(color);
		mScoreView.bringToFront();
	}
    Vibrator vibrator;
	void viewX() {
		playSound(sound_wrong);
		// Integer division drops a tenth, e.g. 250 becomes 225; a score below 10 stays the same.
		mScore = mScore - mScore/10;
		viewScore(Color.RED);
	}

	void viewO() {
		playSound(sound_correct);
		mScore = mScore + mScoreStep;
		viewScore(getResources().getColor(R.color.text_question));
	}

	public void clickAns1(View v) {
		// A correct pick scores, advances and loads the next image; a wrong pick only costs
		// points, so the player can try again on the same question.
		if (mCurrentAnsPos == 1) {
			viewO();
			nextQuestion();
			viewQuestion();
		} else {
			viewX();
		}
	}

	public void clickAns2(View v) {
		if (mCurrentAnsPos == 2) {
			viewO();
			nextQuestion();
			viewQuestion();
		} else {
			viewX();

		}
	}

	public void clickAns3(View v) {
		if (mCurrentAnsPos == 3) {
			viewO();
			nextQuestion();
			viewQuestion();
		} else {
			viewX();

		}
	}

	public void clickAns4(View v) {
		if (mCurrentAnsPos == 4) {
			viewO();
			nextQuestion();
			viewQuestion();
		} else {

			viewX();

		}
	}

	// 문제 순서를 섞는다
	void makeQuestion() {
		// Starts as the identity 0..n-1, then swaps each slot with a random one, so every index
		// appears once.
		mQuestNum = new int[nMaxCount];
		int i = 0;
		for (i = 0; i < nMaxCount; i++) {
			mQuestNum[i] = i;
		}
		Random rd = new Random();
		for (i = 0; i < nMaxCount; i++) {
			int n = rd.nextInt(nMaxCount);
			if (i != n) {
				int tmp = mQuestNum[n];
				mQuestNum[n] = mQuestNum[i];
				mQuestNum[i] = tmp;
			}
		}

	}

	void makeAnswer() {
		// rest is 0..3, so the correct answer lands in position 1..4.
		int rest = rnd.nextInt(4);
		mCurrentAnsPos = 1 + rest;
		// ans[0] holds the correct index so draws skip it; slots 1..4 get four other distinct
		// indexes, which needs at least five values below nMaxCount. Then the slot at
		// mCurrentAnsPos is replaced by the correct index. For example, correct 7, pos 3, draws
		// 3,7(dup),1,9,0 give {7,3,1,9,0}; replacing slot 3 gives mAns {3,1,7,0}.
		int ans[] = new int[5];
		ans[0] = mQuestNum[mQuestionCount];
		int k = 1;
		do {
			int n1 = rnd.nextInt(nMaxCount);
			boolean duplicate = false;
			for (int l = 0; l < k; l++) {
				if (ans[l] == n1) {
					duplicate = true;
					break;

				}
			}
			if (duplicate == false) {
				ans[k] = n1;
				k++;
			}
		} while (k < 5);

		ans[mCurrentAnsPos] = mQuestNum[mQuestionCount];
		for (int j = 1; j <= 4; j++) {
			mAns[j - 1] = ans[j]; // arry number 0 ,1 ,2 , 3
		}
		viewAnswer();
	}

	int makeNumber(int max) {
		return getRandomMath(max, 1);

	}

	/**
	 * Math.random() is in [0,1), so the result runs from min to min+max-1; makeNumber(6) gives
	 * 1..6.
	 */
	public int getRandomMath(int max, int min) {
		return (int) (Math.random() * max) + min;
	}


	String getEllapse() {
		long end = SystemClock.elapsedRealtime();
		// Remaining time is 30 s minus elapsed; after 12,345 ms elapsed, 17,655 ms remain and show
		// as "00:17:65" (minutes, seconds, hundredths).
		long millis = 30 * 1000 - (end - mBaseTime);
		long min, sec;
		
		// Once mEnd is set, later calls just return "" and do not start the result screen again.
		if ((millis <= 0) && (mEnd == false)) {
			mEnd = true;
			stopTimer();

			// 게임 오버
			onGameOver();
			return "";
		}
		if (!mEnd) {
			long s = millis / 1000;
			millis %= 1000;
			min = s / 60;
			sec = s % 60;
			return String.format("%02d:%02d:%02d", min, sec, millis / 10);
		}
		return "";
	}

	void onGameOver() {
		// 결과 화면으로 넘긴다
		final Intent intent = new Intent(MainOXActivity.this, ResultActivity.class);
        // CLEAR_TOP makes an existing ResultActivity in the task come to the top, with the
        // activities above it removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// A new UUID is made each game, so every result gets its own seq, while deviceid stays the
		// device's ANDROID_ID.
		String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String seq = UUID.randomUUID().toString();

		intent.putExtra("deviceid", deviceId);
		intent.putExtra("seq", seq);
		intent.putExtra("nickname", mNickname);
		intent.putExtra("score", String.valueOf(mScore));
		intent.putExtra("course", String.valueOf(mCourse));
		startActivity(intent);
		// Finishing means Back from the result screen does not return to a quiz that has ended.
		finish();
		
	}
	/**
	 * A null context or key does nothing; commit writes synchronously.
	 */
	void setString(Context context, String prefName, String key, String value) {
		if ((context == null) || (key == null))
			return;

		SharedPreferences pref = getPreference(context, prefName);

		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(key, value);
				edit.commit();
			}
		}
	}

	/**
	 * Returns "" when the context or key is null, or when the key is absent.
	 */
	String getString(Context context, String prefName, String key) {
		if ((context == null) || (key == null))
			return "";
		SharedPreferences pref = getPreference(context, prefName);

		if (pref != null) {
			return pref.getString(key, "");
		} else {
			return "";
		}
	}

	public SharedPreferences getPreference(Context context, String prefName) {
		if (context == null)
			return null;
		// A null or empty name falls back to the overload below.
		if ((prefName == null) || (prefName.length() <= 0)) {
			return getPreference(context); // if there is no string
		}

		return context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreference(Context context) {
		if (context == null)
			return null;

		return context.getSharedPreferences("", Context.MODE_PRIVATE);
	}

	/**
	 * handleMessage runs on the main thread. Each message 0 redraws the clock and reposts itself
	 * with no delay, so the display refreshes as often as the queue allows until message 1 clears
	 * the pending redraw.
	 */
	Handler mTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_THREAD_STOP_MESSAGE) {
				removeMessages(0);
				return;
			}
			// 스탑워치 시간 표시
			mEllapse.setText(getEllapse());
			
			// 곧바로 다시 갱신 요청
			sendEmptyMessage(0);
		}
	};
	/**
	 * Changing the configuration affects later resource lookups, so it must run before initLayout
	 * reads the string arrays.
	 */
	private void setKorLang()
	{
		Locale locale = Locale.KOREA;
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,getResources().getDisplayMetrics());
	}
	
}
