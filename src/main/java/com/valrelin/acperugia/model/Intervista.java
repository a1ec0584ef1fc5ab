/*
 * Holds one interview that Gson reads from the annotated JSON keys: the name parts, a date kept as
 * text, photos, a text and a title.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same JSON shape as News, plus the name and surname of the person interviewed.
 */
public class Intervista {

    /**
     * Without an annotation this field matches only the literal JSON key "_id".
     */
    private long _id;

    /**
     * Surname and name are separate fields and nothing here joins them, so any full name has to be
     * built from the two.
     */
    @SerializedName("cognome")
    private String _cognome;

    /**
     * Held as the server's string, with no date parsing done here.
     */
    @SerializedName("dataInizio")
    private String _dataInizio;

    /**
     * The setter and getter hold and return the same list object, and it is null when the JSON
     * omits the key.
     */
    @SerializedName("foto")
    private List<String> _foto;

    @SerializedName("nome")
    private String _nome;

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

    public String getCognome() {
        return _cognome;
    }

    public void setCognome(String _cognome) {
        this._cognome = _cognome;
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

    public String getNome() {
        return _nome;
    }

    public void setNome(String _nome) {
        this._nome = _nome;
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
