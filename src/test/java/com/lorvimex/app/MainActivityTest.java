/*
 * Robolectric tests of MainActivity's start-up and WebView handling. Each test builds a fresh
 * activity through start() and then reads the WebView's shadow to see which URL was loaded last
 * and which WebViewClient was installed. Offline start-up is simulated by replacing the active
 * network in the shadow ConnectivityManager before the activity is built, so that setting must
 * come first. The other tests call the installed client's callbacks directly and check which
 * loading overlays and page sections each callback shows or hides.
 */
package com.lorvimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity through create, start, resume and becoming visible, so its views
     * and WebView client exist when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void onlineStartLoadsTheSite() {
        WebView webView = webView(start());

        assertEquals(AppUtils.WEB_URL, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void offlineStartOpensTheBundledErrorPage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Both a missing active network (null) and one reported as disconnected must count as
        // offline.
        for (NetworkInfo network : new NetworkInfo[] {null, disconnected}) {
            // This must be set before start(), because the network check happens while the
            // activity is being set up.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            MainActivity activity = start();

            assertEquals(AppUtils.ERRORPAGE_URL, shadowOf(webView(activity)).getLastLoadedUrl());
            assertEquals(View.GONE, visibility(activity, R.id.iv_splash));
            assertEquals(View.GONE, visibility(activity, R.id.tv_loading));
            assertEquals(View.GONE, visibility(activity, R.id.progress));
            // Strips the asset URL prefix to get the path inside the app's assets; open() throws
            // if the bundled error page is absent, which fails the test.
            String asset = AppUtils.ERRORPAGE_URL.substring("file:///android_asset/".length());
            activity.getAssets().open(asset).close();
        }
    }

    @Test
    public void loadingOverlaysCoverThePageUntilItIsFinished() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ImageView splash = activity.findViewById(R.id.iv_splash);

        client.onPageStarted(webView, AppUtils.WEB_URL, null);
        // onPageStarted does not set the splash drawable synchronously, so this polls up to 100
        // times, running pending main-looper tasks and sleeping 20 ms each time (about two seconds
        // in all), before asserting.
        for (int i = 0; i < 100 && splash.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(splash.getDrawable());
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_loading));
        assertEquals(View.INVISIBLE, webView.getVisibility());

        client.onPageFinished(webView, AppUtils.WEB_URL);
        assertEquals(View.GONE, visibility(activity, R.id.progress));
        assertEquals(View.GONE, visibility(activity, R.id.tv_loading));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A later page start shows only the progress bar; the splash stays gone, so it covers only
        // the first load.
        client.onPageStarted(webView, AppUtils.WEB_URL + "/next", null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.progress));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void startPageSectionsAreHiddenAndShownElsewhere() {
        WebView webView = webView(start());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // No page URL yet, as while the first page is loading.
        webView.loadUrl(null);
        // The client answers a resource load by injecting a javascript: URL, which the shadow
        // records as the last loaded URL; with no current page the sections are shown.
        client.onLoadResource(webView, "https://webapp.example/app.css");
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(".style.display='block'; })()"));

        // Upper-casing the start URL checks that matching it ignores case, so here the sections
        // are hidden.
        webView.loadUrl(AppUtils.WEB_URL.toUpperCase());
        client.onLoadResource(webView, "https://webapp.example/app.css");
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(".style.display='none'; })()"));

        webView.loadUrl("https://webapp.example/profile");
        client.onLoadResource(webView, "https://webapp.example/app.css");
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(".style.display='block'; })()"));
    }
}
