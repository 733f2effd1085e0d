/*
 * Supplies the voltage choices for a spinner according to a controller model. updateList asks
 * ShiftLevel for the voltages of a model code and, when it gets an array, refills the list and
 * redraws; an unknown code is only logged and the old choices stay. The constructor loads model
 * code 1 first, so choices exist from the start whenever that code is known. Rows are plain
 * TextViews built in code, each showing a voltage with a V suffix.
 */
package com.telvitor.lande.oupai_no_login.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.obj.ShiftLevel;
import com.telvitor.lande.oupai_no_login.utils.DimensionUtils;
import com.telvitor.lande.oupai_no_login.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制器电压选项适配器
 */
public class VoltageSpinnerAdapter extends BaseAdapter {
    private final String TAG = "VoltageSpinnerAdapter";

    private Context context;

    /**
     * Boxed copies of the current model's voltages; this same list object is cleared and refilled
     * rather than replaced.
     */
    private List<Integer> mVoltages;

    public VoltageSpinnerAdapter(Context context) {
        this.context = context;
        mVoltages = new ArrayList<>();
        updateList(1);
    }

    public void updateList(int modeCode) {
        int[] voltages = ShiftLevel.getVoltages(modeCode);
        // A null array marks an invalid model code; in that case nothing is cleared and no redraw
        // is requested.
        if (voltages != null) {
            mVoltages.clear();
            for (int i = 0; i < voltages.length; i++) {
                mVoltages.add(voltages[i]);
            }
            notifyDataSetChanged();
        } else {
            Logger.e(TAG, "无效的控制器型号：" + modeCode);
        }
    }

    @Override
    public int getCount() {
        return mVoltages.size();
    }

    @Override
    public Object getItem(int position) {
        return mVoltages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = new TextView(context);
            textView = (TextView) convertView;

            // Sizes are given in dp and converted to pixels for the screen density, making a row
            // 84 by 32 dp with 6 dp of left padding; this setup runs only for a new TextView, and
            // recycled views keep it.
            int width = DimensionUtils.dpToPixels(context, 84.0F);
            int height = DimensionUtils.dpToPixels(context, 32.0F);
            int padding = DimensionUtils.dpToPixels(context, 6.0F);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding, 0, 0, 0);

        } else {
            textView = (TextView) convertView;
        }

        // For example, a stored value of 48 is shown as 48V.
        textView.setText(mVoltages.get(position) + "V");
        return convertView;
    }
}
