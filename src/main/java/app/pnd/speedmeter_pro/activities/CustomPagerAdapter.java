package app.pnd.speedmeter_pro.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.pnd.speedmeter_pro.fragments.ResultFragment;
import app.pnd.speedmeter_pro.fragments.SettingFragment;
import app.pnd.speedmeter_pro.fragments.SpeedTestFragment;

import java.util.ArrayList;

/**
 * Pager adapter for three pages: position 0 is the speed test, 1 is results, 2 is settings.
 */
public class CustomPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages and the text contents of the pages.
     */
    private int listIcon;
    private ArrayList<String> pageContents;

    /**
     * Constructor of our CustomPagerAdapter class
     * @param fm
     * @param list number of pages
     * @param content
     */
    public CustomPagerAdapter (FragmentManager fm,int list,ArrayList<String> content){
        super(fm);
        // listIcon holds the page count, not icons.
        listIcon = list;
        pageContents = content;
    }

    /**
     * Return the Fragment associated with a specified position.
     * @param position
     * @return Fragment
     */
    @Override
    public Fragment getItem(int position) {

        // Positions above 2 return null, so getCount must not exceed 3.
        Fragment fragment = null;

        switch (position) {
            case 0:
                SpeedTestFragment tab1 = new SpeedTestFragment();
                fragment=tab1;
                break;
            case 1:
                ResultFragment tab2 = new ResultFragment();
                fragment=tab2;
                break;
            case 2:
                SettingFragment tab3 = new SettingFragment();
                fragment=tab3;
                break;

        }

        return fragment;

    }

    /**
     * Return the number of views available.
     * @return int
     */
    @Override
    public int getCount() {
        return listIcon;
    }


    /**
     * Notify adapter that content of item was changed
     * @param listIcon List integers of icons
     * @param content String
     */
    public void notifYAdapter(ArrayList<Integer> listIcon,ArrayList<String> content) {
        // Only the contents list is replaced. The page count stays as the constructor set it.
        this.pageContents = content;

        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop every page and rebuild it through getItem.
        return POSITION_NONE;
    }

}
