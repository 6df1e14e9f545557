/*
 * Pulls packets off a connected socket's input stream for a reader thread, reads the type from
 * each packet's header and hands the parsed result to the handler. Status packets (0xFD) post what
 * 5 with no data. Result packets (0xFC) post what 6 and data packets (0xFB) post what 7, both
 * carrying the parsed object under "bean". Ack packets (0x06) are parsed and not posted. An
 * IOException stops the reader and disconnects the device.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.doctor.bluetooth.packet.AckPacket;
import com.lorletor.doctor.bluetooth.packet.DataPacket;
import com.lorletor.doctor.bluetooth.packet.Header;
import com.lorletor.doctor.bluetooth.packet.PressureResultBean;
import com.lorletor.doctor.bluetooth.packet.StatusPacket;
import com.lorletor.doctor.bluetooth.until.HexUtils;

import java.io.DataInputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class UriconBpDevice extends SocketBluetoothDevice {

    public UriconBpDevice(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onInit() {
        deviceName = "Bluetooth BP";
    }

    /**
     * Returns after an IOException, and whenever the socket is null, unconnected, or has no bytes
     * available, so the reader thread polls again until it is stopped.
     */
    @Override
    public void readData(ReaderThread readerThread) {
        // The buffer is reused for every packet. A read that returns only part of a packet is
        // followed by blocking reads until the header and the bytes its type's parser uses are in.
        byte[] buffer = new byte[16];
        while (true) {
            if (socket == null || !socket.isConnected()) {
                return;
            }

            try {
                if (inputStream == null || inputStream.available() <= 0) {
                    return;
                }

                Header header = new Header();
                int count = inputStream.read(buffer);
                // 3 header bytes, then 6 for a result (0xFC), 5 for pressure data (0xFB)
                if (count < 3) {
                    // readFully blocks until the missing header bytes arrive, and throws
                    // EOFException, an IOException handled below, if the stream ends first.
                    new DataInputStream(inputStream).readFully(buffer, count, 3 - count);
                    count = 3;
                }
                // Bytes are signed in Java, so the type byte is compared with casts: 0xFC as a
                // byte is -4. Any other type needs only the 3 header bytes, so a status packet
                // with 3 bytes in hand reads nothing more.
                int length = buffer[2] == (byte) 0xFC ? 6 : buffer[2] == (byte) 0xFB ? 5 : 3;
                if (count < length) {
                    new DataInputStream(inputStream).readFully(buffer, count, length - count);
                }
                // The header and every packet parser read from this one array built from the first
                // 6 buffer bytes.
                int[] arr = HexUtils.toUnsignedIntArray(buffer, 6);
                header.parse(arr);

                if (header.getType() == 0xFD) {
                    StatusPacket statusPacket = new StatusPacket();
                    statusPacket.parse(arr);
                    statusPacket.setHeader(header);

                    Message msg = new Message();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }

                if (header.getType() == 0xFC) {
                    PressureResultBean resultBean = new PressureResultBean();
                    resultBean.parse(arr);
                    resultBean.setHeader(header);

                    Message msg = new Message();
                    msg.what = 6;
                    Bundle data = new Bundle();
                    data.putParcelable("bean", resultBean);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                // No message is posted for an ack, so it has no effect outside this method.
                if (header.getType() == 0x06) {
                    AckPacket ackPacket = new AckPacket();
                    ackPacket.parse(arr);
                    ackPacket.setHeader(header);
                }

                if (header.getType() == 0xFB) {
                    DataPacket dataPacket = new DataPacket();
                    dataPacket.parse(arr);
                    dataPacket.setHeader(header);
                    Message msg = new Message();
                    msg.what = 7;
                    Bundle data = new Bundle();
                    data.putParcelable("bean", dataPacket);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }


            } catch (IOException e) {
                e.printStackTrace();
                // Clears the reader's running flag and interrupts it before disconnecting, then
                // returns instead of polling the failed stream again.
                readerThread.setRunning(false);
                readerThread.interrupt();
                disconnect();
                return;
            }

        }
    }

}
