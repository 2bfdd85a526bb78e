/*
 * Robolectric tests of BrowserActivity, the web page screen opened with the extras keyword, target
 * and Lang. Each test builds the screen, then reads what its WebView's shadow last loaded, which
 * activities the screen started, or which dialog it showed. Together they cover choosing the page
 * by target, loading it again after recreation, voice search through the speech recognizer's
 * result, the web client's handling of intent links and plain links, and the confirmation dialog
 * on an SSL error.
 */
package com.ixbeto.moviehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Runs the screen through the whole setup lifecycle with Lang fixed at 0, so only keyword and
     * target vary between tests.
     */
    private static BrowserActivity open(String keyword, String target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("keyword", keyword)
                .putExtra("target", target)
                .putExtra("Lang", 0);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView web(BrowserActivity activity) {
        // Returns null if the current layout has no such view, which
        // recreatedScreenShowsThePageAgain checks after the rebuild.
        return activity.findViewById(R.id.webInfo);
    }

    @Test
    public void keywordOpensTheWikiOrTheCityGuide() {
        // Target wiki loads the keyword's wiki page, while target map loads the city guide with
        // the name form-encoded in the query, so the space in New York becomes a plus.
        assertEquals("https://en.m.wikipedia.org/wiki/Seoul", shadowOf(web(open("Seoul", "wiki"))).getLastLoadedUrl());
        assertEquals("http://www.cityguide.example:52273/city?name=New+York",
                shadowOf(web(open("New York", "map"))).getLastLoadedUrl());
    }

    @Test
    public void recreatedScreenShowsThePageAgain() {
        // This intent carries no Lang extra, so the screen has to work on its default language.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("keyword", "Seoul")
                .putExtra("target", "map");
        // recreate destroys the activity and builds a new one, and the new WebView is expected to
        // load the same page again.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().recreate().get();
        assertNotNull(web(activity));
        assertEquals("http://www.cityguide.example:52273/city?name=Seoul", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void voiceSearchOpensTheSpokenCity() throws Exception {
        BrowserActivity activity = open("Seoul", "map");
        activity.mVoiceBtn.performClick();

        ShadowActivity.IntentForResult request = null;
        // The recognizer may be started after the click returns, so the test checks every 20 ms,
        // up to 250 times (about five seconds), before failing.
        for (int i = 0; i < 250 && request == null; i++) {
            Thread.sleep(20);
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the recognizer is started", request);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        // With Lang 0 the request asks for US English and shows the search_comment prompt.
        assertEquals("en-US", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(activity.getString(R.string.search_comment),
                request.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Collections.singletonList("Busan")));
        // Delivers the spoken list as if the recognizer returned RESULT_OK; the first result,
        // Busan, is expected both in a toast and as the city loaded.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, spoken);
        assertEquals("Busan", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.cityguide.example:52273/city?name=Busan", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void webClientSendsLinksToTheirPlace() {
        BrowserActivity activity = open("Seoul", "wiki");
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // an intent: link whose app is missing goes to the market search for its package
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=scanner;package=com.example.scanner;end"));
        // Nothing is installed for the link's scheme here, so the expected fallback is a market
        // search built from the link's package= part.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"), market.getData());

        // A plain https link is also consumed, returning true, and is loaded into the same WebView
        // instead of being left to the default handling.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/page"));
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sslErrorAsksBeforeGoingOn() {
        BrowserActivity activity = open("Seoul", "wiki");
        WebView web = web(activity);
        SslErrorHandler handler = new SslErrorHandler();
        // The certificate only has to be well formed; the error passed on is of type
        // SSL_UNTRUSTED.
        SslCertificate certificate = new SslCertificate("example.org", "Example CA", "20260101000000Z", "20270101000000Z");

        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://example.org/"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_proceed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click listener runs through the main looper, so the looper is idled before
        // checking that the handler was told to proceed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(handler).wasProceedCalled());
    }
}
