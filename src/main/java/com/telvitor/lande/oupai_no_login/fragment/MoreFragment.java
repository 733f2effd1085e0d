package com.telvitor.lande.oupai_no_login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.ui.ProductInfoActivity;
import com.telvitor.lande.oupai_no_login.ui.UserInfoActivity;
import com.telvitor.lande.oupai_no_login.view.SettingLayout;

/**
 * 更多：个人信息、产品信息
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // 每一行都带要打开的Activity，点击即打开，不需要监听
        SettingLayout.Item[] items = {
                new SettingLayout.Item(R.string.user_info_title, 0, "", UserInfoActivity.class, true, SettingLayout.SEP.FILL, null),
                new SettingLayout.Item(R.string.product_info_title, 0, "", ProductInfoActivity.class, true, SettingLayout.SEP.FILL, null)
        };
        SettingLayout s = (SettingLayout) view.findViewById(R.id.more_slyt_set);
        for (SettingLayout.Item item : items) {
            s.addItem(item);
        }
        return view;
    }
}
