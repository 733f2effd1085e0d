package com.telvitor.lande.oupai_no_login.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvitor.lande.oupai_no_login.fragment.ArsHistoryFragment;
import com.telvitor.lande.oupai_no_login.fragment.ArsTipsFragment;

/**
 * 故障提示（第0页）和历史记录（第1页），两个页面只创建一次，getItem返回的就是显示中的页面
 */
public class ArsFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] mFragments = {new ArsTipsFragment(), new ArsHistoryFragment()};

    public ArsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
