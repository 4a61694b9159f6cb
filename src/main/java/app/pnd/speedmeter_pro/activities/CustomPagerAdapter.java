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
    private int pageCount;
    private ArrayList<String> pageContents;

    /**
     * Constructor of our CustomPagerAdapter class
     * @param fm
     * @param pageCount number of pages
     * @param content
     */
    public CustomPagerAdapter (FragmentManager fm,int pageCount,ArrayList<String> content){
        super(fm);
        this.pageCount = pageCount;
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
                fragment = new SpeedTestFragment();
                break;
            case 1:
                fragment = new ResultFragment();
                break;
            case 2:
                fragment = new SettingFragment();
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
        return pageCount;
    }


    /**
     * Notify adapter that content of item was changed
     * @param listIcon List integers of icons
     * @param content String
     */
    public void notifyAdapter(ArrayList<Integer> listIcon,ArrayList<String> content) {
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
