package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.adapter.ItemListAdapter;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.ShareModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.JingDongHeaderLayout;
import com.dorbelio.util.ShareUtils;
import com.dorbelio.util.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paged item list for the current action. Paging state lives in the shared
 * FzApplication._appSearch, not in this activity.
 */
public class ChannelActivity extends AppCompatActivity {
    private List<ItemModel> itemList;
    private View appTool;
    private TextView tv_toolbar_back;
    private TextView tv_toolbar_share;
    private TextView tv_toolbar_title;
    private ImageView iv_channel_gotop;
    private PullToRefreshListView mPullRefreshListView;
    private ItemListAdapter itemListAdapter;

    private Handler _handler;
    private String _json_result;
    /**
     * Set while a page request triggered by scrolling is pending, so reaching the last item again
     * does not start a second one.
     */
    private boolean isNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), this, R.color.colorAccent);
        setContentView(R.layout.activity_channel);
        // Init must run first, since it creates itemList and the list view. InitHandler must
        // precede getItemList because the worker thread posts to _handler. The shared page index
        // is reset here too, as a screen left with the system back key does not reset it.
        Init();
        InitHandler();
        FzApplication._appSearch.setPageindex(0);
        getItemList();
    }

    private void InitHandler() {
        // Created on the main thread, so handleMessage runs there and may touch the list and
        // adapter.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // arg1 is the page asked for. A page past the current index belongs to a
                        // load that a pull-down refresh has since restarted, and is dropped.
                        if (msg.arg1 > FzApplication._appSearch.getPageindex()) {
                            break;
                        }
                        try {
                            _json_result = (String) msg.obj;
                            JSONObject jsonResult = new JSONObject(_json_result);
                            String jsonR = jsonResult.getString("R");
                            // "R" must parse as an integer. A non-numeric value throws and is
                            // caught below, leaving the list unchanged and stepping the page back.
                            if (Integer.parseInt(jsonR) > 0) {
                                // Page 1 replaces the list; later pages append.
                                if (FzApplication._appSearch.getPageindex() == 1 && itemList != null) {
                                    itemList.clear();
                                }
                                List<ItemModel> _itemsList = ItemService.getItemList(jsonResult.getString("V"));
                                itemList.addAll(_itemsList);
                                _itemsList.clear();
                                // The adapter is created on the first page with results and only
                                // notified after that.
                                if (itemListAdapter == null) {
                                    itemListAdapter = new ItemListAdapter(getApplicationContext(), itemList, R.layout.activity_item_adapter);
                                    mPullRefreshListView.setAdapter(itemListAdapter);
                                } else {
                                    itemListAdapter.notifyDataSetChanged();
                                }
                                // A page with results clears isNext, as does an answer that cannot
                                // be read (below). After an empty or failed page (R "0"), scrolling
                                // to the end requests nothing until a pull-down refresh resets it.
                                isNext = false;
                            } else {
                                // No results: step the page index back
                                FzApplication._appSearch.setPageindex(FzApplication._appSearch.getPageindex() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FzApplication._appSearch.setPageindex(FzApplication._appSearch.getPageindex() - 1);
                            isNext = false;
                        }
                        break;
                }
            }
        };
    }

    private void Init() {
        /*-----------------初始化工具栏-----------------*/
        appTool = findViewById(R.id.app_toolbar_channel);
        tv_toolbar_back = (TextView) appTool.findViewById(R.id.tv_toolbar_back);
        tv_toolbar_title = (TextView) appTool.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);

        tv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // _appSearch outlives this screen, so the page index is reset for whichever screen
                // searches next.
                FzApplication._appSearch.setPageindex(0);
                ChannelActivity.this.finish();
            }
        });

        if ("nine".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_title.setText("9.9包邮");
        } else if ("new".equals(FzApplication._appSearch.getAction())) {
            tv_toolbar_title.setText("新品首发");
        } else {
            tv_toolbar_title.setText("好货推荐");
        }
        tv_toolbar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FzApplication.shareUtil = new ShareUtils(ChannelActivity.this, ChannelActivity.this.getWindow(), tv_toolbar_share);
                FzApplication._appShare = new ShareModel("【"+tv_toolbar_title.getText().toString()+"】淘宝、天猫好货随你挑", "10元封顶，9块9包邮", "http://www.shop.example/themes/default/assets/i/favicon.png", "http://www.shop.example/");
                ShareUtils.show(FzApplication._appShare);
            }
        });

        /*-----------------初始化搜索列表-----------------*/
        itemList = new ArrayList<>();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_search);
        mPullRefreshListView.setHeaderLayout(new JingDongHeaderLayout(ChannelActivity.this));
        mPullRefreshListView.setHasPullUpFriction(false);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the list and restarts from page 0. Pull-up keeps the list and
                // loads the next page.
                if (refreshView.isShownHeader()) {
                    itemList.clear();
                    FzApplication._appSearch.setPageindex(0);
                    isNext = false;
                    if (itemListAdapter != null) {
                        itemListAdapter.notifyDataSetChanged();
                    }
                }
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (!isNext) {
                            isNext = true;
                            getItemList();
                        }
                    }
                });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header the pull-to-refresh view adds, which
                // itemList.get(position) would not.
                ItemModel _item = (ItemModel) parent.getItemAtPosition(position);
                Intent _intent = new Intent();
                _intent.setClass(getApplicationContext(), ItemActivity.class);
                _intent.putExtra("item_id", _item.getId());
                startActivity(_intent);
            }
        });
    }

    private void getItemList() {
        // Incremented on the calling (main) thread, where the request is also built, so two loads
        // in flight ask for two pages. The first call moves 0 to 1, and an empty result steps it
        // back in the handler.
        FzApplication._appSearch.setPageindex(FzApplication._appSearch.getPageindex() + 1);
        final Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("pageindex", FzApplication._appSearch.getPageindex());
        reqMap.put("pagesize", FzApplication._appSearch.getPagesize());
        reqMap.put("cate_id", FzApplication._appSearch.getCate_id());
        reqMap.put("case", FzApplication._appSearch.getAction());
        reqMap.put("keywords", FzApplication._appSearch.getKeywords());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response goes to the main thread in message 1 itself, with its page, so
                    // each load is read once.
                    _handler.obtainMessage(1, (Integer) reqMap.get("pageindex"), 0, WebService.httpGet("goods",
                            "fz_get_goods_list", reqMap,
                            getApplicationContext())).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The handler ignores message 0, so a failed request changes nothing on screen
                    // and leaves the page index advanced.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Waits one second, then, on the main thread, closes the refresh indicator and starts
     * getItemList's own thread. The indicator closes after the wait, not when the data arrives.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mPullRefreshListView.onRefreshComplete();
            getItemList();

            super.onPostExecute(result);
        }
    }
}
