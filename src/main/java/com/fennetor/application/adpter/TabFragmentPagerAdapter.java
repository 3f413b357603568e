/*
 * Pages a ViewPager through goods classifications. Each position gets an ItemFragment built from
 * that Classify's goodsClassifyId and a tab title taken from its typeName. The constructor takes a
 * raw List, but elements are read as Classify, so every element must be one.
 */
package com.fennetor.application.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fennetor.application.ItemFragment;
import com.fennetor.application.bean.Classify;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Classify> goodsClassifies;

    public TabFragmentPagerAdapter(FragmentManager fm, List list) {
        super(fm);
        this.goodsClassifies = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when it needs a new fragment for a page, so a
        // fresh instance is built from the id each time.
        return ItemFragment.newInstance(goodsClassifies.get(position).goodsClassifyId);
    }

    @Override
    public int getCount() {
        return goodsClassifies.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles follow the list order, matching the fragment at the same position.
        return goodsClassifies.get(position).typeName;
    }


}
