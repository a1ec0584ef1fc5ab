/*
 * Holds one Notifica whose id and testo come from JSON via Gson, plus a separate _notified flag.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

public class Notifica {
    @SerializedName("id")
    private long _id;
    @SerializedName("testo")
    private String _testo;
    private boolean _notified;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getTesto() {
        return _testo;
    }

    public void setTesto(String _testo) {
        this._testo = _testo;
    }

    public boolean isNotified() {
        return _notified;
    }

    public void setNotified(boolean _notified) {
        this._notified = _notified;
    }
}
