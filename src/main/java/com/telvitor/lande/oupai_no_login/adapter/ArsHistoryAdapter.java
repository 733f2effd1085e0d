/*
 * Shows the stored history of ArsTips records in a list. update() loads every record from the
 * history database, closes the database and tells the list to redraw. getView fills each row with
 * the record's name, looked up as a string resource, and its formatted date. The constructor calls
 * update() once, so the list is filled before the adapter is first used, and later callers run
 * update() again to pick up new records.
 */
package com.telvitor.lande.oupai_no_login.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.db.ArsTipsHistoryDBManager;
import com.telvitor.lande.oupai_no_login.obj.ArsTips;
import com.telvitor.lande.oupai_no_login.utils.DateUtil;

import java.util.List;

public class ArsHistoryAdapter extends BaseAdapter {
    /**
     * Held as an Activity rather than a plain Context because getView inflates rows through its
     * getLayoutInflater().
     */
    private Activity mContext;
    private List<ArsTips> mArsTipsList;

    public ArsHistoryAdapter(Activity context) {
        mContext = context;
        update();
    }

    public void update() {
        // A new database manager is opened for each refresh and closed right after queryAll, so no
        // connection stays open between refreshes; the old list is replaced whole, not merged.
        ArsTipsHistoryDBManager arsTipsDB = new ArsTipsHistoryDBManager(mContext);
        mArsTipsList = arsTipsDB.queryAll();
        arsTipsDB.close();
        notifyDataSetChanged();
    }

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
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its two text views are cached in a ViewHolder
        // tag only when there is no view to reuse; otherwise the cached holder is read back,
        // saving findViewById calls.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_ars,
                                                               parent, false);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.ars_txt_name);
            holder.txt_date = (TextView) convertView.findViewById(R.id.ars_txt_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArsTips arsTips = mArsTipsList.get(position);
        // The stored name is a string resource id, not text, so it is resolved through the
        // Activity's resources.
        holder.txt_name.setText(getStr(arsTips.getArsTipsNameId()));
        holder.txt_date.setText(DateUtil.getDate(arsTips.getArsTipsDate()));
        return convertView;
    }

    private String getStr(int strId) {
        return mContext.getResources().getString(strId);
    }

    private class ViewHolder {
        TextView txt_name;
        TextView txt_date;
    }
}
