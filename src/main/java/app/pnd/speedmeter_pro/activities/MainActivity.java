/*
 * Runs the three-tab home screen on a FragmentTabHost, holding the speed test, results and
 * settings fragments, plus an options button that opens a popup menu. onCreate prepares the folder
 * and asset copy through Utility, then builds the tabs, then reads the launch extras and wires
 * listeners, and last creates the PromptHander used by the rate action. The options button starts
 * hidden and the tab-change listener reveals it. Choosing a language saves its index and restarts
 * the activity. The back key is held back while the results fragment reports a selected item.
 */
package app.pnd.speedmeter_pro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import app.pnd.adshandler.PromptHander;
import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.fragments.ResultFragment;
import app.pnd.speedmeter_pro.fragments.SettingFragment;
import app.pnd.speedmeter_pro.fragments.SpeedTestFragment;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.LocaleUtils;
import app.pnd.speedmeter_pro.utils.Utility;
import app.serviceprovider.Utils;

import java.io.File;

public class MainActivity extends FragmentActivity {

    // Your Tab names
    private static final String TAB_1_TAG = "tab_1";
    /**
     * The tab tags double as fragment tags in the tab host, which lets onKeyDown find the results
     * fragment by TAB_2_TAG.
     */
    private static final String TAB_2_TAG = "tab_2";
    private static final String TAB_3_TAG = "tab_3";

    /**
     * Read only in onKeyDown; while it is showing, back just dismisses it.
     */
    private PopupWindow popupWindow;
    PromptHander promptHander;
    ImageView showOtherOption;
    LinearLayout adslayout1;
    private FragmentTabHost mTabHost;
    /**
     * These static fields are shared by every instance and keep their values across activity
     * restarts within the same process.
     */
    public static boolean isBeginTest = true;
    public static String App_PID ="SPEED_2016";
    public static String PID_CP ="SPEED_CP";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utility.MakeFolder();

