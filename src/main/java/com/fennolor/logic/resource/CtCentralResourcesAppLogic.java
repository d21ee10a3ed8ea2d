package com.fennolor.logic.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityNetwork;
import com.fennolor.ossrv.webredirect.CentralWebRedirect;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.List;

public class CtCentralResourcesAppLogic
{
    private final static String TAG = "CtCentralResourcesAppLogic";

    /**
     * Name of the private preferences file and its boolean key; the constructor reads it and
     * setUseYoutubePlugin writes it, so the choice survives restarts.
     */
    private final static String DEMO_VIDEO_PREF = "DEMO_VIDEO_PREF";
    private final static String USE_YOUTUBE_PLUGIN_SETTING = "USE_YOUTUBE_PLUGIN_SETTING";
    /**
     * Used by setLocale when either the language or the country code is empty.
     */
    private final static String DEFAULT_LANG = "en-US";

    /**
     * Values for setOrientationForPlayer; they are passed unchanged to the player as
     * BUNDLE_PARAM_ORIENTATION.
     */
    public final static int ORIENTATION_ANY = 0;
    public final static int ORIENTATION_PORTRAIT = 1;
    public final static int ORIENTATION_LANDSCAPE = 2;

    private Context m_context = null;

    private WebView m_webView = null;
    private ProgressBar m_progressBar = null;
    private CentralWebRedirect m_webRedirect = null;

    /**
     * m_useYoutubePlugin is the persisted user choice, while m_hasYoutubePlugin only records
     * whether a matching activity was found at construction and is not refreshed later.
     */
    private boolean m_useYoutubePlugin = false;
    private boolean m_hasYoutubePlugin = false;

    private String m_noNetworkPage = null;
    /**
     * Page to restore, written by handleUrl and handleKeyBack and read by getLastPage and the
     * reload link; null means fall back to the start page.
     */
    private String m_lastURL = null;

    /**
     * Holds the escaped form produced by setBluetoothDeviceName, ready to be placed directly in a
     * query string.
     */
    private String m_BTDeviceName = null;
    private String m_locale = null;

    private int m_orientationForPlayer = 0;     // any

    static CtCentralResourcesAppLogic s_appLogic = null;

    public CtCentralResourcesAppLogic(Context context, String appName )
    {
        CtUtilityLogger.v(TAG, "create CtCentralResourcesAppLogic");
        // Keeps the application context so that the WebView and later startActivity calls do not
        // hold on to a caller that may be an activity.
        m_context = context.getApplicationContext();

        m_webRedirect = CentralWebRedirect.instance();
        m_webRedirect.init(m_context, appName);

        // The preference defaults to false, so until the user changes it, videos open in the
        // OpenYouTubePlayer activity.
        m_useYoutubePlugin = m_context.getSharedPreferences(DEMO_VIDEO_PREF, Context.MODE_PRIVATE).getBoolean(USE_YOUTUBE_PLUGIN_SETTING, false);

        m_hasYoutubePlugin = checkForYoutubePlugin();

        // The WebView is built last, once m_context is set, because its clients call back into
        // this object.
        initWebView();
    }

    // whether no (0) / portrait (1) / landscape (2)
    public void setOrientationForPlayer(int orientationFlag)
    {
        m_orientationForPlayer = orientationFlag;
    }

    // to be used to know the device name connected
    public void setBluetoothDeviceName(String deviceName) {
        m_BTDeviceName = deviceName;
        if (m_BTDeviceName != null) {
            // "%" is escaped first so the percent signs added by the later replacements are not
            // escaped again; e.g. "A&B%" becomes "A%26B%25" rather than "A%2526B%25". Only these
            // four characters are escaped.
            m_BTDeviceName = m_BTDeviceName.replace("%", "%25");
            m_BTDeviceName = m_BTDeviceName.replace("&", "%26");
            m_BTDeviceName = m_BTDeviceName.replace("=", "%3d");
            m_BTDeviceName = m_BTDeviceName.replace("?", "%3f");
        }
    }

    // to set the locale information
    public void setLocale(String languageCode, String countryCode) {
        String locale;

        // For example, ("fr","") gives "en-US" and ("fr","CA") gives "fr-CA".
        if ("".equals(languageCode) || "".equals(countryCode)) {
            locale = DEFAULT_LANG;
        } else {
            locale = languageCode + "-" + countryCode;
        }
        m_locale = locale;
    }

