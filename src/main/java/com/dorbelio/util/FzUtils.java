/*
 * Static helpers that do not depend on one another. They show a long toast, decode a stream into a
 * Bitmap, encode a Bitmap as a JPEG base64 data URI, format a time in milliseconds, and hash a
 * string to lowercase hex MD5.
 */
package com.dorbelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FzUtils {
    public static void showToast(Context context,String info){
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null if decoding throws or if BitmapFactory cannot decode the data. The stream is
     * not closed here, so the caller keeps ownership of it.
     */
    public static  Bitmap decodeUriAsBitmap(InputStream _inputStream) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(_inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
    /**
     * 把图片变成Base64位码
     */
    public static String GetImageStr(Bitmap bitMap) {
        // A null bitmap, or any exception, yields "". Base64.DEFAULT wraps the output with line
        // breaks.
        String base64String = "";
        ByteArrayOutputStream bos = null;
        if (bitMap != null) {
            try {
                bos = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
                bos.close();
                byte[] bitmapByte = bos.toByteArray();
                base64String = "data:image/jpg;base64,"+ Base64.encodeToString(bitmapByte,Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing a ByteArrayOutputStream a second time has no effect.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return base64String;
    }

    /**
     * Takes milliseconds, unlike WebService.formatDate; zero or a negative value means the current
     * time. An empty format falls back to the default pattern, and a null format throws.
     */
    public static String getTime(String _format, long _time) {
        long time = System.currentTimeMillis();
        if (_time > 0) {
            time = _time;
        }
        if(_format.length() == 0){
            _format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat _formats = new SimpleDateFormat(_format);
        Date _date = new Date(time);
        return _formats.format(_date);
    }


    //MD5加码 生成32位md5码
    public final static String MD5(String s) {
        // Maps nibble values 0 to 15 to their lowercase hex characters.
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',
                'a','b','c','d','e','f'};
        try {
            // Uses the platform default charset, so the hash of non-ASCII input depends on that
            // charset.
            byte[] btInput = s.getBytes();
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btInput);
            //获得摘要
            byte[] md = mdInst.digest();
            //把摘要转换成十六进制的字符串形式
            int j = md.length;
            // MD5 gives 16 bytes, which become 32 hex characters.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int before the shift, and & 0xf keeps only the
                // high nibble. For example, 0xAB (-85) gives 'a' here and 'b' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            // Any failure, including a null s, returns null.
            return null;
        }
    }
}
