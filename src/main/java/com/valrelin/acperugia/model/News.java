/*
 * Holds one News record deserialized by Gson, with the keys dataInizio, foto, testo and titolo
 * bound to private fields behind plain getters and setters.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class News {

    private long _id;

    /**
     * Kept as the raw JSON string; no date parsing or format check happens here.
     */
    @SerializedName("dataInizio")
    private String _dataInizio;

    @SerializedName("foto")
    private List<String> _foto;

    @SerializedName("testo")
    private String _testo;

    @SerializedName("titolo")
    private String _titolo;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getDataInizio() {
        return _dataInizio;
    }

    public void setDataInizio(String _dataInizio) {
        this._dataInizio = _dataInizio;
    }

    public List<String> getFoto() {
        return _foto;
    }

    public void setFoto(List<String> _foto) {
        this._foto = _foto;
    }

    public String getTesto() {
        return _testo;
    }

    public void setTesto(String _testo) {
        this._testo = _testo;
    }

    public String getTitolo() {
        return _titolo;
    }

    public void setTitolo(String _titolo) {
        this._titolo = _titolo;
    }
}
