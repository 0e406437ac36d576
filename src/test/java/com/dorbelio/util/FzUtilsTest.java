/*
 * Tests FzUtils helpers: MD5 hex digests, time formatting under a fixed default time zone, and
 * bitmaps decoded from streams and encoded into a base64 data URI. The image test runs in
 * Robolectric's native graphics mode, so real PNG and JPEG codecs back compress and decode.
 */
package com.dorbelio.util;

import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FzUtilsTest {

    /** 32 lower-case hex digits, high bytes included; null gives null. */
    @Test
    public void md5() {
        // These are the standard MD5 digests of abc and the empty string. Bytes such as 0x90 and
        // 0xd4 at or above 0x80, and 0x00, must each still give exactly two hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FzUtils.MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FzUtils.MD5(""));
        assertNull(FzUtils.MD5(null));
    }

    /** A positive time in ms is formatted; "" means yyyy-MM-dd HH:mm:ss; zero or less means now; a null format throws. */
    @Test
    public void timeFormats() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Fixing the default zone at GMT+08:00 makes the formatted text independent of the
        // machine's zone. The finally block restores the previous default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // 1609459205000 ms is 5 s past a UTC midnight, so in GMT+08:00 it shows as 08:00:05.
            assertEquals("2021-01-01 08:00:05", FzUtils.getTime("", 1609459205000L));
            assertEquals("2021/01/01", FzUtils.getTime("yyyy/MM/dd", 1609459205000L));
            // -1 formats the current time, which is parsed back and compared with the clock within
            // 5 s.
            long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(FzUtils.getTime("", -1)).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);
            assertThrows(NullPointerException.class, () -> FzUtils.getTime(null, 1L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Streams decode to a bitmap or null (bad data, a failing stream); a bitmap becomes a JPEG data URI, null "". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageHelpers() throws Exception {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFFFF4361);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Decoding the PNG bytes must keep the 40 by 30 size.
        Bitmap decoded = FzUtils.decodeUriAsBitmap(new ByteArrayInputStream(png.toByteArray()));
        assertNotNull(decoded);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());

        assertNull(FzUtils.decodeUriAsBitmap(new ByteArrayInputStream("not an image".getBytes())));
        // A stream whose every read throws also gives null, so the IOException is not passed on to
        // the caller.
        assertNull(FzUtils.decodeUriAsBitmap(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }));

        assertEquals("", FzUtils.GetImageStr(null));
        String uri = FzUtils.GetImageStr(src);
        String prefix = "data:image/jpg;base64,";
        assertTrue(uri.startsWith(prefix));
        // The prefix is stripped and the rest decoded. The bytes 0xFF 0xD8 are the JPEG start
        // marker, showing the output is JPEG.
        byte[] jpeg = Base64.decode(uri.substring(prefix.length()), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
