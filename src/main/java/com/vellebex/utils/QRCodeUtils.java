/*
 * Builds a QR code bitmap for a string, optionally with a small image drawn in its center.
 * createImage encodes the text with ZXing, crops the matrix to its dark area with removeBorder,
 * and paints modules as dark-gray or white pixels. When a head photo is given, it hands the bitmap
 * to setQRCodeLogo, which shrinks the photo through resizeImage and draws it over the middle.
 * Encoding failures yield null.
 */
package com.vellebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtils {

        private static final String TAG = "QRCodeUtils";

        /**
         * create Qr code
         */

        public static Bitmap createImage(String url, int QR_WIDTH, int QR_HEIGHT,Bitmap headPhoto) {
            try {
                // Null or empty text returns null before encoding, the same result as a
                // WriterException.
                if (url == null || "".equals(url) || url.length() < 1) {
                    return null;
                }
                Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
                // Level H is ZXing's highest error correction, which keeps the code readable with
                // part of it hidden under the center image; UTF-8 lets non-ASCII text be encoded.
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.MARGIN, 0);
                QRCodeWriter writer = new QRCodeWriter();
                // Even with MARGIN 0 the writer may pad the matrix to reach the requested size, so
                // the result is cropped next, and the final bitmap can be smaller than QR_WIDTH by
                // QR_HEIGHT.
                BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
                matrix = removeBorder(matrix);         //清除白边
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Pixels are row-major: with width 100, module x=3, y=2 goes to index
                            // 203.
                            pixels[y * width + x] = 0xff404040;   //二维码颜色
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                if (headPhoto == null){
                    return bitmap;
                }
                //为二维码加头像
                return setQRCodeLogo(bitmap,headPhoto);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        //清除白边
        private static BitMatrix removeBorder(BitMatrix matrix) {
            // rec holds left, top, width and height of the dark area; the loops below copy from
            // left+0 up to left+width-1.
            int[] rec = matrix.getEnclosingRectangle();
            int left = rec[0];
            int top = rec[1];
            int width = rec[2];
            int height = rec[3];
            BitMatrix tmpMatrix = new BitMatrix(width, height);
            tmpMatrix.clear();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (matrix.get(left + x, top + y)) {
                        tmpMatrix.set(x, y);
                    }
                }
            }
            return tmpMatrix;
        }

        /**
         * 给二维码图片添加logo
         */
        private static Bitmap setQRCodeLogo(Bitmap bitmap, Bitmap logo) {
            // The logo takes one tenth of each side; for example, 300 by 300 gives 30 by 30,
            // centered at left = top = (300 - 30) / 2 = 135.
            int logoWidth = bitmap.getWidth() / 10;
            int logoHeight = bitmap.getHeight() / 10;
            // 压缩头像图片
            Bitmap logoBitmap = resizeImage(logo, logoWidth, logoHeight);
            int left = (bitmap.getWidth() - logoWidth) / 2;
            int top = (bitmap.getHeight() - logoHeight) / 2;
            Rect rect1 = new Rect(left, top, left + logoWidth, top + logoHeight);
            Rect rect2 = new Rect(0, 0, logoWidth, logoHeight);
            Canvas canvas = new Canvas(bitmap);
            // This draws into the QR bitmap itself, so the method returns the same bitmap it was
            // passed, now with the logo on top.
            canvas.drawBitmap(logoBitmap, rect2, rect1, null);
            return bitmap;
        }

        /**
         * 缩放图片
         *
         * @param bitmap 原始图片
         * @return 压缩图片
         */
        private static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            // Width and height scale independently, so the aspect ratio is not kept: a 200 by 100
            // photo resized to 30 by 30 uses factors 0.15 and 0.3.
            float scaleWidth = ((float) w / bitWidth);
            float scaleHeight = ((float) h / bitHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true);
        }
}
