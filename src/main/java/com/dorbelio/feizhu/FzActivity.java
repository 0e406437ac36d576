/*
 * Hosts the app's four bottom tabs and checks for an app update at start-up. onCreate builds the
 * four fragments and wires each tab to changeFragment, then shows tab 0 and posts message 1 to
 * _handler. The handler compares the stored version data with the installed versionCode and offers
 * an upgrade dialog. changeFragment adds a fragment on its first visit and afterwards only hides
 * and shows it, so the fragment instances, curFragment and curFragmentTag are shared state that
 * setTabSelection mirrors in the tab styling. Accepting the upgrade runs downLoadApk on a worker
 * thread, and its failures come back as numbered toast messages.
 */
package com.dorbelio.feizhu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbelio.access.FzApplication;
import com.dorbelio.access.FzData;
import com.dorbelio.model.VersionModel;
import com.dorbelio.service.ToolService;
import com.dorbelio.util.AlertUtils;
import com.dorbelio.util.DownLoadManager;
import com.dorbelio.util.FzUtils;
import com.dorbelio.util.StatusBarUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Expects layout activity_fz to contain the four tab TextViews and the fz_fragment_pages container
 * that changeFragment adds fragments to.
 */
public class FzActivity extends AppCompatActivity {

    /**
     * 底部导航对应的碎片
     */
    private Fragment mainFragment;// 首页
    private Fragment mallFragment;// 券城
    private Fragment taoFragment;// 淘
    private Fragment meFragment;// 我的
    /**
     * Indices 0..3 must line up with textTab, iconTab and iconTab_Focus. Any other index passed to
     * changeFragment throws ArrayIndexOutOfBoundsException.
     */
    private String[] fgTag = {"mainFragment", "mallFragment", "taoFragment", "meFragment"};// 碎片标签

    /**
     * Null only before the first changeFragment call, and that null case is what makes the first
     * transaction add without hiding anything.
     */
    private Fragment curFragment;// 当前碎片
    private FragmentManager fgManager;// 碎片管理器
    /**
     * Rebuilt on every changeFragment call, even when the same tab is requested and nothing is
     * committed.
     */
    private FragmentTransaction fg;// 碎片事务

    private TextView tv_tab_home;// 首页
    private TextView tv_tab_mall;// 券城
    private TextView tv_tab_tao;// 淘
    private TextView tv_tab_me;// 我的

    /**
     * setTabSelection looks these ids up again rather than using the four TextView fields.
     */
    private int[] textTab = {R.id.tv_tab_home, R.id.tv_tab_mall, R.id.tv_tab_tao, R.id.tv_tab_me};

    /**
     * Unselected icons: setTabSelection applies these to every tab before it overrides the chosen
     * one.
     */
    private int[] iconTab = {R.mipmap.icon_nor_feizhu, R.mipmap.icon_nor_zhiboquan, R.mipmap.icon_nor_taoqianggou, R.mipmap.icon_nor_wode};// 底部导航图片（默认）
    private int[] iconTab_Focus = {R.mipmap.icon_sel_feizhu, R.mipmap.icon_sel_zhiboquan, R.mipmap.icon_sel_taoqianggou, R.mipmap.icon_sel_wode};// 底部导航图片（Focus）

    private FrameLayout fz_fragment_pages;// frame 层

    /**
     * Set by the mall fragment. changeFragment sends its refresh message here, so a refresh on an
     * already-added fragment needs this set first.
     */
    private Handler mallHandler;// 券城 Handler

