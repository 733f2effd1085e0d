/*
 * A plain ViewPager subclass whose only constructor takes XML attributes, so it is created by
 * layout inflation.
 */
package com.telvitor.lande.oupai_no_login.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的ViewPager
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
