/*
 * Feeds a list widget with one row per ItemModel in the given list, using the classic row-reuse
 * pattern: a fresh row is inflated from the layout resource once, its views are found and cached
 * in a DataWrapper stored as the row's tag, and reused rows read that tag back. Each getView call
 * then writes the picture, title, platform icon, base price, free-shipping icon, sales and a
 * coupon-dependent buy area into the cached views. Whether the item's coupon amount (quan) is
 * above zero drives both the base price text and the buy area's look.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.ItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ItemListAdapter extends BaseAdapter{

    private Context myContext;
    private List<ItemModel> myList;
    private LayoutInflater layoutInflater;
    /**
     * Layout inflated for each new row; it has to hold every id looked up in getView, since each
     * found view is written to unconditionally when binding.
     */
    private int layoutRes;

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list are what getCount
     * and getView see after the widget refreshes; the inflater comes from the context's system
     * service.
     */
    public ItemListAdapter(Context context, List<ItemModel> dataList, int layout){
        myContext=context;
        myList=dataList;
        this.layoutRes=layout;
        layoutInflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id is not tied to an item and changes when items
        // move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DataWrapper dataWrapper;
        // Only a fresh row pays for inflation and the ten findViewById lookups; a row passed back
        // for reuse gets its cached views from the tag instead.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutRes, null);
            ImageView iv_item_pic_url = (ImageView) convertView.findViewById(R.id.iv_item_pic_url);
            ImageView iv_item_from=(ImageView)convertView.findViewById(R.id.iv_item_from);
            TextView tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            TextView tv_item_price_base = (TextView) convertView.findViewById(R.id.tv_item_price_base);
            TextView tv_item_volume = (TextView) convertView.findViewById(R.id.tv_item_volume);
            TextView tv_item_price_saler_tips=(TextView) convertView.findViewById(R.id.tv_item_price_saler_tips);
            TextView tv_item_price_saler = (TextView) convertView.findViewById(R.id.tv_item_price_saler);
            TextView tv_item_tips_quan = (TextView) convertView.findViewById(R.id.tv_item_tips_quan);
            TextView tv_item_buy_btn = (TextView) convertView.findViewById(R.id.tv_item_buy_btn);
            RelativeLayout ll_item_buy=(RelativeLayout)convertView.findViewById(R.id.ll_item_buy);

            dataWrapper = new DataWrapper(iv_item_pic_url,iv_item_from, tv_item_title,tv_item_price_base, tv_item_volume,tv_item_price_saler_tips, tv_item_price_saler, tv_item_tips_quan,tv_item_buy_btn,ll_item_buy);
            convertView.setTag(dataWrapper);
        } else {
            dataWrapper = (DataWrapper) convertView.getTag();
        }
        // A reused row still shows its previous item, so the visual states below (visibility,
        // colours, padding, compound drawable) are written in both branches of each test rather
        // than only when they change.
        ItemModel myInfo = myList.get(position);
        ImageLoader.getInstance().displayImage(myInfo.pic_url, dataWrapper.iv_item_pic_url);

        //显示标题
        dataWrapper.tv_item_title.setText("\t\t"+myInfo.title);
        //显示价格
        DecimalFormat df=new DecimalFormat("######0.00");
        // With a coupon the base price is the coupon price plus the coupon amount, e.g. 19.9 and
        // 10 give "29.90" through the pattern ######0.00, which prints two decimals and at least
        // one integer digit; only shop types C, B and D set the icon and this label, each with its
        // own prefix.
        if (myInfo.getQuan()>0){
            if("C".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_taobao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
                dataWrapper.tv_item_price_base.setText("淘宝价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}
            if("B".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_tianmao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
                dataWrapper.tv_item_price_base.setText("天猫价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}
            if("D".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_jindong);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
                dataWrapper.tv_item_price_base.setText("京东价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}
        }else {
            if("C".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_taobao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
            }
            if("B".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_tianmao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
            }
            if("D".equals(myInfo.getShop_type())){
                Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_jindong);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                dataWrapper.iv_item_from.setImageDrawable(nav_up);
            }
            // Without a coupon the label shows the item's own price, and it is written for any
            // shop type, unlike the coupon branch.
            dataWrapper.tv_item_price_base.setText("原价:￥"+df.format(myInfo.getPrice()));}


        Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_baoyou);
        // setCompoundDrawables draws a drawable at its current bounds, so they are set to its
        // minimum size before it is attached.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
        // getEms returns text parsed as an int, so text that is not a valid integer throws
        // NumberFormatException and the row is not built; any value above zero puts the
        // free-shipping icon left of the base price, 10 px away.
        int ems=Integer.parseInt(myInfo.getEms());
        if (ems>0 ){
            dataWrapper.tv_item_price_base.setCompoundDrawables(nav_up,null,null,null);
            dataWrapper.tv_item_price_base.setCompoundDrawablePadding(10);
        }else{
            // recycled rows must not keep the free-shipping icon
            dataWrapper.tv_item_price_base.setCompoundDrawables(null,null,null,null);
        }

        //显示销量
        dataWrapper.tv_item_volume.setText("销量:"+myInfo.getVolume());
        // The coupon state shows the coupon amount on the button cut toward zero by the int cast,
        // e.g. 5.9 shows "￥5", shows the coupon tip, and makes the button base colour on white
        // inside a base-colour container.
        if (myInfo.getQuan()>0){
            dataWrapper.tv_item_buy_btn.setText("￥"+(int)myInfo.getQuan());
            dataWrapper.tv_item_tips_quan.setVisibility(View.VISIBLE);
            dataWrapper.tv_item_price_saler_tips.setText("券后价:");
            dataWrapper.ll_item_buy.setBackgroundColor(ContextCompat.getColor(myContext,R.color.baseColor));
            dataWrapper.tv_item_buy_btn.setBackgroundColor(ContextCompat.getColor(myContext,R.color.whiteColor));
            dataWrapper.tv_item_buy_btn.setTextColor(ContextCompat.getColor(myContext,R.color.baseColor));
            // Padding is in pixels and is set in both branches so a reused row does not keep the
            // other state's button height.
            dataWrapper.tv_item_buy_btn.setPadding(0,0,0,0);
            dataWrapper.tv_item_price_saler.setText("￥"+ df.format(myInfo.getCoupon_price()));
        }else{
            // Without a coupon the button shows a buy prompt on a red-bordered background in a
            // transparent container, and the coupon tip is removed from layout with GONE rather
            // than just hidden.
            dataWrapper.tv_item_buy_btn.setText("马上抢");
            dataWrapper.tv_item_tips_quan.setVisibility(View.GONE);
            dataWrapper.tv_item_price_saler_tips.setText("淘抢价:");
            dataWrapper.ll_item_buy.setBackgroundColor(ContextCompat.getColor(myContext,R.color.alibc_transparent));
            dataWrapper.tv_item_buy_btn.setBackgroundResource(R.drawable.border_shape_red);
            dataWrapper.tv_item_buy_btn.setTextColor(ContextCompat.getColor(myContext,R.color.whiteColor));
            dataWrapper.tv_item_buy_btn.setPadding(0,5,0,5);
            dataWrapper.tv_item_price_saler.setText("￥"+df.format(myInfo.getCoupon_price()));
        }
        return convertView;
    }

    /**
     * Holds the ten views found once per inflated row so binding never searches the view tree
     * again; one instance lives as each row's tag.
     */
    private final class DataWrapper {

        public ImageView iv_item_pic_url;
        public ImageView iv_item_from;
        public TextView tv_item_title;
        public TextView tv_item_price_base;
        public TextView tv_item_volume;
        public TextView tv_item_price_saler_tips;
        public TextView tv_item_price_saler;
        public TextView tv_item_tips_quan;
        public TextView tv_item_buy_btn;
        public RelativeLayout ll_item_buy;

        public DataWrapper(ImageView iv_item_pic_url,ImageView iv_item_from,TextView tv_item_title,TextView tv_item_price_base,TextView tv_item_volume,TextView tv_item_price_saler_tips,TextView tv_item_price_saler,TextView tv_item_tips_quan,TextView tv_item_buy_btn,RelativeLayout ll_item_buy){
            this.iv_item_pic_url=iv_item_pic_url;
            this.iv_item_from=iv_item_from;
            this.tv_item_title=tv_item_title;
            this.tv_item_price_base=tv_item_price_base;
            this.tv_item_volume=tv_item_volume;
            this.tv_item_price_saler_tips=tv_item_price_saler_tips;
            this.tv_item_price_saler=tv_item_price_saler;
            this.tv_item_tips_quan=tv_item_tips_quan;
            this.tv_item_buy_btn=tv_item_buy_btn;
            this.ll_item_buy=ll_item_buy;
        }
    }
}
