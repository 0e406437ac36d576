/*
 * Shows one info page whose title and content depend on the "action" string extra. The value
 * "about" gets title index 0, an image and a tap-to-share handler. Any other value, including a
 * missing extra, gets index 1 with neither the image nor the handler. The toolbar's back entry
 * just finishes the activity.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelio.access.FzApplication;
import com.dorbelio.model.ShareModel;
import com.dorbelio.util.ShareUtils;
import com.dorbelio.util.StatusBarUtils;

public class PageActivity extends AppCompatActivity {

    private Intent _intent;
    private String _action;
    /**
     * Indexed by Init: 0 for the "about" action and 1 for every other value.
     */
    private String[] _title = {"关于我们","卖家报名"};
    private TextView tv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_toolbar_share;
    private View appTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), this, R.color.colorAccent);
        setContentView(R.layout.activity_page);
        Init();
    }

    private void Init() {
        _intent = getIntent();
        _action = _intent.getStringExtra("action");

        tv_toolbar_back = (TextView) findViewById(R.id.tv_toolbar_back);
        tv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        // Calling equals on the literal keeps a null action from throwing, and null falls to index
        // 1.
        tv_toolbar_title.setText(_title["about".equals(_action) ? 0 : 1]);

        final ImageView _image_page = (ImageView) findViewById(R.id.image_page);
        if ("about".equals(_action)) {
            _image_page.setImageResource(R.mipmap.img_guanyuwome);
            _image_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new ShareUtils and ShareModel and stores them in
                    // FzApplication's static fields, replacing those from an earlier tap, before
                    // showing the share.
                    FzApplication.shareUtil = new ShareUtils(PageActivity.this,getWindow(),_image_page);

                    FzApplication._appShare = new ShareModel("【关于我们】淘宝、天猫好货随你挑","10元封顶，9块9包邮","http://www.shop.example/themes/default/assets/i/favicon.png","http://www.shop.example/down");
                    FzApplication.shareUtil.show(FzApplication._appShare);
                }
            });
        }
    }
}
