/*
 * Shows a mall screen: a sideways strip of channels above a ViewPager whose pages are
 * pull-to-refresh goods lists, one per channel, plus a channel-picker popup and a sort popup.
 * Start-up runs as a chain on the main-thread Handler. A worker parses the cached channel JSON
 * into vpList and posts message 2, which sizes and fills the strip and posts message 3. Message 3
 * builds one list and adapter per channel and both popups, then asks for the first page. vpList,
 * pushViews and itemAdapters share one index per channel, and nPosition, the selected page, picks
 * the channel every listener acts on. Each load raises the channel's page index on the main
 * thread, fetches on a worker and returns as message 1, which merges the answer or drops it when a
 * reset has overtaken it.
 */
package com.dorbelio.feizhu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.adapter.HlistAdapter;
import com.dorbelio.adapter.ItemListAdapter;
import com.dorbelio.adapter.MallPageAdapter;
import com.dorbelio.adapter.PopItemAdapter;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.VpItemModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.JingDongHeaderLayout;
import com.dorbelio.util.MyGridView;
import com.dorbelio.util.SearchUtils;
import com.dorbelio.util.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes its mode from the shared FzApplication._appSearch. The action picks the cached channel
 * key, the toolbar title, the number of visible strip cells and the scroll rule, and the back
 * button resets that shared state.
 */
public class MallActivity extends AppCompatActivity {

    // 定义全局的部件
    private HlistAdapter hlistAdapter;
    /**
     * Channels in strip order, one per pager page; each holds its own page index, page size, sort
     * order, in-flight flag and goods list. The worker in onCreate replaces this list once, and
     * the back button empties it.
     */
    private List<VpItemModel> vpList;
    /**
     * One pull-to-refresh list per channel, at the same index as vpList; filled in message 3 and
     * handed to the pager adapter.
     */
    private List<PullToRefreshListView> pushViews;
    private ImageView iv_show_tag_pop, iv_mall_gotop;
    private View popView;
    private MallPageAdapter mViewPagerAdapter;
    private PopItemAdapter popItemAdapter;
    private PullToRefreshHorizontalScrollView mPullRefreshScrollView;
    private MyGridView myHGridView;
    private ViewPager mViewPager;
    /**
     * Screen y of the pager, read when the channel popup is built and used as that popup's y
     * offset.
     */
    private int _offsetTop = 0;
    private LayoutInflater _infLater;
    private PopupWindow popWindow;
    private MyGridView glv_mall_tag;
    private View appTool;
    private TextView tv_toolbar_search, tv_toolbar_back, tv_toolbar_share;
    private View popViewSearch;
    private PopupWindow popWindowSearch;
    /**
     * Screen y of the channel strip, read when the sort popup is built and used as that popup's y
     * offset.
     */
    private int _offsetTopSearch = 0;

    // 定义主线程Handler实例
    private Handler _handler;

    /**
     * One goods adapter per channel, at the vpList index; message 1, pull-down refresh and the
     * sort buttons notify the entry for the channel they changed.
     */
    private List<ItemListAdapter> itemAdapters;

    // 定义全局的变量
    private String _json_result = "";
    /**
     * Cached channel JSON, read from FzData in Init before the worker in onCreate parses it.
     */
    private String _json_item_result = "";
    /**
     * Width in pixels of one strip cell, set by setGridView in message 2 and used by setScrollTo
     * to turn a channel index into a scroll offset.
     */
    private int _itemWidth;

