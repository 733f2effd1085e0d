/*
 * Shows three welcome pages in a ViewPager that advances on a timer, not by swiping. If a MAC
 * address is already stored, it goes straight to MainActivity. delayByIndex picks a delay for the
 * current page, toPlay posts mToPlayer, and mToPlayer turns the page and schedules the next turn.
 * onResume starts the cycle and onPause stops it. The button on any page opens MainActivity with
 * FROM_WELCOME set to true and closes this screen.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;
import com.telvitor.lande.oupai_no_login.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeActivity extends Activity {
    /**
     * Extra key for MainActivity holding toScan: true when a welcome button is pressed, false when
     * the stored-MAC check skips the pages.
     */
    public static final String FROM_WELCOME = "FROM_WELCOME";

    private Activity mContext;
    private ViewPager mVp;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        String mac = new SharedPreferencesUtil(this).getMac();
        Log.e("TAG","==========>mac:"+mac);
        // toNext finishes this activity, but onCreate still runs to the end and builds the pager.
        if (!TextUtils.isEmpty(mac)) {
            toNext(false);
        }

        mVp = (ViewPager) findViewById(R.id.vp_tips);
        ImgVPAdapter adapter = new ImgVPAdapter();
        // The same layout is inflated three times to give three separate page views. A null root
        // leaves their layout params unset, hence the SuppressLint.
        View v1 = LayoutInflater.from(this).inflate(R.layout.view_welcome, null);
        View v2 = LayoutInflater.from(this).inflate(R.layout.view_welcome, null);
        View v3 = LayoutInflater.from(this).inflate(R.layout.view_welcome, null);
        adapter.addView(v1, v2, v3);
        mVp.setAdapter(adapter);
        mVp.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches the pager itself, so it never handles a swipe
                // and only the timer changes pages.
                return true;
            }
        });
        mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Syncs mIndex to the page now shown and restarts the timer with that page's
                // delay.
                mIndex = position;
                mHandler.removeCallbacks(mToPlayer);
                delayByIndex();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        v1.setBackgroundResource(R.drawable.welcome_1);
        v2.setBackgroundResource(R.drawable.welcome_2);
        v3.setBackgroundResource(R.drawable.welcome_3);
        Button btn1 = (Button) v1.findViewById(R.id.btn_welcome_ok);
        Button btn2 = (Button) v2.findViewById(R.id.btn_welcome_ok);
        Button btn3 = (Button) v3.findViewById(R.id.btn_welcome_ok);
        ViewUtil.touchChangeView(btn1, btn2, btn3);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext(true);
            }
        };
        btn1.setOnClickListener(l);
        btn2.setOnClickListener(l);
        btn3.setOnClickListener(l);
    }

    /**
     * Shared by both ways out: the stored-MAC check passes false, and the page buttons pass true.
     */
    private void toNext(boolean toScan) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(FROM_WELCOME, toScan);
        mContext.startActivity(intent);
        mContext.finish();
    }

    private static class ImgVPAdapter extends PagerAdapter {
        private final List<View> mViewList = new ArrayList<>();

        public void addView(View... vs) {
            // Page order follows argument order.
            mViewList.addAll(Arrays.asList(vs));
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }
    }

    private Handler mHandler = new Handler();
    /**
     * Index of the current page, 0 to 2. mToPlayer briefly raises it past 2 before onPageSelected
     * resets it.
     */
    private int mIndex;
    private Runnable mToPlayer = new Runnable() {
        @Override
        public void run() {
            // Moves to the next page, wrapping after the last. When the page actually changes,
            // setCurrentItem fires onPageSelected, which overwrites mIndex with the new position.
            mVp.setCurrentItem(++mIndex % mVp.getAdapter().getCount(), false);
            // delayByIndex runs twice on each advance, in onPageSelected and here, but toPlay's
            // removal leaves only one pending run.
            delayByIndex();
        }
    };

    private void delayByIndex() {
        // Pages 0, 1 and 2 stay for 2000, 1000 and 5000 ms. Any other index schedules nothing.
        switch (mIndex) {
            case 0:
                toPlay(2000);
                break;
            case 1:
                toPlay(1000);
                break;
            case 2:
                toPlay(5000);
                break;
            default:
                break;
        }
    }

    private void toPlay(int ms) {
        // At most one advance is pending, whoever schedules it.
        mHandler.removeCallbacks(mToPlayer);
        mHandler.postDelayed(mToPlayer, ms);
    }

    @Override
    protected void onResume() {
        // Restarts the cycle from the current page, since onPause removed the pending run.
        delayByIndex();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mToPlayer);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // IMMERSIVE_STICKY needs KITKAT. The flags are set again whenever the window regains
        // focus, which keeps the pages full screen with no system bars.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
