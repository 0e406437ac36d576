/*
 * Caches the nine views of one row for ItemsRecListAdapter, looking each id up once when the
 * holder is created so binding only writes to fields. An id missing from the inflated layout
 * leaves its field null, and each cast expects the view under that id to be of the declared type.
 */
package com.dorbelio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelio.feizhu.R;

public class ItemsViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_item_pic_url;
    public ImageView iv_item_from;
    public TextView tv_item_title;
    public TextView tv_item_price_base;
    public TextView tv_item_volume;
    public TextView tv_item_price_saler_tips;
    public TextView tv_item_price_saler;
    public TextView tv_item_tips_quan;
    public TextView tv_item_buy_btn;


    public ItemsViewHolder(View hostView) {
        // super keeps hostView as itemView, which the adapter tags with the bound position.
        super(hostView);
        iv_item_pic_url=(ImageView) hostView.findViewById(R.id.iv_item_pic_url);
        iv_item_from=(ImageView) hostView.findViewById(R.id.iv_item_from);
        tv_item_title=(TextView)hostView.findViewById(R.id.tv_item_title);
        tv_item_price_base=(TextView)hostView.findViewById(R.id.tv_item_price_base);
        tv_item_volume=(TextView)hostView.findViewById(R.id.tv_item_volume);
        tv_item_price_saler_tips=(TextView) hostView.findViewById(R.id.tv_item_price_saler_tips);
        tv_item_price_saler=(TextView) hostView.findViewById(R.id.tv_item_price_saler);
        tv_item_tips_quan=(TextView) hostView.findViewById(R.id.tv_item_tips_quan);
        tv_item_buy_btn=(TextView) hostView.findViewById(R.id.tv_item_buy_btn);
    }
}
