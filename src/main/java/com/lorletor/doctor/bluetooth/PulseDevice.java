/*
 * Connects to a device over an RFCOMM serial socket and relays its measurements as Handler
 * messages. connect opens the socket, starts a MaiboboProtocol on it, and posts 7 to the private
 * ResultHandler, which sends the first command. The protocol then delivers packets to
 * ResultHandler as message 2, and dispatchPacket turns them into messages for the outer handler.
 * It posts 7 for a pulse value, 3 after a zero error code (sending a second command back), and 6
 * for a result frame.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.doctor.bluetooth.until.maibobo.MaiboboProtocol;
import com.lorletor.doctor.bluetooth.until.maibobo.MeasurementResult;

import java.io.IOException;

/**
 * 脉搏
 */
public class PulseDevice extends SocketBluetoothDevice {
    private MaiboboProtocol protocol;
    /**
     * Created with the object, so it binds to the Looper of the constructing thread; that thread
     * needs a Looper.
     */
    private ResultHandler resultHandler = new ResultHandler();

    public PulseDevice(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onInit() {
        deviceName = "BP";
        altDeviceName = "RBP";
    }

    @Override
    public void readData(ReaderThread reader) {
    }

    @Override
    public void connect() {
        try {
            // socket.connect blocks until connected and throws IOException on failure, which posts
            // 4 to the outer handler instead.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            if (socket != null) {
                //建立数据传输协议
                protocol = new MaiboboProtocol(socket, resultHandler);
                protocol.start();
                Message newMsg = new Message();
                newMsg.what = 7;
                resultHandler.sendMessage(newMsg);
            } else {
                startScan();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Message newMsg = new Message();
            newMsg.what = 4;
            handler.sendMessage(newMsg);
        }
    }

    @SuppressLint("HandlerLeak")
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    dispatchPacket(msg.arg1, msg.arg2, (byte[]) msg.obj);
                    break;
                case 7:
                    // Message 7 is posted by connect right after protocol.start, so protocol is
                    // already set when this send runs.
                    byte[] result = hexStringToBytes("cc80020301010001".getBytes());
                    protocol.send(result);
                    break;
            }
        }
    }

    /**
     * Only protocolType 1 is handled; ids other than 1, 5 and 6 post nothing.
     */
    private void dispatchPacket(int protocolType, int protocolId, byte[] data) {
        if (protocolType == 1) {
            if (protocolId == 6) { // Measurement result frame
                handleResultFrame(data);
            } else if (protocolId == 5) {
                if (data.length >= 6) {
                    // Byte 4 is the low byte and byte 1 the high byte, so data[1] = 0 and data[4]
                    // = 72 give 72; frames under 6 bytes are skipped.
                    int pulseRate = (data[4] & 0xff) + ((data[1] & 0xff) << 8);
                    Message newMsg = new Message();
                    newMsg.what = 7;
                    newMsg.arg1 = pulseRate;
                    handler.sendMessage(newMsg);
                }
            } else if (protocolId == 7) {
                // no action for this frame
            } else if (protocolId == 1) {
                // Error code 0 is answered with the second command and reported as 3; other codes
                // post nothing.
                int errorId = data[0] & 0xff;
                if (errorId == 0) {
                    byte[] result = hexStringToBytes("cc80020301020002".getBytes());
                    protocol.send(result);
                    Message newMsg = new Message();
                    newMsg.what = 3;
                    handler.sendMessage(newMsg);
                }
            }
        }
    }

    /**
     * Systolic is bytes 7 and 8 big-endian, diastolic is byte 10, and the rate is byte 11 * 16 +
     * byte 12. Values 0, 120, 80, 0, 72 at those positions give 120, 80 and 72. The frame must
     * hold at least 13 bytes.
     */
    private void handleResultFrame(byte[] data) {
        MeasurementResult result = new MeasurementResult();
        int checkShrink = (int)Math.pow(2, 8) * (data[7] & 0xff) + (data[8] & 0xff);
        result.setCheckShrink(Math.abs(checkShrink));
        int checkDiastole = (data[10] & 0xff);
        result.setCheckDiastole(Math.abs(checkDiastole));
        int checkHeartRate = (data[11] & 0xff) * 16 + (data[12] & 0xff);
        result.setCheckHeartRate(checkHeartRate);
        if (device != null)
            result.setNote(device.getName());
        Message msg = new Message();
        msg.what = 6;
        Bundle bundle = new Bundle();
        bundle.putInt("systolic", checkShrink);
        bundle.putInt("diastolic", checkDiastole);
        bundle.putInt("pulseRate", checkHeartRate);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** Decodes pairs of ASCII hex digits into bytes. */
    private static byte[] hexStringToBytes(byte[] b) {
        byte[] c = null;
        if (b.length % 2 != 0) {// 合法校验
            System.out.println("ERROR: 转化失败  le= " + b.length + " b:" + b.toString());
            return c;
        }
        c = new byte[b.length / 2];
        // Each two-character pair is parsed base 16, so "cc80" becomes 0xCC 0x80; a pair that
        // isn't hex throws NumberFormatException.
        for (int j = 0, l = 0; j < b.length; j += 2, l++) {
            String item = new String(b, j, 2);
            // 将hex 转换为byte "HEX"
            c[l] = (byte) Integer.parseInt(item, 16);
        }
        return c;
    }
}
