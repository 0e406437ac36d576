/*
 * Binds ItemModel entries to a RecyclerView through ItemsViewHolder and reports taps as positions:
 * the row view carries its bound position as a tag, and the adapter, registered as each row's
 * click listener, forwards that position to the OnItemClickListener. Binding shows the picture,
 * title, platform icon, a base price that adds the coupon amount back onto the coupon price, a
 * free-shipping icon taken from the ems field, sales, and a coupon or no-coupon price area.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.ItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ItemsRecListAdapter extends RecyclerView.Adapter<ItemsViewHolder> implements View.OnClickListener{
    private Context myContext;
    private List<ItemModel> myList;
    private LayoutInflater layoutInflater;
    private int layoutRes;

    public ItemsRecListAdapter(Context context, List<ItemModel> dataList, int m_layout){
        myContext=context;
        myList=dataList;
        this.layoutRes=m_layout;
        layoutInflater = LayoutInflater.from(myContext);
    }
    //define interface
    /*** 定义一个点击子项的监听接口*/
    public static interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until a listener is set; the int cast expects the Integer tag written
        // in onBindViewHolder.
        if(mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }

    private OnItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View mView =layoutInflater.inflate(layoutRes, parent, false);
        mView.setOnClickListener(this);
        return new ItemsViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        // The tag is written on each bind so a reused holder reports its current position, not the
        // one it had before.
        holder.itemView.setTag(position);
        ItemModel myInfo = myList.get(position);
        ImageLoader.getInstance().displayImage(myInfo.pic_url, holder.iv_item_pic_url);

        //显示标题
        holder.tv_item_title.setText("\t\t"+myInfo.title);
        //显示价格
        DecimalFormat df=new DecimalFormat("######0.00");

            // There is no coupon test here: for shop types C, B and D the base price is always
            // coupon price plus coupon amount, e.g. 12.5 and 0 give "12.50".
            if("C".equals(myInfo.getShop_type())){
                // ContextCompat.getDrawable resolves the drawable through the context, including
                // its theme on platforms that support it.
                Drawable nav_up= ContextCompat.getDrawable(myContext,R.mipmap.img_taobao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                holder.iv_item_from.setImageDrawable(nav_up);
                holder.tv_item_price_base.setText("淘宝价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}
            if("B".equals(myInfo.getShop_type())){
                Drawable nav_up=ContextCompat.getDrawable(myContext,R.mipmap.img_tianmao);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                holder.iv_item_from.setImageDrawable(nav_up);
                holder.tv_item_price_base.setText("天猫价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}
            if("D".equals(myInfo.getShop_type())){
                Drawable nav_up=ContextCompat.getDrawable(myContext,R.mipmap.img_jindong);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                holder.iv_item_from.setImageDrawable(nav_up);
                holder.tv_item_price_base.setText("京东价:￥"+df.format(myInfo.getCoupon_price()+myInfo.getQuan()));}

        Drawable nav_up=ContextCompat.getDrawable(myContext,R.mipmap.img_baoyou);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
        // Parsed with Integer.parseInt, so ems text that is not an integer throws
        // NumberFormatException during bind; any value above zero adds the free-shipping icon left
        // of the base price, 10 px away.
        int ems=Integer.parseInt(myInfo.getEms());
        if (ems>0 ){
            holder.tv_item_price_base.setCompoundDrawables(nav_up,null,null,null);
            holder.tv_item_price_base.setCompoundDrawablePadding(10);
        }else{
            // recycled holders must not keep the free-shipping icon
            holder.tv_item_price_base.setCompoundDrawables(null,null,null,null);
        }

        //显示销量
        holder.tv_item_volume.setText("销量:"+myInfo.getVolume());
        if (myInfo.getQuan()>0){
            // Coupon amount and coupon price are joined to the text with no cast or DecimalFormat,
            // so they appear in Java's default string form for their type, e.g. a double 10 shows
            // as "￥10.0".
            holder.tv_item_buy_btn.setText("￥"+myInfo.getQuan());
            holder.tv_item_tips_quan.setVisibility(View.VISIBLE);
            holder.tv_item_price_saler_tips.setText("券后价:");
            holder.tv_item_price_saler.setText("￥"+ myInfo.getCoupon_price());
        }else{
            holder.tv_item_buy_btn.setText("￥"+myInfo.getQuan());
            holder.tv_item_tips_quan.setVisibility(View.GONE);
            // Without a coupon the price slot holds a fixed prompt text instead of a number, and
            // the coupon tip is removed from layout with GONE.
            holder.tv_item_price_saler_tips.setText("折扣价:");
            holder.tv_item_price_saler.setText("去看看");
        }
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }
}
