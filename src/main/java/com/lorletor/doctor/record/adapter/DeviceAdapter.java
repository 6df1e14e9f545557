/*
 * Shows each Device as an icon and a name in the device-chooser layout. Each call inflates a fresh
 * view and ignores convertView. The icon is the drawable resource whose id device.getIconId()
 * returns, so that id must name an existing drawable.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.mine.model.Device;

import java.util.List;

public class DeviceAdapter extends BaseListAdapter<Device> {

    public DeviceAdapter(List<Device> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device = items.get(position);
        convertView = View.inflate(context, R.layout.list_item_pop_choose_device, null);
        ImageView ivDevice = (ImageView) convertView.findViewById(R.id.iv_device);
        ivDevice.setImageDrawable(context.getResources().getDrawable(device.getIconId()));
        TextView tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
        tvDeviceName.setText(device.deviceName);
        return convertView;
    }

}
