/*
 * A ViewPager adapter for the three shop tabs, creating a new menu, order or comment fragment for
 * positions 0, 1 and 2. Each fragment gets the shop id as "shopId"; the order fragment also gets
 * the queue flag as "shopType". The second constructor reads both from a ShopDetailModel, while
 * the first leaves them at 0. The page count is the number of tab titles.
 */
package com.galsavia.betbuser.model.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galsavia.betbuser.model.data.ShopDetailModel;
import com.galsavia.betbuser.view.fragement.CommentFragment;
import com.galsavia.betbuser.view.fragement.MenuFragment;
import com.galsavia.betbuser.view.fragement.OrderFragment;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Copied from ShopDetailModel.getIsQueue and passed to the order tab under the key "shopType".
     */
    int isQueue;
    int shopId;
    private String[] tabTilte;

    public MyFragmentStatePagerAdapter(FragmentManager fm, String[] tabTitle) {
        super(fm);
        this.tabTilte = tabTitle;
    }

    public MyFragmentStatePagerAdapter(FragmentManager fm, String[] tabTitle, ShopDetailModel shopDetailModel) {
        super(fm);
        this.tabTilte = tabTitle;
        this.shopId = shopDetailModel.getShopId();
        this.isQueue = shopDetailModel.getIsQueue();
    }

    /**
     * FragmentStatePagerAdapter calls this when a page is needed, so each call builds a new
     * fragment with fresh arguments.
     */
    public Fragment getItem(int position) {
        Fragment fragment = null;
        OrderFragment orderFragment;
        Bundle bundle;
        CommentFragment commentFragment;
        switch (position) {
            case 0:
                MenuFragment menuFragment = new MenuFragment();
                fragment = menuFragment;
                Bundle menuBundle = new Bundle();
                menuBundle.putInt("shopId", this.shopId);
                menuFragment.setArguments(menuBundle);
                break;
            case 1:
                orderFragment = new OrderFragment();
                Bundle orderBundle = new Bundle();
                orderBundle.putInt("shopType", this.isQueue);
                orderBundle.putInt("shopId", this.shopId);
                orderFragment.setArguments(orderBundle);
                fragment = orderFragment;
                break;
            case 2:
                commentFragment = new CommentFragment();
                bundle = new Bundle();
                bundle.putInt("shopId", this.shopId);
                commentFragment.setArguments(bundle);
                fragment = commentFragment;
                break;
        }
        return fragment;
    }

    public int getCount() {
        // With a three-title array, pages 0 to 2 are requested, one for each case.
        return this.tabTilte.length;
    }
}