    /**
     * Replaces any earlier handler, so only the latest one receives the refresh message (what = 4)
     * from changeFragment.
     */
    public void setHandler(Handler _handler) {
        mallHandler = _handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(getApplicationContext(), FzActivity.this, R.color.colorAccent);
        setContentView(R.layout.activity_fz);

        Init();

        // Must run before the thread below starts, because that thread posts to _handler.
        InitHandler();

        // The worker thread only posts message 1; the version lookup and the dialog run in
        // handleMessage on the thread that created _handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    _handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 0 reaches the default branch and is ignored.
                    _handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * 消息管理器
     */
    public Handler _handler;

    private void InitHandler() {
        // Created inside onCreate, so the no-argument constructor binds it to the main thread's
        // looper, and every case below can touch views and show dialogs.
        _handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        try {
                            final VersionModel _versionModel = ToolService.getVersion(FzData.getData("version"));
                            // The upgrade is offered only when the version data parses, isUpgrade
                            // is exactly "yes" and the remote code is strictly greater. For
                            // example, installed 12 against remote 13 shows the dialog, while 13
                            // against 13 does nothing.
                            if (_versionModel != null && "yes".equals(FzData.getData("isUpgrade")) && FzApplication._packageInfo.versionCode < _versionModel.get_code()) {

                                // Kept in a static field of FzApplication so the cancel listener
                                // below can reach it to dismiss it.
                                FzApplication._alertUtil = new AlertUtils(FzActivity.this);
                                FzApplication._alertUtil.set_title("升级提醒");
                                FzApplication._alertUtil.set_message(_versionModel.get_txt());
                                FzApplication._alertUtil.set_confirmText("立即升级");
                                FzApplication._alertUtil.set_cancelText("下次再说");
                                FzApplication._alertUtil.set_touchCancel(false);
                                FzApplication._alertUtil.set_showCancel(true);
                                FzApplication._alertUtil.show(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The confirm listener does not dismiss this dialog;
                                        // downLoadApk shows its own progress dialog.
                                        downLoadApk(_versionModel.get_file());

                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        FzApplication._alertUtil.dismiss();
                                    }
                                });

                            }


                        } catch (Exception e) {
                            // A failure while parsing or building the dialog is only logged, and
                            // no toast is shown.
                            e.printStackTrace();
                            Log.e("ERRORS", "" + e.getMessage());
                        }

