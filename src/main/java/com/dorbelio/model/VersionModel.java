/*
 * Version-check result with a numeric code, URL, text and file name. ToolService.getVersion fills
 * it from the keys code, url, txt and file; for an empty string it returns the model with 0 and
 * null fields.
 */
package com.dorbelio.model;

import java.io.Serializable;

public class VersionModel implements Serializable {

    private int _code;
    private String _url;
    private String _txt;
    private String _file;

    public int get_code() {
        return _code;
    }

    public void set_code(int _code) {
        this._code = _code;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public String get_txt() {
        return _txt;
    }

    public void set_txt(String _txt) {
        this._txt = _txt;
    }

    public String get_file() {
        return _file;
    }

    public void set_file(String _file) {
        this._file = _file;
    }
}
