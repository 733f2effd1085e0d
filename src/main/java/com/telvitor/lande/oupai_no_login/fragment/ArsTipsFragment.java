package com.telvitor.lande.oupai_no_login.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.db.ArsTipsDBManager;
import com.telvitor.lande.oupai_no_login.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.oupai_no_login.obj.ArsTips;
import com.telvitor.lande.oupai_no_login.utils.DateUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障提示页：列出最新状态帧中的故障。某故障自上次绑定以来第一次显示时，标记为已提示并写入历史记录。
 */
public class ArsTipsFragment extends Fragment {
    /**
     * 过滤器最近看到的状态帧，即让MainActivity打开本页的那一帧
     */
    private static byte[] sLastFrame;

    private final ArsTips[] mShown = new ArsTips[ArsTips.FAULT_NAME_IDS.length];
    private final List<ArsTips> mArsTipsList = new ArrayList<ArsTips>();
    private final TipsAdapter mAdapter = new TipsAdapter();
    private SharedPreferencesUtil mSpu;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFaults(intent.getByteArrayExtra(Actions.EXTRA_DATA));
        }
    };

    /**
     * 状态帧第5字节中置位、且自上次绑定以来尚未提示过的故障
     */
    public static List<ArsTips> getArsDevicesByByteArrayWithFilter(Context context, byte[] frame) {
        sLastFrame = frame;
        List<ArsTips> list = new ArrayList<ArsTips>();
        ArsTipsDBManager manager = new ArsTipsDBManager(context);
        long now = System.currentTimeMillis();
        for (int bit = 0; bit < ArsTips.FAULT_NAME_IDS.length; bit++) {
            if ((frame[5] & (1 << bit)) != 0 && !manager.isReported(bit)) {
                list.add(new ArsTips(ArsTips.FAULT_NAME_IDS[bit], now));
            }
        }
        manager.close();
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpu = new SharedPreferencesUtil(getActivity());
        mSpu.saveHandlingArs(true);
        showFaults(sLastFrame);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter(Actions.DATA_NORMAL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ars_tips, container, false);
        ListView listView = (ListView) view.findViewById(R.id.ars_tips_listview);
        listView.setEmptyView(view.findViewById(R.id.ars_tips_empty));
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mSpu.saveHandlingArs(false);
        super.onDestroy();
    }

    /**
     * 列出一帧中的故障；还没有收到过状态帧时不列
     */
    private void showFaults(byte[] frame) {
        if (frame == null) {
            return;
        }
        ArsTipsDBManager manager = new ArsTipsDBManager(getActivity());
        ArsTipsHistoryDBManager history = new ArsTipsHistoryDBManager(getActivity());
        long now = System.currentTimeMillis();
        mArsTipsList.clear();
        for (int bit = 0; bit < ArsTips.FAULT_NAME_IDS.length; bit++) {
            if ((frame[5] & (1 << bit)) == 0) {
                mShown[bit] = null;
                continue;
            }
            if (mShown[bit] == null) {
                mShown[bit] = new ArsTips(ArsTips.FAULT_NAME_IDS[bit], now);
            }
            if (!manager.isReported(bit)) {
                manager.setReported(bit);
                history.insert(bit, mShown[bit].getArsTipsDate());
            }
            mArsTipsList.add(mShown[bit]);
        }
        history.close();
        manager.close();
        mAdapter.notifyDataSetChanged();
    }

    private class TipsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mArsTipsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArsTipsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ars, parent, false);
            }
            ArsTips arsTips = mArsTipsList.get(position);
            ((TextView) convertView.findViewById(R.id.ars_txt_name)).setText(arsTips.getArsTipsNameId());
            ((TextView) convertView.findViewById(R.id.ars_txt_date)).setText(DateUtil.getDate(arsTips.getArsTipsDate()));
            return convertView;
        }
    }
}
