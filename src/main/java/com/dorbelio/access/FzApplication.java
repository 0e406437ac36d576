/*
 * Runs once when the process starts and fills the static fields that activities, listeners and
 * utilities read directly instead of receiving objects. onCreate opens local storage through
 * FzData, creates the shared SearchModel and reads this package's info. It then makes memory and
 * disk caching the image loader's default, registers the WeChat API, creates the QQ client and
 * starts the trade SDK's asynchronous setup with its tracking parameters. Android calls this
 * before it creates any activity, service or receiver of the app, so those can rely on these
 * fields being set.
 */
package com.dorbelio.access;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.dorbelio.model.SearchModel;
import com.dorbelio.model.ShareModel;
import com.dorbelio.util.AlertUtils;
import com.dorbelio.util.SearchUtils;
import com.dorbelio.util.ShareUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：创建全局数据、搜索状态、图片加载、微信、QQ和淘宝交易的初始化。
 * searchUtil、shareUtil、_alertUtil 和 _appShare 由各页面在使用时创建。
 */
public class FzApplication extends Application {

    public static FzApplication     application;
    public static FzData            fzData;
    public static SearchModel       _appSearch;
    public static ShareModel        _appShare;
    public static SearchUtils       searchUtil;
    public static ShareUtils        shareUtil;
    public static AlertUtils        _alertUtil;
    /**
     * Left null when the package lookup fails, since the exception is only printed; readers must
     * allow for null.
     */
    public static PackageInfo       _packageInfo;

    // 微信分享
    public static String            wxAppID = "wx0000000000000000";
    public static IWXAPI            wxApi;
    // QQ分享
    private static final String     qqAppID = "1000000000";
    public static Tencent           mTencent;
    // 淘宝交易：推广位和扩展参数
    public static AlibcTaokeParams  taokeParams;
    public static Map<String, String> exParams;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right away so that code without a Context of its own, such as the share and
        // trade listeners that show toasts, can use the application.
        application = this;

        //本地数据
        fzData = new FzData(this);
        _appSearch = new SearchModel();

        try {
            _packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //图片加载：内存和磁盘缓存
        DisplayImageOptions _options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration _config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(_options)
                .build();
        // Must happen before any ImageLoader display call; the options built above then apply to
        // every display that passes none of its own.
        ImageLoader.getInstance().init(_config);

        //微信
        wxApi = WXAPIFactory.createWXAPI(this, wxAppID, true);
        wxApi.registerApp(wxAppID);

        //QQ
        mTencent = Tencent.createInstance(qqAppID, this);

        //淘宝交易
        taokeParams = new AlibcTaokeParams("mm_0_0_0", "", "");
        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        // Returns at once; the outcome only reaches the log through the callback, and onCreate
        // does not wait for it.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                Log.i("ALIBC_INIT", "初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("ALIBC_INIT", "初始化失败 " + code + "|" + msg);
            }
        });
    }
}
