/*
 * Hosts a two-page pager, whose pages come from ArsFragmentPagerAdapter, with a radio group acting
 * as its tab bar. Checking a radio button moves the pager, and a page change checks the matching
 * button, so the two listeners keep each other in step. Landing on page 1 also asks the history
 * fragment to refresh.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.adapter.ArsFragmentPagerAdapter;
import com.telvitor.lande.oupai_no_login.fragment.ArsHistoryFragment;
import com.telvitor.lande.oupai_no_login.view.MyViewPager;

public class ArsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private MyViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ArsFragmentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ars);
		initView();
	}

	private void initView() {
		((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAdapter = new ArsFragmentPagerAdapter(getSupportFragmentManager());
		
		mViewPager = (MyViewPager)findViewById(R.id.ars_viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.ars_radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed here and just closes the screen; every other key goes to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.ars_radio_tips:
			// Page indices follow the button order: tips is 0 and history is 1. The smooth scroll
			// then calls onPageSelected, which checks the same button again.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.ars_radio_history:
			mViewPager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			mRadioGroup.check(R.id.ars_radio_tips);
			break;
		case 1:
			mRadioGroup.check(R.id.ars_radio_history);
			((ArsHistoryFragment)mAdapter.getItem(1)).update();
			break;
		default:
			break;
		}
	}

}
