/*
 * Loads the home-page configuration in the background, caches its parts locally, then moves to the
 * next screen. A worker thread fetches the JSON into _json_config_result and posts message 1. The
 * main-thread handler parses it and, when "R" is positive, saves six values from "V" through
 * FzData. Whatever the parse result, it then opens FzActivity if the stored mStart flag is "1" and
 * SplashActivity otherwise, and finishes.
 */
package com.dorbelio.feizhu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dorbelio.access.FzData;
import com.dorbelio.service.WebService;
import com.dorbelio.util.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页数据，并缓存。
 * */
public class WelcomeActivity extends AppCompatActivity {
    public Handler          _handler;
    /**
     * Written by the worker thread before it posts message 1, and read by the handler only after
     * that message arrives.
     */
    public String           _json_config_result;
    private String          mStart = "0";
    public String           userID = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        StatusBarUtils.setWindowStatusBarFull(getApplicationContext(),this);
        setContentView(R.layout.activity_welcome);
        // Both flags come from local storage, so the default values above are replaced before the
        // handler uses them.
        mStart = FzData.getData("mStart");
        userID = FzData.getData("userID");
        _handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        // All six values are read before any is saved, so a missing key throws
                        // before anything is written and leaves the old cache whole. Navigation
                        // follows either way, so a malformed answer does not hold this screen.
                        try {
                            JSONObject jsonResult = new JSONObject(_json_config_result);
                            String jsonR = jsonResult.getString("R");
                            // "R" must parse as an integer; a non-numeric value throws and is
                            // caught below. Zero or a negative value skips the caching and keeps
                            // the old cache.
                            if(Integer.parseInt(jsonR) > 0)
                            {
                                JSONObject _jsonV = jsonResult.getJSONObject("V");
                                String cate_list    = _jsonV.getString("cate_list");
                                String slide_list   = _jsonV.getString("slides");
                                String floor_1      = _jsonV.getString("floor_1");
                                String item_list    = _jsonV.getString("item_list");
                                String hot_list     = _jsonV.getString("hot_list");
                                String _version     = _jsonV.getString("version");
                                FzData.saveData("cate_list",cate_list);
                                FzData.saveData("slide_list",slide_list);
                                FzData.saveData("floor_1",floor_1);
                                FzData.saveData("hot_list",hot_list);
                                FzData.saveData("item_list",item_list);
                                FzData.saveData("version",_version);
                                // A stored "no" is kept; any other value, including none, becomes
                                // "yes", so a fresh version marks an upgrade unless it was
                                // declined.
                                if(!"no".equals(FzData.getData("isUpgrade")))
                                    FzData.saveData("isUpgrade","yes");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        // "1" leads to FzActivity; any other stored value leads to SplashActivity.
                        if(mStart.equals("1")) {//判断是否是第一次开启应用
                            startActivity(new Intent(getApplicationContext(),FzActivity.class));
                            finish();
                        }
                        else {
                            startActivity(new Intent(getApplicationContext(),SplashActivity.class));
                            finish();
                        }
                        break;
                }
            }
        };
        // The HTTP fetch runs off the main thread, where Android does not allow network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _json_config_result  = WebService.httpGet("oss","fz_page_config",null,getApplicationContext());
                    // Posted only after the result is stored, so the handler never reads a stale
                    // value.
                    _handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
