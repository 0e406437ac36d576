/*
 * Binds product rows from a list of ItemModel: a picture loaded through the Universal Image Loader
 * singleton, the title, a source badge picked from the shop type, sales volume, a two-decimal
 * price, and a coupon block shown or hidden by the coupon value. getView inflates a row only when
 * none is recycled and caches its subviews in a DataWrapper tag. Each later call rebinds the row
 * from the current item, so a field set on every call is what keeps a recycled row from showing an
 * earlier item's value.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.ItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ItemHListAdapter extends BaseAdapter{

	/**
	 * Used only to reach Resources for the source-badge drawables.
	 */
	private Context myContext;
	
	private List<ItemModel> myList;
	
	private int layoutRes;
	
	private LayoutInflater layoutInflater;
	
	public ItemHListAdapter(Context myContext, List<ItemModel> myList
			, int layoutId){
		this.myContext = myContext;
		this.myList = myList;
		this.layoutRes = layoutId;
		
		layoutInflater = (LayoutInflater) myContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.myList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper dataWrapper;
		if(convertView == null){
			// A null parent means the row root's layout params are not taken from the list.
			convertView = layoutInflater.inflate(this.layoutRes, null);
			ImageView iv_item_pic_url_h = (ImageView)convertView.findViewById(R.id.iv_item_pic_url_h);
			ImageView iv_item_from_h = (ImageView)convertView.findViewById(R.id.iv_item_from_h);
			LinearLayout ll_item_quan_tips = (LinearLayout)convertView.findViewById(R.id.ll_item_quan_tips);
			
			TextView tv_item_title_h = (TextView)convertView.findViewById(R.id.tv_item_title_h);
			TextView tv_item_new_h = (TextView)convertView.findViewById(R.id.tv_item_new_h);
			TextView tv_item_noquan_tips_h = (TextView)convertView.findViewById(R.id.tv_item_noquan_tips_h);
			TextView tv_item_quan_tips_h = (TextView)convertView.findViewById(R.id.tv_item_quan_tips_h);
			TextView tv_item_quan_h = (TextView)convertView.findViewById(R.id.tv_item_quan_h);
			TextView tv_item_quan_unit_h = (TextView)convertView.findViewById(R.id.tv_item_quan_unit_h);
			TextView tv_item_go_buy = (TextView)convertView.findViewById(R.id.tv_item_go_buy);
			TextView tv_item_price_tips_h = (TextView)convertView.findViewById(R.id.tv_item_price_tips_h);
			TextView tv_item_price_h = (TextView)convertView.findViewById(R.id.tv_item_price_h);
			TextView tv_item_volume_h = (TextView)convertView.findViewById(R.id.tv_item_volume_h);
			TextView tv_item_volume_tips_h = (TextView)convertView.findViewById(R.id.tv_item_volume_tips_h);
			
			// Arguments must follow the constructor's parameter order exactly: ten are TextViews,
			// so a swap still compiles but binds text to the wrong view.
			dataWrapper = new DataWrapper(iv_item_pic_url_h, iv_item_from_h, 
					ll_item_quan_tips, tv_item_title_h, tv_item_new_h, tv_item_noquan_tips_h, tv_item_quan_tips_h, 
					tv_item_quan_h, tv_item_quan_unit_h, tv_item_go_buy, tv_item_price_tips_h, 
					tv_item_price_h, tv_item_volume_h,  tv_item_volume_tips_h);
			convertView.setTag(dataWrapper);
		}else {
			dataWrapper = (DataWrapper)convertView.getTag();
		}
		
		// The image call below goes through the ImageLoader singleton, which must be configured
		// before the first row is bound; it loads asynchronously into the given ImageView.
		ItemModel myInfo = myList.get(position);
		
		//圖片
		ImageLoader.getInstance().displayImage(myInfo.pic_url, dataWrapper.iv_item_pic_url_h);
		
		//标题
		dataWrapper.tv_item_title_h.setText("\t\t"+myInfo.title);
		
		// The pattern yields at least one integer digit and exactly two decimals with half-even
		// rounding, so 9.9 becomes 9.90 and 0.456 becomes 0.46.
		DecimalFormat decimalFormat = new DecimalFormat("######0.00"); 
		
		//宝贝来源
		if("C".equals(myInfo.getShop_type())){
			Drawable _From = myContext.getResources().getDrawable(R.mipmap.img_taobao);
			_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight()); 
			dataWrapper.iv_item_from_h.setImageDrawable(_From);
		}
		
		if("B".equals(myInfo.getShop_type())){
			Drawable _From = myContext.getResources().getDrawable(R.mipmap.img_tianmao);
			_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight()); 
			dataWrapper.iv_item_from_h.setImageDrawable(_From);
		}
		
		if("D".equals(myInfo.getShop_type())){
			Drawable _From = myContext.getResources().getDrawable(R.mipmap.img_jindong);
			_From.setBounds(0, 0, _From.getMinimumWidth(), _From.getMinimumHeight()); 
			dataWrapper.iv_item_from_h.setImageDrawable(_From);
		}
		
		//销量
		dataWrapper.tv_item_volume_h.setText(myInfo.getVolume());
		
		//最终价格
		dataWrapper.tv_item_price_h.setText("￥" + decimalFormat.format(myInfo.getCoupon_price()));
		
		// A coupon value above zero shows the coupon block, hides the no-coupon tip, and switches
		// the button and price labels to their coupon wording. Zero or a negative value does the
		// reverse.
		if(myInfo.getQuan() > 0){
			dataWrapper.tv_item_noquan_tips_h.setVisibility(View.GONE);
			dataWrapper.ll_item_quan_tips.setVisibility(View.VISIBLE);
			
			dataWrapper.tv_item_go_buy.setText("去领券");
			
			// The coupon amount set below goes through an (int) cast that drops any fraction, so
			// 5.8 shows as 5.
			dataWrapper.tv_item_price_tips_h.setText("券后:");
			
			//优惠券
			dataWrapper.tv_item_quan_h.setText(""+(int)myInfo.getQuan());
			
		}else{
			// Visibility is set both ways in each branch, so a recycled row switches cleanly
			// between the coupon and no-coupon layouts.
			dataWrapper.tv_item_noquan_tips_h.setVisibility(View.VISIBLE);
			dataWrapper.ll_item_quan_tips.setVisibility(View.GONE);
			
			dataWrapper.tv_item_go_buy.setText("去购买");
			
			dataWrapper.tv_item_price_tips_h.setText("特价:");
		}
		
		return convertView;
	}
	
	/**
	 * View holder stored as the row tag: its fields are filled once at inflation and read on every
	 * later bind of the same row.
	 */
	private final class DataWrapper{
		public ImageView iv_item_pic_url_h; 
		public ImageView iv_item_from_h;
		
		public LinearLayout ll_item_quan_tips;
		
		public TextView tv_item_title_h;
		public TextView tv_item_new_h;
		public TextView tv_item_noquan_tips_h;
		public TextView tv_item_quan_tips_h;
		public TextView tv_item_quan_h;
		public TextView tv_item_quan_unit_h;
		public TextView tv_item_go_buy;
		public TextView tv_item_price_tips_h;
		public TextView tv_item_price_h;
		public TextView tv_item_volume_tips_h;
		public TextView tv_item_volume_h;
		
		public DataWrapper(ImageView iv_item_pic_url_h, ImageView iv_item_from_h, 
				LinearLayout ll_item_quan_tips, TextView tv_item_title_h, TextView tv_item_new_h, 
				TextView tv_item_noquan_tips_h, TextView tv_item_quan_tips_h, TextView tv_item_quan_h, 
				TextView tv_item_quan_unit_h, TextView tv_item_go_buy, TextView tv_item_price_tips_h, 
				TextView tv_item_price_h, TextView tv_item_volume_h, TextView tv_item_volume_tips_h ){
			this.iv_item_pic_url_h = iv_item_pic_url_h;
			this.iv_item_from_h = iv_item_from_h;
			this.tv_item_title_h = tv_item_title_h;
			this.tv_item_new_h = tv_item_new_h;
			this.tv_item_noquan_tips_h = tv_item_noquan_tips_h;
			this.tv_item_quan_tips_h = tv_item_quan_tips_h;
			this.ll_item_quan_tips = ll_item_quan_tips;
			this.tv_item_quan_h = tv_item_quan_h;
			this.tv_item_quan_unit_h = tv_item_quan_unit_h;
			this.tv_item_go_buy = tv_item_go_buy;
			this.tv_item_price_tips_h = tv_item_price_tips_h;
			this.tv_item_price_h = tv_item_price_h;
			this.tv_item_volume_tips_h = tv_item_volume_tips_h;
			this.tv_item_volume_h = tv_item_volume_h;
		}
	}
}
