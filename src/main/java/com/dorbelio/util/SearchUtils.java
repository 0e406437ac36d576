/*
 * Drives a full-screen search popup that dims the host window, shows a grid of hot keywords and a
 * saved search history, and opens SearchActivity with the chosen keyword. The constructor stores
 * the activity, window and anchor view in static fields, reads the saved history string from
 * FzData under "search_log", inflates the popup and binds the listeners once. The static show()
 * relies on those fields, so an instance must be built before it is called. Each search path
 * writes the keyword into the edit box and FzApplication._appSearch before starting
 * SearchActivity, and new typed keywords are appended to the shared log list and saved back as one
 * JSON array.
 */
package com.dorbelio.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.adapter.SHotListAdapter;
import com.dorbelio.adapter.SLogListAdapter;
import com.dorbelio.feizhu.R;
import com.dorbelio.feizhu.SearchActivity;
import com.dorbelio.model.DictModel;
import com.dorbelio.service.ToolService;

public class SearchUtils {

    /**
     * All state is static, so building a second instance replaces the activity, window, anchor and
     * popup that every later show() call uses.
     */
    private static Context _context;
    private static Activity _activity;
    private static Window _window;
    private static LayoutInflater _infLater;
    private static PopupWindow popupWindow;
    private static View popupWindowView;
    private static View _view;

    private static MyGridView gv_search_hot;
    private static MyListView lv_search_log;
    private static TextView btn_go_back, btn_go_search, tv_tips_search_clear;
    private static EditText et_search_bar;

    private static SHotListAdapter hotAdapter;
    private static SLogListAdapter logAdapter;

    /**
     * JSON text of the search log, read from FzData at construction and before each typed search
     * and rewritten whenever the log is saved; show() parses whatever value this field holds last.
     */
    private static String _log_search_list;

    public SearchUtils(Activity _ac, Window _wd, View _v) {

        _activity = _ac;

        // The application context is used for inflation and toasts, while the activity itself is
        // kept for starting SearchActivity and reaching the input method service.
        _context = _ac.getApplicationContext();
        _window = _wd;
        _view = _v;

        _log_search_list = FzData.getData("search_log");

        InitSearch();

    }

    /**
     * Dims the host window to half opacity, then shows the popup at the top centre with a 700
     * pixel downward offset. Each call fetches the hot list again from ToolService and rebuilds
     * the history from the stored JSON string, creating new adapters so the grid and list show the
     * current data.
     */
    public static void show() {

        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 700);

        FzApplication._appSearch.setHotList(ToolService.getHotList());
        hotAdapter = new SHotListAdapter(popupWindowView.getContext(), FzApplication._appSearch.getHotList(), R.layout.activity_hotlist_item);
        gv_search_hot.setAdapter(hotAdapter);

