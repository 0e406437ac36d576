/*
 * Shows a tabbed product browser: a horizontally scrolling tab strip, a ViewPager holding one
 * pull-to-refresh list per tab, a popup grid of the same tabs and a popup of sort options.
 * onActivityCreated runs Init and InitHandler, then a worker thread parses the cached category
 * JSON into vpList and posts message 2, which sizes the strip and posts message 3. Message 3
 * builds the pages and popups and loads the first page of the current tab. Every page load goes
 * through getItemList, whose worker thread posts message 1 so the reply is merged into vpList on
 * the main thread. vpList, nPosition and isFirst are shared by all listeners, and pushViews and
 * itemAdapters are indexed in step with vpList.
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
import android.util.Log;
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

/**
 * Must be given an arguments Bundle before it starts, since Init reads it without a null check.
 * Every view except the list pages and popups is looked up through the host activity, so the
 * activity's hierarchy must contain the toolbar, strip, pager and button ids used in Init.
 */
public class TaoFragment extends Fragment {

	/**
	 * Toolbar view: parent of the title, search and filter views, and the anchor that both popups
	 * are shown against.
	 */
	private View appTool;
	private ImageView iv_tao_gotop;
	private ImageView iv_show_tag_pop;
	private TextView tv_toolbar_title;
	private TextView tv_toolbar_share;
	private TextView tv_toolbar_search;
	private View popView;
	private View popViewSearch;
	/**
	 * The popups and their offsets are built in message 3.
	 */
	private PopupWindow popWindow;
	private PopupWindow popWindowSearch;
	/**
	 * Screen y of the pager, measured when the hot-tag popup is built and used as that popup's y
	 * offset from the top.
	 */
	private int _offsetTop = 0;
	/**
	 * Screen y of the tab strip, measured when the sort popup is built and used as that popup's y
	 * offset.
	 */
	private int _offsetTopSearch = 0;
	
	private LayoutInflater _infLater;
	
	// 自定义属性
	private int nPosition = 0;
	/**
	 * True until the first page reply is handled in message 1; while true, page changes do not
	 * scroll the tab strip.
	 */
	private boolean isFirst = true;
	/**
	 * Read from the "action" argument, "quan" when absent; picks the toolbar title and is passed
	 * to ItemService.getVpItemList when the tabs are built.
	 */
	private String _action;
	/**
	 * Category JSON string read from FzApplication.fzData under "cate_list";
	 * ItemService.getVpItemList turns it into vpList.
	 */
	private String _json_item_result;
	private long _cate_id;
	/**
	 * Last reply string received in message 1.
	 */
	private String _json_result;
	// 用于加载列表数据所传关键词
	private String _keywords;

	// 水平滚动定位用
	private PullToRefreshHorizontalScrollView mPullRefreshScrollView;
	private HorizontalScrollView mScrollView;
	/**
	 * Pixel width of one tab column, set by setGridView and used by setScrollTo to turn a tab
	 * index into a scroll offset.
	 */
	private int _itemWidth;

	// 横向清单导航
	private MyGridView myHGridView;
	
	/**
	 * Tab grid inside the hot-tag popup; its adapter reads vpList, as the strip's adapter does.
	 */
	private MyGridView glv_tao_tag;
	private PopItemAdapter popItemAdapter;
	// 平推清单
	private ViewPager mViewPager;
	private MallPageAdapter mViewPagerAdapter;
	/**
	 * Adapter of the tab strip, created in message 2; onPageScrollStateChanged redraws it after
	 * moving the item focus.
	 */
	private HlistAdapter hlistAdapter;
	// 页面传值
	private Bundle _bundle;
	// 页面初始化异步
	private Handler _handler;

	// 上下拉列表
	private List<PullToRefreshListView> pushViews;
	
