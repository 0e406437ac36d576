/*
 * Shows one product's detail page and drives the coupon-then-buy flow. onCreate requests the item
 * by item_id on a worker thread, stores the raw JSON in _json_result and posts message 1. The
 * main-thread handler parses that JSON into _item, sets up the bottom bar and loads the detail
 * page into the embedded WebView through AlibcTrade. The buy and share buttons read _item and do
 * nothing until it is set, and for items with a positive user_id, _buy_step makes the first buy
 * tap open the coupon page and later taps the item page.
 */
package com.dorbelio.feizhu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorbelio.access.FzApplication;
import com.dorbelio.baichuan.FzTradeCallback;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.ShareModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.ShareUtils;
import com.dorbelio.util.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects the launching intent to carry extras holding a long item_id.
 */
public class ItemActivity extends AppCompatActivity {
    /**
     * 商品详情网页
     */
    private PullToRefreshWebView mPullRefreshWebView;
    private WebView mWebView;

    private String _json_result;
    private Bundle _bundle;
    private ItemModel _item;

    /**
     * 获取工具条
     */
    private View appTool;

    private TextView tv_toolbar_title;
    private TextView tv_toolbar_back;
    private TextView tv_toolbar_share;

    private LinearLayout ll_item_bottom_bar;

    private TextView tv_go_buy;
    private TextView tv_coupon_tips;
    private TextView tv_coupon_price;

