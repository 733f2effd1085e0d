package com.telvitor.lande.oupai_no_login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bdconnect.sgt.Bd_ApplicationUtil;
import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.ui.GpsLoginActivity;

/**
 * GPS：已登录时显示登录的id，否则显示登录按钮
 */
public class GpsFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_GPS_LOGIN = 1;

    private TextView mTvUser;
    private Button mBtnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps, container, false);
        mTvUser = (TextView) view.findViewById(R.id.tv_gps_user);
        mBtnLogin = (Button) view.findViewById(R.id.btn_gps_login);
        mBtnLogin.setOnClickListener(this);
        showUser(Bd_ApplicationUtil.getSPValue("LOGUSER", getActivity()));
        return view;
    }

    private void showUser(String id) {
        if (TextUtils.isEmpty(id)) {
            mTvUser.setText(R.string.gps_not_login);
            mBtnLogin.setVisibility(View.VISIBLE);
        } else {
            mTvUser.setText(getString(R.string.gps_user, id));
            mBtnLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gps_login) {
            startActivityForResult(new Intent(getActivity(), GpsLoginActivity.class), REQUEST_GPS_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GpsLoginActivity返回后显示登录记录中的用户（之后的登录失败会清空它）
        if (requestCode == REQUEST_GPS_LOGIN) {
            showUser(Bd_ApplicationUtil.getSPValue("LOGUSER", getActivity()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
