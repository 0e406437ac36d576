/*
 * Shows the guide full screen under a transparent status bar and hands over to FzActivity on one
 * button press.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorbelio.access.FzData;
import com.dorbelio.util.StatusBarUtils;

/**
 * 第一次开启应用时的引导页：记下已开启过（mStart = "1"），点“立即体验”进入首页。
 */
public class SplashActivity extends AppCompatActivity {

    private Button btn_splash_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        StatusBarUtils.setWindowStatusBarFull(getApplicationContext(), this);
        setContentView(R.layout.activity_splash);
        // Runs after setContentView because it looks up the button; it saves the flag at once, so
        // leaving without a tap still counts as seen.
        Init();
    }

    private void Init() {
        //以后再开启应用时，WelcomeActivity 直接进入首页
        FzData.saveData("mStart", "1");

        btn_splash_start = (Button) findViewById(R.id.btn_splash_start);
        btn_splash_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), FzActivity.class));
                // finish takes the guide off the back stack, so Back from the home page does not
                // return to it.
                finish();
            }
        });
    }
}