                        break;
                    }
                    // Cases 2, 3 and 4 are posted by downLoadApk and its worker thread; every case
                    // from here on only shows a toast.
                    case 2: {
                        FzUtils.showToast(getApplicationContext(), "亲，您的网络有问题，请检查您的网络后再试。");
                        break;
                    }
                    case 3: {
                        FzUtils.showToast(getApplicationContext(), "亲，SD卡不可用，更新失败。");
                        break;
                    }
                    case 4: {
                        FzUtils.showToast(getApplicationContext(), "亲，更新失败，请稍候后再试。");
                        break;
                    }
                    case 5: {
                        FzUtils.showToast(getApplicationContext(), "亲，已经是最新版了。");
                        break;
                    }
                    case 6: {
                        FzUtils.showToast(getApplicationContext(), "亲，更新失败，请稍候后再试。");
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Creates the four fragments once per activity instance, and every later tab switch reuses
     * them. The last step shows the home tab, which is the call that first adds a fragment.
     */
    private void Init() {

        fgManager = getSupportFragmentManager();

        // 注入首页
        mainFragment = new MainFragment();
        // 注入券城
        mallFragment = new MallFragment();
        // 注入淘
        taoFragment = new TaoFragment();
        // 注入我的
        meFragment = new MeFragment();

        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_mall = (TextView) findViewById(R.id.tv_tab_mall);
        tv_tab_tao = (TextView) findViewById(R.id.tv_tab_tao);
        tv_tab_me = (TextView) findViewById(R.id.tv_tab_me);

        tv_tab_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle _bundle = new Bundle();
                changeFragment(mainFragment, 0, _bundle, false);

            }
        });
        tv_tab_mall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle _bundle = new Bundle();
                // The mall and tao tabs share the action key with different values; their
                // fragments receive it as arguments only on the first add.
                _bundle.putString("action", "quan");
                changeFragment(mallFragment, 1, _bundle, false);

            }
        });
        tv_tab_tao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle _bundle = new Bundle();
                _bundle.putString("action", "tao");
                changeFragment(taoFragment, 2, _bundle, false);

            }
        });
        tv_tab_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle _bundle = new Bundle();
                changeFragment(meFragment, 3, _bundle, false);
            }
        });


        Bundle _bundle = new Bundle();
        changeFragment(mainFragment, 0, _bundle, false);

    }

    /**
     * Only the runtime class of _activity is used; the instance itself is never started or
     * touched.
     */
    public void openActivity(Activity _activity, Bundle _bundle) {
        Intent _intent = new Intent(FzActivity.this
                .getApplicationContext(), _activity.getClass());
        _intent.putExtras(_bundle);
        startActivity(_intent);
    }

    /**
     * Maps 1, 2 and 3 to their tabs and sends every other index, including negatives, to the home
     * tab at index 0. Unlike a direct changeFragment call, this never indexes fgTag out of range.
     */
    public void openFragment(int _index, Bundle _bundle, boolean isRefresh) {
        switch (_index) {

            case 1: {
                changeFragment(mallFragment, _index, _bundle, isRefresh);
                break;
            }
            case 2: {
                changeFragment(taoFragment, _index, _bundle, isRefresh);
                break;
            }
            case 3: {
                changeFragment(meFragment, _index, _bundle, isRefresh);
                break;
            }
            default: {
                changeFragment(mainFragment, 0, _bundle, isRefresh);
            }
        }

    }

    /**
     * Holds either "" or an element of fgTag. That is why the reference comparison in
     * changeFragment matches exactly when the same tab is requested again.
     */
    private String curFragmentTag = "";

    /**
     * 托管碎片
     *
     * @param fragment 碎片对象
     * @param _index   碎片索引
     */
    public void changeFragment(final Fragment fragment, int _index, Bundle
            _bundle, boolean isRefresh) {

        fg = fgManager.beginTransaction();

        if (curFragmentTag != fgTag[_index]) {
            // A null fragment argument falls back to mainFragment.
            Fragment _fragment = fragment == null ? mainFragment : fragment;

            // First transaction of the activity: there is no current fragment to hide yet.
            if (curFragment == null) {
                _fragment.setArguments(_bundle);
                fg.add(R.id.fz_fragment_pages, _fragment, fgTag[_index]);
            } else if (fgManager.findFragmentByTag(fgTag[_index]) == null) {
                // Arguments are set only here, just before the add, so bundles passed on later
                // visits to this tab never reach the fragment's arguments.
                _fragment.setArguments(_bundle);
                fg.add(R.id.fz_fragment_pages, _fragment, fgTag[_index]);
                fg.hide(curFragment);
            } else {
                // Already added: only the visibility changes. On refresh, the bundle's position (0
                // if absent) goes to mallHandler as what = 4 whichever tab is shown; for example,
                // openFragment(1, bundle with position 3, true) sends obj 3.
                fg.hide(curFragment).show(_fragment);
                if (isRefresh) {

                    Message _msg = new Message();
                    _msg.obj = _bundle.getInt("position", 0);
                    _msg.what = 4;
                    mallHandler.sendMessage(_msg);
                }
            }

            // commitAllowingStateLoss lets the switch go through even after the activity state was
            // saved, but then the change may be lost if that state is restored.
            fg.commitAllowingStateLoss();
            // Updated only after the commit; together these decide whether the next call for the
            // same index is skipped.
            curFragment = _fragment;
            curFragmentTag = fgTag[_index];
            setTabSelection(_index);

        }
    }

    /**
     * 改变按钮选中样式
     *
     * @param index 索引
     */
    private void setTabSelection(int index) {
        // Resets all four tabs to grey with the default icon, then recolours the chosen index, so
        // an index outside 0..3 leaves every tab unselected.
        for (int i = 0; i < textTab.length; i++) {
            TextView btnTab = (TextView) findViewById(textTab[i]);
            btnTab.setTextColor(Color.parseColor("#bcbcbc"));
            btnTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconTab[i]), null, null);
            if (i == index) {
                btnTab.setTextColor(Color.parseColor("#FF4361"));
                btnTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(iconTab_Focus[index]), null, null);// 改变图标颜色（选中）
            }
        }
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show it.
     */
    private long exitTime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Two back presses within 2000 ms exit. A press at t=10000 shows the hint and stores
            // 10000; a second at 11500 (difference 1500) finishes and ends the process, while one
            // at 12500 shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "请再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back action never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread from the upgrade dialog. The progress dialog is built here but shown
     * only when external storage is mounted; otherwise message 3 reports the failure.
     */
    protected void downLoadApk(final String _fileName) {

        final ProgressDialog _proDialog = new ProgressDialog(this);
        _proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _proDialog.setMessage("正在下载更新,请稍候...");
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            _handler.sendEmptyMessage(3);
        } else {
            _proDialog.show();
            new Thread() {
                public void run() {

                    try {
                        // The download runs on this worker thread and receives the progress
                        // dialog.
                        File file = DownLoadManager.getFileFromServer(_fileName, _proDialog);
                        sleep(1000);
                        // Only an archive whose package name and signature set match the installed
                        // app goes to the installer; anything else ends with message 4.
                        if (isSignedAsThisApp(file)) {
                            installApk(file);
                        } else {
                            _handler.sendEmptyMessage(4);
                        }
                        _proDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from the download or install path closes the progress and
                        // is reported as a network problem (message 2).
                        _proDialog.dismiss();
                        _handler.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
    }

    /**
     * Compares signatures as sets, so order and duplicates do not matter: an installed {A} matches
     * an archive {A}, but {A, B} against {A} fails. A null file, an unreadable archive, another
     * package name, or an installed package with no signatures all return false.
     */
    private boolean isSignedAsThisApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // getPackageInfo declares NameNotFoundException, so it must be caught even for the
            // app's own package.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to whatever activity handles the package-archive type, through a file Uri
     * built from its path.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
