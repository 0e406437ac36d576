/*
 * Serializable key and value record with a Unix-seconds timestamp; ToolService.getHotList and
 * getDictList build these, and checkDict matches them by value.
 */
package com.dorbelio.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DictModel implements Serializable {

    public long iKey;
    public String sVal;
    public long iDate;
    public String sDate;

    public long getiKey() {
        return iKey;
    }

    public void setiKey(long iKey) {
        this.iKey = iKey;
    }

    public String getsVal() {
        return sVal;
    }

    public void setsVal(String sVal) {
        this.sVal = sVal;
    }

    public long getiDate() {
        return iDate;
    }

    public void setiDate(long iDate) {
        this.iDate = iDate;
    }

    /**
     * Computed from iDate on every call instead of being read from the sDate field; iDate 0, as
     * getHotList leaves it, gives "", otherwise the pattern is applied in the default time zone.
     */
    public String getsDate() {
        return formatDate("yyyy-MM-dd HH:mm:ss", iDate);
    }

    // timeStamp is in seconds; 0 yields an empty string
    private String formatDate(String dateFormat, long timeStamp) {

        String _return = "";
        if (timeStamp == 0) {
            _return = "";
        } else {
            SimpleDateFormat _simpFormat = new SimpleDateFormat(dateFormat);
            // Multiplying by 1000L turns seconds into the milliseconds Date expects, using long
            // arithmetic.
            _return = _simpFormat.format(new Date(timeStamp * 1000L));
        }
        return _return;
    }
}
