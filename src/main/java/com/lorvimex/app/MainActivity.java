/*
 * Hosts one WebView that shows the web app, with a splash image and loading text on the first page
 * load and a progress wheel on later loads. onCreate checks connectivity once. With no active
 * connection it hides every loading view and loads the bundled error page, and no WebViewClient is
 * installed. With a connection it configures the WebView, loads the start address and attaches a
 * client whose callbacks drive the loading views. onPageStarted hides the WebView and shows
 * loading views, and onPageFinished reverses that. onLoadResource hides page sections when the
 * current page is the start address and shows them on any other page. The callbacks share
 * isFirstTime and loadedURL.
 */
package com.lorvimex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MainActivity extends AppCompatActivity {

    /**
     * Shows the remote app when online and the local error page when offline.
     */
    private WebView mWebview;
    private ProgressWheel mProgress;
    private ImageView ivSplash;
    private TextView tvLoading;

    /**
     * True only until the first onPageStarted, so only the first load gets the splash. The field
     * initializer resets it whenever a new activity instance is created.
     */
    private boolean isFirstTime=true;

    /**
     * Last page URL read in onLoadResource, used there for logging and the start-page comparison.
     */
    private String loadedURL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView, because before it the layout is not inflated
        // and findViewById would return null.
        setContentView(R.layout.activity_main);

        mWebview = findViewById(R.id.webview);
        mProgress = findViewById(R.id.progress);
        ivSplash = findViewById(R.id.iv_splash);
        tvLoading = findViewById(R.id.tv_loading);

        // Checked only at creation; a connection lost afterwards does not switch to the error
        // page.
        if (isNetworkAvailable()) {

            WebSettings settings = mWebview.getSettings();
            settings.setBuiltInZoomControls(true);
            // JavaScript is needed both by the page and by the javascript: URLs injected in
            // onLoadResource.
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            mWebview.loadUrl(AppUtils.WEB_URL);
            mWebview.getSettings().setAppCacheEnabled(true);
            // LOAD_DEFAULT serves cached resources when HTTP cache headers allow and otherwise
            // fetches from the network.
            mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Installing any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app.
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // The first load shows the splash screen, later loads only the progress wheel
                    if (isFirstTime) {
                        isFirstTime = false;
                        // Glide loads the splash drawable asynchronously into ivSplash, caching
                        // the source data on disk and cross-fading it in.
                        Glide.with(MainActivity.this).load(R.drawable.splash_screen).diskCacheStrategy (DiskCacheStrategy.SOURCE).crossFade().into(ivSplash);
                        ivSplash.setVisibility(View.VISIBLE);
                        tvLoading.setVisibility(View.VISIBLE);
                    } else {
                        mProgress.setVisibility(View.VISIBLE);
                    }

                    // Hidden for every load, so pages in progress are not shown; onPageFinished
                    // makes it visible again.
                    mWebview.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                    // Uses the WebView's page URL, not the url parameter, which names each image
                    // or script being fetched, so the check follows the page, not the resource.
                    loadedURL = mWebview.getUrl();
                    Log.d("Load URL",String.valueOf(loadedURL));

                    // Hide page sections on the start page, show them again elsewhere
                    if(AppUtils.WEB_URL.equalsIgnoreCase(loadedURL)){

                        // Each javascript: URL runs one statement against the current DOM, and
                        // indexes [0] to [5] pick the first six elements carrying all the listed
                        // classes. If an index has no element, that statement throws in the page
                        // and changes nothing, while the other calls still run separately. Because
                        // this runs on every resource load, the styles are reapplied as more
                        // resources arrive.
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('footer-container')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('fa fa-2x fa-arrow-circle-down ng-scope')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[1].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[2].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[3].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[4].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[5].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space mascot-text container-slide ng-scope')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container validate_by_experts_from no-space ng-scope')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[0].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[1].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[2].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[3].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[4].style.display='none'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[5].style.display='none'; })()");

                    }else{

                        // Sets display to 'block' whatever display value the element had before it
                        // was hidden.
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('footer-container')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('fa fa-2x fa-arrow-circle-down ng-scope')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[1].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[2].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[3].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[4].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space ng-scope')[5].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container no-space mascot-text container-slide ng-scope')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('container validate_by_experts_from no-space ng-scope')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[0].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[1].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[2].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[3].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[4].style.display='block'; })()");
                        mWebview.loadUrl("javascript:(function() { document.getElementsByClassName('section-separator container-slide ng-scope')[5].style.display='block'; })()");

                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                    // Runs after every finished page, so the splash views hidden here do not
                    // return, because isFirstTime is already false.
                    tvLoading.setVisibility(View.GONE);
                    ivSplash.setVisibility(View.GONE);

                    // Reveals the page, which onPageStarted hid.
                    mWebview.setVisibility(View.VISIBLE);
                }


            });
        } else {
            // Offline path: only the error page shows. The settings stay at WebView defaults, so
            // JavaScript is off for it, and no client callbacks run.
            tvLoading.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            ivSplash.setVisibility(View.GONE);
            // The page is read from the app's assets, so it loads without a network.
            mWebview.loadUrl(AppUtils.ERRORPAGE_URL);
        }
    }

    /**
     * Returns false when there is no active network. getActiveNetworkInfo needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // isConnected reports that a link is established. It does not confirm the web app's server
        // is reachable, so an online device can still get a failing load.
        return (activeInfo != null && activeInfo.isConnected());
    }
}
