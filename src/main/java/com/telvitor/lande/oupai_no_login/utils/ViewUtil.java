/*
 * View helpers: a shared touch listener that dims views while they are pressed, and a recursive
 * walk that recolours NumberPicker dividers through reflection.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class ViewUtil {

    /**
     * 按下时视图变暗，抬起或取消时恢复；不消费事件，点击照常触发
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void touchChangeView(View... views) {
        // One listener serves every view passed in, since it only changes the view it is called
        // for.
        View.OnTouchListener l = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event to the view, so clicks and long presses still
                // fire.
                return false;
            }
        };
        for (View v : views) {
            v.setOnTouchListener(l);
        }
    }

    /**
     * 给日期/时间选择器里每个NumberPicker的分隔线着色；取不到分隔线字段时保持原样
     */
    public static void changeTimePickerSepColor(ViewGroup picker, int color) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof NumberPicker) {
                try {
                    // Reads a private field by name; if the platform lacks it, the exception is
                    // logged and the remaining children are still processed.
                    Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    f.setAccessible(true);
                    f.set(child, new ColorDrawable(color));
                    child.invalidate();
                } catch (Exception e) {
                    Logger.w("ViewUtil", "no picker divider: " + e);
                }
            } else if (child instanceof ViewGroup) {
                // Recursion reaches pickers nested at any depth inside date and time pickers.
                changeTimePickerSepColor((ViewGroup) child, color);
            }
        }
    }
}
