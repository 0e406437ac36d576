/*
 * Caches the views of one RecyclerView row by looking each id up once in the constructor, so
 * ItemRecListAdapter can write to these fields on every bind without searching the view tree.
 * findViewById gives null for an id the inflated layout lacks, leaving that field null, and each
 * cast expects the view under that id to be of the declared type. The fields are public and
 * written only here.
 */
package com.dorbelio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelio.feizhu.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_item_pic_url_h;         //图片
    public ImageView iv_item_from_h;                //平台

    public LinearLayout ll_item_quan_tips;          //有无券提示
    public TextView tv_item_title_h;            //商品名称

    public TextView tv_item_new_h;

    public TextView tv_item_noquan_tips_h;
    public TextView tv_item_quan_tips_h;
    public TextView tv_item_quan_h;
    public TextView tv_item_quan_unit_h;
    public TextView tv_item_go_buy;

    public TextView tv_item_price_tips_h;               //前导文字
    public TextView tv_item_price_h;

    public TextView tv_item_volume_h;               //销量
    public TextView tv_item_volume_tips_h;               //销量


    /**
     * super keeps hostView as itemView, which the adapter tags with the bound position for its
     * click handling.
     */
    public ItemViewHolder(View hostView) {
        super(hostView);
        iv_item_pic_url_h=(ImageView) hostView.findViewById(R.id.iv_item_pic_url_h);
        iv_item_from_h=(ImageView) hostView.findViewById(R.id.iv_item_from_h);
        ll_item_quan_tips=(LinearLayout) hostView.findViewById(R.id.ll_item_quan_tips);
        tv_item_title_h=(TextView)hostView.findViewById(R.id.tv_item_title_h);
        tv_item_new_h=(TextView)hostView.findViewById(R.id.tv_item_new_h);
        tv_item_noquan_tips_h=(TextView) hostView.findViewById(R.id.tv_item_noquan_tips_h);
        tv_item_quan_tips_h=(TextView) hostView.findViewById(R.id.tv_item_quan_tips_h);
        tv_item_quan_h=(TextView) hostView.findViewById(R.id.tv_item_quan_h);
        tv_item_quan_unit_h=(TextView) hostView.findViewById(R.id.tv_item_quan_unit_h);
        tv_item_go_buy=(TextView) hostView.findViewById(R.id.tv_item_go_buy);
        tv_item_price_tips_h=(TextView)hostView.findViewById(R.id.tv_item_price_tips_h);
        tv_item_price_h=(TextView)hostView.findViewById(R.id.tv_item_price_h);
        tv_item_volume_h=(TextView)hostView.findViewById(R.id.tv_item_volume_h);
        tv_item_volume_tips_h=(TextView)hostView.findViewById(R.id.tv_item_volume_tips_h);
    }
}
