/*
 * Adapter for a contact list that shows each contact's name, department and phone number. Tapping
 * a row's phone area passes the trimmed number to Navigator.dialPhone.
 */
package com.lorletor.doctor.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.mine.model.Contact;

import java.util.List;

public class ContactAdapter extends BaseViewAdapter<Contact>{

    public ContactAdapter(List<Contact> contactList, Context context) {
        super(contactList, context);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // Each row is inflated from item_contact and its views are kept in a ViewHolder tag that
        // bindView reads back.
        View convertView = View.inflate(context, R.layout.item_contact, null);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvDep = (TextView) convertView.findViewById(R.id.tv_dep);
        holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.rlRightPhone = (RelativeLayout) convertView.findViewById(R.id.rl_rightPhone);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Final because the click listener below captures it.
            final Contact contact = getItem(position);
            holder.tvName.setText(contact.staffName);
            holder.tvDep.setText(contact.depName);
            holder.tvPhone.setText(contact.homeTel);
            // The listener is replaced on every bind, so a reused row dials the contact currently
            // bound to it.
            holder.rlRightPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null number does nothing; otherwise surrounding spaces are
                    // trimmed before dialing.
                    if (!TextUtils.isEmpty(contact.homeTel)) {
                        String num = contact.homeTel.toString().trim();
                        Navigator.dialPhone(context, num);
                    }
                }
            });
        }
    }

    class ViewHolder {
        public TextView tvName;
        public TextView tvDep;
        public TextView tvPhone;
        public RelativeLayout rlRightPhone;
    }
}
