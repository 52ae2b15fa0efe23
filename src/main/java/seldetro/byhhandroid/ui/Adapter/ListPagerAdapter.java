/*
 * Supplies a ViewPager with fragments and tab titles held in two parallel lists. addFragments
 * appends one of each, so a single position indexes both, and getItem, getCount and getPageTitle
 * read the lists by that position.
 */
package seldetro.byhhandroid.ui.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的 Fragment 页面适配器，页面按添加顺序排列。
 */
public class ListPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept at the same length as titles; getCount reads only this list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
