/*
 * Edits the user's name, sex, birth date and phone, which are kept in SharedPreferencesUtil and
 * shown as rows of a SettingLayout with a clear-all row below them. One listener routes a row
 * click by its title string id to a method that opens a TtcDialog. An accepted edit is saved to
 * preferences, copied into the row's item, and the row is redrawn with updateItem. Clear-all asks
 * for confirmation. It then stops Bluetooth, wipes the preferences and the alarm history,
 * broadcasts Actions.LOGOUT locally and restarts at WelcomeActivity.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.oupai_no_login.dialog.TtcDialog;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.DateUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;
import com.telvitor.lande.oupai_no_login.utils.ToastUtil;
import com.telvitor.lande.oupai_no_login.utils.ViewUtil;
import com.telvitor.lande.oupai_no_login.view.SettingLayout;

public class UserInfoActivity extends BaseActivity {
    private Activity mContext;
    private SharedPreferencesUtil mSpu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        // Created before initViewMain, which reads every row's starting text from it.
        mSpu = new SharedPreferencesUtil(this);

        initViewNav();
        initViewMain();
    }

    private void initViewNav() {
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    private void initViewMain() {
        SettingLayout.IClickListener listener = new SettingLayout.IClickListener() {
            @Override
            public void click(SettingLayout layout, SettingLayout.Item item) {
                // Dispatches on the string resource id given as each item's first argument. A row
                // with any other id does nothing.
                switch (item.titleStrId) {
                    case R.string.user_name:
                        doName(layout, item);
                        break;
                    case R.string.user_sex:
                        doSex(layout, item);
                        break;
                    case R.string.user_birth:
                        doBirth(layout, item);
                        break;
                    case R.string.user_phone:
                        doPhone(layout, item);
                        break;
                    case R.string.user_clear_all:
                        doClearAll();
                        break;
                }
            }
        };
        // Sex is stored as an int: 1 is male, 0 is female and -1 is unset. The ternary alone would
        // show -1 as male, so the check below blanks it.
        String sex = mSpu.getUsex() == 0 ? "女" : "男";
        if (mSpu.getUsex() == -1) {
            sex = "";
        }
        SettingLayout.Item[] items = {
                new SettingLayout.Item(R.string.user_name, 0, mSpu.getUname(), null, true, SettingLayout.SEP.FILL, listener),
                new SettingLayout.Item(R.string.user_sex, 0, sex, null, true, SettingLayout.SEP.FILL, listener),
                new SettingLayout.Item(R.string.user_birth, 0, mSpu.getUbirth(), null, true, SettingLayout.SEP.FILL, listener),
                new SettingLayout.Item(R.string.user_phone, 0, mSpu.getUphone(), null, true, SettingLayout.SEP.FILL, listener),
                new SettingLayout.Item(R.string.user_clear_all, 0, "", null, false, SettingLayout.SEP.FILL, listener)
        };
        SettingLayout s = (SettingLayout) findViewById(R.id.user_info_slyt_set);
        // Items are added one by one in array order.
        for (SettingLayout.Item item : items) {
            s.addItem(item);
        }
    }

    protected void doName(final SettingLayout layout, final SettingLayout.Item item) {
        TtcDialog dialog = TtcDialog.getInstance(mContext, R.layout.dialog_input, R.style.DialogTheme)
                .setCancelable(true);
        final EditText et = (EditText) dialog.getView(R.id.dialog_et);
        et.setHint("请输入昵称");
        // Starts from the row's current text and puts the cursor at its end. item.contentStr must
        // be non-null here, or length() throws.
        et.setText(item.contentStr);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setSelection(item.contentStr.length());
        Button btnOk = (Button) dialog.getView(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.getView(R.id.dialog_btn_cancel);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et.getText().toString();
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_btn_ok:
                        // isEmpty checks length only, so a name of spaces is accepted. An empty
                        // name shows a toast and keeps the dialog open.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.show(mContext, "昵称不能为空");
                        } else {
                            // Saved first, then the item and row are updated, and only then does
                            // the dialog close.
                            mSpu.saveUname(name);
                            item.contentStr = name;
                            layout.updateItem(item);
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        btnOk.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

        dialog.show();
    }

    protected void doSex(final SettingLayout layout, final SettingLayout.Item item) {
        TtcDialog dialog = TtcDialog.getInstance(mContext, R.layout.dialog_sex, R.style.DialogTheme).setCancelable(true);
        final RadioGroup rg = (RadioGroup) dialog.getView(R.id.rg_sex);
        // Preselects the stored choice only when one exists. Picking the already-checked button
        // fires no change, so the dialog stays open.
        if (mSpu.getUsex() != -1) {
            rg.check(mSpu.getUsex() == 1 ? R.id.rbtn_male : R.id.rbtn_female);
        }
        // There is no OK button: the first change saves, relabels and closes.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_male:
                        mSpu.saveUsex(1);
                        break;
                    case R.id.rbtn_female:
                        mSpu.saveUsex(0);
                        break;
                }
                // The label comes from the stored value, not from checkedId.
                item.contentStr = mSpu.getUsex() == 0 ? "女" : "男";
                layout.updateItem(item);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    protected void doBirth(final SettingLayout layout, final SettingLayout.Item item) {
        TtcDialog dialog = TtcDialog.getInstance(mContext, R.layout.dialog_birth, R.style.DialogTheme)
                .setCancelable(true);
        DatePicker dp = (DatePicker) dialog.getView(R.id.dp_birth);
        dp.setCalendarViewShown(false);
        // With no saved birth date, the picker starts at today's date. That date goes into the
        // item but is not saved until the user changes it.
        if (TextUtils.isEmpty(item.contentStr)) {
            item.contentStr = DateUtil.getCurrentYMD();
        }
        // The dot is escaped because split takes a regex. For example, "1990.05.17" gives 1990, 5
        // and 17. The month is passed as 4 because DatePicker months start at 0. Text in any other
        // shape makes parseInt or the indexing throw.
        String[] birth = item.contentStr.split("\\.");
        dp.init(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Each change is saved at once. For example, year 1990, monthOfYear 4 and day 7
                // give "1990.05.07", the same format that the split above reads back.
                item.contentStr = String.format("%04d.%02d.%02d", year, monthOfYear + 1, dayOfMonth);
                layout.updateItem(item);
                mSpu.saveUbirth(item.contentStr);
            }
        });
        ViewUtil.changeTimePickerSepColor(dp, Color.DKGRAY);
        dialog.show();
    }

    protected void doPhone(final SettingLayout layout, final SettingLayout.Item item) {
        TtcDialog dialog = TtcDialog.getInstance(mContext, R.layout.dialog_input, R.style.DialogTheme)
                .setCancelable(true);
        final EditText et = (EditText) dialog.getView(R.id.dialog_et);
        et.setHint("请输入手机号");
        et.setText(item.contentStr);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setSelection(item.contentStr.length());
        Button btnOk = (Button) dialog.getView(R.id.dialog_btn_ok);
        Button btnCancel = (Button) dialog.getView(R.id.dialog_btn_cancel);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et.getText().toString();
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_btn_ok:
                        // Only numbers that pass isMobileNO are saved. Anything else shows a toast
                        // and leaves the dialog open.
                        if (!isMobileNO(phone)) {
                            ToastUtil.show(mContext, "手机号无效");
                        } else {
                            mSpu.saveUphone(phone);
                            item.contentStr = phone;
                            layout.updateItem(item);
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        btnOk.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * 一键清除所有历史记录
     */
    private void doClearAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.user_logout_dialog_content_with_clear_all);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Auto-connect is switched off before the disconnect call.
                BluetoothUtil.getInstance().setAutoConnect(false);
                BluetoothUtil.getInstance().disconnect();
                //清除偏好设置
                SharedPreferencesUtil s = new SharedPreferencesUtil(mContext);
                // A fresh SharedPreferencesUtil is used here, not mSpu, and clear wipes all of its
                // stored values.
                s.clear();
                //清除历史报警记录
                ArsTipsHistoryDBManager dbManager = new ArsTipsHistoryDBManager(mContext);
                dbManager.removeAll();
                // The database helper is closed right after removeAll, since it is not kept.
                dbManager.close();
                //通知所有用到数据的界面更新
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Actions.LOGOUT));
                //跳转欢迎界面
                Intent intent = new Intent(mContext, WelcomeActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                // No task flags are set, so only this screen is finished. Activities below it stay
                // on the back stack.
                startActivity(intent);
                finish();
            }
        }).setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 判断手机号是否有效
     */
    public static boolean isMobileNO(String number) {
        // trim throws if number is null. The regex must match the whole string: 11 digits, a
        // leading 1, then 3, 5 or 8. For example, "15000000000" passes and "17000000000" fails.
        String s = number.trim();
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(s)) return false;
        else return s.matches(telRegex);
    }
}
