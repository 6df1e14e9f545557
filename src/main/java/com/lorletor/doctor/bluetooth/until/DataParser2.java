/*
 * Decodes one received frame into a FrameData. data[0] holds the frame length, which must equal
 * messageType; the byte at size-6 then marks the frame as empty (0), normal (200) or in error. A
 * normal frame yields an index, shrink, diastole, heart rate and pulse at fixed offsets counted
 * from size, plus a waveform taken from the bytes before size-6. The combine and toSigned helpers
 * build the multi-byte integers used here and by readValue and readValueBigEndian.
 */
package com.lorletor.doctor.bluetooth.until;

import java.util.ArrayList;

public class DataParser2 {
    private static final String TAG =DataParser2.class.getSimpleName();
    //错误提示信息
    public static String INVALID_LENGTH_ERROR = "invalid data length";
    public static String DATA_ERROR_MSG = "00/C8 data error";

    private static int STATUS_EMPTY = 0; //空数据
    private static int STATUS_OK = 200; //正常区域


    /**
     * Little-endian unsigned join, e.g. little 0x34 and big 0x12 give 0x1234 = 4660.
     */
    private static int combine2(byte little, byte big) {
        return (little & 0xff) + ((big & 0xff) << 8);
    }

    private static int combine3(byte little, byte middle, byte big) {
        return (little & 0xff) + ((middle & 0xff) << 8) + ((big & 0xff) << 16);
    }

    /**
     * The top byte is shifted by 24, so a top byte of 0x80 or more yields a negative int.
     */
    private static int combine4(byte little, byte middle, byte big, byte b) {
        return (little & 0xff) + ((middle & 0xff) << 8) + ((big & 0xff) << 16) + ((b & 0xff) << 24);
    }

    /**
     * Reads the low bits as two's complement by checking only the sign bit, e.g. 0xFFFE with 16
     * bits: lower part 0x7FFE = 32766, 32768 - 32766 = 2, result -2.
     */
    private static int toSigned(int value, int bits) {
        if ((value & (1 << (bits - 1))) != 0) {
            value = (1 << (bits - 1)) - (value & ((1 << (bits - 1)) - 1));
            value = value * -1;
        }
        return value;
    }

    /**
     * 解析数据
     * @param data        数据区
     * @param messageType 期望的数据总长度, 与data[0]比较
     * @return 解析结果, data为空时返回null
     */
    public static FrameData parseFrame(byte[] data,int messageType) {
        if (data.length == 0) {
            return null;
        }

        // A frame comes back for every non-empty input; valid stays false unless the status byte
        // is 200, and failures set only errorMessage. For size 20 the status byte is data[14].
        FrameData frame = new FrameData();
        //接受数据的总长度
        int size = data[0] & 0xff;
        //判断接受数据数据总长度是否正确
        if (size != messageType) {
            //错误
            frame.setErrorMessage(INVALID_LENGTH_ERROR);
        } else {
            //获取data[n-6]的数值来判断是空数据还是正常数据
            int type = data[size - 6] & 0xff;
            // Status 0 leaves the frame invalid with no error message; neither 0 nor 200 sets
            // DATA_ERROR_MSG.
            if (type == STATUS_EMPTY) {
                //数据不可用
                frame.setValid(false);
            } else if (type == STATUS_OK) {
                // Index is big-endian with data[size-4] as the high byte, e.g. 0x01 0x02 gives
                // 258. Shrink and the next three readings are unsigned single bytes.
                frame.setValid(true);
                //data[size-3]与data[size-4]组成的数值
                frame.setIndex(Integer.valueOf(combine2(data[size - 3], data[size - 4])));
                //收缩压数据
                frame.setShrink(Integer.valueOf(data[size - 5] & 0xff));
                //舒张压数据
                frame.setDiastole(readValue(data, 0x11, size - 2));
                //心率
                frame.setHeartRate(readValue(data, 0x11, size - 1));
                //脉率
                frame.setPulse(readValue(data, 0x11, size));
                //波形数据
                int start = size - 6;
                // Samples are big-endian signed 16-bit pairs starting at data[1]; for size 20,
                // start is 14, giving seven samples at i = 1, 3, ..., 13.
                ArrayList<Integer> waveform = new ArrayList<Integer>();
                for (int i = 1; i < start; i += 2) {
                    Integer value = toSigned(combine2(data[i + 1], data[i]), 16);
                    waveform.add(value);
                }
                // With no samples, e.g. size 7 where start is 1, waveform stays null in the frame.
                if (waveform.size() > 0) {
                    frame.setWaveform(waveform);
                }
            } else {
                // 其他值视为数据错误
                frame.setErrorMessage(DATA_ERROR_MSG);
            }
        }
        return frame;
    }

    /**
     * The high nibble of formatType picks unsigned (1) or signed (2) and the low nibble is the
     * byte count, read little-endian; e.g. 0x22 on 0xFE 0xFF gives -2. Null data, an offset plus
     * count beyond data.length or an unlisted code returns null.
     */
    public static Integer readValue(byte[] data, int formatType, int offset) {
        Integer amount = null;

        if (data == null)
            return amount;

        if ((offset + (formatType & 0x0F)) <= data.length) {
            switch (formatType) {
                case 0x11:
                    amount = Integer.valueOf(data[offset] & 0xFF);
                    break;

                case 0x12:
                    amount = Integer.valueOf(combine2(data[offset], data[(offset + 1)]));
                    break;

                case 0x14:
                    amount = Integer.valueOf(combine4(data[offset], data[(offset + 1)], data[(offset + 2)], data[(offset + 3)]));
                    break;

                case 0x21:
                    amount = Integer.valueOf(toSigned(data[offset] & 0xFF, 8));
                    break;

                case 0x22:
                    amount = Integer.valueOf(toSigned(combine2(data[offset], data[(offset + 1)]), 16));
                    break;

                case 0x24:
                    amount = Integer.valueOf(toSigned(combine4(data[offset], data[(offset + 1)], data[(offset + 2)], data[(offset + 3)]), 32));
                    break;
            }

        }

        return amount;
    }

    //Big endian
    public static Integer readValueBigEndian(byte[] data, int formatType, int offset)
    {
        Integer amount = null;

        if (data == null)
            return amount;

        if ((offset + (formatType & 0x0F)) <= data.length)
            switch (formatType)
            {
                case 0x12:
                    amount = Integer.valueOf(combine2(data[(offset + 1)], data[offset]));
                    break;
                case 0x22:
                    amount = Integer.valueOf(toSigned(combine2(data[(offset + 1)], data[offset]), 16));
                    break;
                case 0x13:
                    amount = Integer.valueOf(combine3(data[(offset + 2)], data[(offset + 1)], data[offset]));
                    break;
            }
        return amount;
    }
}
