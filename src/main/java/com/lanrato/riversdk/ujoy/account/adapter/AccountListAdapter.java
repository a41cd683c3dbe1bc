/*
 * Backs a ListView of saved account credentials, showing each user name with a delete icon. The
 * adapter keeps a reference to the caller's list, so removals made here also change that list.
 * Tapping delete first tells the listener, then removes the entry and refreshes the list. When the
 * last entry is gone, the listener's empty callback runs.
 */
package com.lanrato.riversdk.ujoy.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountCredential;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

    /**
     * The list passed in by the caller; deletes remove entries from it directly.
     */
    private ArrayList<AccountCredential> accounts;
    private AccountActionListener listener;

    private Context context;

    public AccountListAdapter(Context context, ArrayList<AccountCredential> accounts, AccountActionListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids of later rows shift down by one after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when there is no recycled view; the ViewHolder stored as the
            // tag saves repeating the findViewById lookups on reuse.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "b1_sdk_item_account_list"), null);
            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            holder.deleteIcon = convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String userName = this.accounts.get(position).getUserName();
        holder.accountText.setText(userName);
        // A fresh click listener is set on every bind, so a recycled row's icon always deletes its
        // current position.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                if (listener != null) {
                    // The listener runs before the removal, so a listener reading the same list
                    // still finds the entry at this position.
                    listener.delete(position);
                }
                accounts.remove(position);
                notifyDataSetChanged();

                // The check runs after the removal, so deleting the only entry of a one-item list
                // triggers empty.
                if (accounts.isEmpty()) {
                    listener.empty();
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView accountText;
        ImageView deleteIcon;
    }

    /**
     * delete receives the position before the entry is removed; empty runs once the list has no
     * entries left.
     */
    public interface AccountActionListener {

        void delete(int position);

        void empty();

    }
}