        // MakeFolder runs on every launch, but assets are copied only when nothing exists at
        // Utility.File_PATH, so later launches skip the copy.
        File fileType = new File(Utility.File_PATH);
        if (!fileType.exists()) {
            Utility.copyAssets(this);
        }
        // initView must run before initData, which uses mTabHost and showOtherOption.
        initView();
        initData();
        doEngineWork();
    }

    public void doEngineWork(){
        promptHander = new PromptHander();
    }

    /**
     * The button starts invisible, so the menu stays unreachable until this runs from the
     * tab-change listener.
     */
    public void enableMenuButton(){
        showOtherOption.setVisibility(View.VISIBLE);
    }

    private void initData(){
        Bundle extras = getIntent().getExtras();
        // With no extras, as after a language restart, the first tab stays current. A tab_index of
        // "2" selects TAB_3_TAG, the settings tab; other strings keep the first tab.
        if (extras != null) {
            String tab_index = extras.getString("tab_index");
            Log.i("Button click receiver","clicked tab--"+tab_index);
            if(tab_index.equals("2")) {
                mTabHost.setCurrentTabByTag(TAB_3_TAG);
            }
        }
        // The listener is installed after the tab switch above, so that switch does not reveal the
        // menu button; only later tab changes do.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                enableMenuButton();
            }
        });

        showOtherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap installs this inner listener and hands itself on to it, so the
                // popup appears from the first tap on.
                showOtherOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(MainActivity.this,v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.popup, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    performActionOnMenuSelection(item);
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                showOtherOption.performClick();
                }
        });


    }

    /**
     * The popup is anchored to the options button, and each choice goes to setUpLanguages.
     */
    private void languagePopUp(){
        PopupMenu popup = new PopupMenu(MainActivity.this,showOtherOption);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.lang_pop_up, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setUpLanguages(item);
                return true;
            }
        });
        popup.show();
    }

    /**
     * An id not in the switch changes nothing: no locale, no save and no restart.
     */
    private void setUpLanguages(MenuItem menuItem){
        // Indices run 0 to 7 in menu order, as in PageActivity. Each index goes both to
        // LocaleUtils.setLocale and, through restartActivity, to preferences, so the current and
        // the next launch use the same language.
        switch (menuItem.getItemId()) {
            case R.id.action_english:
                LocaleUtils.setLocale(this, 0);
                restartActivity(0);

                break;
            case R.id.action_hindi:
                LocaleUtils.setLocale(this, 1);
                restartActivity(1);
                break;
            case R.id.action_french:
                LocaleUtils.setLocale(this, 2);
                restartActivity(2);
                break;
            case R.id.action_german:
                LocaleUtils.setLocale(this, 3);
                restartActivity(3);
                break;
            case R.id.action_indonisaian:
                LocaleUtils.setLocale(this, 4);
                restartActivity(4);
                break;
            case R.id.action_spanish:
                LocaleUtils.setLocale(this, 5);
                restartActivity(5);
                break;
            case R.id.action_thai:
                LocaleUtils.setLocale(this, 6);
                restartActivity(6);
                break;
            case R.id.action_japanese:
                LocaleUtils.setLocale(this, 7);
                restartActivity(7);
                break;
        }
    }

    /**
     * The new intent carries no extras, so the restarted activity opens on the first tab. finish
     * removes this instance, leaving only the rebuilt one in the task.
     */
    private void restartActivity(int position){
        SharedPreferenceManager.setSelectedLang(position,MainActivity.this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Ids not matched do nothing. Share, feedback and more apps each build a fresh Utils. Rate
     * needs promptHander, which doEngineWork sets at the end of onCreate.
     */
    private void performActionOnMenuSelection(MenuItem item){
        switch (item.getItemId()) {

            case R.id.action_rate:
                promptHander.ratee(MainActivity.this,getResources().getDrawable(R.drawable.app_icon));
                break;

            case R.id.action_share:
                new Utils().shareUrl(MainActivity.this);
                break;

            case R.id.action_feedback:
                new Utils().sendFeedback(MainActivity.this);
                break;

            case R.id.action_remove_ads:
                // Opens this package's store listing in whatever app handles ACTION_VIEW for that
                // link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.pnd.speedmeter_pro"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;

            case R.id.action_more_app:
                new Utils().moreApps(MainActivity.this);
                break;

            case R.id.action_changeLang:
                languagePopUp();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    private void initView(){
        showOtherOption = (ImageView) findViewById(R.id.showOtherOption);
        showOtherOption.setVisibility(View.INVISIBLE);
        mTabHost =   (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab. It binds the host to the support fragment manager and to
        // the realtabcontent container that holds the tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        // Each tab gets a custom indicator view from setIndicator with an empty label, so its look
        // comes from the background drawable. The host creates the fragment class when its tab is
        // shown.
        mTabHost.addTab(setIndicator(MainActivity.this, mTabHost.newTabSpec(TAB_1_TAG),
                        R.drawable.tab_indicator_speed_test, "", R.drawable.genres_icon)
                , SpeedTestFragment.class, null);

        mTabHost.addTab(setIndicator(MainActivity.this, mTabHost.newTabSpec(TAB_2_TAG),
                        R.drawable.tab_indicator_result, "", R.drawable.genres_icon)
                , ResultFragment.class, null);

        mTabHost.addTab(setIndicator(MainActivity.this, mTabHost.newTabSpec(TAB_3_TAG),
                        R.drawable.tab_indicator_setting, "", R.drawable.genres_icon)
                , SettingFragment.class, null);
    }

    /**
     * Returns true only when super handles the key. For example, back while the results fragment
     * reports a selected item skips super and returns false, so the default back handling does not
     * run. When no results fragment is found, back goes to super as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();

            } else {
                 ResultFragment resultFragment = (ResultFragment)getSupportFragmentManager()
                         .findFragmentByTag(TAB_2_TAG);
                 if (resultFragment != null){
                     if (!resultFragment.isResultItemSelected()){
                         isHandled = super.onKeyDown(keyCode, event);
                     }
                 }else{
                     isHandled = super.onKeyDown(keyCode, event);
                 }

            }
        }else{
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Inflates tab_item without a parent, sets resid as its background and text as its label, and
     * uses that view as the tab's indicator.
     */
    private TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, int resid,String text,int genresIcon) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.tab_item, null);
        v.setBackgroundResource(resid);
        TextView tv = (TextView) v.findViewById(R.id.txt_tabtxt);
        tv.setText(text);
        return spec.setIndicator(v);
    }
}