        FzApplication._appSearch.setLogList(ToolService.getDictList(_log_search_list));
        logAdapter = new SLogListAdapter(popupWindowView.getContext(), FzApplication._appSearch.getLogList(), R.layout.activity_loglist_item);
        lv_search_log.setAdapter(logAdapter);

    }

    /**
     * Inflates the layout and wraps it in a full-screen, focusable PopupWindow with a white
     * background and a top fade animation. It then looks up the widgets before calling bindClick,
     * which needs every widget field to be set.
     */
    private void InitSearch() {

        _infLater = LayoutInflater.from(_context);

        popupWindowView = _infLater.inflate(R.layout.layout_search_window, null);

        popupWindow = new PopupWindow(popupWindowView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationTopFade);
        // Dismissal by any route restores full window opacity, undoing the dimming done by show().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Returning false leaves touches unconsumed, so the child views still receive them.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        btn_go_back = (TextView) popupWindowView.findViewById(R.id.btn_go_back);
        btn_go_search = (TextView) popupWindowView.findViewById(R.id.btn_go_search);
        tv_tips_search_clear = (TextView) popupWindowView.findViewById(R.id.tv_tips_search_clear);
        et_search_bar = (EditText) popupWindowView.findViewById(R.id.et_search_bar);

        gv_search_hot = (MyGridView) popupWindowView.findViewById(R.id.gv_search_hot);
        lv_search_log = (MyListView) popupWindowView.findViewById(R.id.lv_search_log);

        // The hot grid hides both scroll bars while the log list shows them.
        gv_search_hot.setHorizontalScrollBarEnabled(false);
        gv_search_hot.setVerticalScrollBarEnabled(false);
        lv_search_log.setHorizontalScrollBarEnabled(true);
        lv_search_log.setVerticalScrollBarEnabled(true);

        bindClick();

    }

    /**
     * Attaches every handler and runs once from InitSearch. The soft keyboard is toggled here
     * during setup and toggled again when the back button dismisses the popup.
     */
    private static void bindClick() {

        final InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        btn_go_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The guard skips dismissal when the popup is absent or already hidden; onDismiss
                // then restores the window alpha, and the reference is cleared afterwards.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        // A tap on a hot keyword searches it directly and leaves the log unchanged. The item's
        // sVal becomes the keywords extra, the edit box text (with the cursor at its end) and the
        // shared keyword before SearchActivity starts with case "def".
        gv_search_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                DictModel _dict = (DictModel) adapterView.getItemAtPosition(i);

                Bundle _bundle = new Bundle();
                _bundle.putString("case", "def");
                _bundle.putString("keywords", _dict.getsVal());

                Intent _sIntent = new Intent();
                _sIntent.setClass(_activity, SearchActivity.class);
                _sIntent.putExtras(_bundle);

                et_search_bar.setText(_dict.getsVal());
                et_search_bar.setSelection(_dict.getsVal().length());

                FzApplication._appSearch.setKeywords(_dict.getsVal());
                _activity.startActivity(_sIntent);

            }
        });

        // A tap on a history entry follows the same path as a hot keyword tap and also leaves the
        // log unchanged.
        lv_search_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                DictModel _dict = (DictModel) adapterView.getItemAtPosition(i);

                Bundle _bundle = new Bundle();
                _bundle.putString("case", "def");
                _bundle.putString("keywords", _dict.getsVal());

                Intent _sIntent = new Intent();
                _sIntent.setClass(_activity, SearchActivity.class);
                _sIntent.putExtras(_bundle);

                et_search_bar.setText(_dict.getsVal());
                et_search_bar.setSelection(_dict.getsVal().length());

                FzApplication._appSearch.setKeywords(_dict.getsVal());
                _activity.startActivity(_sIntent);

            }
        });

        btn_go_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Empty input only shows a long toast and starts nothing.
                if (et_search_bar.getText().toString().length() == 0) {
                    Toast.makeText(_context, "请填写搜索条件", Toast.LENGTH_LONG).show();
                } else {

                    try {

                        _log_search_list = FzData.getData("search_log");

                        // The new entry's key is the log size before appending, so a log with 3
                        // entries gives key 3; its date is the current time in whole seconds.
                        DictModel _dict = new DictModel();
                        _dict.setiKey(FzApplication._appSearch.getLogList().size());
                        _dict.setsVal(et_search_bar.getText().toString());
                        _dict.setiDate(System.currentTimeMillis()/1000);

                        // The entry is appended and saved only when ToolService.checkDict returns
                        // false for this text; in either case the search goes ahead.
                        if (!ToolService.checkDict(FzApplication._appSearch.getLogList(), _dict.getsVal())) {

                            FzApplication._appSearch.getLogList().add(_dict);

                            // fastjson converts the whole list to a JSONArray. It is saved as one
                            // string under search_log, replacing the previous value, and then the
                            // adapter redraws the list.
                            JSONArray _jsonArr = (JSONArray) JSONArray.toJSON(FzApplication._appSearch.getLogList());
                            _log_search_list = _jsonArr.toString();

                            FzData.saveData("search_log", _log_search_list);

                            logAdapter.notifyDataSetChanged();

                        }

                        Bundle _bundle = new Bundle();
                        _bundle.putString("case", "def");
                        _bundle.putString("keywords", et_search_bar.getText().toString());

                        Intent _sIntent = new Intent();
                        _sIntent.setClass(_activity, SearchActivity.class);
                        _sIntent.putExtras(_bundle);

                        // Setting the same text back lets the cursor be placed at its end.
                        et_search_bar.setText(_dict.getsVal());
                        et_search_bar.setSelection(_dict.getsVal().length());

                        FzApplication._appSearch.setKeywords(_dict.getsVal());
                        _activity.startActivity(_sIntent);

                    } catch (Exception e) {
                        // Any exception while saving or launching is printed, and the search is
                        // dropped.
                        e.printStackTrace();
                    }
                }
            }
        });

        // The keyboard's search action repeats the button logic. It returns true only when the
        // search is launched; for empty input, an exception or any other action it returns false
        // and leaves the event to the system.
        et_search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (et_search_bar.getText().toString().length() == 0) {
                        Toast.makeText(_context, "请填写搜索条件", Toast.LENGTH_LONG).show();
                    } else {

                        try {

                            _log_search_list = FzData.getData("search_log");

                            DictModel _dict = new DictModel();
                            _dict.setiKey(FzApplication._appSearch.getLogList().size());
                            _dict.setsVal(et_search_bar.getText().toString());
                            _dict.setiDate(System.currentTimeMillis()/1000);

                            if (!ToolService.checkDict(FzApplication._appSearch.getLogList(), _dict.getsVal())) {

                                FzApplication._appSearch.getLogList().add(_dict);

                                JSONArray _jsonArr = (JSONArray) JSONArray.toJSON(FzApplication._appSearch.getLogList());
                                _log_search_list = _jsonArr.toString();

                                FzData.saveData("search_log", _log_search_list);

                                logAdapter.notifyDataSetChanged();

                            }

                            Bundle _bundle = new Bundle();
                            _bundle.putString("case", "def");
                            _bundle.putString("keywords", et_search_bar.getText().toString());

                            Intent _sIntent = new Intent();
                            _sIntent.setClass(_activity, SearchActivity.class);
                            _sIntent.putExtras(_bundle);

                            et_search_bar.setText(_dict.getsVal());
                            et_search_bar.setSelection(_dict.getsVal().length());

                            FzApplication._appSearch.setKeywords(_dict.getsVal());
                            _activity.startActivity(_sIntent);

                            return true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                return false;

            }
        });

        tv_tips_search_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clearing empties the in-memory log, removes the saved key and refreshes the
                // list.
                FzApplication._appSearch.getLogList().clear();

                FzData.dropData("search_log");

                logAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Removes one history entry by position and rewrites the stored JSON from the remaining list.
     * itemPosition must be a valid index into the log list, and the keys of later entries are not
     * renumbered.
     */
    public void dropItem(int itemPosition) {

        FzApplication._appSearch.getLogList().remove(itemPosition);

        JSONArray _jsonArr = (JSONArray) JSONArray.toJSON(FzApplication._appSearch.getLogList());
        _log_search_list = _jsonArr.toString();

        FzData.saveData("search_log", _log_search_list);

        logAdapter.notifyDataSetChanged();

    }

    /**
     * Sets the alpha of the whole host window: 0.5 while the popup is open and 1 after it is
     * dismissed.
     */
    private static void backgroundAlpha(float bgAlpha) {

        WindowManager.LayoutParams lp = _window.getAttributes();
        lp.alpha = bgAlpha;
        _window.setAttributes(lp);

    }

}
