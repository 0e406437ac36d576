/*
 * Presents a bottom share sheet that dims the host window and sends a ShareModel's title,
 * description, link and image to WeChat or QQ. The constructor stores the activity, window and
 * anchor view in static fields and inflates the popup. The static show(ShareModel) needs that
 * construction first; it records the model and rebinds the button listeners on each call. The
 * WeChat handlers build a webpage message with a 150 by 150 thumbnail loaded synchronously through
 * Universal Image Loader, while the QQ handlers pass a Bundle to FzApplication.mTencent.
 */
package com.dorbelio.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbelio.access.FzApplication;
import com.dorbelio.feizhu.R;
import com.dorbelio.feizhu.tencent.BaseUIListener;
import com.dorbelio.feizhu.wxapi.Util;
import com.dorbelio.model.ShareModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

public class ShareUtils {

    /**
     * Static fields hold the state, so the latest constructed instance decides which activity,
     * window and anchor the static show() uses.
     */
    private static Context _context;
    private static Activity _activity;
    private static Window _window;
    private static LayoutInflater _infLater;
    private static PopupWindow popupWindow;
    private static View popupWindowView;
    private static View _view;

    /**
     * Supplies the text and link for both WeChat handlers and everything for the QQ handlers; it
     * is replaced on every show() call.
     */
    private static ShareModel _shareModel;

    /**
     * Public and static, so other classes can reach the buttons once a ShareUtils has been
     * constructed; they are null before that.
     */
    public static TextView tv_share_item_wx, tv_share_item_wxzone, tv_share_item_qq, tv_share_item_qqzone, tv_share_item_weibo, tv_share_item_alipay, tv_share_item_msg, tv_share_item_link;

    public ShareUtils(Activity _ac, Window _wd, View _v) {

        _activity = _ac;

        _context = _ac.getApplicationContext();
        _window = _wd;
        _view = _v;

        InitShare();

    }