	// 列表数据源
	private List<VpItemModel> vpList;
	// 列表适配器
	private List<ItemListAdapter> itemAdapters;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Only inflates the layout; Init finds its views through getActivity() rather than through
	 * this returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tao, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化或刷新
		Init();
		// 启动线程加载页面数据
		InitHandler();
		// Init has to run first, because it creates the lists and binds the views, and InitHandler
		// before this thread starts, because the thread posts to _handler. The JSON parse runs off
		// the main thread, and its result is read only once message 2 arrives on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取供加载的数据列表
				try {
					// Replaces the empty list Init created, using the cached category JSON, the
					// starting tab and the action; the keywords argument is passed as an empty
					// string.
					vpList = ItemService.getVpItemList(_json_item_result, nPosition, _action, "");
					_handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 matches no case in the handler, so a failure here leaves the page
					// without tabs.
					_handler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	private void InitHandler() {
		// Created on the main thread in onActivityCreated, so this Handler is bound to the main
		// looper and every message below runs on the UI thread, where the views and adapters may
		// be updated.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// What 1 merges a page reply, 2 builds the tab strip, 3 builds the pages and
				// popups and starts the first load, and 4 jumps to the tab given in obj; message 0
				// has no case and is ignored.
				switch (msg.what) {
				// 清单列表加载完成
				case 1:
					try {
						// arg1 is the tab and arg2 the page that the reply in obj was asked for,
						// so a tab switch while it was on its way does not move it. A page past
						// the tab's current index belongs to a load that a refresh or a sort has
						// since restarted, and is dropped.
						if (msg.arg2 > vpList.get(msg.arg1).getPageindex()) {
							break;
						}
						_json_result = (String) msg.obj;
						JSONObject jsonResult = new JSONObject(_json_result);
						String jsonR = jsonResult.getString("R");
						// The reply is a JSON object whose "R" field is read as an integer; an R
						// of 0 steps the page index back, so the next request asks for the same
						// page again. Example: at index 2 a scroll requests page 3 and sets the
						// index to 3; a reply with R 0 puts it back to 2.
						if (Integer.parseInt(jsonR) == 0) {
							vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
						}
						// 加载商品列表
						vpList = ItemService.getList(vpList, msg.arg1, jsonResult.getString("V"));
						// Clearing inext lets onLastItemVisible start the next page request.
						vpList.get(msg.arg1).setInext(false);
						
						// Only the adapter of the tab the reply belongs to is redrawn.
						itemAdapters.get(msg.arg1).notifyDataSetChanged();
						// The strip is scrolled to the current tab once, on the first reply
						// handled; after that onPageSelected calls setScrollTo on each page
						// change.
						if(isFirst)
						{
							setScrollTo();
							isFirst = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be read steps its page back and clears the flag, as
						// an empty one does, so the tab can ask for it again.
						vpList.get(msg.arg1).setPageindex(vpList.get(msg.arg1).getPageindex() - 1);
						vpList.get(msg.arg1).setInext(false);
					}
					break;
				// 获得清单TAB
				case 2:
					try {
						// Reads vpList's size and the strip's measured width, so vpList must
						// already hold the tabs when message 2 is sent.
						setGridView();
						hlistAdapter = new HlistAdapter(getActivity().getApplicationContext(), vpList, R.layout.activity_hlist_item, null);
						myHGridView.setAdapter(hlistAdapter);
						// Posts message 3 from a worker thread, so page building runs in a later
						// main-looper pass rather than inside this one.
						getViewPager();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						// 获得清单列表
						InitViewPagers();
						// The pager adapter gets the pushViews built just above; the popups built
						// next measure the strip's and pager's screen positions at this point.
						mViewPagerAdapter = new MallPageAdapter(getActivity().getApplicationContext(), pushViews, R.layout.layout_listview_in_viewpager);
						mViewPager.setAdapter(mViewPagerAdapter);
						mViewPager.setCurrentItem(nPosition, true);
						myHGridView.setSelection(nPosition);
						// 初始化热点浮窗
						InitHotTagWindow();
						// 初始化SearchWindow
						InitSearchWindow();
						// Starts the first page load for the starting tab; the reply comes back as
						// message 1.
						getItemList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						// obj is turned into text and parsed, so an Integer or a numeric String
						// both select the tab; anything else throws and the catch drops the
						// message.
						nPosition = Integer.parseInt(msg.obj + "");
						// Resetting the index to 0 makes getItemList below ask for page 1 of that
						// tab.
						vpList.get(nPosition).setPageindex(0);
						mViewPager.setCurrentItem(nPosition, true);
						myHGridView.setSelection(nPosition);
						getItemList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	private void Init() {
		// 初始化页面参数
		_bundle = getArguments();
		// Reset on every Init so the first reply after a rebuild scrolls the strip again.
		isFirst = true;
		_cate_id = _bundle.getLong("cate_id", 0);
		_action = _bundle.getString("action","quan");
		_keywords = _bundle.getString("keywords", "");
		// Starting tab; getVpItemList receives it, and message 3 moves the pager to it.
		nPosition = _bundle.getInt("position", 0);

		appTool = getActivity().findViewById(R.id.app_toolbar_tao);
		// 返回顶部
		iv_tao_gotop = (ImageView) getActivity().findViewById(R.id.iv_tao_gotop);
		iv_tao_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the list of whichever tab is current; pushViews is filled in message 3.
				pushViews.get(nPosition).getRefreshableView().smoothScrollToPosition(0);
			}
		});
		
		FzData fzData = FzApplication.fzData;
		// The category JSON comes from the shared FzData store; no request is made for it here.
		_json_item_result = fzData.getData("cate_list");
		// 平推清单TAB
		mPullRefreshScrollView = (PullToRefreshHorizontalScrollView) getActivity().findViewById(R.id.pull_refresh_horizontalscrollview_tao);
		// The strip scrolls inside this pull-to-refresh wrapper; setScrollTo moves mScrollView,
		// not the wrapper.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mScrollView.setHorizontalScrollBarEnabled(false);
		mScrollView.setVerticalScrollBarEnabled(false);
		myHGridView = (MyGridView) getActivity().findViewById(R.id.gv_tao_hlist);
		// A tab tap only changes the pager page; nPosition, the strip scroll, the focus highlight
		// and any first load then follow from the page listener below.
		myHGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mViewPager.setCurrentItem(position, true);
			}
		});
		// 热点浮窗
		iv_show_tag_pop = (ImageView) getActivity().findViewById(R.id.iv_show_tag_pop_tao);
		iv_show_tag_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popWindow exists only after message 3 has run; until then the tap does nothing.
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
		
