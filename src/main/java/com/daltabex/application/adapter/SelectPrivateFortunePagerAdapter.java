/*
 * Provides a two-page pager whose pages list private fortunes either by fortune or by teller.
 * FragmentStatePagerAdapter calls getItem to create each page's fragment and getPageTitle for its
 * tab label.
 */
package com.daltabex.application.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltabex.application.fragment.PrivateFortuneFragments.PrivateFortuneListFragment;
import com.daltabex.application.fragment.PrivateFortuneFragments.PrivateFortuneWarlockListFragment;

public class SelectPrivateFortunePagerAdapter extends FragmentStatePagerAdapter {


    public SelectPrivateFortunePagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);

    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();

        Fragment fragment;
        // Position 0 gives the fortune list, and 1 or any other position gives the warlock list,
        // so an out-of-range index still yields a fragment.
        switch (position) {
            case 0:
                fragment = new PrivateFortuneListFragment();
                break;

            case 1:
                fragment = new PrivateFortuneWarlockListFragment();
                break;

            default:
                fragment = new PrivateFortuneWarlockListFragment();
                break;
        }

        // Every page gets an empty Bundle as its arguments.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles match getItem: 0 is "Fallara Göre", 1 is "Falcılara Göre", and any other position
        // gets null.
        switch (position) {
            case 0:
                return "Fallara Göre";

            case 1:
                return "Falcılara Göre";

        }
        return null;
    }

}
