/*
 * Hosts a tabbed web screen driven by a serialized Sdk_config and a user-info map taken from the
 * launching Intent. onCreate reads and checks those extras, settles the language, rewrites URLs to
 * https when asked, and initializes GspProxy before building a fullscreen portrait layout whose
 * views are looked up by resource name. Selecting a tab rebuilds the AgentWeb in webViewContainer
 * and loads either the bind URL or the tab's URL with GspProxy's parameters, by GET or POST. A
 * shared Timer posts a timeout message to the main-thread handler after 10 seconds unless page
 * finish, page error, a newer tab change or onDestroy cancels it first.
 */
package com.misarel.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.misarel.webview.log.Logger;
import com.misarel.webview.utils.Constants;
import com.misarel.webview.utils.KeyBoardListener;
import com.misarel.webview.utils.NetworkUtils;
import com.misarel.webview.utils.Tools;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends FragmentActivity {
    /**
     * Set only once pri_init succeeds; the tab setup and the timeout handler use it to show
     * Toasts.
     */
    private Context mContext = null;
    private final String TAG = EntryActivity.class.toString();
    private AgentWeb mAgentWeb = null;
    /**
     * WebView of the current mAgentWeb, replaced together with it in resetWebView; http_send only
     * checks it as a guard before loading.
     */
    private WebView webView = null;
    /**
     * Filled from the "sdk_config" extra in parse_params, which also changes its language, bind
     * URL and tab URLs; every later step reads it.
     */
    private Sdk_config sdk_config = null;
    private Logger mLogger = Logger.getLogger(TAG, false);

    /**
     * At most one pending load-timeout timer; a tab change replaces it, and page finish, page
     * error and onDestroy cancel it.
     */
    private Timer timer;
    private TabLayout mTabLayout;
    private ImageView top_imgview;
    private ProgressBar loadingAnime;
    private LayoutInflater layoutInflater;
    RelativeLayout top_part;
    RelativeLayout.LayoutParams layoutParams;

    private ImageView top_back;
    private ImageView top_close;

    @TargetApi(Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parse_params runs first because pri_init reads the config's language; pri_init runs
        // before setContentView because requestWindowFeature must precede setting content;
        // init_view runs before init_env because init_env attaches listeners to the buttons
        // init_view finds.
        super.onCreate(savedInstanceState);
        try {
            parse_params();
            if (!pri_init()) return;
            mContext = this;
            setContentView(getResources().getIdentifier("sdk_main_fb", "layout", getPackageName()));
            init_view();
            init_env();
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            finish();
            return;
        }
    }

    private boolean pri_init() {
        // Receives the language parse_params settled on, before the network tip below is read from
        // Constants.
        Constants.init(sdk_config.getLang());
        if (! NetworkUtils.isConnect(getApplicationContext()))
        {
            String tip = Constants.NETWORK_NOT_AVAILABLE_TIPS;
            Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        // force portrait, no title bar, fullscreen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }

    private void init_view() {
        init_top_nav();
        init_tab_and_pager();
    }

    private void init_top_nav() {
        top_part = findViewById(getResources().getIdentifier("top_part", "id", getPackageName()));
        // Returning early leaves top_imgview, top_back and top_close null, which is why init_env
        // and onTabChanged check isTop_bar_show before touching them.
        if (!sdk_config.isTop_bar_show()) {
            top_part.setVisibility(View.GONE);
            return;
        }
        // Zero means no background resource was configured, so the bar falls back to plain white.
        if (sdk_config.getTop_bar_bg() != 0) {
            top_part.setBackgroundResource(sdk_config.getTop_bar_bg());
        } else {
            top_part.setBackgroundColor(Color.WHITE);
        }
        top_imgview = findViewById(getResources().getIdentifier("top_img", "id", getPackageName()));
        if (!sdk_config.isTop_textimg_show()) {
            top_imgview.setVisibility(View.GONE);
        }

        top_back = findViewById(getResources().getIdentifier("btn_back", "id", getPackageName()));
        if (!sdk_config.isBack_btn_show()) {
            top_back.setVisibility(View.GONE);
        } else {
            top_back.setImageResource(sdk_config.getBack_btn_id());
        }
        top_close = findViewById(getResources().getIdentifier("btn_close", "id", getPackageName()));
        if (!sdk_config.isClose_btn_show()) {
            top_close.setVisibility(View.GONE);
        } else {
            top_close.setImageResource(sdk_config.getClose_btn_id());
        }
    }

    private void init_tab_and_pager() {
        loadingAnime = findViewById(getResources().getIdentifier("loading_animation", "id", getPackageName()));
        layoutInflater = LayoutInflater.from(this);

        mTabLayout = findViewById(getResources().getIdentifier("tabLayout", "id", getPackageName()));
        // Each tab's tag is an Integer index into getTab_configs, unboxed here to pick the config
        // to load.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabChanged((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        int size = sdk_config.getTab_configs().size();
        // An empty tab list shows a toast and asks the activity to finish.
        if (size < 1) {
            Toast.makeText(mContext, "Tab Config error", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The tab bar's parent is hidden when tabs are disabled or there is a single tab; tabs are
        // still added, so selection still drives loading. Example: size 1 hides the bar yet adds
        // and selects tab 0.
        if (!sdk_config.isTab_bar_show() || size < 2) {
            ViewGroup parent = (ViewGroup) mTabLayout.getParent();
            parent.setVisibility(View.GONE);

        } else {
            if (sdk_config.getTab_bar_bg() != 0) {
                mTabLayout.setBackgroundResource(sdk_config.getTab_bar_bg());
            } else {
                mTabLayout.setBackgroundColor(Color.WHITE);
            }
        }
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabItemView(i));
            // The tag is set before addTab because adding the first tab to an empty TabLayout
            // selects it and fires onTabSelected, which reads the tag.
            tab.setTag(i);
            mTabLayout.addTab(tab);
        }
        // When tab 0 is already selected this reaches onTabReselected, which does nothing, so no
        // second load starts.
        mTabLayout.getTabAt(0).select();
    }

    /**
     * Inflates tab_content_fb without a parent and gives its image view a selector built from the
     * tab config's selected and unselected drawables at this index.
     */
    private View getTabItemView(int position) {
        ArrayList<Tab_config> tab_configs = sdk_config.getTab_configs();
        int imageViewId = getResources().getIdentifier("tab_imageview", "id", getPackageName());
        int layoutId = getResources().getIdentifier("tab_content_fb", "layout", getPackageName());
        View rootview = layoutInflater.inflate(layoutId,null);
        ImageView imageView = rootview.findViewById(imageViewId);
        imageView.setImageDrawable(createDrawableSelector(this,
                tab_configs.get(position).getSelected_bgm(),
                tab_configs.get(position).getNoselect_bgm()));
        rootview.setVisibility(View.VISIBLE);
        return rootview;
    }

    /**
     * StateListDrawable uses the first entry whose states all match, so the selected and pressed
     * entries must come before the enabled-only and empty defaults. Example: an enabled, selected
     * tab matches the first entry and shows the checked image; an enabled, unselected tab falls
     * through to the fifth and shows the default one.
     */
    private StateListDrawable createDrawableSelector(Context context, int idChecked, int idDefault) {
        Resources resources = context.getResources();
        Drawable drawableChecked = resources.getDrawable(idChecked);
        Drawable drawableDefault = resources.getDrawable(idDefault);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_selected}, drawableChecked);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, drawableChecked);
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, drawableChecked);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawableChecked);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, drawableDefault);
        stateListDrawable.addState(new int[] {}, drawableDefault);

        return stateListDrawable;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The current web view is paused with the activity; null before the first tab load.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a timeout Toast from being posted after the activity is gone;
        // then the current web view is torn down.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    private void init_env() {

        initX5();

        // The buttons are looked up only when the top bar shows.
        if (sdk_config.isTop_bar_show() && sdk_config.isBack_btn_show()) {
            top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        mLogger.d("click back");
                        // back() is true when the web view moved back in its own history;
                        // otherwise this button does nothing, unlike onBackPressed, which then
                        // closes the screen.
                        if ( ( mAgentWeb != null ) && ( mAgentWeb.back() ) )
                        {
                            mLogger.d("back finish");
                        }
                    }catch(Exception ex)
                    {
                        mLogger.e(" onBackPressed()" + ex);
                    }
                }
            });
        }
        // Close simply finishes the activity, whatever page the web view is on.
        if (sdk_config.isTop_bar_show() && sdk_config.isClose_btn_show()) {
            top_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLogger.d("click close");
                    finish();
                }
            });
        }
    }

    public void initX5() {
    }

    /**
     * Reads both extras, requires the keys app, uid, level, name and secret in the user map, and
     * fills in the language before GspProxy is initialized.
     */
    private void parse_params()
    {
        Map userinfo = null;
        String secret = null;
        try {
            userinfo = (Map) getIntent().getSerializableExtra("userInfo");
            sdk_config  = (Sdk_config) getIntent().getSerializableExtra("sdk_config");
        } catch (Exception ex) {
            Log.e(TAG,"require param cast failed");
            finish();
        }
        if ( (userinfo == null) || (sdk_config == null) || (!sdk_config.checkSelf() ))
        {
            Log.e(TAG,"userInfo or is tab_config is null or require param checkSelf error");
            finish();
        }

        // check must para
        String args[] = {"app","uid","level","name","secret"};
        // Keys are checked in array order; the first missing one logs, finishes and returns, so
        // GspProxy is not initialized.
        for ( String one : args)
        {
            if ( !userinfo.containsKey(one) )
            {
                Log.e(TAG,"missing necessary param:"+ one);
                finish();
                return;
            }
            // == compares references, and both sides are the same interned "secret" literal, so
            // the match holds here.
            if ( one == "secret" )
            {
                secret = (String) userinfo.get(one);
                // The secret is passed to GspProxy on its own and removed from the map handed over
                // as user info.
                userinfo.remove(one);
            }
        }
        // Conversion happens before any page loads, so both the bind URL and every tab URL are
        // already rewritten.
        if ( sdk_config.isUse_https() )
        {
            convert2https();
        }
        // Language precedence is the config's own value, then the map's "lang" entry, then
        // "zh-hans".
        if ( sdk_config.getLang() == null )
        {
            String value = (String) userinfo.get("lang");
            if ( value != null)
            {
                sdk_config.setLang(value);
            }
            else
            {
                sdk_config.setLang("zh-hans");
            }
        }

        // Values are cast to String here; a non-String value throws into onCreate's catch, which
        // closes the activity.
        GspProxy.getInstance().init((String) userinfo.get("app"),secret,(String)userinfo.get("uid"),userinfo);
    }

    /**
     * Rewrites the bind URL and each tab URL in place on sdk_config; null or empty URLs are left
     * alone.
     */
    private void convert2https()
    {
        // bind
        {
            String url = sdk_config.getBind_url();
            if ( !Tools.isNullOrEmpty(url) )
            {
                url = http2https(url);
                sdk_config.setBind_url(url);
            }
        }
        // tabs
        for (int i = 0; i < sdk_config.getTab_configs().size(); i++)
        {
            Tab_config tab_config = sdk_config.getTab_configs().get(i);
            String url = tab_config.getTab_url();
            if ( !Tools.isNullOrEmpty(url) )
            {
                url = http2https(url);
                tab_config.setTab_url(url);
            }
        }

    }

    private String http2https(String url)
    {
        if ( url.startsWith("http:") )
        {
            String httpsUrl = url.replaceFirst("http","https");
            Log.e("test","convert from " + url + " to " + httpsUrl);
            return httpsUrl;
        }
        return  url;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the activity, the
     * main thread, so the Toast is shown from there. what == WEBVIEW_TIMEOUT marks the load timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only the timeout message is handled; any other what value is ignored.
                if (msg.what == Constants.WEBVIEW_TIMEOUT){
                    Toast.makeText(mContext, Constants.WEBVIEW_TIME_TIPS, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on every tab selection: updates the top image, restarts the timeout, rebuilds the web
     * view and loads the chosen URL.
     */
    public void onTabChanged( int position)
    {
        Tab_config tab_config = sdk_config.getTab_configs().get(position);
        if (sdk_config.isTop_bar_show() && sdk_config.isTop_textimg_show()) {
            top_imgview.setImageResource(tab_config.getTab_top_bgm());
        }

        // Cancelling the previous timer means only the latest tab's load can raise the timeout
        // tip.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // show a timeout tip if the page has not finished loading within 10 seconds
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = Constants.WEBVIEW_TIMEOUT;
                handler.sendMessage(message);
            }
        }, 10000L);

        // The web view is rebuilt before http_send so mAgentWeb and webView refer to the new
        // instance when loading starts.
        if(loadingAnime!=null){
            resetWebView(position);
            loadingAnime.setVisibility(View.VISIBLE);
        }

        String url = null;
        // When is_bind holds, the bind URL takes the place of the tab URL, and it is cleared on
        // the config once read.
        if ( sdk_config.is_bind() )
        {
            url = sdk_config.getBind_url();
            sdk_config.setBind_url(null);
        }
        else
        {
            url = tab_config.getTab_url();
        }
        // Parameter string built by GspProxy from the values given to init in parse_params.
        String param = GspProxy.getInstance().build_param();

        // With is_post, only URLs containing "index.php/bind/wx" are still sent by GET and all
        // others by POST; without it every load is a GET.
        if ( sdk_config.is_post() )
        {
            if ( url.contains("index.php/bind/wx") )
                http_send( webView,url,param,true);
            else
                http_send( webView,url,param,false);
        }
        else
        {
            http_send(webView,url,param,true);
        }

    }

    /**
     * Stops and destroys any existing AgentWeb, empties the container and builds a fresh one for
     * this tab; if the container is not found, the previous instance stays in place.
     */
    private void resetWebView(int position){
        ViewGroup group = findViewById(getResources().getIdentifier("webViewContainer", "id", getPackageName()));

        if (group != null) {
            if (mAgentWeb != null) {
                mAgentWeb.getUrlLoader().stopLoading();
                mAgentWeb.destroy();
                mAgentWeb = null;
                webView = null;
            }
            group.removeAllViews();
            mAgentWeb = createNewWebView(position);
            webView = mAgentWeb.getWebCreator().getWebView();
            KeyBoardListener.getInstance(this).init();
        }
    }

    /**
     * Builds an AgentWeb filling webViewContainer whose client ends the loading state on page
     * finish or error, and tags its WebView with the tab position.
     */
    private AgentWeb createNewWebView(int position){
        final int layout = getResources().getIdentifier("agentweb_error_page", "layout", getPackageName());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup group = findViewById(getResources().getIdentifier("webViewContainer", "id", getPackageName()));

        AgentWeb agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(group, frameLayoutParams)//传入AgentWeb的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        super.onPageFinished(webView, s);
                        // The page finished in time, so the pending timeout tip is cancelled and
                        // the loading indicator is swapped for the page.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (loadingAnime != null) {
                            loadingAnime.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        // An error also ends loading, so the timeout tip is cancelled here as well
                        // and the error view is shown instead of the spinner.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (loadingAnime != null) {
                            loadingAnime.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                })//设置WebViewClient.
                .setMainFrameErrorView(layout, -1)
                .setSupportCamera(false)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(this))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .get();
                agentWeb.getWebCreator().getWebView().setTag(position);
        return agentWeb;
    }

    private void http_send(WebView webview, String url, String param,boolean get)
    {
        // Returns without loading when the web view or URL is null or empty.
        if ( Tools.isNullOrEmpty(webview) || Tools.isNullOrEmpty(url))
        {
            return;
        }
        // Stops any load still in progress before starting the new request.
        mAgentWeb.getUrlLoader().stopLoading();
        if ( get)
        {
            String separator= null;
            if ( url.contains("?"))
            {
                separator = "&";
            }
            else
            {
                separator = "?" ;
            }
             mAgentWeb.getUrlLoader().loadUrl(url +  separator + param);
             mLogger.d("load url is:" + url+separator+param);
        }
        else
        {
            // For POST the parameter string becomes the request body, encoded with the platform
            // default charset by getBytes().
            mAgentWeb.getUrlLoader().postUrl(url,param.getBytes());
            mLogger.d("load url is:" + url);
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            mLogger.d("onBackPressed");
            // Back first walks the web view's history; only when it cannot go back does the
            // activity handle back and close.
            if ( ( mAgentWeb != null ) && ( mAgentWeb.back() ) )
            {
                mLogger.d("back finish");
            }
            else
            {
                super.onBackPressed();
            }
        }catch(Exception ex)
        {
            // If the web view throws, back still falls through to the default handling.
            mLogger.e("onBackPressed" + ex);
            super.onBackPressed();
        }
    }
    /**
     * 判断某应用程序是否已安装
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