		// Fresh lists on every Init, so pages, adapters and tabs from an earlier run are not
		// reused; pushViews and itemAdapters are filled in message 3 in vpList's order.
		vpList = new ArrayList<VpItemModel>();
		pushViews = new ArrayList<PullToRefreshListView>();
		itemAdapters = new ArrayList<ItemListAdapter>();
		mViewPagerAdapter = null;
		
		mViewPager = (ViewPager) getActivity().findViewById(R.id.vp_tao_list);
		// Keeps nPosition and the strip in step with the pager, and loads each tab's first page
		// only once the tab is settled on.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Until the first list load, page changes leave the strip alone. This covers the
				// initial setCurrentItem in message 3. nPosition always follows the page.
				nPosition = position;
				if(!isFirst)
				{
					setScrollTo();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Only when a swipe settles: focus moves to the current tab alone, the strip is
				// redrawn, and a tab whose page index is 0, never loaded or just reset, gets its
				// first page. Example: settling on tab 2 at index 0 makes getItemList set it to 1
				// and request page 1.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					for(int i=0;i<vpList.size();i++)
					{
						vpList.get(i).setItem_focus(false);
					}
					vpList.get(nPosition).setItem_focus(true);
					hlistAdapter.notifyDataSetChanged();
					if (vpList.get(nPosition).getPageindex() == 0) {
						getItemList();
					}
				}
			}
		});
		
		InitToolBar();
	}

	private void InitToolBar() {

		tv_toolbar_title = (TextView) appTool.findViewById(R.id.tv_toolbar_title);
		Log.e("ACTION",_action);
		// The title depends only on whether action is "tao"; every other value, including the
		// default "quan", gets the second title.
		if("tao".equals(_action))
			tv_toolbar_title.setText("淘抢购");
		else tv_toolbar_title.setText("直播券");
		
		tv_toolbar_search = (TextView) appTool.findViewById(R.id.tv_toolbar_search);
		tv_toolbar_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap builds a new SearchUtils on the current activity window and stores it
				// in the static FzApplication.searchUtil before showing it.
				FzApplication.searchUtil = new SearchUtils(getActivity(), getActivity().getWindow(), appTool);
				FzApplication.searchUtil.show();

			}
		});
		
		tv_toolbar_share = (TextView) appTool.findViewById(R.id.tv_toolbar_share);
		// The share view is reused as the filter button: its text is replaced, its drawables
		// removed and its text set white, and a tap toggles the sort popup.
		tv_toolbar_share.setText("筛选");
		tv_toolbar_share.setCompoundDrawables(null, null, null, null);
		tv_toolbar_share.setTextColor(Color.parseColor("#FFFFFF"));
		tv_toolbar_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// popWindowSearch exists only after message 3 has run; until then the tap does
				// nothing.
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
	 * Builds one pull-to-refresh list page per entry of vpList, each with its own ItemListAdapter,
	 * and appends them to pushViews and itemAdapters in the same order, so index i in all three
	 * lists refers to the same tab.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void InitViewPagers() {

		// 设置ViewPager容器
		PullToRefreshListView pushView;
		ItemListAdapter _itemAdapter;
		Context context = mViewPager.getContext();
		for (int i = 0; i < vpList.size(); i++) {
			// Inflated against the pager for its layout params but not attached; the pages reach
			// the pager through pushViews and its adapter.
			pushView = (PullToRefreshListView) (LayoutInflater.from(context).inflate(R.layout.layout_listview_in_viewpager_tao, mViewPager, false));
			pushView.setHeaderLayout(new JingDongHeaderLayout(getActivity()));
			// 下拉上拉有摇擦力
			pushView.setHasPullUpFriction(true);
			pushView.setHorizontalScrollBarEnabled(false);
			pushView.setVerticalScrollBarEnabled(false);
			pushView.setTag("push_view_" + i);
			
			// The adapter is given the tab's item list as it is now; refresh and sort later clear
			// that list through vpList and notify this adapter.
			_itemAdapter = new ItemListAdapter(KernelContext.getApplicationContext(), vpList.get(i).getItemList(), R.layout.activity_item_adapter);
			pushView.setAdapter(_itemAdapter);
			// 上下拉
			pushView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					// The listener acts on nPosition, not the loop index, so it relies on the
					// refreshed list being the current tab's. A header pull clears the items and
					// resets the index to 0, so the later request asks for page 1; a footer pull
					// keeps both, so it asks for the next page.
					if (refreshView.isShownHeader()) {
						vpList.get(nPosition).getItemList().clear();
						vpList.get(nPosition).setPageindex(0);
						// Guards the lookup by tab index before notifying.
						if (itemAdapters.size() > nPosition && itemAdapters.get(nPosition) != null) {
							itemAdapters.get(nPosition).notifyDataSetChanged();
						}
					}

					// The request itself is started by GetDataTask after its pause.
					new GetDataTask(refreshView).execute();

				}
			});

			pushView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// inext marks a request in flight for the tab; it is set here and cleared in
					// message 1, so further end-of-list callbacks start no load until then.
					if (!vpList.get(nPosition).isInext()) {
						vpList.get(nPosition).setInext(true);
						getItemList();
					}
				}

			});
			
			pushView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
					// The clicked row's model supplies the id passed to ItemActivity under
					// "item_id".
					ItemModel _item = (ItemModel) _parent.getItemAtPosition(_position);
					Intent _intent = new Intent();
					_intent.setClass(getActivity().getApplicationContext(), ItemActivity.class);
					_intent.putExtra("item_id", _item.getId());
					startActivity(_intent);
				}
			});
			
			
			pushViews.add(pushView);
			itemAdapters.add(_itemAdapter);
		}
	}

	/**
	 * Its thread does nothing but post message 3; the exception path posts message 0, which the
	 * handler ignores.
	 */
	private void getViewPager() {
		new Thread(new Runnable() {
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

	private void getItemList() {
		// On the main thread: the tab is taken now and its page index advanced before the
		// request, so an index reset to 0 asks for page 1. The thread only fetches, and message 1
		// carries the tab, the page and the reply.
		final int _position = nPosition;
		vpList.get(_position).setPageindex(vpList.get(_position).getPageindex() + 1);
		// Request fields come from the tab's model, so each tab keeps its own page, page size,
		// category, action, keywords and sort order; the tab's action is sent as "case".
		final Map<String, Object> reqMap = new HashMap<>();
		reqMap.put("pageindex", vpList.get(_position).getPageindex());
		reqMap.put("pagesize", vpList.get(_position).getPagesize());
		reqMap.put("cate_id", vpList.get(_position).getItem_id());
		reqMap.put("case", vpList.get(_position).getAction());
		reqMap.put("keywords", vpList.get(_position).getKeywords());
		reqMap.put("order", vpList.get(_position).getOrder());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The blocking httpGet runs here; arg1 and arg2 carry the tab and page
					// captured above, and obj the reply string. A thrown exception posts only
					// message 0, which carries neither.
					_handler.obtainMessage(1, _position, (Integer) reqMap.get("pageindex"), WebService.httpGet("goods", "fz_get_goods_list", reqMap, KernelContext.getApplicationContext())).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					_handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Ends a pull-to-refresh gesture after a fixed pause and then asks for a page; as an AsyncTask
	 * it is executed from the main thread, where the refresh callback runs.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// After the one-second pause, onPostExecute starts getItemList, which only starts a
				// thread. The refresh therefore ends when the request starts, not when data arrives.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Call onRefreshComplete when the list has been refreshed!
			mRefreshedView.onRefreshComplete();
			// After a header pull the index is 0, so page 1 is requested; after a footer pull at
			// index 3, page 4.
			getItemList();

			super.onPostExecute(result);
		}

	}
	
	/**
	 * Scrolls the strip so the current tab sits fourth from the left where possible, using
	 * _itemWidth from setGridView. Example with 10 tabs 100 px wide: tab 5 passes the first test
	 * and gives 500 - 300 = 200; tab 8 is at least 7 and gives 100 × 6 = 600, the last four tabs
	 * in view; tabs 0 to 3 give 0.
	 */
	private void setScrollTo()
	{
		int _offset=0;
		if(nPosition>3 && nPosition<vpList.size()-3)
		{
			_offset = _itemWidth*nPosition-_itemWidth*3;
		}
		else if(nPosition>=vpList.size()-3)
		{
			_offset = _itemWidth*(vpList.size()-4);
		}
		mScrollView.smoothScrollTo(_offset, 0);
	}
	
	/**
	 * Builds the sort popup, a focusable white popup whose four options each set the current tab's
	 * order, empty its list and reload page 1. Repeated taps on one option alternate between its
	 * two directions.
	 */
	private void InitSearchWindow() {
		_infLater = LayoutInflater.from(getActivity().getApplicationContext());
		
		popViewSearch = _infLater.inflate(R.layout.layout_pop_search, null);
		popWindowSearch = new PopupWindow(popViewSearch, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popWindowSearch.setBackgroundDrawable(dw);

		// Returning false leaves touch handling to the popup view and its options.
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
		// The coupon option is hidden but wired like the others.
		tv_search_order_quan.setVisibility(View.GONE);

		// Neutral sort icon shown on every option that is not the active one; its bounds are set
		// because setCompoundDrawables uses bounds as given.
		final Drawable _mdw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu);
		_mdw.setBounds(0, 0, _mdw.getMinimumWidth(), _mdw.getMinimumHeight());
		
		tv_search_order_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_search_order_price.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.baseColor));
				tv_search_order_volume.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
				tv_search_order_rate.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
				tv_search_order_quan.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.secondTextColor));
				// The items are cleared and the index reset before the new order is set, so the
				// getItemList below asks for page 1 with the new order.
				vpList.get(nPosition).getItemList().clear();
				itemAdapters.get(nPosition).notifyDataSetChanged();
				vpList.get(nPosition).setPageindex(0);
				// Any order other than price_asc, including another option's, switches to
				// price_asc first; a second tap gives price_desc.
				if("price_asc".equals(vpList.get(nPosition).getOrder()))
				{
					vpList.get(nPosition).setOrder("price_desc");
					Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_jiang);
					_dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
					tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
					tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
				}
				else 
				{
					vpList.get(nPosition).setOrder("price_asc");
					Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
					_dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
					tv_search_order_price.setCompoundDrawables(null, null, _dw, null);
					tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
				}
				getItemList();
				popWindowSearch.dismiss();
			}
		});
		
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
				// Volume starts descending: any order other than volume_desc switches to
				// volume_desc, and a second tap to volume_asc.
				if("volume_desc".equals(vpList.get(nPosition).getOrder()))
				{
					vpList.get(nPosition).setOrder("volume_asc");
					Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
					_dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
					tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_volume.setCompoundDrawables(null, null, _dw, null);
					tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
				}
				else 
				{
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
				// Rate starts descending: any order other than rate_desc switches to rate_desc,
				// and a second tap to rate_asc.
				if("rate_desc".equals(vpList.get(nPosition).getOrder()))
				{
					vpList.get(nPosition).setOrder("rate_asc");
					Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
					_dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
					tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_rate.setCompoundDrawables(null, null, _dw, null);
					tv_search_order_quan.setCompoundDrawables(null, null, _mdw, null);
				}
				else 
				{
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
				// Coupon starts descending: any order other than quan_desc switches to quan_desc,
				// and a second tap to quan_asc.
				if("quan_desc".equals(vpList.get(nPosition).getOrder()))
				{
					vpList.get(nPosition).setOrder("quan_asc");
					Drawable _dw = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.img_paixu_sheng);
					_dw.setBounds(0, 0, _dw.getMinimumWidth(), _dw.getMinimumHeight());
					tv_search_order_price.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_volume.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_rate.setCompoundDrawables(null, null, _mdw, null);
					tv_search_order_quan.setCompoundDrawables(null, null, _dw, null);
				}
				else 
				{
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
		
		// 获取控件在屏幕的位置高度
		int[] _location = new int[2];
		// Measured when message 3 runs; the popup is later shown at this y, so it opens at the
		// strip's top edge as it was then.
		myHGridView.getLocationOnScreen(_location);
		_offsetTopSearch = _location[1];
		
	}

	/**
	 * Builds the popup grid of all tabs, four per row, sharing vpList with the strip; a tap moves
	 * the pager and closes the popup, and the page listener does the rest.
	 */
	private void InitHotTagWindow() {
		_infLater = LayoutInflater.from(getActivity().getApplicationContext());
		popView = _infLater.inflate(R.layout.layout_tag_window, null);
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popWindow.setBackgroundDrawable(dw);

		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		glv_tao_tag = (MyGridView) popView.findViewById(R.id.glv_mall_tag);
		setPopGridView();
		popItemAdapter = new PopItemAdapter(getActivity().getApplicationContext(), vpList, R.layout.activity_hotlist_item, null);
		glv_tao_tag.setAdapter(popItemAdapter);
		glv_tao_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mViewPager.setCurrentItem(position, true);
				popWindow.dismiss();
			}
		});
       
		// 获取控件在屏幕的位置高度
		int[] _location = new int[2];
		// The hot-tag popup opens at the pager's top edge as measured now.
		mViewPager.getLocationOnScreen(_location);
		_offsetTop = _location[1];
	}
	
	/**
	 * Fixes the popup grid at four columns of a quarter screen width each, rounded down to whole
	 * density-independent units. Example: 1080 px wide at density 3 gives 1080 / 12 = 90 units, so
	 * each column is 270 px.
	 */
	private void setPopGridView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		// 每行4列
		int length = (int) ((dm.widthPixels) / (4 * density));
		int itemWidth = (int) (length * density);

		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置GridView的宽
		glv_tao_tag.setLayoutParams(params);
		glv_tao_tag.setColumnWidth(itemWidth);
		// 横向间距为0
		glv_tao_tag.setHorizontalSpacing(0);
		// 设置布局方式为已有显示方式为准
		glv_tao_tag.setStretchMode(GridView.NO_STRETCH);
		// 设置column的个数
		glv_tao_tag.setNumColumns(4);
		// 禁用滚动条
		glv_tao_tag.setVerticalScrollBarEnabled(false);
		glv_tao_tag.setHorizontalScrollBarEnabled(false);
	}

	
	/**
	 * Lays all tabs out in one row: each column is a seventh of the strip's measured width,
	 * rounded down in density units, and the grid is as wide as all columns together so the scroll
	 * view can move it. Example: a 1080 px strip at density 3 gives 1080 / 21 = 51 units, columns
	 * of 153 px, and for 10 tabs a 1530 px grid. A strip that reports width 0 makes every width 0.
	 */
	private void setGridView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int size = vpList.size();
		// 可见区域按7列计算
		int length = (int) ((mPullRefreshScrollView.getWidth()) / (7 * density));
		int gridviewWidth = (int) (size * length * density);
		int itemWidth = (int) (length * density);
		// Stored for setScrollTo.
		_itemWidth = itemWidth;

		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置GridView的宽
		myHGridView.setLayoutParams(params);
		myHGridView.setColumnWidth(itemWidth);
		// 横向间距为0
		myHGridView.setHorizontalSpacing(0);
		// 设置布局方式为已有显示方式为准
		myHGridView.setStretchMode(GridView.NO_STRETCH);
		// 设置column的个数
		myHGridView.setNumColumns(size);
		// 禁用滚动条
		myHGridView.setVerticalScrollBarEnabled(false);
		myHGridView.setHorizontalScrollBarEnabled(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	

	
}
