/*
 * Checks the share sheet opened from the about page and the toasts that the share channels and the
 * WeChat callback activity show. openSheet launches PageActivity with action "about", clicks its
 * image and returns the latest popup; tap clicks one channel's view inside it. Started Intents are
 * read from Robolectric's shadow application. checkActivities(true) makes a start fail when no
 * activity resolves it, which covers the failure toasts. answer builds WXEntryActivity and passes
 * it a SendMessageToWX.Resp with a chosen error code.
 */
package com.dorbelio.feizhu;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dorbelio.feizhu.tencent.BaseUIListener;
import com.dorbelio.feizhu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet of ShareUtils, opened from the about page, and WXEntryActivity's result toast. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestSupport {

    /**
     * The title, description and link that the about page shares, compared field by field in the
     * QQ and Qzone Intents.
     */
    private static final String TITLE = "【关于我们】淘宝、天猫好货随你挑";
    private static final String DESC = "10元封顶，9块9包邮";
    private static final String LINK = "http://www.shop.example/down";

    /**
     * Used both to find the latest popup and to read Intents started anywhere in the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the about page and taps its image, which shows the share sheet. */
    private PopupWindow openSheet() throws Exception {
        PageActivity page = launch(intentFor(PageActivity.class).putExtra("action", "about"));
        page.findViewById(R.id.image_page).performClick();
        // The image click must show the sheet right away; nothing waits here.
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void tap(PopupWindow sheet, int id) {
        sheet.getContentView().findViewById(id).performClick();
    }

    @Test
    public void qqAndQzoneHandOnTheShareAndToastTheResult() throws Exception {
        PopupWindow sheet = openSheet();

        tap(sheet, R.id.tv_share_item_qq);
        // QQ gets an ACTION_SEND Intent whose text is DESC, a newline and LINK, with req_type 1
        // and one imageUrl string, and the success toast appears as soon as it starts.
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals(TITLE, qq.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(DESC + "\n" + LINK, qq.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, qq.getIntExtra("req_type", 0));
        assertEquals("http://www.shop.example/themes/default/assets/i/favicon.png", qq.getStringExtra("imageUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Qzone gets title, summary and targetUrl as separate extras, and imageUrl as a
        // one-element list.
        tap(sheet, R.id.tv_share_item_qqzone);
        Intent zone = shadowOf(app).getNextStartedActivity();
        assertEquals(TITLE, zone.getStringExtra("title"));
        assertEquals(DESC, zone.getStringExtra("summary"));
        assertEquals(LINK, zone.getStringExtra("targetUrl"));
        ArrayList<String> images = zone.getStringArrayListExtra("imageUrl");
        assertEquals(1, images.size());
        assertEquals("http://www.shop.example/themes/default/assets/i/favicon.png", images.get(0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareThatCannotStartAndCancelAreToasted() throws Exception {
        PopupWindow sheet = openSheet();
        // With activity checking on, the QQ Intent cannot resolve, so nothing is started and a
        // failure toast is shown instead.
        shadowOf(app).checkActivities(true);
        tap(sheet, R.id.tv_share_item_qq);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("分享失败：分享失败", ShadowToast.getTextOfLatestToast());

        // onCancel toasts by itself, without the sheet being involved.
        new BaseUIListener().onCancel();
        assertEquals("您取消了分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatWithoutClientAndOtherChannelsOnlyToast() throws Exception {
        PopupWindow sheet = openSheet();
        // With no WeChat client present, both WeChat channels only show the install message.
        int[] wechat = {R.id.tv_share_item_wx, R.id.tv_share_item_wxzone};
        for (int id : wechat) {
            ShadowToast.reset();
            tap(sheet, id);
            assertEquals("您的手机没有安装微信，请先下载并安装微信后再使用微信分享功能。", ShadowToast.getTextOfLatestToast());
        }
        // The other four channels only show a not-ready message, and none of the eight clicks
        // starts an activity.
        int[] others = {R.id.tv_share_item_weibo, R.id.tv_share_item_alipay, R.id.tv_share_item_link, R.id.tv_share_item_msg};
        for (int id : others) {
            ShadowToast.reset();
            tap(sheet, id);
            assertEquals("亲，这个功能还在开发中，请您先使用其它分享渠道...", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Toasts are reset just before onResp, so the text read afterwards comes from this response
     * only.
     */
    private static WXEntryActivity answer(int errCode) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        ShadowToast.reset();
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void wechatSuccessIsToastedAndCallbackCloses() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatOtherResultsAreToastedAndCallbackCloses() {
        // Codes and texts are paired by index; each result shows its own toast and finishes the
        // activity.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        String[] texts = {"您取消了分享", "分享被拒绝", "分享返回"};
        for (int i = 0; i < codes.length; i++) {
            WXEntryActivity entry = answer(codes[i]);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }
}
