package com.lorletor.doctor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

import static com.lorletor.doctor.AppTestBase.idle;
import static com.lorletor.doctor.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A BLE device the way Robolectric's Bluetooth shadows let one be had: found by the app's LE scan, connected, its services discovered, its characteristics notifying bytes. */
public class Ble {

    public final BluetoothGatt gatt;

    /** the phone has Bluetooth LE */
    public static void supported() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** a device of that name answers the app's LE scan, offering the services; the app connects and discovers them */
    public Ble(String name, BluetoothGattService... services) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName(name);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the app discovers the services a second after the connect, on a thread of its own; the main looper is not run
        // meanwhile (the ECG recorder's connect message waits on the main thread, spinning, for the discovered characteristic)
        for (int i = 0; i < 100 && gatt.getServices().isEmpty(); i++) {
            Thread.sleep(50);
        }
        idle();
    }

    public static UUID uuid(String shortId) {
        return UUID.fromString(shortId.length() == 4 ? "0000" + shortId + "-0000-1000-8000-00805f9b34fb" : shortId);
    }

    /** a service of the characteristics, each able to notify, indicate, read and be written */
    public static BluetoothGattService service(String id, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_READ
                            | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(GattBluetoothDevice.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    public BluetoothGattCharacteristic characteristic(String service, String characteristic) {
        return gatt.getService(uuid(service)).getCharacteristic(uuid(characteristic));
    }

    /** the device notifies the bytes on that characteristic */
    public void notify(String service, String characteristic, int... bytes) {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        c.setValue(bytes(bytes));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    /** the device answers the app's read of that characteristic with the bytes */
    public void read(String service, String characteristic, int... bytes) {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        c.setValue(bytes(bytes));
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        idle();
    }

    /** the device confirms the app's write of the characteristic's configuration */
    public void described(String service, String characteristic) {
        BluetoothGattDescriptor d = characteristic(service, characteristic).getDescriptor(GattBluetoothDevice.CLIENT_CONFIG_UUID);
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
        idle();
    }

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
