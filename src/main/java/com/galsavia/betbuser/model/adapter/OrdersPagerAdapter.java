/*
 * Supplies pages for a tabbed order list. Each of positions 0 to 3 gets its own OrdersAllFragment,
 * and the instances differ only in the "status" string stored in their arguments: "0" for the
 * first and "01", "02", "03" for the others. getCount follows the tab title array length, so four
 * titles match the four cases.
 */
package com.galsavia.betbuser.model.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galsavia.betbuser.view.fragement.OrdersAllFragment;

public class OrdersPagerAdapter extends FragmentStatePagerAdapter {

    private String[] tabTilte;

    public OrdersPagerAdapter(FragmentManager fm, String[] tabTitle) {
        super(fm);
        this.tabTilte = tabTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new OrdersAllFragment();
                Bundle bundle = new Bundle();
                // Position 0 passes the one-character "0" while positions 1 to 3 pass
                // two-character codes such as "01"; as strings these never compare equal.
                bundle.putString("status", "0");
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new OrdersAllFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("status", "01");
                fragment.setArguments(bundle1);
                break;
            case 2:
                fragment = new OrdersAllFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("status", "02");
                fragment.setArguments(bundle2);
                break;

            case 3:
                fragment = new OrdersAllFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("status", "03");
                fragment.setArguments(bundle3);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTilte.length;
    }
}