    /**
     * Index of the selected channel and pager page. Listeners read it when they fire, not when
     * they were set up, so they act on whichever channel is on screen at that moment.
     */
    private int nPosition = 0;
    /**
     * Stays true until the first goods result arrives. Until then, page-selected events change
     * nPosition but do not scroll the strip.
     */
    private boolean isFirst = true;
    /**
     * Scrolling view inside the pull-to-refresh wrapper; it holds the strip and is what
     * setScrollTo moves.
     */
    private HorizontalScrollView mScrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), this, R.color.colorAccent);
        setContentView(R.layout.activity_mall);

        // Must follow setContentView, since it looks up views; it also loads the cached channel
        // JSON that the worker below parses.
        Init();
        
        // 主线程Handler管理
        InitHandler();
        
        // 获取频道信息
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread. vpList is assigned before message 2 is sent, and
                    // the message queue hands it to the main thread, which does all UI work from
                    // then on. nPosition is still 0 here.
                    vpList = ItemService.getVpItemList(_json_item_result, nPosition, FzApplication._appSearch.getAction(), FzApplication._appSearch.getKeywords());
                    _handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 0 falls to the default branch and does nothing, so a parse failure
                    // leaves the screen without channels.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    
    /** 主线程Handle管理 */
    private void InitHandler () {
        // 定义主线程Handler实例
        _handler = new Handler () {
            // Message codes: 0 is a failed background step, 1 a goods page (its channel in arg1,
            // its page in arg2, the answer in obj), 2 a ready channel list, 3 build the pagers, 4
            // switch to the channel index in msg.obj. Cases 1 to 4 catch their own exceptions.
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            // A page past the channel's current index belongs to a load that a
                            // refresh or a sort has since restarted, and is dropped.
                            if (msg.arg2 > vpList.get(msg.arg1).getPageindex()) {
                                // Example: page 3 was requested, then a pull-down reset the index
                                // to 0 and the reload raised it to 1. The late answer carries arg2
                                // 3, which exceeds 1, so it is skipped.
                                break;
                            }
                            // Only this case writes _json_result; it keeps the text of the last
                            // accepted answer.
                            _json_result = (String) msg.obj;
                            JSONObject jsonResult = new JSONObject(_json_result);
                            // The answer is a JSON object. R is read as a number, and 0 brings the
                            // toast. V holds the goods handed to ItemService.getList for the
                            // channel in arg1.
                            String jsonR = jsonResult.getString("R");
                            if (Integer.parseInt(jsonR) == 0) {
                                Toast.makeText(getApplicationContext(), "亲，暂时没有了...", Toast.LENGTH_LONG).show();
            	            	// Stepping the index back makes the next load ask for the same
            	            	// page again. A channel whose first page came back empty returns
            	            	// to 0, so the idle handler loads it again on the next visit.
            	            	vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
                            }
                            // 列表更新
                            vpList = ItemService.getList(vpList, msg.arg1, jsonResult.getString("V"));
                            // Clears the in-flight flag set by the last-item listener, so reaching
                            // the end of the list again can start the next page.
                            vpList.get(msg.arg1).setInext(false);
                            // Adapter更新
                            itemAdapters.get(msg.arg1).notifyDataSetChanged();
            	            
            	            // The first answer scrolls the strip to nPosition, which may have
            	            // changed while channels were loading; after that, onPageSelected does
            	            // the scrolling.
            	            if (isFirst) {
            	            	setScrollTo();
                                isFirst = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An answer that cannot be read steps its page back and clears the
                            // flag, as an empty one does, so the channel can ask for it again.
                            // Back empties vpList, so a late answer finds no channel.
                            if (msg.arg1 < vpList.size()) {
                                vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
                                vpList.get(msg.arg1).setInext(false);
                            }
                        }
                        break;
                    case 2:
                        try {
                            // Must run before the strip adapter is set, because it fixes the cell
                            // width and the column count from vpList.size().
                            setGridView();
                            // 生成动态数组，加入数据
                            hlistAdapter = new HlistAdapter(getApplicationContext(), vpList, R.layout.activity_hlist_item, null);
                            // 添加并且显示
                            myHGridView.setAdapter(hlistAdapter);
                            // 获取ViewPage的页面
                            getViewPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // Builds lists and adapters in vpList order, so pushViews and
                            // itemAdapters line up with vpList before the pager adapter reads
                            // pushViews.
                            InitViewPagers();
                            mViewPagerAdapter = new MallPageAdapter(getApplicationContext(), pushViews, R.layout.layout_listview_in_viewpager);
                            mViewPager.setAdapter(mViewPagerAdapter);
                            // Selects the starting channel; getItemList below loads that channel's
                            // first page, because its index is still 0.
                            mViewPager.setCurrentItem(nPosition, true);
                            myHGridView.setSelection(nPosition);
                            // 热门标签弹出层
                            InitHotTagWindow();
                            // 筛选
                            InitSearchWindow();
                            // 加载商品数据
                            getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            // Concatenating with an empty string turns either an Integer or a
                            // String in obj into text before parsing; a value that is not a number
                            // ends in the catch.
                            nPosition = Integer.parseInt("" + msg.obj);
            	            // Resetting to 0 makes getItemList ask for page 1. Goods already in
            	            // the list are not cleared here.
            	            vpList.get(nPosition).setPageindex(0);
            	            mViewPager.setCurrentItem(nPosition, true);
            	            myHGridView.setSelection(nPosition);
            	            getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Message 0 ends here with no action.
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 组件初始化
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void Init() {
        // 初始化
        isFirst = true;
        // appTool is the toolbar view. Both popups are shown against it, and the toolbar buttons
        // are looked up inside it.
        appTool = findViewById(R.id.app_toolbar_mall);
        // 获取频道信息缓存
        if ("tejia".equals(FzApplication._appSearch.getAction())) {
            // tejia mode reads its own cache key; any other action, including an empty one, uses
            // cate_list.
            _json_item_result = FzData.getData("tejia_cate_list");
        } else {
            _json_item_result = FzData.getData("cate_list");
        }
        iv_mall_gotop = (ImageView) findViewById(R.id.iv_mall_gotop);
        iv_mall_gotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pushViews is indexed by channel, so nPosition picks the list that is on screen.
                pushViews.get(nPosition).getRefreshableView().smoothScrollToPosition(0);
            }
        });

        mPullRefreshScrollView = (PullToRefreshHorizontalScrollView) findViewById(R.id.pull_refresh_horizontalscrollview);
        // The wrapper's refreshable view is a plain HorizontalScrollView; setScrollTo scrolls it
        // directly.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        
        myHGridView = (MyGridView) findViewById(R.id.gv_mall_hlist_mall);
        myHGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Only turns the pager. onPageSelected and the idle handler then update nPosition,
                // focus and loading, just as they do for a swipe.
                mViewPager.setCurrentItem(position, true);
            }
        });

        iv_show_tag_pop = (ImageView) findViewById(R.id.iv_show_tag_pop);
        iv_show_tag_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popWindow is created in message 3; until then the tap does nothing.
                if (popWindow == null) {
                    return;
                }
                // A second tap on the button closes the popup that the first tap opened.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    popWindow.showAtLocation(appTool, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, _offsetTop);
                }
            }
        });

        // 定义数组
        vpList = new ArrayList<VpItemModel>();
        // LISTVIEW下拉刷新上拉加载更多
        pushViews = new ArrayList<PullToRefreshListView>();
        // 适配之定义
        itemAdapters = new ArrayList<ItemListAdapter>();
        // Stays null until message 3 creates the pager adapter.
        mViewPagerAdapter = null;
        mViewPager = (ViewPager) findViewById(R.id.vp_mall_list);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The strip only follows after the first goods result; nPosition always does. The
                // idle-state handler below still runs.
                nPosition = position;
                if (!isFirst) {
                    // 移动滚动条
                    setScrollTo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs once the swipe settles, so focus and loading happen for the page that ends
                // on screen, not for pages passed on the way.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < vpList.size(); i++) {
                        vpList.get(i).setItem_focus(false);
                    }
                    // After the loop only the channel at nPosition has focus; the strip adapter
                    // reads these flags when it redraws.
                    vpList.get(nPosition).setItem_focus(true);
                    hlistAdapter.notifyDataSetChanged();
                    // 获取ITEM列表
                    if (vpList.get(nPosition).getPageindex() == 0) {
                        // Only a channel at page index 0 is loaded here, so returning to a channel
                        // that already has goods keeps its list.
                        getItemList();
                    }
                }
            }
        });
        
        // 工具栏初始化
        InitToolBar();
    }

    /**
     * Sets the toolbar title from the action, with 商城 for any action not listed, then wires the
     * search, back and filter buttons.
     */
    private void InitToolBar() {
        tv_toolbar_search = (TextView) appTool.findViewById(R.id.tv_toolbar_search);
        if ("quan".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_search.setText("粉丝福利");
        } else if ("nine".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_search.setText("9.9包邮");
        } else if ("new".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_search.setText("今日好券");
        } else if ("rec".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_search.setText("好货推荐");
        } else {
            tv_toolbar_search.setText("商城");
        }
        tv_toolbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search view reads the shared search state, so the current channel's id and
                // page 0 are written before it opens.
                FzApplication._appSearch.setCate_id(vpList.get(nPosition).getItem_id());
                FzApplication._appSearch.setPageindex(0);
                FzApplication.searchUtil = new SearchUtils(MallActivity.this, MallActivity.this.getWindow(), appTool);
                SearchUtils.show();
            }
        });
        
        tv_toolbar_back = (TextView) appTool.findViewById(R.id.tv_toolbar_back);
        tv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// vpList is emptied, and action, keywords, channel and page are reset in the
            	// shared state before the screen closes. The next reader of _appSearch therefore
            	// starts from empty values.
            	vpList.clear();
            	FzApplication._appSearch.setAction("");
            	FzApplication._appSearch.setKeywords("");
            	FzApplication._appSearch.setCate_id(0);
            	FzApplication._appSearch.setPageindex(0);
            	finish();
            }
        });
        
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);
        // The share button is reused as the filter button: its label is replaced, its drawables
        // are removed and its text is set white.
        tv_toolbar_share.setText("筛选");
        tv_toolbar_share.setCompoundDrawables(null, null, null, null);
        tv_toolbar_share.setTextColor(Color.parseColor("#FFFFFF"));
        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popWindowSearch is created in message 3; until then the tap does nothing.
                if (popWindowSearch == null) {
                    return;
                }
                if (popWindowSearch.isShowing()) {
                    popWindowSearch.dismiss();
                } else {
                    popWindowSearch.showAtLocation(appTool, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, _offsetTopSearch);
                }
            }
        });
    }
    
    /**
     * ViewPage各子项目列表初始化
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void InitViewPagers() {
        PullToRefreshListView pushView;
        Context context = mViewPager.getContext();
        for (int i = 0; i < vpList.size(); i++) {
            // 频道列表容器初始化
            pushView = (PullToRefreshListView) LayoutInflater.from(context).inflate(R.layout.layout_listview_in_viewpager, mViewPager, false);
            // 在顶部增加一个 Header
            pushView.setHeaderLayout(new JingDongHeaderLayout(this));
            // 在底部追加一个摩擦
            pushView.setHasPullUpFriction(true);
            pushView.setHorizontalScrollBarEnabled(false);
            pushView.setVerticalScrollBarEnabled(false);
            // 设置别名
            pushView.setTag("push_view_" + i);
            // 每个列表定义Adapter
            ItemListAdapter _itemAdapter = new ItemListAdapter(getApplicationContext(), vpList.get(i).getItemList(), R.layout.activity_list_adapter);
            // The adapter gets the channel's own goods list; refresh and the sort buttons clear
            // that list and then notify this adapter.
            pushView.setAdapter(_itemAdapter);

            // Each listener in this loop reads nPosition when it fires, not the loop index i, so
            // it acts on the selected channel.
            pushView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull at the header starts over from page 1. A pull at the footer leaves
                    // the list and the index alone, so the task loads the next page.
                    if (refreshView.isShownHeader()) {
                        vpList.get(nPosition).getItemList().clear();
                        vpList.get(nPosition).setPageindex(0);
                        // The bounds check skips the notify when no adapter exists yet at
                        // nPosition.
                        if (itemAdapters.size() > nPosition && itemAdapters.get(nPosition) != null) {
                            itemAdapters.get(nPosition).notifyDataSetChanged();
                        }
                    }
                    // 更新数据
                    new GetDataTask(refreshView).execute();
                }
            });

            pushView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // isInext is true while a page request for the channel is outstanding. Because
                    // the last-item event can repeat while the final row stays visible, the flag
                    // keeps one page from being requested twice; message 1 clears it.
                    if (!vpList.get(nPosition).isInext()) {
                        vpList.get(nPosition).setInext(true);
                        getItemList();
                    }
                }
            });

            pushView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> _parent, View _view, int _position,long _id) {
                    // The clicked row's ItemModel id is passed to ItemActivity as the item_id
                    // extra.
                    ItemModel _item = (ItemModel) _parent.getItemAtPosition(_position);
                    Intent _intent = new Intent();
	            	_intent.setClass(getApplicationContext(), ItemActivity.class);
	            	_intent.putExtra("item_id", _item.getId());
	            	startActivity(_intent);
                }
            });
            // 列表存放子项目
            pushViews.add(pushView);
            // 列表存放
            itemAdapters.add(_itemAdapter);
        }
    }

    // 获取ViewPage的页面
    private void getViewPager() {
        // The worker only posts message 3, so building the pagers runs in a later main-looper turn
        // after message 2 has returned, not inside it.
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    _handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    // 获取商品列表
    private void getItemList () {
        // Runs on the calling (main) thread: the channel is taken now and its page index raised
        // before the request, so pageindex 0 leads to a request for page 1, and each later call
        // asks for the next page. The worker only fetches; message 1 carries the channel, the
        // page and the answer.
        final int _position = nPosition;
        // Example: a channel at page index 2 moves to 3, the request asks for page 3, and message
        // 1 carries 3 in arg2 for the stale check.
        vpList.get(_position).setPageindex(vpList.get(_position).getPageindex() + 1);
        // Every parameter is read here on the main thread before the worker starts, so a later
        // change to the channel does not alter this request.
        final Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("pageindex", vpList.get(_position).getPageindex());
        reqMap.put("pagesize", vpList.get(_position).getPagesize());
        reqMap.put("cate_id", vpList.get(_position).getItem_id());
        reqMap.put("case", vpList.get(_position).getAction());
        reqMap.put("keywords", vpList.get(_position).getKeywords());
        reqMap.put("order", vpList.get(_position).getOrder());
        // 获取商品列表
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    // pageindex was boxed as an Integer when it was put in the map, so the cast
                    // recovers the requested page number. The answer string travels as obj.
                    _handler.obtainMessage(1, _position, (Integer) reqMap.get("pageindex"), WebService.httpGet("goods", "fz_get_goods_list", reqMap, null)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed fetch posts message 0, which the handler ignores.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    
    /**
     * Scrolls the strip so the selected channel sits near the middle of the visible cells: five in
     * tejia mode and seven otherwise, matching setGridView; low indices keep offset 0.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void setScrollTo() {
    	int _offset = 0;
    	if ("tejia".equals(FzApplication._appSearch.getAction())) {
    		// Example, tejia mode with 8 channels and 100 px cells: index 4 lies in 3..5 and gives
    		// 400 - 200 = 200, the third visible cell. Index 6 or 7 gives 100 * 5 = 500, and index
    		// 0 to 2 keeps 0.
    		if (nPosition > 2 && nPosition < vpList.size()-2) {
        		_offset = _itemWidth * nPosition - _itemWidth * 2;
            } else if (nPosition >= vpList.size() - 2) {
            	_offset = _itemWidth * (vpList.size() - 3);
        	}
    	} else {
    		// Example, seven-cell mode with 12 channels and 100 px cells: index 5 gives 500 - 300
    		// = 200, the fourth visible cell. Index 9 or more gives 100 * 8 = 800, and index 0 to
    		// 3 keeps 0.
    		if (nPosition > 3 && nPosition < vpList.size()-3) {
        		_offset = _itemWidth * nPosition - _itemWidth * 3;
            } else if (nPosition >= vpList.size() - 3) {
            	_offset = _itemWidth * (vpList.size() - 4);
        	}
    	}
    	// smoothScrollTo animates instead of jumping, and the vertical position stays 0.
    	mScrollView.smoothScrollTo(_offset, 0);
    }
    
    // 下拉刷新任务类
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Refresh task: it waits one second, then on the main thread stops the refresh and starts
         * getItemList, which does its own work on a separate thread.
         */
        PullToRefreshBase<?> mRefreshedView;

        /**
         * Keeps the view that started the refresh, so onRefreshComplete stops that view's
         * indicator.
         */
        public GetDataTask(PullToRefreshBase<?> refreshedView) {
            mRefreshedView = refreshedView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // The one-second pause runs on the task's background thread; an interruption only
                // ends it early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 停止刷新
            mRefreshedView.onRefreshComplete();
            // 数据更新
            getItemList();
            // getItemList above runs on the main thread and uses nPosition as it stands when the
            // pause ends.
            super.onPostExecute(result);
        }
    }
    
    /**
     * Builds the sort popup. Each of the four buttons highlights itself and empties the current
     * channel's list. It then resets that channel's page index, flips its order between two
     * values, marks the direction with an icon, loads page 1 and closes the popup.
     */
    private void InitSearchWindow() {
    	_infLater = LayoutInflater.from(getApplicationContext());
        popViewSearch = _infLater.inflate(R.layout.layout_pop_search, null);
        // The last argument makes the popup focusable.
        popWindowSearch = new PopupWindow(popViewSearch, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT, true);  
        // A background is set so the focusable popup can be dismissed by touching outside it.
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popWindowSearch.setBackgroundDrawable(dw);
        // Returning false leaves touches to the popup's own handling.
        popViewSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        
        // 控件初始化
        final TextView tv_search_order_price = (TextView) popViewSearch.findViewById(R.id.tv_search_order_price);
        final TextView tv_search_order_volume = (TextView) popViewSearch.findViewById(R.id.tv_search_order_volume);
        final TextView tv_search_order_rate = (TextView) popViewSearch.findViewById(R.id.tv_search_order_rate);
        final TextView tv_search_order_quan = (TextView) popViewSearch.findViewById(R.id.tv_search_order_quan);
        // 隐藏评分排序
        tv_search_order_rate.setVisibility(View.GONE);
        // _mdw is the neutral icon, sized once and shared by every button that was not chosen.
        final Drawable _mdw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu);
        _mdw.setBounds(0, 0, _mdw.getMinimumWidth(), _mdw.getMinimumHeight());
        
        tv_search_order_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight lives in this one popup and is shared by all channels, while the
                // order is stored per channel. After a swipe, the highlighted button can therefore
                // differ from the current channel's order.
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                // 数据还原
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                // Price starts ascending: any order other than price_asc, including another
                // field's order, switches to price_asc, and a second tap gives price_desc.
                if ("price_asc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("price_desc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("price_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                }
                // The index was reset to 0 above, so this asks for page 1 in the new order.
                getItemList();
                popWindowSearch.dismiss();
            }
        });

        tv_search_order_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                // 数据还原
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                // Volume starts descending: any order other than volume_desc becomes volume_desc,
                // and a second tap gives volume_asc.
                if ("volume_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("volume_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("volume_desc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                }
                getItemList();
                popWindowSearch.dismiss();
            }
        });

        // The rating button is hidden above but keeps its listener, which follows the volume
        // pattern with rate_desc first.
        tv_search_order_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                // 数据还原
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                if ("rate_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("rate_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("rate_desc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                }
                getItemList();
                popWindowSearch.dismiss();
            }
        });

        tv_search_order_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                // 数据还原
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                // Coupon order also starts descending and switches to quan_asc on the next tap.
                if ("quan_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("quan_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _dw, null);
                } else {
                    vpList.get(nPosition).setOrder("quan_desc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _dw, null);
                }
                getItemList();
                popWindowSearch.dismiss();
            }
        });
        
        // 浮动层位置设定
        int[] _location = new int[2];
        // The position is read once, when message 3 builds the popup; index 1 of the array is the
        // screen y, used as the popup offset.
        myHGridView.getLocationOnScreen(_location);
        _offsetTopSearch = _location[1]; 
    }
    
    /**
     * Builds the channel popup: a four-column grid over the same vpList, where tapping a channel
     * turns the pager and closes the popup.
     */
    private void InitHotTagWindow() {
        _infLater = LayoutInflater.from(getApplicationContext());
        popView = _infLater.inflate(R.layout.layout_tag_window, null);
        // A focusable popup with a white background, set up the same way as the sort popup.
        popWindow = new PopupWindow(popView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT, true);  
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popWindow.setBackgroundDrawable(dw);
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        glv_mall_tag = (MyGridView) popView.findViewById(R.id.glv_mall_tag);
        setPopGridView();
        // 生成动态数组，加入数据
        popItemAdapter = new PopItemAdapter(getApplicationContext(), vpList, R.layout.activity_hotlist_item, null);
        // 添加并且显示
        glv_mall_tag.setAdapter(popItemAdapter);
        glv_mall_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Turning the pager leaves focus and loading to the page listener set in Init.
            	mViewPager.setCurrentItem(position, true);
                popWindow.dismiss();
            }
        });
        // 浮动层位置设定
        int[] _location = new int[2];
        // The pager's screen y at build time; the popup opens there, just below the strip.
        mViewPager.getLocationOnScreen(_location);
        _offsetTop = _location[1];        
    }
    
    // HOTTAG跟设定
    private void setPopGridView() {
        // 获取屏幕分辨率 
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        // Example: 1080 px wide at density 3 gives 1080 / 12 = 90 dp, and 90 * 3 = 270 px per
        // column, a quarter of the width.
        int length = (int) (dm.widthPixels / (4 * density));
        // 根据显示个数设置整体宽度
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        glv_mall_tag.setLayoutParams(params);
        glv_mall_tag.setColumnWidth(itemWidth);
        glv_mall_tag.setHorizontalSpacing(0);
        glv_mall_tag.setStretchMode(GridView.NO_STRETCH);
        // 总列数
        glv_mall_tag.setNumColumns(4);
        glv_mall_tag.setVerticalScrollBarEnabled(false);  
        glv_mall_tag.setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * 频道列表设定
     */
    private void setGridView() {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        int size = vpList.size();
        int _itemCount = 7;
        if ("tejia".equals(FzApplication._appSearch.getAction())) {
            _itemCount = 5;
        }
        // Example: 1080 px at density 3 with seven cells gives (1080 - 141) / 21 = 44 dp after
        // truncation, so each cell is 132 px; 47 dp of the width is set aside before dividing.
        int length = (int) ((dm.widthPixels - 47 * density) / (_itemCount * density));
        // 根据显示个数设置整体宽度
        int gridviewWidth = (int) (size * length * density);
        // 单项宽度
        int itemWidth = (int) (length * density);
        // 设定ITEM宽度
        _itemWidth = itemWidth; 
        // The grid is made as wide as all its cells, for example 12 channels * 132 px = 1584 px,
        // so the scroll view around it scrolls sideways.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        myHGridView.setLayoutParams(params);
        // With the column count equal to the channel count, every channel sits in a single row.
        myHGridView.setColumnWidth(itemWidth);
        myHGridView.setHorizontalSpacing(0);
        myHGridView.setStretchMode(GridView.NO_STRETCH);
        // 总列数
        myHGridView.setNumColumns(size);
        myHGridView.setVerticalScrollBarEnabled(false);  
        myHGridView.setHorizontalScrollBarEnabled(false);
    }
}
