package com.telvitor.lande.oupai_no_login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 由布局和样式生成的对话框
 */
public class TtcDialog {
    private final Dialog mDialog;
    private final View mView;

    private TtcDialog(Context context, int layoutId, int styleId) {
        mDialog = new Dialog(context, styleId);
        mView = LayoutInflater.from(mDialog.getContext()).inflate(layoutId, null);
        mDialog.setContentView(mView);
    }

    public static TtcDialog getInstance(Context context, int layoutId, int styleId) {
        return new TtcDialog(context, layoutId, styleId);
    }

    public TtcDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public View getView(int id) {
        return mView.findViewById(id);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
