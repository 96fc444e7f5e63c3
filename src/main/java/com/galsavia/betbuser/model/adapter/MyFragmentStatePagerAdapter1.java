/*
 * Builds the pages of a two-tab swiping view for one shop: position 0 gets a WashMenuFragment and
 * position 1 a CommentFragment. Each fragment is handed the same shop id through its arguments
 * Bundle under the key "shopId". The page count comes from the tab title array, so the titles and
 * the switch cases must agree.
 */
package com.galsavia.betbuser.model.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galsavia.betbuser.model.data.ShopDetailModel;
import com.galsavia.betbuser.view.fragement.CommentFragment;
import com.galsavia.betbuser.view.fragement.WashMenuFragment;

public class MyFragmentStatePagerAdapter1 extends FragmentStatePagerAdapter {

    private String[] tabTilte;
    /**
     * Stays at the int default of 0 when the two-argument constructor is used, so both fragments
     * then receive shop id 0.
     */
    int shopId;

    public MyFragmentStatePagerAdapter1(FragmentManager fm, String[] tabTitle) {
        super(fm);
        this.tabTilte = tabTitle;
    }

    public MyFragmentStatePagerAdapter1(FragmentManager fm, String[] tabTitle, ShopDetailModel shopDetailModel) {
        super(fm);
        this.tabTilte = tabTitle;
        this.shopId = shopDetailModel.getShopId();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new WashMenuFragment();
                Bundle menuBundle = new Bundle();
                menuBundle.putInt("shopId", shopId);
                // Arguments are attached before the fragment is returned, so the FragmentManager
                // keeps them with the fragment's saved state.
                fragment.setArguments(menuBundle);
                break;
            case 1:
                fragment = new CommentFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("shopId", shopId);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTilte.length;
    }
}
