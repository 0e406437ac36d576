/*
 * Stores the four values exactly as passed, with no checks, so any of them may be null; there are
 * no setters, and any later change goes through the public fields.
 */
package com.dorbelio.model;

import java.io.Serializable;

/**
 * What the share sheet sends: title, description, thumbnail image URL and link.
 */
public class ShareModel implements Serializable {

    public String _title;
    public String _desc;
    public String _image;
    public String _link;

    public ShareModel(String _title, String _desc, String _image, String _link) {
        this._title = _title;
        this._desc = _desc;
        this._image = _image;
        this._link = _link;
    }

    public String get_title() {
        return _title;
    }

    public String get_desc() {
        return _desc;
    }

    public String get_image() {
        return _image;
    }

    public String get_link() {
        return _link;
    }
}