    /**
     * Inflates the sheet into a full-width, content-height, focusable popup with a white
     * background and a bottom fade animation, then looks up the eight share buttons.
     */
    private void InitShare() {

        _infLater = LayoutInflater.from(_context);

        popupWindowView = _infLater.inflate(R.layout.activity_share_pop, null);

        popupWindow = new PopupWindow(popupWindowView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        // Any dismissal restores full window opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Returning false lets touches pass through to the buttons.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        tv_share_item_wx = (TextView) popupWindowView.findViewById(R.id.tv_share_item_wx);
        tv_share_item_wxzone = (TextView) popupWindowView.findViewById(R.id.tv_share_item_wxzone);
        tv_share_item_qq = (TextView) popupWindowView.findViewById(R.id.tv_share_item_qq);
        tv_share_item_qqzone = (TextView) popupWindowView.findViewById(R.id.tv_share_item_qqzone);
        tv_share_item_weibo = (TextView) popupWindowView.findViewById(R.id.tv_share_item_weibo);
        tv_share_item_alipay = (TextView) popupWindowView.findViewById(R.id.tv_share_item_alipay);
        tv_share_item_msg = (TextView) popupWindowView.findViewById(R.id.tv_share_item_msg);
        tv_share_item_link = (TextView) popupWindowView.findViewById(R.id.tv_share_item_link);

    }

    /**
     * Dims the window to half opacity and shows the sheet at the bottom centre with no offset. The
     * model is then stored, and the listeners are rebound so they read it at click time.
     */
    public static void show(ShareModel _share) {

        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        _shareModel = _share;

        bindClick();

    }

    /**
     * setOnClickListener holds a single listener, so calling this again on the next show()
     * replaces each handler instead of adding another one.
     */
    private static void bindClick() {

        tv_share_item_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "亲，这个功能还在开发中，请您先使用其它分享渠道...", Toast.LENGTH_LONG).show();
            }
        });

        tv_share_item_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "亲，这个功能还在开发中，请您先使用其它分享渠道...", Toast.LENGTH_LONG).show();
            }
        });

        tv_share_item_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "亲，这个功能还在开发中，请您先使用其它分享渠道...", Toast.LENGTH_LONG).show();
            }
        });

        tv_share_item_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "亲，这个功能还在开发中，请您先使用其它分享渠道...", Toast.LENGTH_LONG).show();
            }
        });

        tv_share_item_qqzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 分享到QQ空间
                final Bundle params = new Bundle();

                // Each value is read from the stored model when the click happens, not when show()
                // was called.
                params.putString("req_type", "req_type");
                params.putString("title", _shareModel.get_title());
                params.putString("summary", _shareModel.get_desc());
                params.putString("targetUrl", _shareModel.get_link());

                ArrayList<String> myImageList = new ArrayList<String>();
                myImageList.add(_shareModel.get_image());

                // Qzone takes the image as a one-element string list under imageUrl, while the QQ
                // handler passes a single string.
                params.putStringArrayList("imageUrl", myImageList);

                FzApplication.mTencent.shareToQzone(_activity, params, new BaseUIListener());

            }
        });

        tv_share_item_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares to QQ through the Tencent SDK, with a new BaseUIListener receiving the
                // result; title, summary, target and image come from the stored model.
                Bundle params = new Bundle();

                params.putInt("req_type", 1);

                params.putString("title", _shareModel.get_title());
                params.putString("summary", _shareModel.get_desc());
                params.putString("targetUrl", _shareModel.get_link());
                params.putString("imageUrl", _shareModel.get_image());

                params.putString("appName", "飞猪特卖");
                params.putInt("cflag", 2);

                FzApplication.mTencent.shareToQQ(_activity, params, new BaseUIListener());

            }
        });

        tv_share_item_wxzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sharing to the timeline requires the WeChat app to be installed; otherwise only
                // a long toast appears.
                if (!FzApplication.wxApi.isWXAppInstalled()) {
                    Toast.makeText(_context, "您的手机没有安装微信，请先下载并安装微信后再使用微信分享功能。", Toast.LENGTH_LONG).show();
                } else {

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = _shareModel.get_link();
                    WXMediaMessage msg = new WXMediaMessage(webpage);

                    // The title joins the model's title and description with no separator, and the
                    // description field carries the link.
                    msg.title = _shareModel.get_title() + _shareModel.get_desc();
                    msg.description = _shareModel.get_link();

                    //设置分享图片
                    try {
                        // The thumbnail source is the image held by FzApplication._appShare,
                        // loaded synchronously. The full bitmap is scaled to 150 by 150 with
                        // filtering and then recycled. Any exception along the way falls back to
                        // the launcher icon.
                        Bitmap bmp = getBitmap(FzApplication._appShare.get_image());
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                        bmp.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher), true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // WXSceneTimeline sends to the timeline; the chat handler below uses
                    // WXSceneSession instead.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    FzApplication.wxApi.sendReq(req);

                }

            }
        });

        // Chat share uses the same install check, thumbnail and fallback as the timeline handler,
        // but the title and description map directly from the model.
        tv_share_item_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!FzApplication.wxApi.isWXAppInstalled()) {
                    Toast.makeText(_context, "您的手机没有安装微信，请先下载并安装微信后再使用微信分享功能。", Toast.LENGTH_LONG).show();
                } else {

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = _shareModel.get_link();
                    WXMediaMessage msg = new WXMediaMessage(webpage);

                    msg.title = _shareModel.get_title();
                    msg.description = _shareModel.get_desc();

                    //设置分享图片
                    try {
                        Bitmap bmp = getBitmap(FzApplication._appShare.get_image());
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                        bmp.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher), true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    FzApplication.wxApi.sendReq(req);

                }

            }
        });

    }

    /**
     * Appends System.currentTimeMillis() to type, so "webpage" becomes webpage followed by the
     * millisecond count; a null type gives the digits alone. Two calls within the same millisecond
     * give the same tag.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sets the alpha of the whole host window: 0.5 while the sheet is open and 1 after it is
     * dismissed.
     */
    private static void backgroundAlpha(float bgAlpha) {

        WindowManager.LayoutParams lp = _window.getAttributes();
        lp.alpha = bgAlpha;
        _window.setAttributes(lp);

    }

    /**
     * Loads the image at imageUrl on the calling thread through the ImageLoader singleton, caching
     * it in memory and on disk. The call blocks until loading ends, and the singleton must have
     * been initialised before it is used.
     */
    public static Bitmap getBitmap(String imageUrl) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        return imageLoader.loadImageSync(imageUrl, options);

    }

}
