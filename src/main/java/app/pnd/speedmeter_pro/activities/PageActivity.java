/*
 * Runs the pager-based home screen: a TabLayout with three tabs kept in step with a ViewPager
 * whose pages come from CustomPagerAdapter. Tab selections and page scrolls send the
 * AppConstants.BROAD_CAST broadcast, and the settings position also sends BROAD_SETTING. onCreate
 * prepares the folder and assets, applies the saved language, and builds the page lists. It then
 * builds the views, then the PromptHander, and last reads the launch extras and sets the menu
 * listener. The options menu and the language restart work as in MainActivity, and back is held
 * while the results page reports a selected item.
 */
package app.pnd.speedmeter_pro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import app.pnd.adshandler.PromptHander;
import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.fragments.ResultFragment;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.AppConstants;
import app.pnd.speedmeter_pro.utils.LocaleUtils;
import app.pnd.speedmeter_pro.utils.Utility;
import app.serviceprovider.Utils;

import java.io.File;
import java.util.ArrayList;

public class PageActivity extends FragmentActivity implements TabLayout.OnTabSelectedListener  {

    // Declare all the elements such as ViewPager, PagerAdapter, Tablayout
    private ViewPager pager;
    private CustomPagerAdapter customPagerAdapter;
    private TabLayout tabLayout;
    PromptHander promptHander;
    private ArrayList<String> fragmentContents;
    private ArrayList<Integer> listIcon;
    ImageView showOtherOption;
    Utils utils;
    private int selectedTab;
    public static boolean isBeginTest = true;
    public static String App_PID ="SPEED_2016";
    public static String PID_CP ="SPEED_CP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        Utility.MakeFolder();

