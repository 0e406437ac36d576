/*
 * Pages a fixed list of prebuilt RelativeLayouts in a ViewPager, using each view itself as the
 * page key. instantiateItem attaches the view full-size, isViewFromObject matches by identity, and
 * destroyItem detaches the view so it can be added again later.
 */
package com.dorbelio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class HotPageAdapter extends PagerAdapter{

	private List<RelativeLayout> myListView;
	
	public HotPageAdapter(List<RelativeLayout> myListView){
		this.myListView = myListView;
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		container.addView(this.myListView.get(position),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		return this.myListView.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return this.myListView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
