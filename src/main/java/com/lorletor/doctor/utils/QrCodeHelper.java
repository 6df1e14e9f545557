/*
 * Encodes a string as a QR code with ZXing using UTF-8 and paints it into a new ARGB_8888 bitmap
 * of the requested size, one black or white pixel per matrix cell. It returns null for null or
 * empty content and when encoding throws WriterException.
 */
package com.lorletor.doctor.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeHelper {

    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix) {
        Bitmap bitmap=null;
        try {
            // Null and empty content return null before encoding is attempted.
            if (content == null || "".equals(content) ||content.length() < 1) {
                return bitmap;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 图像数据转换，使用了矩阵转换，得到一个bitMatrix二维矩阵
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // The pixel array is row-major with width widthPix, so cell (x, y) goes to y *
            // widthPix + x; e.g. for width 200, cell (3, 2) is index 403.
            int pixels[] = new int[widthPix * heightPix];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set cells become opaque black and clear cells become opaque white.
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
             bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // A stride of widthPix matches how the array was filled, so each row lines up.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        } catch (WriterException e) {
            // On an encoding failure, bitmap is still null, so the method returns null.
            e.printStackTrace();
        }
        return bitmap;
    }
}
