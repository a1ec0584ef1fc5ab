/*
 * Holds one event that Gson reads from the JSON keys named in the annotations. The start and end
 * dates stay as the server's strings, and the class only stores and returns what it is given.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same JSON shape as News, plus the end date, the address and the tag of the event.
 */
public class Evento {

    /**
     * Without an annotation this field matches only the literal JSON key "_id".
     */
    private long _id;

    /**
     * Kept as text with no parsing here, so its format is whatever the JSON sends.
     */
    @SerializedName("dataInizio")
    private String _dataInizio;

    @SerializedName("dataFine")
    private String _dataFine;

    /**
     * Null when the JSON has no foto key. The setter stores the list it is passed and the getter
     * returns that same object, so a change made through either one shows in the event.
     */
    @SerializedName("foto")
    private List<String> _foto;

    @SerializedName("indirizzo")
    private String _indirizzo;

    /**
     * A plain string, not checked against any set of allowed values here.
     */
    @SerializedName("tagEvento")
    private String _tagEvento;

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

    public String getDataFine() {
        return _dataFine;
    }

    public void setDataFine(String _dataFine) {
        this._dataFine = _dataFine;
    }

    public List<String> getFoto() {
        return _foto;
    }

    public void setFoto(List<String> _foto) {
        this._foto = _foto;
    }

    public String getIndirizzo() {
        return _indirizzo;
    }

    public void setIndirizzo(String _indirizzo) {
        this._indirizzo = _indirizzo;
    }

    public String getTagEvento() {
        return _tagEvento;
    }

    public void setTagEvento(String _tagEvento) {
        this._tagEvento = _tagEvento;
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
