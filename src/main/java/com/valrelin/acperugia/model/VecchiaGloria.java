/*
 * Holds one VecchiaGloria record read from JSON by Gson, with string, list and int fields bound to
 * same-named keys, and getters and setters that store values without checks.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VecchiaGloria {

    private long _id;

    /**
     * The int fields annoFine, annoInizio, goalFatti, presenze and ord all read 0 when their keys
     * are absent, so a stored 0 cannot be told apart from a missing value.
     */
    @SerializedName("annoFine")
    private int _annoFine;

    /**
     * Nothing here checks that annoInizio comes before or equals annoFine.
     */
    @SerializedName("annoInizio")
    private int _annoInizio;

    @SerializedName("cognome")
    private String _cognome;

    @SerializedName("nome")
    private String _nome;

    /**
     * A list of strings, while thumb is a single string; both stay null when their keys are
     * missing.
     */
    @SerializedName("foto")
    private List<String> _foto;

    @SerializedName("goalFatti")
    private int _goalFatti;

    @SerializedName("luogoNascita")
    private String _luogoNascita;

    @SerializedName("presenze")
    private int _presenze;

    @SerializedName("ruolo")
    private String _ruolo;

    @SerializedName("testo")
    private String _testo;

    @SerializedName("thumb")
    private String _thumb;

    /**
     * Read from the ord key and only stored; nothing here sorts by it.
     */
    @SerializedName("ord")
    private int _ord;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public int getAnnoInizio() {
        return _annoInizio;
    }

    public void setAnnoInizio(int _annoInizio) {
        this._annoInizio = _annoInizio;
    }

    public int getAnnoFine() {
        return _annoFine;
    }

    public void setAnnoFine(int _annoFine) {
        this._annoFine = _annoFine;
    }

    public String getCognome() {
        return _cognome;
    }

    public void setCognome(String _cognome) {
        this._cognome = _cognome;
    }

    public String getNome() {
        return _nome;
    }

    public void setNome(String _nome) {
        this._nome = _nome;
    }

    public List<String> getFoto() {
        return _foto;
    }

    public void setFoto(List<String> _foto) {
        this._foto = _foto;
    }

    public int getGoalFatti() {
        return _goalFatti;
    }

    public void setGoalFatti(int _goalFatti) {
        this._goalFatti = _goalFatti;
    }

    public String getLuogoNascita() {
        return _luogoNascita;
    }

    public void setLuogoNascita(String _luogoNascita) {
        this._luogoNascita = _luogoNascita;
    }

    public int getPresenze() {
        return _presenze;
    }

    public void setPresenze(int _presenze) {
        this._presenze = _presenze;
    }

    public String getRuolo() {
        return _ruolo;
    }

    public void setRuolo(String _ruolo) {
        this._ruolo = _ruolo;
    }

    public String getTesto() {
        return _testo;
    }

    public void setTesto(String _testo) {
        this._testo = _testo;
    }

    public String getThumb() {
        return _thumb;
    }

    public void setThumb(String _thumb) {
        this._thumb = _thumb;
    }

    public int getOrd() {
        return _ord;
    }

    public void setOrd(int _ord) {
        this._ord = _ord;
    }
}
