package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills the annotated fields from their JSON keys; offerteDaSbloccare lists the ids of
 * the offers this beacon unlocks, and stays null when the key is missing.
 */
public class Beacon {

    @SerializedName("idMajor")
    private long _idMajor;

    @SerializedName("idMinor")
    private long _idMinor;

    @SerializedName("idUud")
    private String _idUud;

    @SerializedName("offerteDaSbloccare")
    private List<Long> _offerteDaSbloccare;

    public long getIdMajor() {
        return _idMajor;
    }

    public void setIdMajor(long _idMajor) {
        this._idMajor = _idMajor;
    }

    public long getIdMinor() {
        return _idMinor;
    }

    public void setIdMinor(long _idMinor) {
        this._idMinor = _idMinor;
    }

    public String getIdUud() {
        return _idUud;
    }

    public void setIdUud(String _idUud) {
        this._idUud = _idUud;
    }

    public List<Long> getOfferteDaSbloccare() {
        return _offerteDaSbloccare;
    }

    public void setOfferteDaSbloccare(List<Long> _offerteDaSbloccare) {
        this._offerteDaSbloccare = _offerteDaSbloccare;
    }
}
