package com.fennolor.logic.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.reflect.InvocationTargetException;

public class YoutubePluginActivity extends Activity
{
    private static final String TAG = "YoutubePluginActivity";

    /**
     * Ids 1 to 4 for the views that setupView creates.
     */
    private static final int VIEW_ID_LINEAR_LAYOUT = 1;
    private static final int VIEW_ID_RELATIVE_LAYOUT = VIEW_ID_LINEAR_LAYOUT + 1;
    private static final int VIEW_ID_WEBVIEW_PLAYER = VIEW_ID_LINEAR_LAYOUT + 2;
    private static final int VIEW_ID_PROGRESS_BAR = VIEW_ID_LINEAR_LAYOUT + 3;
    /**
     * Same value as the platform's sensor-landscape orientation, so the player turns between the
     * two landscape directions with the device.
     */
    private static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

    //Window flag for hardware acceleration
    private static final int FLAG_HARDWARE_ACCELERATED = 0x01000000;

    private WebView mWebView = null;

    private ProgressBar m_progressBar = null;

    /**
     * Set in onCreate only once a non-empty id has been extracted.
     */
    private String mVideoId = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which runs later in setupView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Uri lVideoIdUri = getIntent().getData();
        // With no data, finish() is called and the else branch is skipped, so the rest of onCreate
        // does nothing.
        if (lVideoIdUri == null)
        {
            CtUtilityLogger.i(TAG, "No video ID was specified in the intent.  Closing video activity.");
            finish();
        }
        else
        {
            String lVideoIdStr = lVideoIdUri.getEncodedSchemeSpecificPart();
            if (lVideoIdStr == null || lVideoIdStr.length() == 0)
            {
                CtUtilityLogger.i(TAG, "No video ID was specified in the intent.  Closing video activity.");
                finish();
                // The return is needed because finish() does not stop the rest of onCreate from
                // running.
                return;
            }
            else if (lVideoIdStr.startsWith("//"))
            {
                if (lVideoIdStr.length() > 2)
                {
                    lVideoIdStr = lVideoIdStr.substring(2);
                }
                else
                {
                    CtUtilityLogger.i(TAG, "No video ID was specified in the intent.  Closing video activity.");
                    finish();
                    return;
                }
            }
            mVideoId = lVideoIdStr;

            // The screen stays on during playback; onDestroy clears the flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Hardware acceleration is requested only on Honeycomb and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
            }

            setupView();

            // The id is appended unchanged after "embed/".
            mWebView.loadUrl("http://www.youtube.com/embed/" + mVideoId);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        //Pause the WebView via reflection before destroying it
        if (mWebView != null)
        {
            try
            {
                // Failures to find or invoke the method are swallowed by the catches below, and
                // destruction continues.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
            }
            catch(ClassNotFoundException e)
            {
            }
            catch(NoSuchMethodException e)
            {
            }
            catch(InvocationTargetException e)
            {
            }
            catch(IllegalAccessException e)
            {
            }
        }

        if (mWebView != null)
        {
            mWebView.destroy();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView()
    {
        // A black LinearLayout fills the screen and holds a RelativeLayout that centers both the
        // WebView and the spinner; the spinner is added last so it draws above the WebView.
        LinearLayout lLinLayout = new LinearLayout(this);
        lLinLayout.setId(VIEW_ID_LINEAR_LAYOUT);
        lLinLayout.setOrientation(LinearLayout.VERTICAL);
        lLinLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lLinLayout.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams lLinLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lLinLayout.setLayoutParams(lLinLayoutParms);
        setContentView(lLinLayout);

        RelativeLayout lRelLayout = new RelativeLayout(this);
        lRelLayout.setId(VIEW_ID_RELATIVE_LAYOUT);
        lRelLayout.setGravity(Gravity.CENTER);
        lRelLayout.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams lRelLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lRelLayout.setLayoutParams(lRelLayoutParms);
        lLinLayout.addView(lRelLayout);

        // Setup webview as player
        mWebView = new WebView(this);
        mWebView.setId(VIEW_ID_WEBVIEW_PLAYER);
        RelativeLayout.LayoutParams lWebViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lWebViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mWebView.setLayoutParams(lWebViewLayoutParams);
        // A transparent background lets the black parent show until the page draws.
        mWebView.setBackgroundColor(0x00000000);

        mWebView.setWebViewClient(new DemoVideoWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(false);

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebChromeClient(new DemoViewWebChromeClient());

        mWebView.getSettings().setDomStorageEnabled(true);
        // Same cache settings as the shared WebView: 8 MB to start, with the quota doubled on
        // demand by DemoViewWebChromeClient.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        mWebView.getSettings().setAppCachePath("/data/data/creative.logic.demovideo/cache");
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        lRelLayout.addView(mWebView);

        // Setup progress bar
        m_progressBar = new ProgressBar(this);
        m_progressBar.setIndeterminate(true);
        m_progressBar.setVisibility(View.VISIBLE);
        m_progressBar.setEnabled(true);
        m_progressBar.setId(VIEW_ID_PROGRESS_BAR);
        RelativeLayout.LayoutParams lProgressBarLayoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lProgressBarLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_progressBar.setLayoutParams(lProgressBarLayoutParms);
        lRelLayout.addView(m_progressBar);
    }

    private class DemoVideoWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Hides the spinner when a page finishes; nothing in this activity shows it again.
            m_progressBar.setVisibility(View.GONE);
        }
    }

    private class DemoViewWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the space needed whenever the cache limit is reached, e.g. 2 MB needed
            // gives a 4 MB quota.
            quotaUpdater.updateQuota(2 * spaceNeeded);
        }
    }
}
