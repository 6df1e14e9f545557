/*
 * Runs as an Android bound service that finds a Bluetooth LE device by name, opens a GATT
 * connection to it and starts service discovery. onCreate gets the adapter from BluetoothManager.
 * When leScanCallback is fed LE scan results and a device name fits deviceNameFilter, it stops the
 * scan, closes any earlier GATT client and connects with gattCallback. gattCallback closes the
 * client on disconnect and, on connect, discovers services after a one-second delay on a new
 * thread. mGatt is shared by both callbacks and onDestroy, which closes it.
 */
package com.lorletor.doctor.bluetooth.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

@SuppressLint("NewApi")
public class BlueTooth40Service extends Service {
    /**
     * Holds the service itself so the anonymous scan callback, where this is the callback object,
     * can pass a Context to connectGatt.
     */
    private Context context;
    /**
     * LocalBinder has no members, so a bound client receives only this object and no access to the
     * service.
     */
    private LocalBinder binder;//服务的连接器
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The current GATT client, replaced on each name match and closed and cleared in onDestroy;
     * protected so subclasses can reach it.
     */
    protected BluetoothGatt mGatt;
    private String deviceNameFilter;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new LocalBinder();
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        //获取蓝牙适配器
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    class LocalBinder extends Binder {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        super.onDestroy();
    }

    //扫描设备匹配的回调
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            String deviceName = device.getName();
            if (deviceName == null) {
                return;
            }
            // A name passes if it matches the filter as a whole regular expression or begins with
            // its literal text, e.g. filter "BP" fails matches on "BP-01" but passes through
            // startsWith.
            if (deviceName.matches(deviceNameFilter) || deviceName.startsWith(deviceNameFilter)) {
                //找到设备
                bluetoothAdapter.stopLeScan(leScanCallback);
                //连接设备
                if (mGatt != null) {
                    mGatt.close();
                }
                // autoConnect is false, so Android makes one direct connection attempt rather than
                // waiting for the device to appear.
                mGatt = device.connectGatt(context, false, gattCallback);
                mGatt.connect();
            }
        }
    };

    protected BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every state other than STATE_CONNECTED and STATE_DISCONNECTED is ignored here.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                return;
            }
            // The mGatt check skips discovery when no client is held.
            if (newState == BluetoothProfile.STATE_CONNECTED && mGatt != null) {
                // Discovery runs on a new thread after a 1000 ms sleep so the callback thread is
                // not blocked; an interrupted sleep is only printed, and discovery still runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Uses mGatt rather than the gatt argument, so it acts on whichever client
                        // mGatt holds once the delay ends.
                        mGatt.discoverServices();
                    }
                }).start();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : gatt.getServices()) {
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };
}
