/*
 * Home screen fragment that builds its views, fills them from cached data, and loads further pages
 * of its item grid from the network. onActivityCreated creates a main-thread handler, runs Init to
 * look up views in the host activity and attach listeners, then posts message 2. Message 2 reads
 * the cached banner, hot, floor and item data through FzData and binds it to the views.
 * getItemList asks WebService for one page on a worker thread and hands the reply back as message
 * 1, which replaces or extends itemList depending on _pageindex. Menu, channel, grid, hot-page,
 * search and share taps open other fragments, activities or shared FzApplication dialogs.
 */
package com.dorbelio.feizhu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.adapter.HotPageAdapter;
import com.dorbelio.adapter.ItemHListAdapter;
import com.dorbelio.model.AdvertModel;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.ShareModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.ToolService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.JingDongHeaderLayout;
import com.dorbelio.util.MyGridView;
import com.dorbelio.util.SearchUtils;
import com.dorbelio.util.ShareUtils;
import com.dorbelio.util.viewpager.MyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.extras.viewpager.PullToRefreshViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragment extends Fragment{

    /**
     * Host activity, cast once in onActivityCreated; the menu item listeners call its
     * openFragment.
     */
    private FzActivity fzActivity;

    private FragmentManager fgManager;

    /**
     * Pull-to-refresh wrapper around the hot item pager; vp_hot_list is the ViewPager inside it.
     */
    private PullToRefreshViewPager mPullToRefreshViewPager;

    /**
     * Pull-to-refresh wrapper for the main page; a header pull reloads page 1 and a footer pull
     * loads the next page.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Inner ScrollView of mPullRefreshScrollView. It is scrolled back to the top when page 1
     * arrives and when the go-top button is tapped.
     */
    private ScrollView mScrollView;

    private ViewPager vp_hot_list;

    /**
     * One inflated page per hot item, built by InitHotPager and passed to HotPageAdapter.
     */
    private List<RelativeLayout> _hotPageList;

    private HotPageAdapter _hotPageAdapter;

    /**
     * Hot items parsed from the cached "hot_list" data in message 2.
     */
    private List<ItemModel> _hotList;

    /**
     * Three page indicators; only the one for the settled page gets a different drawable.
     */
    private ImageView iv_hotlist_page_indicator_0;
    private ImageView iv_hotlist_page_indicator_1;
    private ImageView iv_hotlist_page_indicator_2;

    /**
     * Image views for the first three entries of floor_1_List.
     */
    private ImageView iv_item_0;
    private ImageView iv_item_1;
    private ImageView iv_item_2;

    /**
     * 加载对象数据
     */
    private Handler _handler;

    /**
     *  获取JSON字符串
     */
    private String _json_result;
    /**
     * Raw cached slide data read in message 2 and parsed into sliderList.
     */
    private String _json_slide;

    /**
     * Backing list of itemListAdapter. Message 2 replaces it and builds the adapter on that same
     * instance, so message 1 can add to it and call notifyDataSetChanged.
     */
    private List<ItemModel> itemList;
    private MyGridView itemListView;
    private ItemHListAdapter itemListAdapter;
    private TextView tv_floor_title_2;
    private TextView tv_floor_title_3;

    /**
     * Number of the last page requested. getItemList adds one before it sends, so 0 makes the next
     * request page 1. An empty or unreadable reply subtracts one: with 2 loaded, a footer pull
     * asks for 3; if R is 0, the value falls back to 2 and the next pull asks for 3 again.
     */
    private int _pageindex = 1;
    /**
     * Sent as "case" in every page request; the tv_floor_title_3 tap changes it to "Tomorrow".
     */
    private String _case = "today";

    private Bundle _bundle;

    /**
     * Banner fragment placed in fragment_lct_viewpager_def by InitViewPager; bindImageToViewPager
     * gives it its images.
     */
    private MyViewPager myViewPager;
    /**
     * Banner image views, including the wrap-around copies added in bindImageToViewPager.
     */
    private List<ImageView> views = new ArrayList<>();
    private List<AdvertModel> sliderList = new ArrayList<>();
    private List<AdvertModel> floor_1_List = new ArrayList<>();

    /**
     * Ten menu entries. Each one opens fragment 1 with the position stored in its tag.
     */
    private TextView menu_item_0;
    private TextView menu_item_1;
    private TextView menu_item_2;
    private TextView menu_item_3;
    private TextView menu_item_4;
    private TextView menu_item_5;
    private TextView menu_item_6;
    private TextView menu_item_7;
    private TextView menu_item_8;
    private TextView menu_item_9;

    private TextView tv_item_title_left;
    private TextView tv_item_title_center;
    private TextView tv_item_title_right;

    /**
     * Go-top button. The scroll touch listener shows it past 100 px and hides it near the top.
     */
    private ImageView iv_main_gotop;

    /**
     * Index of the last selected hot page, read when the pager settles.
     */
    private int _nPage = 0;
    private boolean isNext = false;

    // 返回按钮
    private TextView tv_toolbar_back;
    // 搜索按钮
    private TextView tv_toolbar_search;
    // 分享按钮
    private TextView tv_toolbar_share;

    /**
     * Toolbar view from the host activity; it supplies the back, search and share buttons and is
     * the anchor passed to SearchUtils.
     */
    private View appTool;

    /**
     * Four channel tiles; each one sets the shared search state before MallActivity starts.
     */
    private RelativeLayout ll_rl_channel_0;
    private RelativeLayout ll_rl_channel_1;
    private RelativeLayout ll_rl_channel_2;
    private RelativeLayout ll_rl_channel_3;

    /**
     * Creates the handler before Init and before the loading thread starts, because both the
     * listeners and message 2 use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fzActivity = (FzActivity) getActivity();

        /**
         * 处理返回成功标识
         */
        _handler = new Handler() {
            // The handler was created on the main thread, so handleMessage runs there even when a
            // worker thread sends the message. Message 0 from a failed request matches no case and
            // changes nothing.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // arg1 is the page that the reply in obj was asked for. A page past
                        // _pageindex belongs to a load that a refresh has since restarted, and is
                        // dropped.
                        if (msg.arg1 > _pageindex) {
                            break;
                        }
                        // Any parse failure lands in the catch below, which steps the page back
                        // just as an empty reply does.
                        try {
                            _json_result = (String) msg.obj;
                            JSONObject jsonResult = new JSONObject(_json_result);
                            // "R" must be a numeric string; a positive value means "V" holds the
                            // page's items.
                            String jsonR = jsonResult.getString("R");

                            if(Integer.parseInt(jsonR)>0){

                                // Page 1 comes from a refresh or a case change, so the old items
                                // are cleared and the view returns to the top before the new page
                                // is added.
                                if(_pageindex == 1) {
                                    if(itemList!=null){
                                        itemList.clear();
                                        mScrollView.smoothScrollTo(0, 0);
                                    }
                                }

                                // addAll copies the parsed items into itemList, so clearing the
                                // temporary list afterwards leaves the grid's data intact.
                                List<ItemModel> _itemsList = ItemService.getItemList(jsonResult.getString("V"));
                                itemList.addAll(_itemsList);
                                _itemsList.clear();
                                itemListAdapter.notifyDataSetChanged();
                            }else{
                                // No items on this page: step back so the next footer pull asks
                                // for the same page again.
                                _pageindex = _pageindex - 1;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be read steps the page back as well.
                            _pageindex = _pageindex - 1;
                        }
                        break;
                    // Runs synchronously on the main thread and reads only cached data. The first
                    // exception skips every step after it in this block: for example, a floor_1
                    // list with fewer than three entries throws at get(2), so the item grid
                    // adapter below is never set.
                    case 2:
                        try {

                            _json_slide = FzData.getData("slide_list");
                            sliderList = ToolService.getAdvList(_json_slide);
                            // 绑定广告图
                            if(sliderList.size() > 0) bindImageToViewPager();

                            _hotList = ItemService.getItemList(FzData.getData("hot_list"));
                            // Fills _hotPageList first, because the adapter is built from that
                            // list right after.
                            InitHotPager();
                            _hotPageAdapter = new HotPageAdapter(_hotPageList);
                            vp_hot_list.setAdapter(_hotPageAdapter);

                            floor_1_List = ToolService.getAdvList(FzData.getData("floor_1"));
                            ImageLoader.getInstance().displayImage(floor_1_List.get(0).getsImage(),iv_item_0);
                            ImageLoader.getInstance().displayImage(floor_1_List.get(1).getsImage(),iv_item_1);
                            ImageLoader.getInstance().displayImage(floor_1_List.get(2).getsImage(),iv_item_2);

                            _json_result = FzData.getData("item_list");
                            // Replaces the empty list created in Init; the adapter is then made on
                            // this instance, so later appends in message 1 reach the grid.
                            itemList = ItemService.getItemList(_json_result);
                            itemListAdapter = new ItemHListAdapter(getActivity().getApplicationContext(), itemList, R.layout.activity_item_adapter_h);
                            itemListView.setAdapter(itemListAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                           Log.e("MDMDMD",e.getMessage());
                        }
                        break;
                }
            }
        };

        // Init must finish before message 2 is handled, because message 2 writes into the views
        // that Init looks up.
        Init();

        // 加载首页数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread only posts the message; the cached data is read later in
                // handleMessage on the main thread, after onActivityCreated has returned.
                _handler.sendEmptyMessage(2);
            }
        }).start();
    }
    /**
     * Looks up every view through getActivity(), so the host activity's layout must already
     * contain these ids when onActivityCreated runs.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    private void Init(){

        // 初始化Toolbar
        appTool = getActivity().findViewById(R.id.app_toolbar);
        // Focus goes to the toolbar so that no view inside the page takes focus.
        appTool.setFocusable(true);
        appTool.setFocusableInTouchMode(true);
        appTool.requestFocus();

        iv_main_gotop = (ImageView) getActivity().findViewById(R.id.iv_main_gotop);
        // Hides itself at once rather than waiting for the scroll-position check, because that
        // check runs only after a touch release.
        iv_main_gotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_main_gotop.setVisibility(View.GONE);
                mScrollView.smoothScrollTo(0, 0);
            }
        });

        // 初始化下拉刷新的滚动视图
        mPullRefreshScrollView = (PullToRefreshScrollView)getActivity().findViewById(R.id.pull_refresh_scrollview_main);
        // Both ends use JingDongHeaderLayout; the footer one is built with PULL_FROM_END.
        mPullRefreshScrollView.setHeaderLayout(new JingDongHeaderLayout(getActivity().getApplicationContext()));
        mPullRefreshScrollView.setFooterLayout(new JingDongHeaderLayout(getActivity().getApplicationContext(), PullToRefreshBase.Mode.PULL_FROM_END));
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull on the header resets paging, so the next getItemList call fetches page 1.
                // GetDataTask waits one second, then ends the refresh animation and starts getItemList.
                if(refreshView.isShownHeader()){
                    _pageindex = 0;
                }
                new GetDataTask().execute();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.setVerticalScrollBarEnabled(false);
        // After the finger lifts, the scroll position is polled until it stops changing, and only
        // then is the go-top button shown or hidden. Example: a fling that settles at 340 px shows
        // the button, and one that settles at 60 px hides it.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;
            // Used as the message "what"; handleMessage ignores any message without it.
            private int touchEventId = -9983761;
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Same position twice in a row means the scroll has stopped, so the
                        // current offset decides whether the button shows.
                        if (lastY == scroller.getScrollY()) {

                            if(lastY > 100){
                                if(iv_main_gotop.getVisibility() == View.GONE){
                                    iv_main_gotop.setVisibility(View.VISIBLE);
                                }
                            }else{
                                iv_main_gotop.setVisibility(View.GONE);
                            }

                        } else {
                            // Still moving: record the position and check again 1 ms later.
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        // The first check runs 5 ms after release, with the touched view as the
                        // message object.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                        break;
                }

                // Returning false leaves the touch to the ScrollView, so normal scrolling and
                // pull-to-refresh still work.
                return false;
            }
        });

        // Places the banner fragment now; message 2 later fills it with images.
        InitViewPager();

        ll_rl_channel_0 = (RelativeLayout) getActivity().findViewById(R.id.ll_rl_channel_0);
        ll_rl_channel_1 = (RelativeLayout) getActivity().findViewById(R.id.ll_rl_channel_1);
        ll_rl_channel_2 = (RelativeLayout) getActivity().findViewById(R.id.ll_rl_channel_2);
        ll_rl_channel_3 = (RelativeLayout) getActivity().findViewById(R.id.ll_rl_channel_3);

        // 初始化热点商品翻页
        mPullToRefreshViewPager = (PullToRefreshViewPager) getActivity().findViewById(R.id.pull_refresh_viewpager_hot);
        vp_hot_list = mPullToRefreshViewPager.getRefreshableView();

        _hotPageList = new ArrayList<RelativeLayout>();
        // Set to null here; message 2 builds the adapter once the pages exist.
        _hotPageAdapter = null;

        iv_hotlist_page_indicator_0 = (ImageView) getActivity().findViewById(R.id.iv_hotlist_page_indicator_0);
        iv_hotlist_page_indicator_1 = (ImageView) getActivity().findViewById(R.id.iv_hotlist_page_indicator_1);
        iv_hotlist_page_indicator_2 = (ImageView) getActivity().findViewById(R.id.iv_hotlist_page_indicator_2);

        vp_hot_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the page; the indicators change in onPageScrollStateChanged.
                _nPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The indicators change only when the pager has settled.
                if(state==ViewPager.SCROLL_STATE_IDLE){

                    // All three indicators get the first drawable, then the one for _nPage gets
                    // the second. Any _nPage other than 0 or 1 marks the third indicator.
                    Drawable _focused = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.page_indicator_focused_hui);
                    Drawable _unfocused = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.page_indicator_unfocused);

                    iv_hotlist_page_indicator_0.setImageDrawable(_focused);
                    iv_hotlist_page_indicator_1.setImageDrawable(_focused);
                    iv_hotlist_page_indicator_2.setImageDrawable(_focused);
                    if(_nPage==0){
                        iv_hotlist_page_indicator_0.setImageDrawable(_unfocused);
                    }else if(_nPage==1){
                        iv_hotlist_page_indicator_1.setImageDrawable(_unfocused);
                    }else{
                        iv_hotlist_page_indicator_2.setImageDrawable(_unfocused);
                    }
                }
            }
        });

        menu_item_0 = (TextView) getActivity().findViewById(R.id.menu_item_0);
        menu_item_1 = (TextView) getActivity().findViewById(R.id.menu_item_1);
        menu_item_2 = (TextView) getActivity().findViewById(R.id.menu_item_2);
        menu_item_3 = (TextView) getActivity().findViewById(R.id.menu_item_3);
        menu_item_4 = (TextView) getActivity().findViewById(R.id.menu_item_4);
        menu_item_5 = (TextView) getActivity().findViewById(R.id.menu_item_5);
        menu_item_6 = (TextView) getActivity().findViewById(R.id.menu_item_6);
        menu_item_7 = (TextView) getActivity().findViewById(R.id.menu_item_7);
        menu_item_8 = (TextView) getActivity().findViewById(R.id.menu_item_8);
        menu_item_9 = (TextView) getActivity().findViewById(R.id.menu_item_9);

        // Each menu tag must hold an integer string, or parseInt throws on tap. The bundle carries
        // action "def" and that position to openFragment(1, ..., true).
        menu_item_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        // Same action as menu_item_0; only the view, and so its tag, differ.
        menu_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });
        menu_item_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                Bundle _nBundle = new Bundle();
                _nBundle.putString("action","def");
                _nBundle.putInt("position", Integer.parseInt(_view.getTag().toString()));
                fzActivity.openFragment(1,_nBundle,true);
            }
        });

        iv_item_0 = (ImageView) getActivity().findViewById(R.id.iv_item_0);
        iv_item_1 = (ImageView) getActivity().findViewById(R.id.iv_item_1);
        iv_item_2 = (ImageView) getActivity().findViewById(R.id.iv_item_2);

        // Resets the shared FzApplication._appSearch to category 0, page 0 and empty keywords,
        // with action "quan", before MallActivity starts.
        ll_rl_channel_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FzApplication._appSearch.setCate_id(0);
                FzApplication._appSearch.setPageindex(0);
                FzApplication._appSearch.setAction("quan");
                FzApplication._appSearch.setKeywords("");

                Intent _intent = new Intent();
                _intent.setClass(getActivity().getApplicationContext(),MallActivity.class);
                MainFragment.this.startActivity(_intent);

            }
        });
        // Same as channel 0, with action "nine".
        ll_rl_channel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                FzApplication._appSearch.setCate_id(0);
                FzApplication._appSearch.setPageindex(0);
                FzApplication._appSearch.setAction("nine");
                FzApplication._appSearch.setKeywords("");

                Intent _intent = new Intent();
                _intent.setClass(getActivity().getApplicationContext(),MallActivity.class);
                MainFragment.this.startActivity(_intent);
            }
        });
        // Same as channel 0, with action "new".
        ll_rl_channel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                FzApplication._appSearch.setCate_id(0);
                FzApplication._appSearch.setPageindex(0);
                FzApplication._appSearch.setAction("new");
                FzApplication._appSearch.setKeywords("");

                Intent _intent = new Intent();
                _intent.setClass(getActivity().getApplicationContext(),MallActivity.class);
                MainFragment.this.startActivity(_intent);
            }
        });
        // Same as channel 0, with action "rec".
        ll_rl_channel_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                FzApplication._appSearch.setCate_id(0);
                FzApplication._appSearch.setPageindex(0);
                FzApplication._appSearch.setAction("rec");
                FzApplication._appSearch.setKeywords("");

                Intent _intent = new Intent();
                _intent.setClass(getActivity().getApplicationContext(),MallActivity.class);
                MainFragment.this.startActivity(_intent);
            }
        });

        tv_floor_title_2 = (TextView) getActivity().findViewById(R.id.tv_floor_title_2);
        tv_floor_title_3 = (TextView) getActivity().findViewById(R.id.tv_floor_title_3);

        tv_floor_title_3.setVisibility(View.GONE);

        tv_floor_title_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Switches the grid to the "Tomorrow" case. Setting _pageindex to 0 makes getItemList
        // request page 1, and that reply clears the old items before adding the new ones.
        tv_floor_title_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_floor_title_3.setBackgroundResource(R.drawable.border_bottom_red_2);
                tv_floor_title_2.setBackgroundColor(Color.parseColor("#FFFFFF"));

                // Both titles get the same padding, so switching the background does not change
                // their size.
                tv_floor_title_2.setPadding(30,30,30,30);
                tv_floor_title_3.setPadding(30,30,30,30);

                _pageindex = 0;
                _case = "Tomorrow";
                getItemList();
            }
        });

        // Starts empty; message 2 replaces it together with the adapter.
        itemList = new ArrayList<ItemModel>();
        itemListView = (MyGridView) getActivity().findViewById(R.id.lv_home_item_list);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the item from the adapter at the tapped position and sends only its id to
                // ItemActivity as "item_id".
                ItemModel _item = (ItemModel) parent.getItemAtPosition(position);
                //放入对象
                Intent _intent = new Intent();
                _intent.setClass(getActivity().getApplicationContext(), ItemActivity.class);
                _intent.putExtra("item_id", _item.getId());
                startActivity(_intent);
            }
        });

        // 返回按钮
        tv_toolbar_back = (TextView) appTool.findViewById(R.id.tv_toolbar_back);
        // Removes the back button's drawables.
        tv_toolbar_back.setCompoundDrawables(null,null,null,null);
        // 搜索按钮
        tv_toolbar_search = (TextView) appTool.findViewById(R.id.tv_toolbar_search);
        // 分享按钮
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);

        // Builds a new SearchUtils on each tap, stores it in FzApplication.searchUtil and shows it
        // over the toolbar.
        tv_toolbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化搜索框
                FzApplication.searchUtil = new SearchUtils(getActivity(),getActivity().getWindow(), appTool);
                // 显示搜索框
                FzApplication.searchUtil.show();
            }
        });

        // Builds a new ShareUtils anchored at the share button and a fixed ShareModel, stores both
        // in FzApplication, then shows the share dialog.
        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 初始化分享窗口
                FzApplication.shareUtil = new ShareUtils(getActivity(), getActivity().getWindow(), tv_toolbar_share);
                FzApplication._appShare = new ShareModel("好物汇联合淘宝派发一亿优惠劵，领券购物更省钱！",
                        "淘宝精选好货，剁手都要买的宝贝，快去看看吧！",
                        "http://www.shop.example/themes/assets/i/wap_logo.png",
                        "http://www.shop.example");
                FzApplication.shareUtil.show(FzApplication._appShare);
            }
        });
    }


    // 设置热点商品列表
    @TargetApi(Build.VERSION_CODES.M)
    private void InitHotPager(){
        // Inflates one page per hot item and adds it to _hotPageList; each page is inflated with
        // vp_hot_list as parent but not attached, so the adapter adds it. An exception ends the
        // loop, and the pages built so far stay in the list.
        try {
            Context _context = vp_hot_list.getContext();

            for (int i = 0;i<_hotList.size();i++){

                // 初始化对象
                RelativeLayout _rlItems = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.activity_hotlist_adapter, vp_hot_list, false);

                ImageView iv_item_pic_url = (ImageView) _rlItems.findViewById(R.id.iv_item_pic_url);    // 列表摘要图片
                ImageView iv_item_from = (ImageView) _rlItems.findViewById(R.id.iv_item_from);    // 来源平台

                TextView tv_item_title = (TextView) _rlItems.findViewById(R.id.tv_item_title);    // 商品标题
                TextView tv_item_price_base = (TextView) _rlItems.findViewById(R.id.tv_item_price_base); // 商品基础价格
                TextView tv_item_volume = (TextView) _rlItems.findViewById(R.id.tv_item_volume);   // 商品销量
                TextView tv_item_price_saler_tips = (TextView) _rlItems.findViewById(R.id.tv_item_price_saler_tips);
                TextView tv_item_price_saler = (TextView) _rlItems.findViewById(R.id.tv_item_price_saler);
                TextView tv_item_tips_quan = (TextView) _rlItems.findViewById(R.id.tv_item_tips_quan);

                TextView tv_item_buy_btn = (TextView) _rlItems.findViewById(R.id.tv_item_buy_btn);
                RelativeLayout ll_item_buy = (RelativeLayout) _rlItems.findViewById(R.id.ll_item_buy);

                // Final so that the click listener created below can read this item.
                final ItemModel myInfo = _hotList.get(i);

                // 显示图片
                ImageLoader.getInstance().displayImage(myInfo.pic_url, iv_item_pic_url);
                // The two leading tabs indent the first line of the title.
                tv_item_title.setText("\t\t" + myInfo.title);
                // Always prints two decimals with at least one integer digit: 12.5 becomes
                // "12.50", 0.5 becomes "0.50".
                DecimalFormat decimalFormat=new DecimalFormat("######0.00");
                // 来源图片
                if("C".equals(myInfo.getShop_type())){

                    Drawable _From = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_taobao);
                    _From.setBounds(0,0,_From.getMinimumWidth(),_From.getMinimumHeight());

                    iv_item_from.setImageDrawable(_From);
                    tv_item_price_base.setText("淘宝价:￥" + decimalFormat.format(myInfo.getCoupon_price() + myInfo.getQuan()));
                }
                if("B".equals(myInfo.getShop_type())){

                    Drawable _From = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_tianmao);
                    _From.setBounds(0,0,_From.getMinimumWidth(),_From.getMinimumHeight());

                    iv_item_from.setImageDrawable(_From);
                    tv_item_price_base.setText("天猫价:￥" + decimalFormat.format(myInfo.getCoupon_price() + myInfo.getQuan()));
                }
                if("D".equals(myInfo.getShop_type())){

                    Drawable _From = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_jindong);
                    _From.setBounds(0,0,_From.getMinimumWidth(),_From.getMinimumHeight());

                    iv_item_from.setImageDrawable(_From);
                    tv_item_price_base.setText("京东价:￥" + decimalFormat.format(myInfo.getCoupon_price() + myInfo.getQuan()));
                }

                Drawable _Ems = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_baoyou);
                _Ems.setBounds(0, 0, _Ems.getMinimumWidth(), _Ems.getMinimumHeight());

                // getEms must be a numeric string; a positive value puts the icon to the left of
                // the base price. A non-numeric value throws and ends the page loop.
                if(Integer.parseInt(myInfo.getEms()) > 0){
                    tv_item_price_base.setCompoundDrawables(_Ems,null,null,null);
                    tv_item_price_base.setCompoundDrawablePadding(10);
                }

                tv_item_volume.setText("销量:" + myInfo.getVolume());

                // With a coupon, the button shows its amount cut to an integer (10.5 shows "￥10")
                // and the sale price is labelled as the after-coupon price. Without one, a plain
                // buy label and a red border are used instead.
                if(myInfo.getQuan() > 0){

                    tv_item_buy_btn.setText("￥" +  (int) myInfo.getQuan());
                    tv_item_tips_quan.setVisibility(View.VISIBLE);
                    tv_item_price_saler_tips.setText("券后价:");
                    ll_item_buy.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.baseColor));
                    tv_item_buy_btn.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.whiteColor));
                    tv_item_buy_btn.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.baseColor));
                    tv_item_buy_btn.setPadding(0, 0, 0, 0);
                    tv_item_price_saler.setText("￥" + decimalFormat.format(myInfo.getCoupon_price()));
                }else {

                    tv_item_buy_btn.setText("马上抢") ;
                    tv_item_tips_quan.setVisibility(View.GONE);
                    tv_item_price_saler_tips.setText("淘抢价:");
                    ll_item_buy.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.alibc_transparent));
                    tv_item_buy_btn.setBackgroundResource(R.drawable.border_shape_red);
                    tv_item_buy_btn.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.whiteColor));
                    tv_item_buy_btn.setPadding(0, 5, 0, 5);
                    tv_item_price_saler.setText("￥" + decimalFormat.format(myInfo.getCoupon_price()));
                }

                // The whole page is clickable and opens ItemActivity with this item's id.
                _rlItems.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent _intent = new Intent();
                        _intent.setClass(getActivity().getApplicationContext(), ItemActivity.class);
                        _intent.putExtra("item_id", myInfo.getId());
                        startActivity(_intent);
                    }
                });

                _hotPageList.add(_rlItems);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the next page of the item grid. The reply, or a failure, arrives later through
     * _handler, so nothing here changes itemList.
     */
    private void getItemList(){

        // Incremented and the request built on the calling (main) thread before the thread
        // starts, so the request reads the new value.
        _pageindex = _pageindex + 1;
        // Each request asks for 20 items of category 0 with empty keywords and the current _case.
        final Map<String,Object> reqMap = new HashMap<>();
        reqMap.put("pageindex",_pageindex);
        reqMap.put("pagesize",20);
        reqMap.put("cate_id",0);
        reqMap.put("case",_case);
        reqMap.put("keywords","");

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The reply goes to the handler in message 1 itself, with its page.
                    _handler.obtainMessage(1, (Integer) reqMap.get("pageindex"), 0, WebService.httpGet("goods", "fz_get_goods_list",reqMap, getActivity().getApplicationContext())).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure sends message 0, which handleMessage ignores, so _pageindex keeps
                    // its incremented value.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /*1:初始化*/
    private void InitViewPager(){

        // Child fragment manager, so the banner fragment belongs to this fragment rather than to
        // the activity.
        fgManager = getChildFragmentManager();

        myViewPager = new MyViewPager();

        // Pops the top back stack entry of the child manager, if one exists, before the new
        // transaction.
        fgManager.popBackStack();
        FragmentTransaction fg = fgManager.beginTransaction();

        // Replaces a banner fragment that is already in the container instead of adding a second
        // one; both paths use the tag "pageViewFragment".
        Fragment pageViewFragment = fgManager.findFragmentById(R.id.fragment_lct_viewpager_def);

        if(pageViewFragment == null){
            fg.add(R.id.fragment_lct_viewpager_def, myViewPager, "pageViewFragment");
        }else{
            fg.replace(R.id.fragment_lct_viewpager_def, myViewPager, "pageViewFragment");
        }

        fg.commit();
    }

    /*加载图片*/
    private void bindImageToViewPager(){

        // 清空集合中数据
        if(views != null) views.clear();

        // 绑定尾部广告图
        final ImageView _lastImage = (ImageView) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.activity_view_banner, null);
        // The caller ensures that sliderList is not empty, because the first and the last slide
        // are both read here.
        ImageLoader.getInstance().displayImage(sliderList.get(sliderList.size()-1).getsImage()  , _lastImage);

        // 绑定头部广告图
        final ImageView _firstImage = (ImageView) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.activity_view_banner, null);
        ImageLoader.getInstance().displayImage(sliderList.get(0).getsImage()  , _firstImage);

        // 设置为循环显示广告图
        views.add(_lastImage);
        // The list becomes last slide, every slide in order, then first slide, so a cycling pager
        // can wrap. With slides A, B, C, views holds C, A, B, C, A.
        for(int i=0 ; i< sliderList.size() ; i++){
            ImageView _slideImage = (ImageView) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.activity_view_banner, null);
            ImageLoader.getInstance().displayImage(sliderList.get(i).getsImage() , _slideImage);
            views.add(_slideImage);
        }
        views.add(_firstImage);

        // Cycle mode relies on the wrap-around copies added above.
        myViewPager.setCycle(true);
        myViewPager.setData(views, sliderList, new MyViewPager.ImageViewListener() {
            @Override
            public void onImageClick(AdvertModel info, int _position, View imageView) {

                // In cycle mode the leading copy shifts positions by one, so view position 1 maps
                // to slide 0.
                if(myViewPager.isCycle()){
                    _position = _position -1;
                }
            }

        });

        myViewPager.setWheel(true);
        myViewPager.setTime(3000);
        myViewPager.setIndicatorCenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the view itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refresh task: it waits one second off the main thread, then onPostExecute ends the refresh
     * and starts getItemList on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]>{

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // An interrupt only prints the trace; the task still returns and ends the refresh.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Ends the pull animation first. The page reply arrives later in message 1.
            mPullRefreshScrollView.onRefreshComplete();
            // Runs on the main thread with the _pageindex set in onRefresh: a header pull asks for
            // page 1, and a footer pull at page 2 asks for page 3.
            getItemList();
            super.onPostExecute(result);
        }

    }
}
