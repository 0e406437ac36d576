/*
 * Settings and data are held in fields and applied once a view exists: onCreateView centres the
 * dots and binds data that setData already gave, while setData binds at once when a view is there.
 * bindData builds the dots, a click listener per page, the adapter, the start page and the first
 * wheel tick. After that, onPageSelected moves the dot, a drag pauses the wheel, and each settle
 * jumps off a copy page and restarts the countdown. The handler arrives in onAttach and the views
 * go in onDestroyView.
 */
package com.dorbelio.util.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbelio.feizhu.R;
import com.dorbelio.model.AdvertModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图. 调用方用事务把它加进一个 FrameLayout, 然后 setCycle / setData / setWheel / setTime /
 * setIndicatorCenter (事务是异步的, 这些设置会先记下, 视图建好后再生效).
 *
 * 循环显示时 views 是 [最后一张, 第一张 ... 最后一张, 第一张]: 第 1 页到第 n 页是真实的 n 张图,
 * 翻到两头的副本时不带动画跳回对应的真实页. 自动轮播每 time 毫秒翻一页, 由 MyViewPagerHandler 定时.
 */
public class MyViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView[] indicators;

    /**
     * Copied into a new list in setData, so later edits to the caller's list do not reach the
     * adapter.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<AdvertModel> infos = new ArrayList<AdvertModel>();
    private ImageViewListener mImageViewListener;

    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean isIndicatorCenter = false;
    private int time = 5000;

    /**
     * Created in onAttach; while it is null, startWheel and stopWheel do nothing.
     */
    private MyViewPagerHandler handler;

    /** 自动轮播: 翻到下一页, 再等 time 毫秒 */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // With one page or none, nothing rotates and the tick is not posted again, so the
            // wheel stays off until startWheel runs.
            if (viewPager == null || imageViews.size() <= 1) return;
            int count = imageViews.size();
            int position = viewPager.getCurrentItem();
            // With 3 real images the pages are [C, A, B, C, A], so count is 5: a tick on page 0
            // jumps to 3 and slides to 4, a tick on page 4 jumps to 1 and slides to 2, and any
            // other page slides one on.
            if (isCycle) {
                // 停在两头的副本上时先跳回真实页
                if (position == 0) {
                    position = count - 2;
                    viewPager.setCurrentItem(position, false);
                } else if (position == count - 1) {
                    position = 1;
                    viewPager.setCurrentItem(position, false);
                }
                viewPager.setCurrentItem(position + 1, true);
            } else {
                // Without cycling the last page wraps: with 3 pages, page 2 goes to (2 + 1) % 3 =
                // 0, sliding back across them all.
                viewPager.setCurrentItem((position + 1) % count, true);
            }
            // Posting again here is what repeats the wheel every time ms.
            startWheel();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Until the fragment is attached there is no handler, so auto-play asked for earlier only
        // starts later, from bindData.
        handler = new MyViewPagerHandler(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_my_view_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_my_view_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_my_view_pager_indicator);
        viewPager.addOnPageChangeListener(this);
        if (isIndicatorCenter) setIndicatorCenter();
        // bindData needs both views found above, so data given before this point is bound here.
        if (imageViews.size() > 0) bindData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // 视图没了就停止轮播
        stopWheel();
        // With these null, setData, setIndicatorCenter and startWheel only record state until a
        // new view is made.
        viewPager = null;
        indicatorLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        stopWheel();
        super.onDestroy();
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * views: 每页的图片 (循环时首尾各多一张副本); adverts: 真实的广告, 按真实顺序; listener: 点击回调.
     */
    public void setData(List<ImageView> views, List<AdvertModel> adverts, ImageViewListener listener) {
        this.imageViews = new ArrayList<ImageView>(views);
        this.infos = adverts;
        this.mImageViewListener = listener;
        if (viewPager != null) bindData();
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Before the handler and the pages exist, this only records the flag; bindData starts the
        // wheel later.
        if (isWheel) {
            startWheel();
        } else {
            stopWheel();
        }
    }

    public void setTime(int time) {
        this.time = time;
        // Restarts the countdown, so the next turn comes a full new time after this call, even
        // when a tick was already pending.
        startWheel();
    }

    /** 指示条居中 (默认靠右) */
    public void setIndicatorCenter() {
        isIndicatorCenter = true;
        if (indicatorLayout != null) indicatorLayout.setGravity(Gravity.CENTER);
    }

    /** 真实的张数 */
    private int getRealCount() {
        // When cycling, views must include both copies and so hold at least three pages: 5 pages
        // give 3 real images.
        return isCycle ? imageViews.size() - 2 : imageViews.size();
    }

    /** 第 position 页对应的真实序号 */
    private int getRealPosition(int position) {
        if (!isCycle) return position;
        int realCount = getRealCount();
        // Page 1 is real 0 and page n is real n - 1, and a copy maps to the image it shows: with 3
        // real images, page 0 gives (0 - 1 + 3) % 3 = 2 and page 4 gives (4 - 1 + 3) % 3 = 0.
        return (position - 1 + realCount) % realCount;
    }

    private void bindData() {
        // 指示条: 每张真实的图一个圆点
        indicatorLayout.removeAllViews();
        int realCount = getRealCount();
        indicators = new ImageView[realCount];
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < realCount; i++) {
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            indicators[i] = dot;
            indicatorLayout.addView(dot);
        }

        for (int i = 0; i < imageViews.size(); i++) {
            final int position = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageViewListener == null) return;
                    // 传的是页序号, 循环时调用方自己减 1 得到真实序号
                    int real = getRealPosition(position);
                    // With fewer adverts than images, the extra images report null instead of
                    // throwing.
                    AdvertModel info = real < infos.size() ? infos.get(real) : null;
                    mImageViewListener.onImageClick(info, position, v);
                }
            });
        }

        viewPager.setAdapter(new ViewPagerAdapter(imageViews));
        // Cycling starts on page 1, the first real image, leaving the copy at page 0 for a swipe
        // back.
        int first = isCycle && imageViews.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        // Set directly, since setCurrentItem fires onPageSelected only when the page changes,
        // which page 0 on a new adapter does not.
        setIndicator(getRealPosition(first));
        startWheel();
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicators.length; i++) {
            // As the home hot pager marks its page: the current one unfocused, the others focused_hui.
            indicators[i].setImageResource(i == selected
                    ? R.mipmap.page_indicator_unfocused : R.mipmap.page_indicator_focused_hui);
        }
    }

    private void startWheel() {
        if (handler == null) return;
        // Removing first keeps at most one tick queued, however often this runs.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel && viewPager != null && imageViews.size() > 1) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    private void stopWheel() {
        if (handler != null) handler.removeCallbacks(wheelRunnable);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A copy lights the dot of the image it shows, so the dot is already right before the jump
        // back.
        setIndicator(getRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // 手指拖动时不自动翻页
            stopWheel();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            int count = imageViews.size();
            int position = viewPager.getCurrentItem();
            // With 5 pages, settling on 4 jumps to 1 without animation; requiring more than 2
            // pages keeps the jump targets off the copies.
            if (isCycle && count > 2) {
                // 停到副本上时跳回真实页
                if (position == 0) {
                    viewPager.setCurrentItem(count - 2, false);
                } else if (position == count - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
            // Runs on every settle, after a drag or an automatic turn, so the next turn comes a
            // full time after the pager comes to rest.
            startWheel();
        }
    }

    /**
     * The pages are the ImageViews themselves, so isViewFromObject compares by identity with what
     * instantiateItem returns.
     */
    private static class ViewPagerAdapter extends PagerAdapter {
        private final List<ImageView> views;

        ViewPagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view may have only one parent, which is why destroyItem removes it before the page
            // can be added again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** 轮播图点击: info 是这张图的广告 (没有时为 null), position 是页序号 */
    public interface ImageViewListener {
        void onImageClick(AdvertModel info, int position, View imageView);
    }
}
