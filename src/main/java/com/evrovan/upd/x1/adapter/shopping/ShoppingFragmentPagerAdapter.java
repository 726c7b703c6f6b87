package com.evrovan.upd.x1.adapter.shopping;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;

import java.util.List;

/**
 * Pages of the shop: one fragment per tag, titled with the tag's name.
 */
public class ShoppingFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<ShoppingTagsItem> items;

    public ShoppingFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<ShoppingTagsItem> items) {
        super(fm);
        this.fragments = fragments;
        this.items = items;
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
        return items.get(position).getName();
    }
}
