/*
 * ViewPager adapter over a caller-supplied list of Fragment pages, registered with the activity's
 * support FragmentManager.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment列表为页面的ViewPager适配器
 */
public class EasyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public EasyFragmentAdapter(FragmentActivity activity, List<Fragment> list) {
        super(activity.getSupportFragmentManager());
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so getItem is never asked; the list is held by
        // reference, so later edits to it show after notifyDataSetChanged.
        return list == null ? 0 : list.size();
    }
}
