package com.dorbelio.feizhu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host part (README): launches WelcomeActivity against the server stand-in, follows it through
 * SplashActivity to the tabs of FzActivity and writes a PNG of each screen to target/screens/. Left out of the normal
 * test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        screen(welcome, "1-welcome");
        SplashActivity splash = launch(nextStarted(welcome));
        screen(splash, "2-splash");
        splash.findViewById(R.id.btn_splash_start).performClick();
        FzActivity fz = launch(nextStarted(splash));
        String[] tabs = {"3-home", "4-mall", "5-tao", "6-me"};
        int[] ids = {R.id.tv_tab_home, R.id.tv_tab_mall, R.id.tv_tab_tao, R.id.tv_tab_me};
        for (int i = 3; i >= 0; i--) {
            fz.findViewById(ids[i]).performClick();
            final int tab = i;
            waitFor("tab " + tabs[i], () -> shows(fz, tab));
            settle();   // and its images
            screen(fz, tabs[i]);
        }
    }

    /** True once the tab shows its goods: the home grid, or the first page of the mall or tao pager. */
    private static boolean shows(FzActivity fz, int tab) {
        if (tab == 0) {
            GridView grid = fz.findViewById(R.id.lv_home_item_list);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        }
        ViewPager vp = fz.findViewById(tab == 1 ? R.id.vp_mall_list : R.id.vp_tao_list);
        return tab == 3 || vp != null && !MallTest.items(vp, 0).isEmpty();
    }

    private static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppStart: " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
