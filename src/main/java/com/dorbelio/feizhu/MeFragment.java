/*
 * A profile-screen fragment. Once its host activity exists, it binds its views and wires each menu
 * entry to either a trade SDK page (orders or cart) or PageActivity. It also reflects the login
 * state saved in FzApplication.fzData. Every trade page opens with the same show parameters and
 * extra map, which Init builds first. A successful login writes the nickname and avatar URL back
 * to fzData and refreshes the header, so a later Init that finds both values stored skips the
 * login prompt.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.dorbelio.access.FzApplication;
import com.dorbelio.baichuan.FzTradeCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends Fragment {
    public ImageView iv_my_portrait;
    public TextView tv_myinfo_nickname;
    public TextView tv_myinfo_edit;
    public TextView tv_menu_order_more;
    public TextView tv_order_item_0;
    public TextView tv_order_item_1;
    public TextView tv_order_item_2;
    public TextView tv_order_item_3;
    public TextView tv_me_menu_1;
    public TextView tv_me_menu_2;
    public TextView tv_me_menu_3;
    public TextView tv_me_menu_4;

    /**
     * Shared by every AlibcTrade.show call below and built in Init before any listener that reads
     * it can fire.
     */
    private AlibcShowParams alibcShowParams;
    /**
     * Extra key/value pairs passed unchanged to every trade page opened from this fragment.
     */
    private Map<String, String> exParams;
    private int orderType = 0;

    /**
     * Init runs here because it looks views up through getActivity(). That only works once the
     * layout inflated in onCreateView is part of the activity's hierarchy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Init();
    }

    /**
     * Order matters here: the show params and extras are set up before the listeners that use
     * them, and every view is found before the saved-login check at the end writes to the header
     * views.
     */
    private void Init() {
        alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("dorbelio", "飞猪特卖");

        // Views are found through the activity rather than this fragment's own view, so these IDs
        // must not clash with others in the host activity's layout.
        iv_my_portrait = (ImageView) getActivity().findViewById(R.id.iv_my_portrait);
        tv_myinfo_nickname = (TextView) getActivity().findViewById(R.id.tv_myinfo_nickname);
        tv_myinfo_edit = (TextView) getActivity().findViewById(R.id.tv_myinfo_edit);

        tv_menu_order_more = (TextView) getActivity().findViewById(R.id.tv_menu_order_more);
        tv_order_item_0 = (TextView) getActivity().findViewById(R.id.tv_order_item_0);
        tv_order_item_1 = (TextView) getActivity().findViewById(R.id.tv_order_item_1);
        tv_order_item_2 = (TextView) getActivity().findViewById(R.id.tv_order_item_2);
        tv_order_item_3 = (TextView) getActivity().findViewById(R.id.tv_order_item_3);

        tv_me_menu_1 = (TextView) getActivity().findViewById(R.id.tv_me_menu_1);
        tv_me_menu_2 = (TextView) getActivity().findViewById(R.id.tv_me_menu_2);
        tv_me_menu_3 = (TextView) getActivity().findViewById(R.id.tv_me_menu_3);
        tv_me_menu_4 = (TextView) getActivity().findViewById(R.id.tv_me_menu_4);

        // Tapping the nickname always starts a login, even when a user is already stored.
        tv_myinfo_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        tv_menu_order_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every order entry opens the same orders page with the same params and differs
                // only in this integer: 0 for the "more" entry and 1 to 4 for items 0 to 3.
                AlibcBasePage alibcMyOrdersPage = new AlibcMyOrdersPage(0,true);
                AlibcTrade.show(getActivity(), alibcMyOrdersPage, alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });

        tv_order_item_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlibcBasePage alibcMyOrdersPage = new AlibcMyOrdersPage(1,true);
                AlibcTrade.show(getActivity(), alibcMyOrdersPage, alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });

        tv_order_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlibcBasePage alibcMyOrdersPage = new AlibcMyOrdersPage(2,true);
                AlibcTrade.show(getActivity(), alibcMyOrdersPage, alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });

        tv_order_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlibcBasePage alibcMyOrdersPage = new AlibcMyOrdersPage(3,true);
                AlibcTrade.show(getActivity(), alibcMyOrdersPage, alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });

        tv_order_item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlibcBasePage alibcMyOrdersPage = new AlibcMyOrdersPage(4,true);
                AlibcTrade.show(getActivity(), alibcMyOrdersPage, alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });

        // Opens the cart page through the same show path and shared params as the order entries.
        tv_me_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开淘宝购物车
                AlibcBasePage alibcMyCartsPage = new AlibcMyCartsPage();
                AlibcTrade.show(getActivity(), alibcMyCartsPage,alibcShowParams,null, exParams, new FzTradeCallback());
            }
        });
        // Both remaining menu entries start PageActivity with only an "action" extra; "apply" here
        // and "about" below select that activity's title and content.
        tv_me_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _nIntent = new Intent();
                _nIntent.putExtra("action", "apply");
                _nIntent.setClass(getActivity().getApplicationContext(), PageActivity.class);
                startActivity(_nIntent);
            }
        });
        tv_me_menu_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _nIntent = new Intent();
                _nIntent.putExtra("action", "about");
                _nIntent.setClass(getActivity().getApplicationContext(), PageActivity.class);
                startActivity(_nIntent);
            }
        });

        // 根据已保存的用户信息显示登录状态，信息不全时弹出登录
        if (FzApplication.fzData.getData("user_nick").length()>0){
            tv_myinfo_nickname.setText(FzApplication.fzData.getData("user_nick"));
        }
        if (FzApplication.fzData.getData("user_portrait").length() > 0){
            ImageLoader.getInstance().displayImage(FzApplication.fzData.getData("user_portrait"), iv_my_portrait);
        }
        // Example: a stored nick "abc" with an empty portrait shows the name, skips the image load
        // and still prompts login, whose success then fills in both values.
        if (FzApplication.fzData.getData("user_nick").length() == 0 || FzApplication.fzData.getData("user_portrait").length() == 0){
            login();
        }
    }

    /**
     * Shows the SDK login UI. On success, the session's nick and avatar URL are saved first and
     * then displayed, so the next Init finds them. On failure, nothing is saved and the views are
     * left as they were.
     */
    public void login(){
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                //获取session
                Session _loginSession = AlibcLogin.getInstance().getSession();
                FzApplication.fzData.saveData("user_nick", _loginSession.nick);
                FzApplication.fzData.saveData("user_portrait", _loginSession.avatarUrl);
                tv_myinfo_nickname.setText(_loginSession.nick);
                ImageLoader.getInstance().displayImage(_loginSession.avatarUrl, iv_my_portrait);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
