package com.dorbelio.feizhu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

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
            waitFor("tab " + tabs[i], () -> true);
            screen(fz, tabs[i]);
        }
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
