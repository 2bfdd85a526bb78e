/*
 * Shows a web page in a WebView, picked from the starting intent's "keyword", "target" and "Lang"
 * extras. A "map" target opens the city guide address, and a "wiki" target opens English or Korean
 * mobile Wikipedia. The back key walks the WebView's history before leaving. The floating button
 * runs VoiceTask, which starts the speech recognizer; onActivityResult takes the top phrase and
 * loads its city guide page through viewImage. mLang is set once from the extras and then decides
 * both the Wikipedia host and the recognizer language. WebClient keeps ordinary links inside the
 * WebView, hands app links to other apps and asks before going past certificate errors.
 */
package com.ixbeto.moviehistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class BrowserActivity extends AppCompatActivity {

    private final String TAG = "ITouch_WebActivity";

    private WebView mWeb;
    private final static int REQUEST_VOICE = 4;

    FloatingActionButton mVoiceBtn;

    /**
     * 0 means English and 1 means Korean, read from the "Lang" extra; it stays 0 when that extra
     * is absent.
     */
    private int mLang = 0;

    static ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated screen (after a rotation) has no views yet, so the layout is set up each time.
        initLayout();

        // 광고 배너
        AdView mAdView = findViewById(R.id.adView);
        // The banner is looked up only after initLayout, because the view exists only once the
        // layout is set.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened in the WebView, and it leaves the activity only
        // when there is no earlier page.
        if (mWeb != null && mWeb.canGoBack())
            mWeb.goBack();
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds the screen and then loads the start page, so it needs an intent that carries a
     * "target" extra, since both branches below call target.equalsIgnoreCase.
     */
    private void initLayout() {

        setContentView(R.layout.activity_browser);

        setTitle(getString(R.string.title_web_info));

        // custom action bar view
        bar = getSupportActionBar();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.layout_action_map_bar);

        View mCustomView = getSupportActionBar().getCustomView();

        bar.setDisplayShowTitleEnabled(true);
        bar.setCustomView(mCustomView);

        // Clearing the parent Toolbar's content insets lets the custom bar view reach both edges;
        // the cast relies on the support action bar placing the custom view inside a Toolbar.
        Toolbar parent = (Toolbar) bar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mVoiceBtn = findViewById(R.id.voiceBtn);
        // The click only starts VoiceTask, which in turn calls getVoice to open the recognizer.
        mVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VoiceTask().execute();
            }
        });

        mWeb = findViewById(R.id.webInfo);
        // With this client, links open inside this WebView rather than in another browser, and
        // JavaScript lets the pages run their scripts.
        mWeb.setWebViewClient(new WebClient());
        mWeb.getSettings().setJavaScriptEnabled(true);

        String keyword = null;
        String target = null;
        // These two templates are used only when no keyword is given; the keyword branch repeats
        // the same addresses inline.
        String url_wiki = "https://ko.m.wikipedia.org/wiki/%s";
        String url_map = "http://www.cityguide.example:52273/city?name=%s";
        String url = null;

        Intent intent = getIntent();

        if ((intent.getExtras()) != null) {

            keyword = intent.getExtras().getString("keyword");
            target = intent.getExtras().getString("target");
            mLang = intent.getExtras().getInt("Lang");
            // Switching to Korean here affects strings read later, such as the recognizer prompt
            // and the certificate dialog texts.
            if (mLang == 1)
                setKorLang();
        }

        if (keyword != null) {
            String ekeyword = encode(keyword);

            if (target.equalsIgnoreCase("map")) {
                url = String.format("http://www.cityguide.example:52273/city?name=%s", ekeyword);
            } else if (target.equalsIgnoreCase("wiki")) {
                // Any Lang value other than 0 picks the Korean host.
                if(mLang == 0)  // english
                    url = String.format("https://en.m.wikipedia.org/wiki/%s", ekeyword);
                else            // korean
                    url = String.format("https://ko.m.wikipedia.org/wiki/%s", ekeyword);
            }
        } else {
            // Without a keyword, each template is filled with "", so the bare search or wiki
            // address is opened, for example ...city?name= with nothing after it.
            if (target.equalsIgnoreCase("map")) {
                url = String.format(url_map, "");
            } else if (target.equalsIgnoreCase("wiki")) {
                if(mLang == 0)  // english
                    url = String.format("https://en.m.wikipedia.org/wiki/%s", "");
                else            // korean
                    url = String.format(url_wiki, "");
            }
        }

        mWeb.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only the result code is checked. The recognizer's list is ordered by confidence, so
            // entry 0 is its best match.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String keyword = matches.get(0);
            Toast.makeText(getBaseContext(), keyword, Toast.LENGTH_SHORT).show();
            Log.d("onActivityResult keyword=", keyword);
            viewImage(keyword);
        }
    }

    /**
     * The spoken phrase always opens the city guide page, whatever target the screen started with;
     * for example, "Busan" loads ...city?name=Busan.
     */
    void viewImage(String keyword) {

        String url = String.format("http://www.cityguide.example:52273/city?name=%s", encode(keyword));

        mWeb.loadUrl(url);
    }

    /** The keyword as it goes into a page address (UTF-8, URL-encoded). */
    private static String encode(String keyword) {
        // UTF-8 is a charset that every Java platform must support, so the catch is not expected
        // to run. If it did, null would be returned and formatted into the address as "null".
        String ekeyword = null;
        try {
            ekeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ekeyword;
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Intent intent = null;

            // These schemes name apps rather than pages, so they are turned into intents instead
            // of being loaded.
            if (url.startsWith("intent:") || url.startsWith("market:") || url.startsWith("ispmobile:")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    // Returning false lets the WebView try the malformed address itself.
                    return false;
                }
                // The intent is narrowed to activities that accept BROWSABLE. Its explicit
                // component and selector are dropped, and the URI-permission grant flags are
                // removed, so a link in a page can neither name a specific component nor pass on
                // URI access.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // If no installed app handles the link and it names a package, a store search for
                // that package opens instead. Without a package, false hands the link back to the
                // WebView.
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        // True is returned even when the launch throws, so the WebView never loads
                        // these schemes itself.
                        return true;
                    }

                    return false;
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            } else {
                // Every other address is loaded in this same WebView, and true marks it as handled
                // here.
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);

            String message = getString(R.string.msg_cert_error);
            switch (error.getPrimaryError()) {
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.msg_cert_mismatched_error);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.msg_cert_expired_error);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.msg_cert_trust_error);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.msg_cert_not_yet_error);
                    break;
            }
            // The dialog's title and body come from fixed resources. Continue lets the WebView go
            // on past the certificate error, and Cancel stops the load.
            builder.setTitle(getString(R.string.msg_cert_continue));
            builder.setMessage(getString(R.string.msg_proceed));
            builder.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    public void goAnother(View view) {

    }

    //Task 생성
    public class VoiceTask extends AsyncTask<String, Integer, String> {
        //AsyncTask<파라메터, 진행, 결과> 의미를 가짐.

        String result = null;

        /**
         * getVoice only builds an intent and starts the recognizer, so result stays null. The
         * spoken text arrives later through onActivityResult, not through this task.
         */
        @Override
        protected String doInBackground(String... keyword) {
            try {
                getVoice();
            } catch (Exception e) {
            }

            return result;
        }


        @Override
        protected void onPostExecute(String url) {


        }
    }

    /**
     * Lang 0 asks the recognizer for "en-US" and Lang 1 for "ko-KR"; any other value passes a null
     * language. The result comes back under request code 2.
     */
    private void getVoice() {
        Intent i = new Intent();
        i.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        if(mLang == 0)
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        else if(mLang == 1)
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        else
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, (String) null);

        i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_comment));
        startActivityForResult(i, 2);
    }

    /**
     * A fresh Configuration holding only the Korean locale is applied to this activity's
     * resources, so strings looked up afterwards come from Korean resources.
     */
    private void setKorLang() {
        Locale locale = Locale.KOREA;
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * True when the activity is being recreated with saved state.
     */
    private boolean checkRestart(Bundle savedInstance) {
        return savedInstance != null;
    }



}
