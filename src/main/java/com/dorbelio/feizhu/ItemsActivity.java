/*
 * Shows one product's detail page, identified by the "numiids" extra, and lets the user buy it or
 * open related items. onCreate builds the views, then a worker thread fetches the product JSON
 * through WebService into _json_result and signals the main-thread Handler. The Handler fills the
 * image pager, prices, related-items list, buy link and detail WebView from that JSON. A pull/push
 * layout reports slide progress, which cross-fades the navigation bar against the back and home
 * buttons. Tabs switch between the WebView and the related-items list.
 */
package com.dorbelio.feizhu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorbelio.access.FzData;
import com.dorbelio.adapter.ItemsRecListAdapter;
import com.dorbelio.baichuan.FzTradeCallback;
import com.dorbelio.model.AdvertModel;
import com.dorbelio.model.ItemModel;
import com.dorbelio.model.MemberModel;
import com.dorbelio.service.ItemService;
import com.dorbelio.service.WebService;
import com.dorbelio.util.CustomLinearLayoutManager;
import com.dorbelio.util.LctPullPushLayout;
import com.dorbelio.util.viewpager.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsActivity extends AppCompatActivity {
	public FzData	fzData;
	public Bundle	_bundle;
	/**
	 * Written by the worker thread and read only after it posts message 1 to the Handler, which
	 * orders the write before the read.
	 */
	public String	_json_result;
	public String	_json_addcart_result;

	public List<ItemModel>				itemsList;
	public ItemsRecListAdapter			itemsListAdapter;
	public ImageView		iv_from_icon;
	public MemberModel		userModel;

	private MyViewPager				lctViewPager;
	FragmentManager					fgManager;
	/**
	 * Banner image views handed to the pager; initialize appends to this list and never clears it.
	 */
	private List<ImageView>			views	= new ArrayList<ImageView>();
	private List<AdvertModel>		infos	= new ArrayList<AdvertModel>();
	private String[]				imageUrls	= null;

	private View				navBar, lineNavBar, btnBack, btnHome;
	private Drawable			bgBackDrawable, btnHomeDrawable, bgNavBarDrawable, bglineNavBarDrawable ;
	/**
	 * Ceiling for the button background alpha; onSlide subtracts the slide alpha from it, so the
	 * buttons start mostly opaque and fade as the bar appears.
	 */
	private int					alphaMax	= 180;
	private int					orderType	= 0;
	private LctPullPushLayout	mLayout;

	public TextView				tv_tab_details, tv_tab_likes;
	
	public TextView				tv_items_name, tv_items_price_saler, tv_items_price_money, tv_items_volume, tv_price_tips, tv_price_money, tv_price_quan;
	public TextView				tv_btn_go_buy;
	private WebView				webView;
	private RelativeLayout		ll_goods_details_top;
	public ProgressDialog		progressDialog;

	private AlibcShowParams		alibcShowParams;
	private Map<String, String>	exParams;

	public Handler				handler;

	public RecyclerView						itemsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_items);

		getSupportActionBar().hide();
		
		fzData = new FzData(this);

		_bundle = this.getIntent().getExtras();

		ll_goods_details_top = (RelativeLayout) findViewById(R.id.ll_goods_details_top);
		// Sets the top gallery area to screen width by screen width, so the product images show as
		// a square.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = width;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		ll_goods_details_top.setLayoutParams(params);
				
		// The dialog must exist before the Handler runs, because every message dismisses it first.
		ProgressInit();
		Init();

		// Created on the main thread, so messages from the worker thread are handled where views
		// may be touched; it must be assigned before the thread starts sending.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Runs for every message, including 0 from a failed request, so the spinner never
				// stays up after the fetch ends.
				if (progressDialog.isShowing()) progressDialog.dismiss();

				switch (msg.what) {
					case 1:
						try {
							JSONObject jsonResult = new JSONObject(_json_result);
							String jsonR = jsonResult.getString("R");
							// A positive "R" means the server found the goods; otherwise nothing
							// on screen changes.
							if (Integer.parseInt(jsonR) > 0) {
								JSONObject _jsonV = jsonResult.getJSONObject("V");
								
								initialize(_jsonV.getJSONArray("small_images"));
								
								JSONObject _jsonFGoods = _jsonV.getJSONObject("fzgoods");
								
								tv_items_name.setText("\t\t"+_jsonV.getString("title"));
								
								// Only shop types "C", "B" and "D" set a source icon; any other
								// value leaves the layout's default image.
								if ("C".equals(_jsonFGoods.getString("shop_type"))) {
									Drawable _From = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_taobao);
									_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight());
									iv_from_icon.setImageDrawable(_From);
								}
								if ("B".equals(_jsonFGoods.getString("shop_type"))) {
									Drawable _From = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_tianmao);
									_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight());
									iv_from_icon.setImageDrawable(_From);
								}
								if ("D".equals(_jsonFGoods.getString("shop_type"))) {
									Drawable _From = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.img_jindong);
									_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight());
									iv_from_icon.setImageDrawable(_From);
								}
								
								DecimalFormat decimalFormat = new DecimalFormat("######0.00");
								
								// With a coupon, the large price is coupon_price plus qprice,
								// formatted to two decimals: coupon_price "19.9" and qprice "10"
								// show "￥29.90", and the coupon amount appears in the badge.
								if ("1".equals(_jsonFGoods.getString("quan"))){
									tv_items_price_saler.setText("￥" + decimalFormat.format(Double.parseDouble(_jsonFGoods.getString("coupon_price")) + Double.parseDouble(_jsonFGoods.getString("qprice"))));
									tv_items_price_money.setText("原价：￥" + _jsonFGoods.getString("price"));
									// setFlags replaces every paint flag with strike-through,
									// which clears anti-aliasing, so the next line turns it back
									// on.
									tv_items_price_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
									tv_items_price_money.getPaint().setAntiAlias(true);
									tv_price_tips.setText("券后价:");
									tv_price_money.setText("￥" + _jsonFGoods.getString("coupon_price"));
									tv_price_quan.setVisibility(View.VISIBLE);
									tv_price_quan.setText("优惠券\n￥"+_jsonFGoods.getString("qprice"));
								} else {
									tv_items_price_saler.setText("￥" + _jsonFGoods.getString("coupon_price"));
									tv_items_price_money.setText("原价：￥" + _jsonFGoods.getString("price"));
									tv_items_price_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
									tv_items_price_money.getPaint().setAntiAlias(true);
									tv_price_tips.setText("折扣价:");
									tv_price_money.setText("￥" + _jsonFGoods.getString("coupon_price"));
									tv_price_quan.setVisibility(View.GONE);
								}
								
								
								tv_items_volume.setText("销量: " + _jsonFGoods.getString("volume"));
								// The buy button reads this tag as its trade URL; until the data
								// arrives the tag is null and a click does nothing.
								tv_btn_go_buy.setTag(_jsonFGoods.getString("click_url"));
								
								itemsList = ItemService.getItemList(_jsonV.getString("likes"));
								
								// Init sets the adapter to null, so the first successful load
								// creates it and binds it to the RecyclerView.
								if (itemsListAdapter != null) {
									itemsListAdapter.notifyDataSetChanged();
								} else {
									
									itemsListAdapter = new ItemsRecListAdapter(getApplicationContext(), itemsList, R.layout.activity_item_adapter);
									itemsListView.setAdapter(itemsListAdapter);
									
								}
								
								itemsListAdapter.setOnItemClickListener(new ItemsRecListAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(View view, int position) {
										// A related item opens a new instance of this same
										// activity with that item's id as "numiids", started with
										// request code 2.
										ItemModel item = itemsList.get(position);
										Bundle _bundle = new Bundle();
										_bundle.putString("numiids", ""+item.getId());
										Intent _intent = new Intent();
										_intent.setClass(getApplicationContext(), ItemsActivity.class);
										_intent.putExtras(_bundle);
										
										startActivityForResult(_intent, 2);
									}
								});
									
								showGoodsDetails("http://www.shop.example/goods/app_goods_details/"+_jsonFGoods.getString("num_iid"));
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
				}
			}
		};

		progressDialog.show();

		// The HTTP call runs off the main thread; success posts 1 and any exception posts 0, which
		// only dismisses the spinner.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
						Map<String, Object> reqMap = new HashMap<String, Object>();
						
						reqMap.put("numiids", _bundle.getString("numiids"));
						
						_json_result = WebService.httpGet("goods","fz_get_goods_info",reqMap,getApplicationContext());
						
						handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	// 加载等待处理
	private void ProgressInit() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(null);
		progressDialog.setIcon(null);
		progressDialog.setMessage("让猪飞一会儿吧，请稍候...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	/**
	 * Must run before the Handler fills data, because it looks up every view and sets the
	 * listeners that message 1 relies on.
	 */
	private void Init() {
		
		// These show params and exParams are reused on every buy click in AlibcTrade.show.
		alibcShowParams = new AlibcShowParams(OpenType.Native, false);
		exParams = new HashMap<>();
		exParams.put("isv_code", "appisvcode");
		exParams.put("dorbelio", "样例商城");

		mLayout = (LctPullPushLayout) findViewById(R.id.lct_pullpush_layout_goods_details);
		mLayout.setOnTouchEventMoveListener(new LctPullPushLayout.OnTouchEventMoveListener() {

			public void onSlideDown(int mOriginalHeaderHeight, int mHeaderHeight) {
			}

			public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {
			}

			// Cross-fades the two sets of backgrounds: at alpha 100 the buttons get 80 and the bar
			// 100; at 200 the difference is -20, clamped to 0, so the buttons are fully clear.
			public void onSlide(int alpha) {
				int alphaReverse = alphaMax - alpha;
				if (alphaReverse < 0) {
					alphaReverse = 0;
				}
				
				// These Drawable fields are assigned later in Init; the listener reads them only
				// when a slide happens, by which time Init has finished.
				bgBackDrawable.setAlpha(alphaReverse);
				btnHomeDrawable.setAlpha(alphaReverse);
				bgNavBarDrawable.setAlpha(alpha);
				bglineNavBarDrawable.setAlpha(alpha);
			}
		});
		
		navBar = findViewById(R.id.rl_nav_bar);
		lineNavBar = findViewById(R.id.line_nav_bar);
		btnBack = findViewById(R.id.iv_items_back);
		btnHome = findViewById(R.id.iv_items_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent();
				_intent.setClass(getApplicationContext(), FzActivity.class);
				startActivity(_intent);
			}
		});
		
		
		bgBackDrawable = btnBack.getBackground();
		bgBackDrawable.setAlpha(alphaMax);
		
		btnHomeDrawable = btnHome.getBackground();
		btnHomeDrawable.setAlpha(alphaMax);
		
		bgNavBarDrawable = navBar.getBackground();
		// The bar and its divider start fully transparent, so only the round buttons show over the
		// image pager until the user slides.
		bgNavBarDrawable.setAlpha(0);
		
		bglineNavBarDrawable = lineNavBar.getBackground();
		bglineNavBarDrawable.setAlpha(0);
		
		fgManager = getSupportFragmentManager(); 
		lctViewPager = new MyViewPager();
		// Pops any back-stack entry, then adds the pager fragment, or replaces an existing one in
		// the same container, so the container holds one pager.
		fgManager.popBackStack();
		FragmentTransaction  fg = fgManager.beginTransaction();
		Fragment pageViewFragment = fgManager.findFragmentById(R.id.fragment_lct_viewpager_content);
		if (pageViewFragment == null){
			fg.add(R.id.fragment_lct_viewpager_content,lctViewPager, "pageViewFragment");
		}else{
			fg.replace(R.id.fragment_lct_viewpager_content,lctViewPager, "pageViewFragment");
		}
		fg.commit();
		
		webView = (WebView) findViewById(R.id.wv_items_details);
		
		tv_tab_details = (TextView) findViewById(R.id.tv_tab_details);
		tv_tab_likes = (TextView) findViewById(R.id.tv_tab_likes);
		
		tv_tab_details.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				changeTab(0);
			}
		});
		
		tv_tab_likes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				changeTab(1);
			}
		});
		
		itemsListAdapter = null;
		itemsList = new ArrayList<ItemModel>();
		itemsListView = (RecyclerView)findViewById(R.id.items_rec_list_goods);
		CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getApplicationContext());
		// The list does not scroll by itself; it sits inside the pull/push layout that scrolls the
		// whole page.
		customLinearLayoutManager.setScrollEnabled(false);
		itemsListView.setLayoutManager(customLinearLayoutManager);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_items_name = (TextView) findViewById(R.id.tv_items_name);
		iv_from_icon = (ImageView) findViewById(R.id.iv_from_icon);
		tv_items_price_saler = (TextView) findViewById(R.id.tv_items_price_saler);
		tv_items_price_money = (TextView) findViewById(R.id.tv_items_price_money);
		tv_items_volume = (TextView) findViewById(R.id.tv_items_volume);
		tv_price_tips = (TextView) findViewById(R.id.tv_price_tips);
		tv_price_money = (TextView) findViewById(R.id.tv_price_money);
		tv_price_quan = (TextView) findViewById(R.id.tv_price_quan);
		
		tv_btn_go_buy = (TextView) findViewById(R.id.tv_btn_go_buy);
		tv_btn_go_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The goods' link is set when they load; until then there is nothing to buy.
				if (tv_btn_go_buy.getTag() == null) {
					return;
				}
				// The URL is the "click_url" stored by the Handler, passed to the trade SDK as a
				// page to open natively with FzTradeCallback handling the outcome.
				String _sUrl = tv_btn_go_buy.getTag().toString();

				AlibcBasePage page = new AlibcPage(_sUrl);

				AlibcTrade.show(ItemsActivity.this, page, alibcShowParams, null, exParams, new FzTradeCallback());
			}
		});

	}
	
	/**
	 * Any positive value shows the related-items tab; zero or negative shows the detail WebView.
	 * The active tab gets the red-bordered background and red text.
	 */
	public void changeTab(int _t){
		
		if (_t > 0) {
			tv_tab_details.setBackgroundColor(Color.parseColor("#F1F1F1"));
			tv_tab_likes.setBackgroundResource(R.drawable.border_bottom_red);
			tv_tab_details.setTextColor(Color.parseColor("#707070"));
			tv_tab_likes.setTextColor(Color.parseColor("#FF4361"));
			webView.setVisibility(View.GONE);
			itemsListView.setVisibility(View.VISIBLE);
		} else {
			tv_tab_likes.setBackgroundColor(Color.parseColor("#F1F1F1"));
			tv_tab_details.setBackgroundResource(R.drawable.border_bottom_red);
			tv_tab_likes.setTextColor(Color.parseColor("#707070"));
			tv_tab_details.setTextColor(Color.parseColor("#FF4361"));
			webView.setVisibility(View.VISIBLE);
			itemsListView.setVisibility(View.GONE);
		}

		LinearLayout ll_tab_items = (LinearLayout) findViewById(R.id.ll_tab_items);
		RelativeLayout rl_nav_bar = (RelativeLayout) findViewById(R.id.rl_nav_bar);
		
		
		// Scrolls so the tabs sit under the nav bar: a 1920-pixel screen with a 120-pixel tab row
		// and a 150-pixel bar scrolls to 1920 - 100 - 120 - 150 = 1550.
		mLayout.smoothScrollTo(0, getWindowManager().getDefaultDisplay().getHeight() - 100 - ll_tab_items.getHeight() - rl_nav_bar.getHeight());
	}
	
	/**
	 * Builds a looping banner by wrapping the images with copies of their ends: images [a, b, c]
	 * become views [c, a, b, c, a], so swiping past either end lands on a matching copy. An empty
	 * array makes getString(-1) throw, which is caught, so no views are added and the pager gets
	 * no data.
	 */
	protected void initialize(JSONArray _jsonImages) {
		try {
			
			ImageView _lastImage = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_view_banner, null);
			ImageLoader.getInstance().displayImage(_jsonImages.getString(_jsonImages.length()-1), _lastImage);
			ImageView _firstImage = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_view_banner, null);
			ImageLoader.getInstance().displayImage(_jsonImages.getString(0), _firstImage);
			
			views.add(_lastImage);
			for (int i = 0; i < _jsonImages.length(); i++) {
				ImageView _slideImage = (ImageView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_view_banner, null);
				ImageLoader.getInstance().displayImage(_jsonImages.getString(i), _slideImage);
				views.add(_slideImage);
			}
			views.add(_firstImage);
			
			// Cycle mode is set so the pager treats the first and last views as the wrap-around
			// copies.
			lctViewPager.setCycle(true);
			// infos is an empty list here, so the pager receives image views with no advert
			// models.
			lctViewPager.setData(views, infos, lctViewListener);
			lctViewPager.setWheel(true);
			lctViewPager.setTime(3000);
			lctViewPager.setIndicatorCenter();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private  MyViewPager.ImageViewListener lctViewListener = new  MyViewPager.ImageViewListener() {

		@Override
		public void onImageClick(AdvertModel info, int position, View imageView) {
			// In cycle mode position counts the leading copy, so it is shifted down by one:
			// position 1 maps to image 0.
			if (lctViewPager.isCycle()) {
				position = position - 1;
			}
		}

	};

	@SuppressLint("SetJavaScriptEnabled")
	private void showGoodsDetails(String _url) {
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();

		// JavaScript and DOM storage are enabled for the details page, while file access and saved
		// passwords are turned off.
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setMinimumFontSize(settings.getMinimumFontSize());
		settings.setAllowFileAccess(false);

		settings.setTextSize(WebSettings.TextSize.NORMAL);

		// Replaces each "Android" in the default user agent with "demoapp_client", which lets the
		// server tell requests from this app apart.
		settings.setUserAgentString(settings.getUserAgentString().replace("Android", "demoapp_client"));
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.loadUrl(_url);
		// Set right after loadUrl; it keeps every link inside this WebView by loading it here and
		// returning true, and turns off zoom on each navigation.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				view.loadUrl(url);
				view.getSettings().setSupportZoom(false);
				view.getSettings().setBuiltInZoomControls(false);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _intent) {
		// A result without an Intent, such as a child closed with the back button, is ignored.
		if (_intent != null) {
			final Bundle _resultBundle = _intent.getExtras();
			// Logs the child's "login" extra with the request code; request code 2 from a
			// related-item page reaches only the empty default branch.
			Log.e("CHANGE", "com.dorbelio.feizhu " + requestCode + ":" + _resultBundle.getString("login"));
			switch (requestCode) {

				default:

					break;
			}
		}
	}

}