    // Set the No Network page
    public void setNoNetworkPage(String pageName) {
        m_noNetworkPage = pageName;
    }

    /**
     * The same WebView moves between frames, and a view can have only one parent, so call
     * resetWebFrame on the old frame before adding the view to a new one.
     */
    public void setWebFrame(FrameLayout webFrame) {
        webFrame.addView(m_webView);
    }

    public void resetWebFrame(FrameLayout webFrame) {
        webFrame.removeView(m_webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        CtUtilityLogger.v(TAG, "configureWebView");
        m_webView = new WebView(m_context);
        m_webView.setBackgroundColor(0x00000000);
        // Every link navigation in the page is routed to handleUrl through this client.
        m_webView.setWebViewClient(new DemoVideoWebViewClient());
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        m_webView.getSettings().setSupportMultipleWindows(false);
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.setWebChromeClient(new DemoViewWebChromeClient());
        m_webView.getSettings().setDomStorageEnabled(true);
        // The application cache starts at 8 MB; when it fills up, DemoViewWebChromeClient raises
        // the quota.
        m_webView.getSettings().setAppCacheMaxSize( 8 * 1024 * 1024 ); // 8MB
        m_webView.getSettings().setAppCachePath( "/data/data/creative.logic.demovideo/cache" );
        m_webView.getSettings().setAllowFileAccess( true );
        m_webView.getSettings().setAppCacheEnabled( true );
        m_webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
    }

    public void configureProgressBar(ProgressBar progressBar)
    {
        CtUtilityLogger.v(TAG, "configureProgressBar");
        // onPageFinished hides this bar, so it must be set before the first page load completes.
        m_progressBar = progressBar;
    }

    public boolean hasYoutubePlugin()
    {
        return m_hasYoutubePlugin;
    }

    public void setUseYoutubePlugin(boolean use)
    {
        // When the value is unchanged nothing happens: there is no preference write and no reload.
        if ( m_useYoutubePlugin != use )
        {
            CtUtilityLogger.v(TAG, "Use Youtube Plugin " + use);
            m_useYoutubePlugin = use;

            // save to preferences
            SharedPreferences mySharedPreferences;
            mySharedPreferences = m_context.getSharedPreferences(DEMO_VIDEO_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            myEditor.putBoolean(USE_YOUTUBE_PLUGIN_SETTING, m_useYoutubePlugin);
            // commit writes synchronously before returning.
            myEditor.commit();

            // Turning the plugin off while an embed page is showing leaves that page and reopens
            // the video in the OpenYouTubePlayer activity; turning it on only affects later links.
            if ( !m_useYoutubePlugin )
            {
                String currUrl = m_webView.getUrl();
                CtUtilityLogger.v(TAG, "restart URL:" + currUrl + " with Open Youtube Player");
                reloadVideoUsingOpenYouTubePlayer(currUrl);
            }
        }
    }

    public boolean getUseYoutubePlugin()
    {
        return m_useYoutubePlugin;
    }

    public String getStartPage()
    {
        // LoadStartPageOperation calls this off the UI thread; when the URL is null, no query is
        // appended and null is returned.
        String startPage = m_webRedirect.getResourcesURL();

        if (startPage != null) {
            // For example, the name "Spk%26One" with the locale "fr-CA" yields
            // "?bn=Spk%26One&lang=fr-CA", and a name alone yields just "?bn=Spk%26One".
            if (m_BTDeviceName != null && m_locale != null) {
                startPage += ("?bn=" + m_BTDeviceName + "&lang=" + m_locale);
            } else if (m_BTDeviceName != null) {
                startPage += ("?bn=" + m_BTDeviceName);
            } else {
                startPage += ("?lang=" + m_locale);
            }
        }

        CtUtilityLogger.v(TAG, "getStartPage:" + startPage);

        return startPage;
    }

    // get last remembered page or start page (USE THIS FOR ON RESUME)
    public String getLastPage(){
        // The remembered page wins; after clearLastPage the start page is rebuilt on each call.
        return m_lastURL != null ? m_lastURL : getStartPage();
    }

    public void clearLastPage()
    {
        m_lastURL = null;
    }

    // returns true if handled, false otherwise
    public boolean handleUrl(String url)
    {
        CtUtilityLogger.v(TAG, "handleUrl url:" + url);
        // Connectivity is checked once, up front, and decides which branch handles the URL.
        boolean isInternetConnected = CtUtilityNetwork.isInternetConnected(m_context);

        if (url != null) {
            if (isInternetConnected) {
                // Embed links are never loaded in the WebView; the video id is taken from the last
                // path segment, e.g. ".../embed/abc" gives "abc".
                if (url.startsWith("http://www.youtube.com/embed")) {
                    if (m_useYoutubePlugin) {
                        loadVideoUsingYouTubeActivity(url);
                    } else {
                        loadVideoUsingOpenYouTubePlayer(url);
                    }
                } else {
                    // handles previously loaded URL
                    if (url.startsWith("http://reload")) {
                        if (m_lastURL != null) {
                            m_webView.loadUrl(m_lastURL);
                        } else {
                            new LoadStartPageOperation().execute();
                        }
                    } else {
                        // handles if the url is still of the same page
                        String currentUrl = m_webView.getUrl();
                        CtUtilityLogger.v(TAG, "handleUrl - currUrl: " + currentUrl);
                        if(currentUrl != null && (currentUrl.equals(url) || currentUrl.equals(url+"#"))) {
                            CtUtilityLogger.v(TAG, "Already at page(). No need to load");
                        } else {
                            // load the page normally
                            m_webView.loadUrl(url);

                            // to not consider no internet connection! See the handleKeyBack().
                            m_lastURL = url;
                        }
                    }
                }
            } else {
                // While offline the requested page is remembered so a reload link can bring it
                // back, but the reload link and the no-network page are not, since restoring them
                // would only land back offline.
                if (!url.startsWith("http://reload") && !url.equals(m_noNetworkPage)) {
                    m_lastURL = url;
                    CtUtilityLogger.v(TAG, "handleUrl() reload - set last page to " + m_lastURL);
                }

                // there is no internet connection
                m_webView.loadUrl(m_noNetworkPage);
            }
        } else {
            // no url given, show the no network page
            m_webView.loadUrl(m_noNetworkPage);
        }

        // Returns true on every path, so shouldOverrideUrlLoading cancels the WebView's own
        // navigation and the loads above take its place.
        return true;
    }

    // return true if handled
    public boolean handleKeyBack() {
        CtUtilityLogger.v(TAG, "handleKeyBack");
        boolean bHandled = false;

        // With no history nothing changes and false is returned, so the caller can handle back
        // itself, for example through handleBackButton.
        if (m_webView.canGoBack()) {
            String currentUrl = m_webView.getUrl();
            m_webView.goBack();
            String previousUrl = m_webView.getUrl();

            // save last page when going back after no internet (considering the reload option)
            if (!previousUrl.equals(m_noNetworkPage)) {
                m_lastURL = m_webView.getUrl();
                CtUtilityLogger.v(TAG, "handleKeyBack() 1 - set last page to " + m_lastURL);
            }

            CtUtilityLogger.v(TAG,"handleKeyBack : currentUrl:" + currentUrl);
            CtUtilityLogger.v(TAG,"handleKeyBack : previousUrl:" + previousUrl);

            // encountered same url upon going back... (happens when a page contains an anchor)
            // if webview canGoBack is true and previousUrl is end with no internet page, go back again
            if (currentUrl.equals(previousUrl) || currentUrl.equals(previousUrl+"#") || previousUrl.equals(m_noNetworkPage)){
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                    // save even if there's no internet
                    m_lastURL = m_webView.getUrl();
                    CtUtilityLogger.v(TAG, "handleKeyBack() 2 - set last page to " + m_lastURL);
                } else {
                    m_lastURL = null;
                    return bHandled;
                }
            }
            bHandled = true;
        }

        return bHandled;
    }

    // when cannot go back and not in ROOT PAGE
    public void handleBackButton(Activity currentActivity) {
        // Exits when nothing is loaded or the exact start-page string, query included, is showing;
        // otherwise it goes to the start page first, so back from a deep page returns home before
        // the activity closes.
        if (m_webView.getUrl() == null || m_webView.getUrl().equals(getStartPage())) {
            currentActivity.finish();
        } else {
            m_webView.loadUrl( getStartPage() );
        }
    }

    private boolean checkForYoutubePlugin()
    {
        // True when at least one installed activity resolves a vnd.youtube view intent; checked
        // only once, from the constructor.
        Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:FUFDSHN4xZ8"));
        List<ResolveInfo> list = m_context.getPackageManager().queryIntentActivities(youTubeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void reloadVideoUsingOpenYouTubePlayer(String url)
    {
        CtUtilityLogger.i(TAG, "reloadVideoUsingOpenYouTubePlayer:" + url);
        try
        {
            // Only embed pages are affected; goBack takes the embed page out of view before the
            // external player opens.
            if ( url.startsWith("http://www.youtube.com/embed") ) // is youtube page
            {
                m_webView.goBack();
                loadVideoUsingOpenYouTubePlayer(url);
            }
        }
        catch(NullPointerException e)
        {
        }
    }

    private void fillMessage(Intent intent, String name, int resId )
    {
        String message = m_context.getResources().getString(resId);
        intent.putExtra(name, message);
    }

    private void fillMessages( Intent intent )
    {
        // Localized strings from the local R class are attached under the com.keyes.video.msg.*
        // extra keys.
        fillMessage(intent, "com.keyes.video.msg.init", R.string.msg_init );
        fillMessage(intent, "com.keyes.video.msg.detect", R.string.msg_detect );
        fillMessage(intent, "com.keyes.video.msg.token", R.string.msg_token );
        fillMessage(intent, "com.keyes.video.msg.loband", R.string.msg_lowBandwidth );
        fillMessage(intent, "com.keyes.video.msg.hiband", R.string.msg_highBandwidth );
        fillMessage(intent, "com.keyes.video.msg.error.title", R.string.title_error );
        fillMessage(intent, "com.keyes.video.msg.error.msg", R.string.msg_error );
    }

    private void loadVideoUsingOpenYouTubePlayer(String url)
    {
        CtUtilityLogger.i(TAG, "loadVideoUsingOpenYouTubePlayer:" + url);
        Uri uri = Uri.parse(url);
        String videoID = uri.getLastPathSegment();
        CtUtilityLogger.v(TAG, "Video ID:" + videoID);

        Intent lVideoIntent = new Intent(null, Uri.parse("ytv://" + videoID), m_context, OpenYouTubePlayerActivity.class);
        // Needed because m_context is the application context, and an activity started from
        // outside an activity context needs a new task.
        lVideoIntent.setFlags(0x10000000);  //Intent.FLAG_ACTIVITY_NEW_TASK
        fillMessages( lVideoIntent );

        Bundle b = new Bundle();
        // 0 means any, 1 portrait and 2 landscape, as stored by setOrientationForPlayer.
        b.putInt("BUNDLE_PARAM_ORIENTATION", m_orientationForPlayer);
        lVideoIntent.putExtras(b);

        m_context.startActivity(lVideoIntent);
    }

    private void loadVideoUsingYouTubeActivity(String url)
    {
        CtUtilityLogger.i(TAG, "loadVideoUsingYouTubeActivity:" + url);
        Uri uri = Uri.parse(url);
        String videoID = uri.getLastPathSegment();
        CtUtilityLogger.v(TAG, "Video ID:" + videoID);

        // YoutubePluginActivity strips the leading "//" from this URI's scheme-specific part to
        // recover the id.
        Intent lVideoIntent = new Intent(null, Uri.parse("ytv://" + videoID), m_context, YoutubePluginActivity.class);
        // Because of NO_HISTORY, the player is not kept on the back stack once the user leaves it.
        lVideoIntent.setFlags(0x50000000);  //Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY
        fillMessages( lVideoIntent );
        m_context.startActivity(lVideoIntent);
    }

    // to avoid network on main UI thread.
    private class LoadStartPageOperation extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params) {
            return getStartPage();
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, where WebView calls have to be made.
            m_webView.loadUrl(result);
        }
    }
    /**
     * Passes each navigation to handleUrl and hides the progress bar when a page finishes loading.
     */
    private class DemoVideoWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            CtUtilityLogger.v(TAG, "URL:" + url);
            if ( handleUrl(url) )
            {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            m_progressBar.setVisibility( View.GONE );
        }
    }

    private class DemoViewWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each time the cache limit is hit, the quota is set to twice the space needed, e.g. 3
            // MB needed gives a 6 MB quota.
            quotaUpdater.updateQuota( 2 * spaceNeeded);
        }
    }

}
