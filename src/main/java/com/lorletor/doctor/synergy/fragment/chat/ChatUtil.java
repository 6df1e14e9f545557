/*
 * Helpers for the chat screen: a bubble width from a text length, a chat view type from a
 * message's type and cmd, timestamp labels, and image handling. Images go through
 * decodeSampledBitmap, which reads the bounds first and uses calculateInSampleSize to pick a
 * subsampling factor before the real decode. saveBitmap then writes the result as JPEG. Every
 * method is static and keeps no state.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatUtil {

    /**
     * 根据当前显示的文字的长度计算出聊天泡泡的长度
     *
     * @param textBase
     * @return
     */
    public static int bubbleWidth(int textBase) {
        // Caps the length at 60 so bubbles stop growing; below that the width is linear in the
        // length plus a fixed margin.
        if (textBase > 60) {
            textBase = 60;
        }
        DisplayMetrics dm = IMKitApplication.getContext().getResources().getDisplayMetrics();
        // The cast applies to the per-unit width before multiplying. For example, at density 3,
        // (int)(6.5) = 6 px per unit, so 60 units give 360 px; the (int)(210.5) = 210 px margin
        // makes 570 px in all.
        int maxWidth = (int) (dm.density * 2 + 0.5f) * textBase;
        maxWidth += (int) (70 * dm.density + 0.5f);
        return maxWidth;
    }

    /**
     * 计算压缩比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 原始图片的宽，高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The factor stays 1 unless the image is larger than the request in some dimension.
        // Otherwise each ratio is rounded and the smaller one wins, so one side stays near the
        // request. Example: 2000x1000 against 500x500 gives ratios 2 (height) and 4 (width), so 2.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * @param messageItem
     * @return msgType
     * @Description: 判断消息的类型   返回消息的viewType
     */
    public static int getMsgViewType(MessageItem messageItem) {
        // 0 is returned for an unknown type or cmd, and the adapter's default case shows it as a
        // right text bubble.
        int msgType = 0;
        String messageType = messageItem.getType();
        int cmd = messageItem.getCmd();

        // getType() must not be null, since equals is called on it. For every type but Alert, cmd
        // 1 gives the odd code, which the adapter shows with a ...Left view, and cmd 0 gives the
        // even code.
        if (messageType.equals("Text")) {
            switch (cmd) {
                case 0:
                    msgType = 2;
                    break;
                case 1:
                    msgType = 1;
                    break;
            }
        } else if (messageType.equals("Image")) {
            switch (cmd) {
                case 0:
                    msgType = 4;
                    break;
                case 1:
                    msgType = 3;
                    break;
            }
        } else if (messageType.equals("Audio")) {
            switch (cmd) {
                case 0:
                    msgType = 6;
                    break;
                case 1:
                    msgType = 5;
                    break;
            }
        } else if (messageType.equals("Alert")) {
            // Alert ignores cmd.
            msgType = 256;
        } else if (messageType.equals("Event")) {
            switch (cmd) {
                case 0:
                    msgType = 8;
                    break;
                case 1:
                    msgType = 7;
                    break;
            }
        } else if (messageType.equals("ReSend")) {
            // A resend maps only when its inner type is Event, compared ignoring case. A missing
            // entity or any other inner type leaves 0, and an Event with a cmd other than 0 or 1
            // becomes 256, the alert code.
            ResendEntity resendEntity = messageItem.getResendEntity();
            if (resendEntity == null) {
                return msgType;
            }
            String resendMsgType = resendEntity.getType();
            if (resendMsgType != null && resendMsgType.equalsIgnoreCase("Event")) {
                switch (cmd) {
                    case 0:
                        msgType = 8;
                        break;
                    case 1:
                        msgType = 7;
                        break;
                    default:
                        msgType = 256;
                }
            }
        } else if (messageType.equals("News")) {
            switch (cmd) {
                case 0:
                    msgType = 16;
                    break;
                case 1:
                    msgType = 9;
                    break;
            }
        }
        return msgType;
    }

    /**
     * 自定义显示图片的大小
     *
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {
        boolean mReload = true;
        int recycleTimes = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 只读取图片大小
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        BitmapFactory.decodeFile(pathName, opts);
        // A width or height below 1 means the bounds read failed. The loop retries until the size
        // is valid or twelve more reads have failed (recycleTimes 0 through 11), so there are 13
        // reads at most.
        if (opts.outWidth < 1 || opts.outHeight < 1) {
            while (mReload) {
                BitmapFactory.decodeFile(pathName, opts);
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    mReload = false;
                } else {
                    mReload = true;
                }

                if (recycleTimes > 10) {
                    mReload = false;
                }

                recycleTimes++;
            }
        }

        // If the bounds never became valid, both sizes are 0, and with positive requested sizes
        // the factor stays 1.
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        // 正式读入Bitmap数据
        opts.inJustDecodeBounds = false;
        // inJustDecodeBounds must be cleared first, or this call would again fill only the sizes.
        // The result is null when the file cannot be decoded.
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * @Description: 将long型时间转换成指定格式的string 类型时间格式
     */
    public static String formatTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int day_o = mCalendar.get(Calendar.DAY_OF_YEAR);
        int year_o = mCalendar.get(Calendar.YEAR);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        //天数
        int day_n = mCalendar.get(Calendar.DAY_OF_YEAR);
        // Only day-of-year and year are compared, in the default time zone. A message from day 100
        // seen on day 101 of the same year counts as yesterday, but one from Dec 31 seen on Jan 1
        // has a different year and gets the yyyy-MM-dd form. The yesterday pattern has no ASCII
        // letters, so SimpleDateFormat prints it as literal text.
        int year_n = mCalendar.get(Calendar.YEAR);

        //判断 具体的时间显示
        if ((day_o == day_n) && (year_o == year_n)) {
            //同一天，显示小时
            return new SimpleDateFormat("HH:mm").format(new Date(time));
        } else if (day_o == day_n - 1 && (year_o == year_n)) {
            //是昨天
            return new SimpleDateFormat("昨天").format(new Date(time));
        } else if (year_o == year_n) {
            // Earlier days of this year show month and day only; older years add the year.
            return new SimpleDateFormat("MM-dd").format(new Date(time));
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        }
    }

    /**
     * 保存一张Bitmap到文件系统，只要生成到指定位置就可以
     *
     * @param bitmap
     * @param filePath
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        // Returns false when bitmap is null, when an I/O exception is thrown, or when compress
        // reports failure.
        boolean isSuccess = false;
        if (bitmap != null) {
            try {
                File f = new File(filePath);
                // Missing parent directories are created first, since FileOutputStream does not
                // create them.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                if (!f.exists()) {
                    f.createNewFile();
                }
                final FileOutputStream out = new FileOutputStream(f);
                boolean compressed;
                try {
                    // Quality 100 is the JPEG maximum, and compress's return value becomes the
                    // method's result. The finally block closes the stream even if compress
                    // throws.
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                isSuccess = compressed;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

}