    private static String _webTitle = "淘宝";
    /**
     * Only ever moves from 0 to 1, never back, for the lifetime of this activity.
     */
    private int _buy_step = 0;// 领券(0),立即购买(1)
    /**
     * 消息管理器
     */
    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), ItemActivity.this, R.color.colorAccent);
        setContentView(R.layout.activity_item);
        // Read before the thread below starts, because that thread takes item_id from it; getLong
        // returns 0 when the key is missing.
        _bundle = getIntent().getExtras();
        InitHandler();
        Init();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, Object> reqMap = new HashMap<String, Object>();
                    // Page 1 with page size 1, so at most one goods record is expected back for
                    // the given item_id.
                    reqMap.put("pageindex", "1");
                    reqMap.put("pagesize", "1");
                    reqMap.put("item_id", _bundle.getLong("item_id"));
                    _json_result = WebService.httpGet("goods", "fz_get_goods_list", reqMap, getApplicationContext());

                    // _json_result is written before the message is posted, so the handler sees
                    // the response. On an exception, message 0 falls to the default branch and
                    // nothing is shown.
                    _handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    private void InitHandler() {
        // Built on the main thread in onCreate, so the parsing and view updates below run there.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonResult = new JSONObject(_json_result);
                            String jsonR = jsonResult.getString("R");
                            // R above 0 counts as success. An R of 0 or below, a non-numeric R, or
                            // malformed JSON leaves the page empty and _item null.
                            if (Integer.parseInt(jsonR) > 0) {

                                _item = ItemService.getItem(jsonResult.getString("V"));

                                // With no coupon (quan 0) the bottom bar is hidden; otherwise it
                                // is shown and the label carries the amount, e.g. quan 20 puts 20
                                // into the text.
                                if (_item.getQuan() == 0) {
                                    tv_go_buy.setText("马上抢购");
                                    tv_coupon_tips.setText("优惠后");
                                    ll_item_bottom_bar.setVisibility(View.GONE);
                                } else {
                                    ll_item_bottom_bar.setVisibility(View.VISIBLE);
                                    tv_go_buy.setText("领券 " + _item.getQuan() + " 后购买");
                                }


                                tv_coupon_price.setText("￥" + _item.getCoupon_price());

                                AlibcBasePage _openPage = new AlibcDetailPage(_item.getNum_iid());
                                // The detail page opens in H5 mode inside this activity's WebView
                                // with MyWebViewClient, so its links keep loading there.
                                AlibcTrade.show(ItemActivity.this, mWebView, new MyWebViewClient(), new WebChromeClient(), _openPage, new AlibcShowParams(OpenType.H5, false), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void Init() {

        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        // Settings and clients are applied to the WebView that the pull-to-refresh wrapper holds,
        // not to the wrapper itself.
        mWebView = mPullRefreshWebView.getRefreshableView();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        appTool = findViewById(R.id.app_toolbar_item);
        ll_item_bottom_bar = (LinearLayout) findViewById(R.id.ll_item_bottom_bar);

        tv_toolbar_back = (TextView) appTool.findViewById(R.id.tv_toolbar_back);
        tv_toolbar_title = (TextView) appTool.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("商品详情");
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);

        tv_coupon_tips = (TextView) findViewById(R.id.tv_coupon_tips);
        tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
        tv_go_buy = (TextView) findViewById(R.id.tv_go_buy);

        tv_toolbar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trade SDK is torn down only on this toolbar back button; other ways of
                // leaving the screen skip this call.
                AlibcTradeSDK.destory();
                finish();
            }
        });

        tv_go_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to buy until the item has loaded.
                if (_item == null) {
                    return;
                }

                // With a positive user_id, the first tap opens the coupon URL in the embedded
                // WebView and advances _buy_step, and later taps open the item URL through the
                // show call that takes no WebView. Otherwise every tap opens the coupon URL that
                // way.
                if (_item.getUser_id() > 0) {
                    if (_buy_step == 0) {
                        AlibcBasePage _openPage = new AlibcPage(_item.getQuanurl());
                        AlibcTrade.show(ItemActivity.this, mWebView, new MyWebViewClient(), new WebChromeClient(), _openPage, new AlibcShowParams(OpenType.H5, false), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());
                        _buy_step = 1;
                        tv_go_buy.setText("领券后立即购买");
                        tv_toolbar_title.setText("领取专享优惠券");
                    } else {
                        AlibcBasePage _openPage = new AlibcPage(_item.getItem_url());
                        AlibcTrade.show(ItemActivity.this, _openPage, new AlibcShowParams(OpenType.H5, true), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());
                    }
                } else {
                    AlibcBasePage _openPage = new AlibcPage(_item.getQuanurl());
                    AlibcTrade.show(ItemActivity.this, _openPage, new AlibcShowParams(OpenType.H5, true), FzApplication.taokeParams, FzApplication.exParams, new FzTradeCallback());
                }


            }
        });

        // Stored in a static field that the share listener reads; each new ItemActivity replaces
        // it.
        FzApplication.shareUtil = new ShareUtils(this, getWindow(), ll_item_bottom_bar);

        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to share until the item has loaded.
                if (_item == null) {
                    return;
                }
                // The pattern keeps two decimals and at least one integer digit, e.g. 12.5 becomes
                // 12.50. Only the coupon branch applies it, and the no-coupon branch concatenates
                // the raw value.
                DecimalFormat df = new DecimalFormat("######0.00");

                if (_item.getQuan() == 0) {
                    FzApplication._appShare = new ShareModel("[淘抢价￥" + _item.getCoupon_price() + "，原价￥" + _item.getPrice() + "]", _item.getTitle(), _item.getPic_url(), "http://www.mall.example/goods/?numiids=" + _item.getNum_iid());
                } else {
                    String _from = "淘宝";

                    // Shop types B and D switch the store label. Any other value, including null,
                    // keeps the default because equals is called on the constant.
                    if ("B".equals(_item.getShop_type())) {
                        _from = "天猫";
                    }
                    if ("D".equals(_item.getShop_type())) {
                        _from = "京东";
                    }

                    FzApplication._appShare = new ShareModel("[券后价￥" + df.format(_item.getCoupon_price()) + "，" + _from + "价￥" + _item.getPrice() + "]", _item.getTitle(), _item.getPic_url(), "http://www.mall.example/goods/?numiids=" + _item.getNum_iid());
                }

                FzApplication.shareUtil.show(FzApplication._appShare);

            }
        });

    }

    /**
     * Loads every requested URL in the same WebView and returns true to mark it handled, so link
     * clicks stay in this view.
     */
    private static class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
