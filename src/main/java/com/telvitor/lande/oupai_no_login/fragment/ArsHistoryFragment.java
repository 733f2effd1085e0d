package com.telvitor.lande.oupai_no_login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.adapter.ArsHistoryAdapter;

/**
 * 历史报警记录页
 */
public class ArsHistoryFragment extends Fragment {
    private ArsHistoryAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ars_history, container, false);
        ListView listView = (ListView) view.findViewById(R.id.ars_history_listview);
        listView.setEmptyView(view.findViewById(R.id.ars_history_empty));
        mAdapter = new ArsHistoryAdapter(getActivity());
        listView.setAdapter(mAdapter);
        return view;
    }

    /**
     * 重新读取历史记录；页面尚未创建时，创建时自然会读取
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.update();
        }
    }
}
