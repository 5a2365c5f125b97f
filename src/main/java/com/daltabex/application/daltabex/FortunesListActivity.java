/*
 * Hosts three swipeable tabs, paid, live and free fortune lists, each a fragment in a ViewPager
 * tied to a TabLayout. onCreate clears the warlock name and id in Globals, builds the toolbar and
 * then the pager and tabs. The toolbar shows the credit saved in Prefs and opens BuyCreditPage
 * when tapped, while a second icon returns to NewMainActivity. Up navigation and the gerigit view
 * both leave the screen.
 */
package com.daltabex.application.daltabex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.daltabex.application.R;
import com.daltabex.application.fragment.FortunesListFragments.FreeFortunesFragment;
import com.daltabex.application.fragment.FortunesListFragments.LiveFortunesFragment;
import com.daltabex.application.fragment.FortunesListFragments.PaidFortunesFragment;
import com.daltabex.application.util.Globals;
import com.daltabex.application.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class FortunesListActivity extends AppCompatActivity {
    final Context context = this;
    Prefs prefManager;
    String id, veri_string;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvCredit;
    private static final String TAG = "WarlocksPage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortunes_list);
        prefManager = new Prefs(this);
        // Both values are cleared each time this screen is created, before the pager and its
        // fragments are set up.
        Globals.getInstance().setWarlockName("");
        Globals.getInstance().setWarlockid("");

        initToolbar();
        id = prefManager.getUserId() + "";

        // init pager and tab layout
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 covers all three tabs, since the farthest page is only 2 away, so every tab
        // stays loaded while switching.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);


    }

    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "#REACHED 3");
        // setSupportActionBar above makes getSupportActionBar non-null here; taps on the up arrow
        // reach onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.e(TAG, "#REACHED 4");

        tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
        // The credit is read from Prefs once, when the toolbar is built.
        tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BuyCreditPage.class));
            }
        });

        ImageView ivYourFortunes = (ImageView) toolbar.findViewById(R.id.ivYourFortunes);
        ivYourFortunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, NewMainActivity.class);
                // With CLEAR_TOP, if NewMainActivity is already in the task, the activities above
                // it, this one included, are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of these calls fixes the tab order and each tab's index.
        adapter.addFragment(new PaidFortunesFragment(), getString(R.string.warlock_fortunes));
        adapter.addFragment(new LiveFortunesFragment(), getString(R.string.live_fortunes));
        adapter.addFragment(new FreeFortunesFragment(), getString(R.string.free_fortunes));

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment fills together, so the same index
     * gives a page and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * All three pages are added before viewPager.setAdapter, so the pager sees a count of 3
         * from the start.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishes the screen only when the clicked view's id is gerigit.
     */
    public void GeriGit(View view) {
        if (view.getId() == R.id.gerigit) {
            finish();
        }
    }

    /**
     * Shows the given text in a dialog that back cannot dismiss; its only button, labelled with
     * the okey string, closes it.
     */
    public void hata(String hata) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(hata)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.okey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
