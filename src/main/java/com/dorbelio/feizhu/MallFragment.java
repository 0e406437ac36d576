/*
 * Shows a strip of category tabs above a ViewPager of pull-to-refresh product lists and loads each
 * tab's pages from a web service on demand. Setup runs as a chain of handler messages: a
 * background thread builds the tab models from cached category data and posts 2, which sizes and
 * fills the tab strip and has another thread post 3, which builds one list view and adapter per
 * tab, creates the tag and sort popups and asks for the first page. Every page request runs on its
 * own thread and posts message 1 back to the main thread, where the JSON reply is merged into
 * vpList and that tab's adapter is refreshed. vpList, pushViews and itemAdapters are parallel
 * lists indexed by tab, and nPosition names the current tab that the shared listeners act on. The
 * handler is also given to the host activity, and message 4, carrying a tab index in obj, jumps to
 * that tab and reloads it from page 1.
 */
package com.dorbelio.feizhu;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ali.auth.third.core.context.KernelContext;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MallFragment extends Fragment {
    private ViewPager mViewPager;
    private PullToRefreshHorizontalScrollView mPullRefreshScrollView;
    private HorizontalScrollView mScrollView = null;
    private MyGridView myHGridView;
    /**
     * Width in pixels of one tab cell, set by setGridView; setScrollTo multiplies it by tab counts
     * to find the strip's scroll offset.
     */
    private int _itemWidth;

    private MallPageAdapter mViewPagerAdapter = null;
    /**
     * One pull-to-refresh list per tab, filled by InitViewPagers in vpList order, so index i here,
     * in itemAdapters and in vpList is the same tab.
     */
    private List<PullToRefreshListView> pushViews;

    private HlistAdapter hlistAdapter;
    /**
     * Adapters over each tab's item list; after that list is cleared or refilled, the adapter at
     * the same index has to be notified for the list view to show it.
     */
    private List<ItemListAdapter> itemAdapters;

    /**
     * Index of the current tab. It starts from the "position" argument and then follows page
     * selection and message 4; the listeners attached to every tab read it instead of their own
     * index, so they act on whatever tab is current.
     */
    private int nPosition = 0;
    private long _cate_id;
    /**
     * Read from the arguments with "quan" as default; it picks the toolbar title and is passed to
     * getVpItemList when the tabs are built.
     */
    private String _action;
    private String _keywords;

    private View appTool;
    private TextView tv_toolbar_title;
    private TextView tv_toolbar_search;
    private TextView tv_toolbar_share;

    private View popView;
    private PopupWindow popWindow;
    private MyGridView glv_mall_tag;
    private PopItemAdapter popItemAdapter;
    /**
     * Screen y of the pager's top edge, where the tag popup is placed; zero until InitHotTagWindow
     * measures it.
     */
    private int _offsetTop = 0;
    /**
     * Stays true until the first page reply is handled; while it is true, page changes update
     * nPosition but do not scroll the tab strip.
     */
    private boolean isFirst = true;
    private LayoutInflater _infLater;
    private PopupWindow popWindowSearch;
    private View popViewSearch;
    /**
     * Screen y of the tab strip, where the sort popup is placed; set in InitSearchWindow.
     */
    private int _offsetTopSearch = 0;
    private Bundle _bundle;
    private ImageView iv_show_tag_pop;
    /**
     * Tab models: each holds its item list, page index, page size, sort order, keywords, focus
     * mark and a flag set while a load-more request is pending.
     */
    private List<VpItemModel> vpList;
    /**
     * Cached category data read from FzData under "cate_list"; the background thread in
     * onActivityCreated turns it into vpList.
     */
    private String _json_item_result;
    /**
     * Raw text of the last page reply handled by message 1.
     */
    private String _json_result;
    private ImageView iv_fmall_gotop;

    /**
     * Created on the main thread in InitHandler, so every message below is handled there, which
     * lets it touch views and vpList.
     */
    private Handler _handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; Init later finds its widgets through the activity, after
        // this view is in the activity's hierarchy.
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init runs first so the lists, views and arguments exist before any message arrives, and
        // InitHandler must run before the thread below, which posts to _handler.
        Init();
        InitHandler();
        // Builds the tab models off the main thread, then continues setup in message 2; on failure
        // it posts 0, which falls to the default branch and does nothing.
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            // Replaces the empty list Init created with the models built from the
                            // cached category data, starting at tab nPosition.
                            vpList = ItemService.getVpItemList(_json_item_result, nPosition, _action, "");
                            _handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _handler.sendEmptyMessage(0);
                        }
                    }
                }
        ).start();
    }

    private void InitHandler() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 handles a page reply, 2 sets up the tab strip, 3 sets up the pager and popups,
                // 4 reloads a chosen tab; 0 and anything else are ignored.
                switch (msg.what) {
                    case 1:
                        try {
                            // arg1 is the tab and arg2 the page that the reply in obj was asked
                            // for, so a tab switch while it was on its way does not move it. A page
                            // past the tab's current index belongs to a load that a refresh or a
                            // sort has since restarted, and is dropped.
                            if (msg.arg2 > vpList.get(msg.arg1).getPageindex()) {
                                break;
                            }
                            _json_result = (String) msg.obj;
                            // The reply carries a status under "R" and the payload under "V"; a
                            // reply without either key throws and is handled in the catch below.
                            JSONObject _jsres = new JSONObject(_json_result);
                            String _jR = _jsres.getString("R");
                            if (Integer.parseInt(_jR) == 0) {
                                // 返回值无数据。将pageindex向后退，不然没数据加载找不到位置。。pageindex回退
                                vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
                            }
                            // Merges the "V" payload into the tab that asked for it.
                            vpList = ItemService.getList(vpList, msg.arg1, _jsres.getString("V"));
                            // Clearing the pending flag lets onLastItemVisible ask for the next
                            // page once the list is scrolled to its end again.
                            vpList.get(msg.arg1).setInext(false);
                            itemAdapters.get(msg.arg1).notifyDataSetChanged();
                            // On the first reply the strip scrolls to the starting tab, because
                            // onPageSelected skipped scrolling while isFirst was true.
                            if (isFirst) {
                                setScrollTo();
                                isFirst = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be read steps its page back and clears the flag,
                            // as an empty one does, so the tab can ask for it again.
                            vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
                            vpList.get(msg.arg1).setInext(false);
                        }
                        break;
                    case 2:
                        try {
                            // setGridView reads vpList's size to size the strip and sets
                            // _itemWidth, so it runs now that the models exist and before
                            // setScrollTo can use the width.
                            setGridView();
                            hlistAdapter = new HlistAdapter(getActivity().getApplicationContext(), vpList, R.layout.activity_hlist_item, null);
                            myHGridView.setAdapter(hlistAdapter);
                            // Pager setup is posted as message 3 from another thread, so it is
                            // handled in a later handler pass after this one returns.
                            getViewPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // InitViewPagers fills pushViews and itemAdapters, which the page
                            // adapter and every later message rely on, so it comes before the
                            // adapter is built.
                            InitViewPagers();
                            mViewPagerAdapter = new MallPageAdapter(getActivity().getApplicationContext(), pushViews, R.layout.layout_listview_in_viewpager);
                            mViewPager.setAdapter(mViewPagerAdapter);
                            // Opens the pager on the starting tab and marks the same cell in the
                            // strip.
                            mViewPager.setCurrentItem(nPosition, true);
                            myHGridView.setSelection(nPosition);
                            // 初始化弹出窗口
                            InitHotTagWindow();
                            InitSearchWindow();
                            // Loads page 1 of the starting tab; later tabs load when first shown,
                            // through onPageScrollStateChanged.
                            getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4:
                        try {
                            // Resetting pageindex to 0 makes getItemList request page 1 for the
                            // chosen tab, which starts again from an empty list.
                            nPosition = Integer.parseInt(msg.obj + "");
                            vpList.get(nPosition).getItemList().clear();
                            itemAdapters.get(nPosition).notifyDataSetChanged();
                            vpList.get(nPosition).setPageindex(0);
                            // Moving the pager may fire onPageSelected, which sets nPosition to
                            // the same index already parsed above.
                            mViewPager.setCurrentItem(nPosition, true);
                            myHGridView.setSelection(nPosition);
                            getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        ((FzActivity) getActivity()).setHandler(_handler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void Init() {
        // The fragment needs arguments: getArguments returning null makes the reads below throw.
        // Missing keys fall back to cate_id 0, action "quan", empty keywords and position 0.
        _bundle = getArguments();
        isFirst = true;
        _cate_id = _bundle.getLong("cate_id", 0);
        _action = _bundle.getString("action", "quan");
        _keywords = _bundle.getString("keywords", "");
        nPosition = _bundle.getInt("position", 0);
        // These views are looked up through the activity, so the ids must exist in the activity's
        // view tree, which includes this fragment's layout by this point.
        appTool = getActivity().findViewById(R.id.app_toolbar_mall);
        iv_fmall_gotop = (ImageView) getActivity().findViewById(R.id.iv_fmall_gotop);
        iv_fmall_gotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the list of whichever tab is current, read from nPosition at tap time.
                pushViews.get(nPosition).getRefreshableView().smoothScrollToPosition(0);
            }
        });
        // Read here on the main thread and parsed later on the background thread started in
        // onActivityCreated.
        _json_item_result = FzData.getData("cate_list");
        mPullRefreshScrollView = (PullToRefreshHorizontalScrollView) getActivity().findViewById(R.id.pull_refresh_horizontalscrollview);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // 设置滚动条
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        myHGridView = (MyGridView) getActivity().findViewById(R.id.gv_mall_hlist);
        // A tap on a strip cell only moves the pager; focus, scrolling and loading follow from the
        // page-change listener.
        myHGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mViewPager.setCurrentItem(position, true);

            }
        });
        iv_show_tag_pop = (ImageView) getActivity().findViewById(R.id.iv_show_tag_pop);
        iv_show_tag_pop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // popWindow is assigned in InitHotTagWindow, which only runs while message 3 is
                // handled; until then the tap does nothing.
                if (popWindow == null) {
                    return;
                }
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    popWindow.showAtLocation(appTool, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, _offsetTop);
                }
            }
        });
        // Fresh lists each time Init runs; vpList is swapped for the built models later, while
        // pushViews and itemAdapters are filled in message 3.
        vpList = new ArrayList<VpItemModel>();
        pushViews = new ArrayList<PullToRefreshListView>();
        itemAdapters = new ArrayList<ItemListAdapter>();
        mViewPagerAdapter = null;
        mViewPager = (ViewPager) getActivity().findViewById(R.id.vp_mall_list);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before the first page arrives, the strip does not follow (see message 1);
                // nPosition always does.
                nPosition = position;
                if (!isFirst) {
                    setScrollTo();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When swiping settles, the focus mark moves to the current tab and a tab that has
                // never loaded gets its first page. Example: settling on tab 2 with pageindex 0
                // calls getItemList, which requests page 1; a tab already at page 3 keeps its list
                // and requests nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Clears the mark on every tab so that exactly the current one is marked
                    // afterwards.
                    for (int i = 0; i < vpList.size(); i++) {
                        vpList.get(i).setItem_focus(false);
                    }
                    vpList.get(nPosition).setItem_focus(true);
                    // hlistAdapter is created in message 2; the strip redraws with the new focus
                    // marks.
                    hlistAdapter.notifyDataSetChanged();
                    if (vpList.get(nPosition).getPageindex() == 0) {
                        getItemList();
                    }
                }

            }

        });

        // 设置toolbar，包括搜索
        InitToolBar();

    }

    private void InitToolBar() {
        // 设置标题
        tv_toolbar_title = (TextView) appTool.findViewById(R.id.tv_toolbar_title);
        // The title text depends only on whether _action equals "tao"; any other value, including
        // the default, gets the second title.
        if ("tao".equals(_action)) {
            tv_toolbar_title.setText("淘抢购");
        } else {
            tv_toolbar_title.setText("直播券");
        }
        // 搜索
        tv_toolbar_search = (TextView) appTool.findViewById(R.id.tv_toolbar_search);
        tv_toolbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SearchUtils is created on each tap and stored in the static field on
                // FzApplication before it is shown.
                FzApplication.searchUtil = new SearchUtils(getActivity(), getActivity().getWindow(), appTool);
                FzApplication.searchUtil.show();
            }
        });
        // 筛选
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);
        // The toolbar's share view is reused as the sort button: its label is replaced, its
        // drawables removed and its text turned white.
        tv_toolbar_share.setText("筛选");
        tv_toolbar_share.setCompoundDrawables(null, null, null, null);
        tv_toolbar_share.setTextColor(Color.parseColor("#FFFFFF"));
        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popWindowSearch is built in message 3; until then the tap does nothing.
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
     * The annotation only affects lint; nothing in this method checks the running API level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void InitViewPagers() {
        Context context = mViewPager.getContext();

        // Builds one list view per tab model in order, so pushViews and itemAdapters end up the
        // same length as vpList.
        for (int i = 0; i < vpList.size(); i++) {
            PullToRefreshListView pushView = (PullToRefreshListView) LayoutInflater.from(context).inflate(R.layout.layout_listview_in_viewpager, mViewPager, false);
            pushView.setHeaderLayout(new JingDongHeaderLayout(getActivity()));
            pushView.setHasPullUpFriction(true);
            pushView.setHorizontalScrollBarEnabled(false);
            pushView.setVerticalScrollBarEnabled(false);
            // Each view is tagged with its tab index, e.g. "push_view_0" for the first tab.
            pushView.setTag("push_view_" + i);
            /** 设置适配器 vpList 为item数组列表 **/
            ItemListAdapter _itemAdapter = new ItemListAdapter(KernelContext.getApplicationContext(), vpList.get(i).getItemList(), R.layout.activity_item_adapter);
            pushView.setAdapter(_itemAdapter);
            pushView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull from the header empties the current tab and resets it to page 0, so
                    // the delayed getItemList asks for page 1; a pull from the footer keeps the
                    // list and asks for the next page.
                    if (refreshView.isShownHeader()) {
                        vpList.get(nPosition).getItemList().clear();
                        vpList.get(nPosition).setPageindex(0);
                        // Checks that itemAdapters already holds an entry for nPosition before
                        // notifying it.
                        if (itemAdapters.size() > nPosition) {
                            if (itemAdapters.get(nPosition) != null) {
                                itemAdapters.get(nPosition).notifyDataSetChanged();
                            }
                        }

                    }

                    // The task waits a second, ends the refresh animation and then calls
                    // getItemList on the main thread.
                    new GetDataTask(refreshView).execute();
                }
            });

            pushView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                public void onLastItemVisible() {
                    // The flag lets only one load-more request per tab run at a time: it is set
                    // here and cleared in message 1, so repeated end-of-list events while a page
                    // is on its way do nothing.
                    if (!vpList.get(nPosition).isInext()) {
                        vpList.get(nPosition).setInext(true);
                        getItemList();
                    }
                }
            });
            pushView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                    // Reads the item through the list view, which maps the clicked row to the
                    // adapter's item, and opens ItemActivity with that item's id.
                    ItemModel _item = (ItemModel) _parent.getItemAtPosition(_position);
                    Intent _intent = new Intent();
                    _intent.setClass(getActivity().getApplicationContext(), ItemActivity.class);
                    _intent.putExtra("item_id", _item.getId());
                    startActivity(_intent);
                }
            });

            // Added in the same order as vpList so indexes line up.
            pushViews.add(pushView);
            itemAdapters.add(_itemAdapter);
        }
    }

    private void getViewPager() {
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            // The thread does nothing but post 3, so the pager setup runs as a
                            // separate message after message 2 has finished.
                            _handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _handler.sendEmptyMessage(0);
                        }
                    }
                }
        ).start();
    }

    /**
     * Runs on the main thread, which takes the tab from nPosition now, advances its pageindex and
     * builds the request; a background thread only fetches. pageindex is advanced before the
     * request, so after a reset to 0 the first call asks for page 1.
     */
    private void getItemList() {
        // The tab index is copied into a final local so the reply is tagged with the tab that
        // asked, even if nPosition changes before it arrives.
        final int _position = nPosition;
        vpList.get(_position).setPageindex(vpList.get(_position).getPageindex() + 1);
        final Map<String, Object> reqMap = new HashMap<>();
        // The request carries the tab's page and size, its item id as cate_id, its action as
        // "case", its keywords and its sort order, all read on the main thread.
        reqMap.put("pageindex", vpList.get(_position).getPageindex());
        reqMap.put("pagesize", vpList.get(_position).getPagesize());
        reqMap.put("cate_id", vpList.get(_position).getItem_id());
        reqMap.put("case", vpList.get(_position).getAction());
        reqMap.put("keywords", vpList.get(_position).getKeywords());
        reqMap.put("order", vpList.get(_position).getOrder());
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            // The reply goes to message 1 with its tab and page, to be read on the
                            // UI thread.
                            _handler.obtainMessage(1, _position, (Integer) reqMap.get("pageindex"), WebService.httpGet("goods", "fz_get_goods_list", reqMap, KernelContext.getApplicationContext())).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Posts 0, which the handler ignores; the tab's pageindex and pending
                            // flag stay as they were set before the request.
                            _handler.sendEmptyMessage(0);
                        }

                    }
                }
        ).start();
    }

    /**
     * 设置scrollview滚动到指定点
     */
    private void setScrollTo() {
        // Keeps the current tab about three cells from the strip's left edge. With _itemWidth 100
        // and 20 tabs: position 2 or 3 gives 0, position 10 gives 1000 − 300 = 700, and positions
        // 17 to 19 give 100 × 16 = 1600, the last four cells' start.
        int _offset = 0;
        if (nPosition > 3 && nPosition < vpList.size() - 3) {
            _offset = _itemWidth * nPosition - _itemWidth * 3;
        }
        // With 20 tabs this branch takes positions 17 and up; for lists of up to six tabs every
        // position lands here, giving 100 × (size − 4).
        if (nPosition >= vpList.size() - 3) {
            _offset = _itemWidth * (vpList.size() - 4);
        }
        mScrollView.smoothScrollTo(_offset, 0);
    }


    /**
     * 异步刷新数据
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * The list view whose pull started this task; its refresh indicator is ended when the task
         * finishes.
         */
        private PullToRefreshBase<?> mRefreshedView;

        public GetDataTask(PullToRefreshBase<?> refreshedView) {
            this.mRefreshedView = refreshedView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits one second; then, on the main thread, getItemList starts its own thread.
                // onRefreshComplete therefore fires after this delay, not when the data arrives.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where getItemList reads nPosition and edits
            // vpList.
            mRefreshedView.onRefreshComplete();
            getItemList();
            super.onPostExecute(result);
        }
    }

    /**
     * 搜索弹出窗口
     */
    private void InitSearchWindow() {
        _infLater = LayoutInflater.from(getActivity().getApplicationContext());
        popViewSearch = _infLater.inflate(R.layout.layout_pop_search, null);
        // The popup is as wide as its parent and as tall as its content, and it is created
        // focusable.
        popWindowSearch = new PopupWindow(popViewSearch,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popWindowSearch.setBackgroundDrawable(dw);
        // Returning false leaves every touch to the popup's own views.
        popViewSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        final TextView tv_search_order_price = (TextView) popViewSearch.findViewById(R.id.tv_search_order_price);
        final TextView tv_search_order_volume = (TextView) popViewSearch.findViewById(R.id.tv_search_order_volume);
        final TextView tv_search_order_rate = (TextView) popViewSearch.findViewById(R.id.tv_search_order_rate);
        final TextView tv_search_order_quan = (TextView) popViewSearch.findViewById(R.id.tv_search_order_quan);
        // The rate option is hidden, though it still gets a click listener below.
        tv_search_order_rate.setVisibility(View.GONE);
        // Neutral arrow shown on every option that is not the active sort; setCompoundDrawables
        // needs bounds set first, so they are set once here and the same drawable is shared.
        final Drawable _mdw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu);
        _mdw.setBounds(0, 0, _mdw.getMinimumWidth(), _mdw.getMinimumHeight());
        // Each option highlights itself, empties the current tab, resets it to page 0, toggles the
        // tab's order and reloads page 1. Price starts ascending: any order other than "price_asc"
        // becomes "price_asc", and "price_asc" becomes "price_desc".
        tv_search_order_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.baseColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                // The list is cleared and the adapter notified before the reload, so the old items
                // disappear at once.
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                if ("price_asc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("price_desc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("price_asc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                }
                // Runs after the order is set, so the request carries the new order.
                getItemList();
                popWindowSearch.dismiss();
            }
        });
        // Volume starts descending: any order other than "volume_desc" becomes "volume_desc", and
        // "volume_desc" becomes "volume_asc". The order is stored per tab, while the highlight and
        // arrows here show the last option tapped.
        tv_search_order_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.baseColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                if ("volume_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("volume_asc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("volume_desc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_jiang);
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
        // Same toggle as volume with "rate_desc" and "rate_asc".
        tv_search_order_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.baseColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                if ("rate_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("rate_asc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    vpList.get(nPosition).setOrder("rate_desc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_jiang);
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
        // Same toggle as volume with "quan_desc" and "quan_asc".
        tv_search_order_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.baseColor));
                vpList.get(nPosition).getItemList().clear();
                itemAdapters.get(nPosition).notifyDataSetChanged();
                vpList.get(nPosition).setPageindex(0);
                if ("quan_desc".equals(vpList.get(nPosition).getOrder())) {
                    vpList.get(nPosition).setOrder("quan_asc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _dw, null);
                } else {
                    vpList.get(nPosition).setOrder("quan_desc");
                    Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_jiang);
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
        // Offset is taken from the tab strip's position when this runs.
        int[] _location = new int[2];
        myHGridView.getLocationOnScreen(_location);
        _offsetTopSearch = _location[1];

    }

    /**
     * 初始化弹出窗口
     */
    private void InitHotTagWindow() {
        // Builds a popup grid listing every tab; tapping one moves the pager there and closes the
        // popup, and loading follows from the page-change listener.
        _infLater = LayoutInflater.from(getActivity().getApplicationContext());
        popView = _infLater.inflate(R.layout.layout_tag_window, null);
        popWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popWindow.setBackgroundDrawable(dw);

        //设置触控拦截
        popView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        glv_mall_tag = (MyGridView) popView.findViewById(R.id.glv_mall_tag);
        // Columns and width are set before the adapter is attached.
        setPopGridView();
        // The adapter shares vpList with the strip and pager, so it lists the same tabs in the
        // same order.
        popItemAdapter = new PopItemAdapter(getActivity().getApplicationContext(), vpList, R.layout.activity_hotlist_item, null);
        glv_mall_tag.setAdapter(popItemAdapter);
        glv_mall_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mViewPager.setCurrentItem(position, true);
                popWindow.dismiss();

            }
        });
        // The popup opens at the pager's top edge as measured here.
        int[] _location = new int[2];
        mViewPager.getLocationOnScreen(_location);
        _offsetTop = _location[1];
    }

    /**
     * Splits the screen width into four columns, rounded down to whole dp and converted back to
     * pixels. Example: width 1080 px at density 2.75 gives 1080 / 11 = 98 dp and a column of 98 ×
     * 2.75 = 269 px.
     */
    private void setPopGridView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;   // 屏幕密度
        int _wd = 4; // 每行4列
        int length = (int) (dm.widthPixels / (_wd * density));
        int itemWidth = (int) (length * density);

        // 控制gridview的大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glv_mall_tag.setLayoutParams(params); // 设置gridview的参数
        glv_mall_tag.setColumnWidth(itemWidth);
        glv_mall_tag.setHorizontalSpacing(0);
        glv_mall_tag.setStretchMode(GridView.NO_STRETCH);
        glv_mall_tag.setNumColumns(_wd);
        glv_mall_tag.setVerticalScrollBarEnabled(false);
        glv_mall_tag.setHorizontalScrollBarEnabled(false);

    }

    /**
     * Lays the tabs out as a single row, one column per tab, each a seventh of the scroll area's
     * width rounded down to whole dp. Example: width 1080 px at density 3 with 12 tabs gives 1080
     * / 21 = 51 dp, cells of 153 px and a strip 12 × 51 × 3 = 1836 px wide.
     */
    private void setGridView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;   // 屏幕密度
        int size = vpList.size();
        // 可见宽度按7列计算
        int length = (int) (mPullRefreshScrollView.getWidth() / (7 * density));
        // With no tabs the width is 0; the scroll view lets the strip be wider than the screen
        // when there are more than seven tabs.
        int gridviewWidth = (int) (size * length * density);
        int itemWidth = (int) (length * density);
        // Kept for setScrollTo, which turns tab positions into scroll offsets with it.
        _itemWidth = itemWidth;
        // 控制gridview的大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        myHGridView.setLayoutParams(params); // 设置gridview的参数
        myHGridView.setColumnWidth(itemWidth);
        myHGridView.setHorizontalSpacing(0);
        myHGridView.setStretchMode(GridView.NO_STRETCH);
        myHGridView.setNumColumns(size);
        myHGridView.setVerticalScrollBarEnabled(false);
        myHGridView.setHorizontalScrollBarEnabled(false);
    }


}