        // As in MainActivity, assets are copied only when nothing exists at Utility.File_PATH.
        File fileType = new File(Utility.File_PATH);
        if (!fileType.exists()) {
            Utility.copyAssets(this);
        }
        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(this));
        // getTabsIcon must run before initView, which hands fragmentContents to the adapter; in
        // the other order the adapter would receive null.
        getTabsIcon();
        initView();
        doEngineWork();
        // initData runs last because it uses pager and showOtherOption, which initView sets.
        initData();
    }

    /**
     * Returns what super returns, or false when back is held. For example, on the results tab with
     * an item selected, super is skipped and false is returned. On tabs 0 and 2, back always goes
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ResultFragment resultFragment = null;
            // selectedTab changes only in onTabSelected and starts at 0. The result-selection
            // check applies only while it is 1, and asks the pager for its live results page.
            if (selectedTab == 1){
                resultFragment = (ResultFragment) customPagerAdapter.instantiateItem(pager, 1);
            }
            if (resultFragment != null){
                if (!resultFragment.isResultItemSelected()){
                    isHandled = super.onKeyDown(keyCode, event);
                }
            }else{
                isHandled = super.onKeyDown(keyCode, event);
            }

        }else{
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    private void initView(){
        showOtherOption = (ImageView) findViewById(R.id.showOtherOption);
        // The button stays hidden until onTabSelected calls enableMenuButton.
        showOtherOption.setVisibility(View.INVISIBLE);
        // Get the instance of the Tablayout
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Get the instance of the ViewPager
        pager = (ViewPager) findViewById(R.id.pager);
        // Add the tabs to the TabLayout
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.speed_icon).setText(R.string.tab_speed_test));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.result_icon).setText(R.string.tab_result));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.setting_icon).setText(R.string.tab_setting));
        // With fill gravity the three tabs share the bar's width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Creating adapter for the pager
        customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),fragmentContents);
        pager.setAdapter(customPagerAdapter);

        // Swipes move the tab indicator through this listener, which selects the tab and so calls
        // onTabSelected. That keeps selectedTab in step with swipes as well as taps.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);

        // ViewPager calls this single set listener as well as the added ones. onPageScrolled fires
        // many times per swipe, so each swipe sends a stream of BROAD_CAST broadcasts. position is
        // the leftmost page shown, so BROAD_SETTING goes out only while the third page is fully
        // shown or being scrolled away from.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Intent intent = new Intent(AppConstants.BROAD_CAST);
                sendBroadcast(intent);
                if (position == 2){
                    Log.i("frg","----page:"+position);
                    Intent intentSetting = new Intent(AppConstants.BROAD_SETTING);
                    sendBroadcast(intentSetting);
                }
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Same actions as MainActivity's menu; ids not matched do nothing.
     */
    private void performActionOnMenuSelection(MenuItem item){
        switch (item.getItemId()) {

            case R.id.action_rate:
                promptHander.ratee(PageActivity.this,getResources().getDrawable(R.drawable.app_icon));
                break;

            case R.id.action_share:
                new Utils().shareUrl(PageActivity.this);
                break;

            case R.id.action_feedback:
                new Utils().sendFeedback(PageActivity.this);
                break;

            case R.id.action_remove_ads:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.pnd.speedmeter_pro"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;

            case R.id.action_more_app:
                new Utils().moreApps(PageActivity.this);
                break;

            case R.id.action_changeLang:
                languagePopUp();
                break;
        }
    }

    public void enableMenuButton(){
        showOtherOption.setVisibility(View.VISIBLE);
    }


    /**
     * Applies the saved locale, opens the requested tab and wires the options menu.
     */
    private void initData()
    {

        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(this));

        // A launch without extras, such as a language restart, stays on page 0. A tab_index of "2"
        // smooth-scrolls to the settings page.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String tab_index = extras.getString("tab_index");
            if(tab_index.equals("2")) {
                pager.setCurrentItem(2,true);
            }
        }

        // Unlike MainActivity, one tap opens the popup directly, anchored to the tapped button.
        showOtherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(PageActivity.this,v);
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

    }

    /**
     * The popup is anchored to showOtherOption, and each choice goes to setUpLanguages.
     */
    private void languagePopUp(){
        PopupMenu popup = new PopupMenu(PageActivity.this,showOtherOption);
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
     * The new intent carries no extras, so the restarted activity opens on page 0. finish leaves
     * only the new instance in the task.
     */
    private void restartActivity(int position){
        SharedPreferenceManager.setSelectedLang(position,PageActivity.this);
        Intent intent = new Intent(this, PageActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same 0 to 7 index order as MainActivity; unmatched ids do nothing.
     */
    private void setUpLanguages(MenuItem menuItem){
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


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    public void doEngineWork(){
        promptHander = new PromptHander();
    }

    /**
     * Fills two three-item lists in tab order: listIcon with drawable ids and fragmentContents
     * with page strings. Only fragmentContents reaches the adapter, in initView.
     */
    private void getTabsIcon()
    {
        listIcon = new ArrayList<>();
        listIcon.add(R.drawable.speed_s);
        listIcon.add(R.drawable.result_un);
        listIcon.add(R.drawable.setting_un);

        fragmentContents = new ArrayList<>();
        fragmentContents.add("This is Musics Page");
        fragmentContents.add("This is Videos Page");
        fragmentContents.add("This is Foods Page");
    }

    /**
     * Runs on taps and, through the TabLayoutOnPageChangeListener, on swipes. For example,
     * selecting the third tab sets selectedTab to 2, smooth-scrolls the pager there and sends both
     * BROAD_CAST and BROAD_SETTING, on top of those sent by onPageScrolled during the scroll.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intent intent = new Intent(AppConstants.BROAD_CAST);
        sendBroadcast(intent);
        enableMenuButton();
        selectedTab = tab.getPosition();
        pager.setCurrentItem(tab.getPosition(), true);
        if (selectedTab == 2){
            Log.i("frg","----selectedTab:"+selectedTab);
            Intent intentSetting = new Intent(AppConstants.BROAD_SETTING);
            sendBroadcast(intentSetting);
        }
    }

    /**
     * Leaving or reselecting a tab sends no broadcast and leaves selectedTab unchanged.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
