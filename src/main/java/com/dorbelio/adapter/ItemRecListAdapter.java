/*
 * Binds ItemModel entries to a RecyclerView through ItemViewHolder and turns taps on a row into
 * position callbacks. onCreateViewHolder inflates the layout and registers the adapter itself as
 * the row's click listener; onBindViewHolder stores the row's position as the view tag, which
 * onClick reads back and hands to the listener set through setOnItemClickListener. Binding fills
 * the picture, title, platform icon, sales text and a coupon-dependent price area.
 */
package com.dorbelio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.ItemModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ItemRecListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener{
    private Context myContext;
    private List<ItemModel> myList;
    private LayoutInflater layoutInflater;
    private int layoutRes;

    public ItemRecListAdapter(Context context, List<ItemModel> dataList, int m_layout){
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
        // Taps are dropped while no listener is set; the position passed on is the one stored at
        // this row's last bind, and the cast expects the Integer tag set in onBindViewHolder.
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
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself while the parent's layout
        // params still apply to it.
        View mView =layoutInflater.inflate(layoutRes, parent, false);
        mView.setOnClickListener(this);
        return new ItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Logs each bound position at error level under a fixed tag.
        Log.e("MDMDMDMD", position+"");
        holder.itemView.setTag(position);
        ItemModel myInfo = myList.get(position);
        ImageLoader.getInstance().displayImage(myInfo.pic_url, holder.iv_item_pic_url_h);

        //显示标题
        holder.tv_item_title_h.setText("\t\t"+myInfo.title);
        //显示价格
        DecimalFormat df=new DecimalFormat("######0.00");

        if("C".equals(myInfo.getShop_type())){
            Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_taobao);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            holder.iv_item_from_h.setImageDrawable(nav_up);
        }
        if("B".equals(myInfo.getShop_type())){
            Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_tianmao);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            holder.iv_item_from_h.setImageDrawable(nav_up);
        }
        if("D".equals(myInfo.getShop_type())){
            Drawable nav_up=myContext.getResources().getDrawable(R.mipmap.img_jindong);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            holder.iv_item_from_h.setImageDrawable(nav_up);
        }



        //显示销量
        holder.tv_item_volume_h.setText(myInfo.getVolume());
        // The price is always the coupon price at two decimals; only its label depends on the
        // coupon state.
        holder.tv_item_price_h.setText("￥"+ df.format(myInfo.getCoupon_price()));
        // A coupon above zero shows the coupon tips container with the amount cut to an int, e.g.
        // 8.5 shows "8", and hides the no-coupon tip; otherwise the two swap and the button and
        // label texts change.
        if (myInfo.getQuan()>0){
            holder.tv_item_noquan_tips_h.setVisibility(View.GONE);
            holder.ll_item_quan_tips.setVisibility(View.VISIBLE);
            holder.tv_item_go_buy.setText("去领券");
            holder.tv_item_price_tips_h.setText("券后:");
            holder.tv_item_quan_h.setText(""+(int)myInfo.getQuan());
        }else{
            holder.tv_item_noquan_tips_h.setVisibility(View.VISIBLE);
            holder.ll_item_quan_tips.setVisibility(View.GONE);
            holder.tv_item_go_buy.setText("去购买");
            holder.tv_item_price_tips_h.setText("特价:");
        }
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }
}
