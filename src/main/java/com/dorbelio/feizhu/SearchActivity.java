/*
 * Shows the product results for the search keyword held in the shared FzApplication._appSearch
 * state, loading them page by page into a pull-to-refresh list. getItemList advances the shared
 * page index on the main thread, fetches that page on a worker thread and posts the raw reply to
 * the handler built in InitHandler. The handler appends the parsed items, takes the page index
 * back by one on an empty or unparsable reply, and builds the sort popup after the first data
 * arrives. Pull-down refresh and each sort option reset the page index to 0 and clear the list
 * before loading again. Reaching the last row loads the next page, and isNext lets only one such
 * load run at a time.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.adapter.ItemListAdapter;
import com.dorbelio.model.ItemModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.JingDongHeaderLayout;
import com.dorbelio.util.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    /**
     * Set while a load started by reaching the last row is outstanding, so further last-row events
     * start nothing; cleared by a parsed page, a parse failure or a pull-down refresh.
     */
    private boolean isNext = false;
    /**
     * 第一次加载数据，点击筛选的时候定位使用
     **/
    private int _offsetTopSearch = 0;
    /**
     * Backing list shared with itemListAdapter; the handler appends pages to it and refresh and
     * sort clicks clear it, all from the main thread.
     */
    private List<ItemModel> itemList;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created in onCreate with no Looper argument, so replies posted by the worker thread in
     * getItemList are handled on the main thread, where itemList and the views may be touched.
     */
    private Handler _handler;
    /**
     * Raw reply of the latest page that reached the handler's parse step.
     */
    private String _json_result;
    private TextView tv_toolbar_back;
    private TextView tv_toolbar_search;
    private TextView tv_toolbar_share;
    /**
     * Null until the first page with items arrives; refresh checks for that, and the sort popup is
     * only built after it exists.
     */
    private ItemListAdapter itemListAdapter;
    private View appTool;
    private LayoutInflater _infLater;
    /**
     * Null until the first nonempty page; the filter button does nothing while it is null.
     */
    private PopupWindow popWindowSearch;
    private View popViewSearch;
    private ImageView iv_search_gotop;


    /**
     * InitHandler has to run before getItemList, because the worker thread posts to _handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), SearchActivity.this, R.color.colorAccent);
        setContentView(R.layout.activity_search);

        /***
         * 主要逻辑
         * **/
        Init();
        InitHandler();
        //加载数据：每次进入从第一页开始（按返回键离开时不会重置页码）
        FzApplication._appSearch.setPageindex(0);
        // The index was just set to 0, so this raises it to 1 and requests page 1; its reply fills
        // the list and creates the adapter.
        getItemList();
    }

    /**
     * Only code 0x01 is processed: a page reply with the requested page number in arg1 and the raw
     * reply string in obj.
     */
    private void InitHandler() {
        _handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0x01:
                        // arg1 is the page asked for. A page past the current index belongs to a
                        // load that a refresh or a filter has since restarted, and is dropped.
                        if (msg.arg1 > FzApplication._appSearch.getPageindex()) {
                            break;
                        }
                        try {
                            //解析商品列表
                            _json_result = (String) msg.obj;
                            // The reply is a JSON object whose R field is read as a string and
                            // parsed as an int; a missing field or a non-numeric value throws and
                            // lands in the catch below.
                            JSONObject jsonResult = new JSONObject(_json_result);
                            String jsonR = jsonResult.getString("R");
                            int items_number = Integer.parseInt(jsonR);
                            // With a count of 0 or less the page index is taken back by one, so
                            // the next request asks for the same page again; isNext is left set in
                            // that case until a pull-down refresh or a later parsed page clears
                            // it.
                            if (items_number > 0) {
                                // A first page replaces whatever the list holds; pages 2, 3 and on
                                // are appended after it.
                                if (FzApplication._appSearch.getPageindex() == 1 && itemList != null) {
                                    itemList.clear();
                                }

                                // V holds the item data that ItemService turns into models; once
                                // addAll has copied the references into itemList, clearing the
                                // temporary list does not change what is shown.
                                List<ItemModel> _itemsList = ItemService.getItemList(jsonResult.getString("V"));
                                itemList.addAll(_itemsList);
                                _itemsList.clear();
                                // The first nonempty page creates the adapter over itemList and
                                // attaches it; later pages only notify it, since it reads the same
                                // list.
                                if (itemListAdapter == null) {
                                    itemListAdapter = new ItemListAdapter(
                                            getApplicationContext(), itemList, R.layout.activity_item_adapter);
                                    mPullRefreshListView.setAdapter(itemListAdapter);
                                } else {
                                    itemListAdapter.notifyDataSetChanged();
                                }
                                // Lets the next last-row event load another page.
                                isNext = false;
                                // InitSearchWindow sets _offsetTopSearch from the split view's
                                // screen position, so with a nonzero position the popup is built
                                // once; a position of 0 would rebuild it on every loaded page.
                                if (_offsetTopSearch == 0) {
                                    InitSearchWindow();
                                }
                            } else {
                                //没有数据时退回一页
                                FzApplication._appSearch.setPageindex(FzApplication._appSearch
                                        .getPageindex() - 1);
                            }
                        } catch (Exception e) {
                            // A failed parse also takes back the page and clears isNext, so the
                            // next bottom reach retries it: a bad reply for page 3 leaves the
                            // index at 2, and the next load asks for 3 again.
                            e.printStackTrace();
                            //无法解析时也退回一页，下次到底再取这一页
                            FzApplication._appSearch.setPageindex(FzApplication._appSearch
                                    .getPageindex() - 1);
                            isNext = false;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Wires the toolbar, the back-to-top button, the pull-to-refresh list and the filter button;
     * it only sets fields and listeners, and loading starts afterwards from onCreate.
     */
    private void Init() {
        /*** toolbar 设置 **/
        appTool = findViewById(R.id.app_toolbar_search);
        tv_toolbar_back = (TextView) appTool.findViewById(R.id.tv_toolbar_back);
        tv_toolbar_search = (TextView) appTool.findViewById(R.id.tv_toolbar_search);
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);
        // The right toolbar button is reused as the filter trigger: its text is replaced, its
        // icons removed and its text made white.
        tv_toolbar_share.setText("筛选");
        tv_toolbar_share.setCompoundDrawables(null, null, null, null);
        tv_toolbar_share.setTextColor(Color.parseColor("#FFFFFF"));
        //返回
        tv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back and the keyword buttons reset the shared page index before
                // closing, so this screen's page does not carry over in the shared state.
                FzApplication._appSearch.setPageindex(0);
                SearchActivity.this.finish();
            }
        });
        //搜索的关键字
        tv_toolbar_search.setText(FzApplication._appSearch.getKeywords());
        //跳转搜索
        tv_toolbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FzApplication._appSearch.setPageindex(0);
                SearchActivity.this.finish();
            }
        });

        /*** 回到顶部 **/
        iv_search_gotop = (ImageView) findViewById(R.id.iv_search_gotop);
        iv_search_gotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRefreshableView gives the inner ListView, which scrolls back to the first
                // row.
                mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
            }
        });

        /*** 设置列表 **/
        itemList = new ArrayList<>();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_search);
        mPullRefreshListView.setHeaderLayout(new JingDongHeaderLayout(this));
        //去掉上拉阻力
        mPullRefreshListView.setHasPullUpFriction(false);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Runs for both pull directions. A pull-down (header shown) first empties
                        // the list, resets the page index to 0 and clears isNext; either way
                        // GetDataTask then pauses and loads the next page, so a pull-down reloads
                        // page 1 and a pull-up fetches the page after the current one.
                        if (refreshView.isShownHeader()) {
                            itemList.clear();
                            FzApplication._appSearch.setPageindex(0);
                            isNext = false;
                            // The adapter is still null before the first nonempty page, so it is
                            // only notified once it exists.
                            if (itemListAdapter != null) {
                                itemListAdapter.notifyDataSetChanged();
                            }
                        }
                        new GetDataTask().execute();
                    }
                });

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // While page n+1 is in flight, repeated last-row events do nothing until
                        // the handler clears the flag.
                        if (!isNext) {
                            isNext = true;
                            getItemList();
                        }
                    }
                });
        // A tapped row opens the detail screen, which receives only the item's id.
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ItemModel _item = (ItemModel) adapterView.getItemAtPosition(i);
                Intent _intent = new Intent();
                _intent.setClass(getApplicationContext(), ItemActivity.class);
                _intent.putExtra("item_id", _item.getId());
                startActivity(_intent);
            }
        });

        /*** 筛选 **/
        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 筛选窗口在首次加载到数据后才创建
                if (popWindowSearch == null) {
                    return;
                }
                if (popWindowSearch.isShowing()) {
                    popWindowSearch.dismiss();
                } else {
                    // Opens the popup full width, with its top at the screen y recorded from the
                    // split view in InitSearchWindow; a second tap closes it.
                    popWindowSearch.showAtLocation(appTool, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, _offsetTopSearch);
                }
            }
        });
    }

    /*** 从服务器获取产品：页码和请求在主线程定好，线程只取数据，结果随消息带回 **/
    private void getItemList() {

        // The index is advanced on the main thread before the worker starts, so the request and
        // the reply's arg1 carry the same page number; an index of 2 becomes 3 and page 3 is
        // requested.
        FzApplication._appSearch.setPageindex(FzApplication._appSearch
                .getPageindex() + 1);
        // The request map is built in full before the thread starts, so the worker reads no shared
        // state; cate_id and case are always sent with fixed values.
        final Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("pageindex",
                FzApplication._appSearch.getPageindex());
        reqMap.put("pagesize",
                FzApplication._appSearch.getPagesize());
        reqMap.put("cate_id", 0);
        reqMap.put("case", "def");
        reqMap.put("keywords",
                FzApplication._appSearch.getKeywords());
        reqMap.put("order", FzApplication._appSearch.getOrder());
        // One new thread per call; the reply string is not parsed here but handed to the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // The page number from the request map is unboxed into arg1 and the reply from
                    // WebService.httpGet goes in obj.
                    _handler.obtainMessage(0x01, (Integer) reqMap.get("pageindex"), 0, WebService.httpGet("goods",
                            "fz_get_goods_list", reqMap, getApplicationContext())).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request posts code 0x00, which carries no page number and no reply.
                    _handler.sendEmptyMessage(0x00);
                }
            }
        }).start();
    }

    /**
     * Gives pull-to-refresh a fixed one-second pause: the background step only sleeps, and once it
     * ends on the main thread the refresh indicator is closed and the next page requested.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // No result is produced; onPostExecute receives null and does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();
            // The list fills later, when the handler receives this request's reply; the refresh
            // indicator is already closed by then.
            getItemList();
            super.onPostExecute(result);
        }
    }
    /**
     * Builds the sort popup after the first page has loaded, wires its four sort options and
     * records where the popup should appear.
     */
    private void InitSearchWindow() {
        _infLater = LayoutInflater.from(getApplicationContext());
        popViewSearch = _infLater.inflate(R.layout.layout_pop_search, null);
        // Full width, as tall as its content, and focusable, so it takes input while shown.
        popWindowSearch = new PopupWindow(popViewSearch, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popWindowSearch.setBackgroundDrawable(dw);
        popViewSearch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the content view's normal touch handling run.
                return false;
            }
        });
        /*** 设置筛选 **/
        final TextView tv_search_order_price = (TextView) popViewSearch.findViewById(R.id.tv_search_order_price);
        final TextView tv_search_order_volume = (TextView) popViewSearch.findViewById(R.id.tv_search_order_volume);
        final TextView tv_search_order_rate = (TextView) popViewSearch.findViewById(R.id.tv_search_order_rate);
        final TextView tv_search_order_quan = (TextView) popViewSearch.findViewById(R.id.tv_search_order_quan);
        // _mdw is the neutral sort icon, shared by every option that is not the current one;
        // setBounds is needed because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws with the bounds already set.
        final Drawable _mdw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu);
        _mdw.setBounds(0, 0, _mdw.getMinimumWidth(), _mdw.getMinimumHeight());
        tv_search_order_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option click follows the same steps: highlight its own label, empty the
                // list, reset the page index to 0, flip its order, put the matching arrow on its
                // label and the neutral icon on the others, then load page 1 and close the popup.
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                itemList.clear();
                // itemListAdapter cannot be null here, because this popup is only built after the
                // first page created the adapter.
                itemListAdapter.notifyDataSetChanged();
                FzApplication._appSearch.setPageindex(0);
                // Price starts ascending: any order other than price_asc, such as volume_desc,
                // becomes price_asc; a second tap gives price_desc and a third price_asc again.
                if ("price_asc".equals(FzApplication._appSearch.getOrder())) {
                    FzApplication._appSearch.setOrder("price_desc");
                    // Across all four options, each _desc order gets img_paixu_jiang and each _asc
                    // order gets img_paixu_sheng.
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_jiang);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    FzApplication._appSearch.setOrder("price_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                }
                // With the index just reset to 0, this requests page 1 under the new order, and
                // the handler's page-1 rule replaces the list with it.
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
                itemList.clear();
                itemListAdapter.notifyDataSetChanged();
                FzApplication._appSearch.setPageindex(0);
                // Volume, unlike price, starts descending: any order other than volume_desc
                // becomes volume_desc, and the next tap gives volume_asc.
                if ("volume_desc".equals(FzApplication._appSearch.getOrder())) {
                    FzApplication._appSearch.setOrder("volume_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    FzApplication._appSearch.setOrder("volume_desc");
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
        tv_search_order_rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_search_order_price.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_volume.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                tv_search_order_rate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.baseColor));
                tv_search_order_quan.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondTextColor));
                itemList.clear();
                itemListAdapter.notifyDataSetChanged();
                FzApplication._appSearch.setPageindex(0);
                // Rate toggles like volume, starting with rate_desc and then rate_asc.
                if ("rate_desc".equals(FzApplication._appSearch.getOrder())) {
                    FzApplication._appSearch.setOrder("rate_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _dw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
                } else {
                    FzApplication._appSearch.setOrder("rate_desc");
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
                itemList.clear();
                itemListAdapter.notifyDataSetChanged();
                FzApplication._appSearch.setPageindex(0);
                // Quan toggles like volume and rate, starting with quan_desc and then quan_asc.
                if ("quan_desc".equals(FzApplication._appSearch.getOrder())) {
                    FzApplication._appSearch.setOrder("quan_asc");
                    Drawable _dw = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_paixu_sheng);
                    _dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
                    tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
                    tv_search_order_quan.setCompoundDrawables(null, null, _dw, null);
                } else {
                    FzApplication._appSearch.setOrder("quan_desc");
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
        // The split view's screen y becomes the popup's top offset for the filter button; it is
        // read here, after the first page has arrived, not in Init.
        int[] _location = new int[2];
        TextView tv_split_search = (TextView) findViewById(R.id.tv_split_search);
        tv_split_search.getLocationOnScreen(_location);
        _offsetTopSearch = _location[1];
    }
}
