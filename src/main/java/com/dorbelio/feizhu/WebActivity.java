/*
 * Shows a pull-to-refresh WebView holding one of three pages, chosen by the "action" launch extra:
 * the Baichuan orders page, the Baichuan cart page, or the plain "sUrl" address. onCreate reads
 * the extras, builds the main-thread handler, wires the views and clients in Init, then a worker
 * thread posts message 1, whose handler picks and opens the page. The WebView clients keep http
 * and https links inside this view and copy a shortened page title into the toolbar. Back walks
 * the WebView history, and close or back at the first page shuts the Baichuan SDK down and
 * finishes.
 */
package com.dorbelio.feizhu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.dorbelio.access.FzApplication;
import com.dorbelio.baichuan.FzTradeCallback;
import com.dorbelio.util.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class WebActivity extends AppCompatActivity {
    /**
     * The shortened page title that MyWebChromeClient shows.
     */
    private String          _webTitle = "淘宝";
    private PullToRefreshWebView    mPullRefreshWebView;
    private WebView                 mWebView;
    private MyWebViewClient         myWebViewClient;
    private MyWebChromeClient       myWebChromeClient;
    private TextView                tv_toolbar_title,tv_toolbar_close;
    private TextView                tv_toolbar_back,tv_toolbar_share;
    /**
     * Made in InitHandler on the main thread, so handleMessage runs on the UI thread and may touch
     * views.
     */
    private Handler                 _handler;
    /**
     * Set only by the handler when action is "order" or "cart"; stays null for a plain URL.
     */
    private AlibcBasePage           _openPage;
    private View                    appTool;
    /**
     * Launch extras, read again by the handler for "sUrl" when action is neither "order" nor
     * "cart".
     */
    private Bundle                  _bundle;
    /**
     * If the extra is missing, getString gives null, no equals check matches, and the handler
     * takes the URL branch.
     */
    private String                  _action = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(),this, R.color.colorAccent);
        setContentView(R.layout.activity_web);
        _bundle = getIntent().getExtras();
        _action = _bundle.getString("action");
        // The handler must exist before the thread below starts, because the thread posts to it at
        // once.
        InitHandler();
        // Init must run before message 1 is handled, since the handler uses mWebView, the two
        // clients and tv_toolbar_title.
        Init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Choosing the page is deferred to a handler message rather than done inline,
                    // so it runs after onCreate has returned.
                    _handler.sendEmptyMessage(1);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // The handler has no case for 0, so this message has no effect.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void InitHandler()
    {
        _handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        try
                        {
                            if("order".equals(_action))
                            {
                                tv_toolbar_title.setText("我的订单");
                                // Baichuan page object for the orders list, built with the
                                // arguments as written.
                                _openPage = new AlibcMyOrdersPage(0, true);
                                // mWebView：页面中的webview；myWebViewClient：页面中的webviewclient；myWebChromeClient：页面中的webchromeclient
                                AlibcTrade.show(WebActivity.this, mWebView, myWebViewClient, myWebChromeClient, _openPage, new AlibcShowParams(OpenType.H5, false), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());
                            }
                            else if("cart".equals(_action))
                            {
                                tv_toolbar_title.setText("我的购物车");
                                _openPage = new AlibcMyCartsPage();
                                // mWebView：页面中的webview；myWebViewClient：页面中的webviewclient；myWebChromeClient：页面中的webchromeclient
                                AlibcTrade.show(WebActivity.this, mWebView, myWebViewClient, myWebChromeClient, _openPage, new AlibcShowParams(OpenType.H5, false), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());
                            }
                            else
                            {
                                // Placeholder until onReceivedTitle replaces it with the page's
                                // own title.
                                tv_toolbar_title.setText("请稍候...");
                                mWebView.loadUrl(_bundle.getString("sUrl"));
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only http and https URLs are reloaded here and reported handled; any other scheme
            // returns false and is left to the WebView's default handling.
            boolean ret = false;
            if (url.startsWith("http:") || url.startsWith("https:"))
            {
                view.loadUrl(url);
                ret = true;
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {

        }

    }
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int nNewProgress)
        {

        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle)
        {
            _webTitle = webTitle;
            // Titles longer than 12 characters are cut: a 20-character title becomes its first 12
            // plus "...", 15 characters in all; one of exactly 12 is kept whole.
            if(_webTitle.length() > 12)
                _webTitle = _webTitle.substring(0,12) + "...";
            tv_toolbar_title.setText(_webTitle);
        }

    }
    private void Init()
    {
        mPullRefreshWebView = (PullToRefreshWebView)findViewById(R.id.pull_refresh_webview_web);
        mWebView = mPullRefreshWebView.getRefreshableView();
        myWebChromeClient = new MyWebChromeClient();
        myWebViewClient = new MyWebViewClient();
        //设置WebView详细信息
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(myWebChromeClient);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        // Downloads are not fetched in-app; the URL is handed to whatever activity handles
        // ACTION_VIEW for it. With none, the download is dropped and the page stays.
        mWebView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        });
        appTool = findViewById(R.id.app_toolbar_web);
        tv_toolbar_back = (TextView) findViewById(R.id.tv_toolbar_back);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        // Default title shown until the handler or onReceivedTitle sets another.
        tv_toolbar_title.setText("淘宝");
        tv_toolbar_share = (TextView) findViewById(R.id.tv_toolbar_share);
        // Sharing is not offered on this screen.
        tv_toolbar_share.setVisibility(View.GONE);
        // Close starts hidden and is shown by back once the user has moved past the first page.
        tv_toolbar_close = (TextView) findViewById(R.id.tv_toolbar_close);
        tv_toolbar_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tears down the Baichuan SDK before leaving, as the back button also does at the
                // first page.
                AlibcTradeSDK.destory();
                finish();
            }
        });
        tv_toolbar_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With history, back navigates within the WebView and reveals close, so the user
                // can still leave in one tap.
                if (mWebView.canGoBack())
                {
                    if (tv_toolbar_close.getVisibility() == View.GONE)
                        tv_toolbar_close.setVisibility(View.VISIBLE);
                    mWebView.goBack();
                }
                else
                {
                    AlibcTradeSDK.destory();
                    finish();
                }
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        // Checked for null in case the activity ends before Init has set the WebView.
        if (mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }

}
