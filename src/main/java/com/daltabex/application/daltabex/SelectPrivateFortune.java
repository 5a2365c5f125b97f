/*
 * Shows a two-tab pager for choosing a private fortune, with the shared credit toolbar on top.
 * onCreate builds the toolbar first, because it reads the stored credit through prefManager. It
 * then creates SelectPrivateFortunePagerAdapter on the support fragment manager and attaches it to
 * the ViewPager. Last, it binds the SlidingTabLayout to that pager and gives it a fixed colorizer.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.daltabex.application.R;
import com.daltabex.application.adapter.SelectPrivateFortunePagerAdapter;
import com.daltabex.application.ui.SlidingTabLayout;
import com.daltabex.application.util.Prefs;

public class SelectPrivateFortune extends AppCompatActivity {
	/**
	 * Tab count given to the SlidingTabLayout before it is bound to the pager.
	 */
	public static final int numberOfTabs = 2;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private SelectPrivateFortunePagerAdapter pagerAdapter;
	private Button buttonBack;
	private ProgressDialog pDialog;
	private Prefs prefManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_private_fortune);
		prefManager = new Prefs(this);
		initToolbar();

		// Assigning the Sliding Tab Layout View
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.pager_title_strip);
		mSlidingTabLayout.setNumberOfTabs(numberOfTabs);
		this.pagerAdapter = new SelectPrivateFortunePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(this.pagerAdapter);
		// The tab strip is bound only after the tab count is set and the adapter is attached to
		// the pager.
		mSlidingTabLayout.setViewPager(mViewPager);

		// Setting Custom Color for the Scroll bar indicator of the Tab View
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.purple);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(R.color.gray);
			}

		});

	}

	/**
	 * Toolbar showing the stored credit balance, which opens BuyCreditPage when tapped;
	 * prefManager must exist before this runs.
	 */
	public void initToolbar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView tvCredit = (TextView) toolbar.findViewById(R.id.tvCredit);
		tvCredit.setText(prefManager.getCredit() + " " + getString(R.string.credit_in_short));
		tvCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectPrivateFortune.this, BuyCreditPage.class));
			}
		});

		TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
		title.setText(getResources().getString(R.string.private_fortune));
	}

	/**
	 * The up arrow behaves like the back button, and returning true marks it handled.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
