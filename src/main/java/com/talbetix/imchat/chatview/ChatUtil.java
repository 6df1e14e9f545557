/*
 * Static helpers for the chat list: they pick a numeric row code for each message from its type
 * and cmd, find a message's position in a list by server or client id, decide whether a read mark
 * applies, format message timestamps, and decode or save bitmaps. decodeSampledBitmap reads only
 * the image bounds first, passes them to calculateInSampleSize, then decodes the pixels with that
 * sample size. The codes from getViewType are the same values MessageListAdapter switches on to
 * build row views, so the two must change together.
 */
package com.talbetix.imchat.chatview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrelor.imkit.entity.MessageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatUtil {
    /**
     * Uses the outWidth and outHeight left in options by a bounds-only decode and returns 1 when
     * the image fits both limits. Example: a 4000x3000 image with a 1000x1000 request gives
     * heightRatio 3 and widthRatio 4, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps both decoded sides at or near the requested size
            // instead of shrinking the image below it.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * cmd 1 gives 1, 3 or 5 (the adapter's Left views) and cmd 0 gives 2, 4 or 6 (the Right views)
     * for Text, Image and Audio; any Alert gives 256. Another type, or a cmd other than 0 or 1,
     * leaves 0, which the adapter turns into a MsgTextRightView.
     */
    public static int getViewType(MessageItem item) {
        String type = item.getType();
        int cmd = item.getCmd();
        int mType = 0;

        if (type.equals("Text")) {
            switch (cmd) {
                case 0:
                    mType = 2;
                    break;
                case 1:
                    mType = 1;
                    break;
            }
        } else if (type.equals("Image")) {
            switch (cmd) {
                case 0:
                    mType = 4;
                    break;
                case 1:
                    mType = 3;
                    break;
            }
        } else if (type.equals("Audio")) {

            switch (cmd) {
                case 0:
                    mType = 6;
                    break;
                case 1:
                    mType = 5;
                    break;
            }
        } else if (type.equals("Alert")) {
            mType = 256;
        }


        return mType;
    }

    /**
     * Scans backward, so when ids repeat the highest index is returned; a null item or no match
     * gives -1, and items must be non-null whenever item is.
     */
    public static int indexOfMsgId(MessageItem item, List<MessageItem> items) {
        if (item != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getMsgId() == item.getMsgId()) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    public static Bitmap decodeSampledBitmap(String imgPath, int reqWidth,
                                             int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // allocate pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imgPath, options);

        //解析一张图片 有时候会解析为null 如果解析结束后outWidth是0 则重试解析
        if (options.outWidth < 1 || options.outHeight < 1) {
            boolean flag = true;
            int loop = 0;

            while (flag) {
                BitmapFactory.decodeFile(imgPath, options);
                // The loop runs at most 12 extra decodes; if bounds stay zero,
                // calculateInSampleSize sees 0x0 and returns 1.
                if ((options.outWidth <= 0 || options.outHeight <= 0) && loop <= 10) {
                    loop++;
                } else {
                    flag = false;
                }
            }
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared, otherwise the final decodeFile would again return null instead of a
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Compares year and day-of-year of cursor (epoch milliseconds) with now: same day shows only
     * HH:mm, the day before in the same year uses the second pattern, other days this year omit
     * the year, other years include it. Example: cursor on day 44 viewed on day 45 of the same
     * year uses the second pattern; 31 December viewed on 1 January uses the full-year one because
     * the years differ.
     */
    public static String formatTime(long cursor) {
        String result = "";
        try{
            // Now's fields are read before setTimeInMillis overwrites the same Calendar with
            // cursor.
            Calendar calendar = Calendar.getInstance();
            int nowYear = calendar.get(Calendar.YEAR);
            int nowDay = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(cursor);
            int feedbackYear = calendar.get(Calendar.YEAR);
            int feedbackDay = calendar.get(Calendar.DAY_OF_YEAR);

            if (feedbackYear == nowYear) {
                if (feedbackDay == nowDay) {
                    result = (new SimpleDateFormat("HH:mm")).format(cursor);
                } else if (nowDay - 1 == feedbackDay) {
                    result = (new SimpleDateFormat("昨天 HH:mm")).format(cursor);
                } else {
                    result = (new SimpleDateFormat("MM月dd日 HH:mm")).format(cursor);
                }
            } else {
                result = (new SimpleDateFormat("yyyy年MM月dd日 HH:mm")).format(cursor);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存方法，以JPEG格式写入filePath
     */
    public static boolean saveBitmap(Bitmap bm, String filePath){
        // A null bitmap returns false without touching the file system; IO failures are printed
        // and also return false.
        if(bm == null) return false;
        boolean result = false;
        try {
            File f = new File(filePath);
            if(!f.getParentFile().exists()){
                f.getParentFile().mkdirs();
            }
            if(!f.exists()){
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting; the stream opens without append, so an
            // existing file is overwritten.
            result = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same backward search as indexOfMsgId, keyed on getClientMsgId instead.
     */
    public static int indexOfClientMsgId(MessageItem item, List<MessageItem> items) {
        if (item != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getClientMsgId() == item.getClientMsgId()) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public static boolean shouldShowRead(MessageItem item) {
        // The message type must be non-null here.
        return (item.getIsRead() == 1 && item.getCmd() == 1 && !item.getType().equals("Audio"));
    }
}
