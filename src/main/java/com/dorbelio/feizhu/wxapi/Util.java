package com.dorbelio.feizhu.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for the WeChat share requests.
 */
public class Util {

    /**
     * Compresses the bitmap to JPEG bytes, as WeChat takes a share's thumbData; JPEG keeps a
     * 150x150 thumbnail well under the SDK's size limit. The bitmap is recycled afterwards when
     * needRecycle is set.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
