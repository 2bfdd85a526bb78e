/*
 * Runs the quiz's start screen: the player enters a nickname and picks a course, and both are
 * saved in the "hitouchmath" preferences so they come back on the next launch. initLayout wires
 * the action bar, the buttons and the saved values. The course picker reports back through
 * onActivityResult, which updates mCourse and the saved course. Pressing start checks the nickname
 * and course, hides the form and runs a 3-2-1 image countdown whose onFinish calls gameStart to
 * open the quiz screen that matches mCourse.
 */
package com.ixbeto.moviehistory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class StartActivity extends AppCompatActivity {

    private boolean mBackPressed = false;
    private final String TAG = "Hitouchmath_StartActivity";
    String mNickname;
    EditText mNicknameET;
    TextView mStartBtn;
    TextView mSelectCourseBtn;
    TextView mTextCourse;
    TextView mSplit;
    TextView mRankBtn;
    private String mPrefName = "MathPref";
    /**
     * Used as the request code for the course picker, and onActivityResult compares it with the
     * result code, so the picker has to finish with 3 as its result for the choice to be applied.
     */
    public static final int RESULT_SELECT_COURSE = 3;
    /**
     * 0 means no course chosen, and the start button refuses to go on while it is 0; gameStart
     * branches on 201, 202 and 203.
     */
    int mCourse = 0;
    /**
     * Null until the first start; onDestroy cancels it if it was created.
     */
    CountDownTimer mCountDown = null;
    ImageView mCountDown1, mCountDown2, mCountDown3;

    /**
     * Holds the id returned by SoundPool.load, which playSound passes to play.
     */
    private int sound_beep;
    private SoundPool sound_pool;

    private AnimationDrawable frameAnimation;
    Animation anima;
    static ActionBar bar;
    ImageView mAniCountView;

    int step = 5;
    /**
     * Counts down from 3 in onTick; startCountDownTimer sets it back to 3 for each start.
     */
    int mCountNum = 3;
    /**
     * 1 comes from the incoming "Lang" extra and switches resources to Korean; the value is
     * forwarded to the course picker and the quiz.
     */
    int mLang = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Looked up before initLayout, which fills this field with the saved nickname and sets its
        // focus rules.
        mNicknameET = findViewById(R.id.etNickname);

        initLayout();

        // Requests and shows the ad banner from the layout once the rest of the screen is set up.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would open the quiz from a screen that is gone.
        if (mCountDown != null) mCountDown.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the form again, since the start click hides it before the quiz opens; this is what
        // the player sees on returning.
        mNicknameET.setVisibility(View.VISIBLE);
        mStartBtn.setVisibility(View.VISIBLE);
        mTextCourse.setVisibility(View.VISIBLE);
        mSelectCourseBtn.setVisibility(View.VISIBLE);
        mRankBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        //시스템 백버턴을 눌렀을때 처리
        super.onBackPressed();
    }

    //-----------------------Sound
    private void initSound() {
        // Allows up to 5 sounds at once on the music stream.
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_beep = sound_pool.load(this, R.raw.tick, 1);
    }

    public void playSound() {
        // Plays at full left and right volume, priority 0, no loop and normal rate.
        sound_pool.play(sound_beep, 1, 1, 0, 0, 1);
    }
    //-----------------------

    // 액션바 초기화
    void initLayout() {
        /*======================  actionbar Setting ========================*/
        bar = getSupportActionBar();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.layout_action_quiz_bar);
        // Reads back the inflated custom view so it can be set again and its Toolbar parent
        // reached below.
        View view = getSupportActionBar().getCustomView();
        bar.setDisplayShowTitleEnabled(true);
        bar.setCustomView(view); // 액션바에 표시할 커스텀 뷰 설정


        //액션바와 액션바 내 버튼 사이의 여백을 없애줌
        Toolbar parent = (Toolbar)bar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);


        anima = AnimationUtils.loadAnimation(this, R.anim.alpha);
        /*======================  actionbar setting end  ========================*/

        Intent intent = getIntent();

        // getExtras is null when the screen is opened without extras, and mLang then stays 0.
        if(intent.getExtras() != null) {
            mLang = intent.getExtras().getInt("Lang");
            // Applied after setContentView, so it affects resources looked up from here on, such
            // as toast texts and the step label.
            if(mLang == 1) setKorLang();
        }

        // The banner button is shown only when the app_lang resource is exactly "ko".
        if("ko".compareTo(getResources().getString(R.string.app_lang)) == 0) {
            mBannerButton = findViewById(R.id.banner);
            mBannerButton.setVisibility(View.VISIBLE);
        }

        mStartBtn = findViewById(R.id.startBtn);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputNickname = mNicknameET.getText().toString();
                // Only an empty field is refused; a name made of spaces passes.
                if("".equalsIgnoreCase(inputNickname)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.inputname), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mCourse == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectstep), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Removes focus from the name field before it is hidden; its touch listener makes
                // it focusable again.
                mNicknameET.setFocusable(false);

                // Saved so the next launch fills the field and moves focus to the start button.
                setString(getApplicationContext(), "hitouchmath", "nickname", inputNickname);

                mNickname = inputNickname;

                mNicknameET.setVisibility(View.GONE);
                mStartBtn.setVisibility(View.GONE);
                mTextCourse.setVisibility(View.GONE);
                mSelectCourseBtn.setVisibility(View.GONE);
                mRankBtn.setVisibility(View.GONE);

                startCountDownTimer();

            }
        });

        mSelectCourseBtn = findViewById(R.id.selectCourseBtn);
        mSelectCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CourseSelectActivity.class);
                intent.putExtra("Lang", mLang);
                // Passes mLang so the picker uses the same language as this screen.
                startActivityForResult(intent, RESULT_SELECT_COURSE);
            }
        });

    mRankBtn = findViewById(R.id.rankBtn);
    mRankBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the result screen in rank mode with whatever the name field holds and the
            // current course as a string, even when no course has been chosen yet (it is then
            // "0").
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.putExtra("nickname", mNicknameET.getText().toString());
            intent.putExtra("course", String.valueOf(mCourse));
            intent.putExtra("rank", 1);
            startActivity(intent);
        }
    });

        mCountDown1 = findViewById(R.id.ivCountDown1);
        mCountDown2 = findViewById(R.id.ivCountDown2);
        mCountDown3 = findViewById(R.id.ivCountDown3);

        mTextCourse = findViewById(R.id.tvCourse);

        // getString returns "" when nothing is saved, so on first launch the name field gets
        // focus, and otherwise the start button does.
        String nickname = getString(this, "hitouchmath", "nickname");
        // 닉네임 정보 없으면 입력하도록...
        if("".equalsIgnoreCase(nickname)) {
            mNicknameET.setFocusable(true);
        } else {
            mStartBtn.setFocusable(true);
        }
        mNicknameET.setText(nickname);
        mNicknameET.setVisibility(View.VISIBLE);
        mNicknameET.bringToFront();
        mNicknameET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Returning false lets the normal touch handling, such as placing the cursor and
                // opening the keyboard, run after focus is restored.
                return false;
            }
        });

        String selCourse = getString(this, "hitouchmath", "course");
        String selCourseName = getString(this, "hitouchmath", "coursename");
        // The saved value was written from an int in onActivityResult, so a saved "202" becomes
        // mCourse 202.
        if(!selCourse.isEmpty()) mCourse = Integer.valueOf(selCourse);
        if(!selCourseName.isEmpty()) mTextCourse.setText(getResources().getString(R.string.step) + " : " + selCourseName);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 3 is handled, and any other result leaves the course unchanged.
        switch(resultCode) {
            case RESULT_SELECT_COURSE:
                String selectedcourse = data.getStringExtra("selectedcourse");
                int selectedpos = data.getIntExtra("selectedpos", -1);
                Log.d("return pos = ", selectedcourse);

                mTextCourse.setText(getResources().getString(R.string.step) + " : " + selectedcourse);
                mCourse = selectedpos;
                setString(this, "hitouchmath", "course", String.valueOf(selectedpos));
                setString(this, "hitouchmath", "coursename", selectedcourse);
                break;
        }
    }

    ImageButton mBannerButton;
    /**
     * Opens the fixed banner address in whichever app handles ACTION_VIEW for it.
     */
    public void clickBanner(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.banner-site.example")));
    }

    /**
     * Builds a fresh Configuration that holds only the Korean locale and applies it to this
     * activity's Resources.
     */
    private void setKorLang() {
        Locale locale = Locale.KOREA;
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Called only from the countdown's onFinish, after the start button has refused a course of 0.
     * Course 201 opens MainOXActivity in "Flag" mode, 202 opens Main2Activity in "Flag" mode, and
     * 203 opens MainOXActivity in "Map" mode.
     */
    void gameStart() {
        // step1, step2, step3에 따른 실행문제 분기 처리
        Intent intent = null;
        switch(mCourse) {
            case 201: // step 1
                intent = new Intent(this, MainOXActivity.class);
                intent.putExtra("nMode", "Flag");
                break;
            case 202: // step 2
                intent = new Intent(this, Main2Activity.class);
                intent.putExtra("nMode", "Flag");
                break;
            case 203: // step local
                intent = new Intent(this, MainOXActivity.class);
                intent.putExtra("nMode", "Map");
                break;
        }

        intent.putExtra("course", mCourse);
        intent.putExtra("nickname", mNickname);

        intent.putExtra("Lang", mLang);

        startActivity(intent);
    }
    // CountDown Timer
    public void startCountDownTimer() {
        // Reset so that a second start, after returning from the quiz, counts from 3 again.
        mCountNum = 3;
        // Runs for 2000 ms with a tick every 500 ms. Each tick moves one image along (3, then 2,
        // then 1), and ticks after mCountNum drops below 1 change nothing.
        mCountDown = new CountDownTimer(2000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(mCountNum == 3) {
                    mCountDown3.setVisibility(View.VISIBLE);
                    mCountDown3.bringToFront();
                }
                else if(mCountNum == 2) {
                    mCountDown3.setVisibility(View.GONE);
                    mCountDown2.setVisibility(View.VISIBLE);
                    mCountDown2.bringToFront();
                } else if(mCountNum == 1) {
                    mCountDown2.setVisibility(View.GONE);
                    mCountDown1.setVisibility(View.VISIBLE);
                    mCountDown1.bringToFront();
                }

                mCountNum--;
            }

            @Override
            public void onFinish() {
                // Hides the last number before the quiz opens, so the screen is clear when the
                // player returns.
                mCountDown1.setVisibility(View.GONE);

                gameStart();
            }
        };
        mCountDown.start();
    }

    /**
     * Starts a worker thread that, while mCountNum is above 0, sends message 1, sleeps 500 ms,
     * sends message 2 and decrements mCountNum. From 3 that makes three pairs over about 1.5 s,
     * and it shares mCountNum with the timer.
     */
    public void startCountDown() {
        final Handler handler = new MyHandler(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                while(mCountNum>0) {
                    handler.sendEmptyMessage(1);
                    try{
                        Thread.sleep(500);
                    }catch(InterruptedException e){}

                    Message msg=Message.obtain();
                    msg.what=2;
                    handler.sendMessage(msg);
                    mCountNum--;
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    ///////////////////////////////////////////   SharedPreferences util   /////////////////////////////////////////////
    private void setString(Context context, String prefName, String key, String value) {
        if(context != null && key != null) {
            SharedPreferences pref = getPreference(context, prefName);
            if(pref != null) {
                SharedPreferences.Editor ed = pref.edit();
                if(ed != null) {
                    ed.putString(key, value);
                    ed.commit();
                }
            }
        }
    }

    /**
     * Returns "" for a missing key or a null context, which is the value the callers test for.
     */
    private String getString(Context context, String prefName, String key) {
        if(context != null && key != null) {
            SharedPreferences pref = getPreference(context, prefName);
            if(pref != null) {
                return pref.getString(key, "");
            }
        }
        return "";
    }

    /**
     * A null or empty file name falls back to the default file named by mPrefName.
     */
    public SharedPreferences getPreference(Context context, String prefName) {
        if(context != null) {
            if(prefName != null && prefName.length() > 0) {
                return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            } else {
                return getPreference(context);
            }
        } else {
            return null;
        }
    }
    public SharedPreferences getPreference(Context context) {
        if(context != null) {
            return context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    ////////////////////////////////////////// Menu ////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The settings item is consumed without any action.
            case R.id.action_settings:

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
