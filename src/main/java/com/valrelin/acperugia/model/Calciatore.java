package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills the annotated fields from their JSON keys; a missing key leaves a string or list
 * null and a number 0.
 */
public class Calciatore {

    /**
     * Without an annotation this field matches only the literal JSON key "_id".
     */
    private long _id;

    @SerializedName("altezza")
    private int _altezza;

    @SerializedName("ammonizioni")
    private int _ammonizioni;

    @SerializedName("ammonizioniCoppa")
    private int _ammonizioniCoppa;

    @SerializedName("cognome")
    private String _cognome;

    @SerializedName("dataNascita")
    private String _dataNascita;

    @SerializedName("espulsioni")
    private int _espulsioni;

    @SerializedName("espulsioniCoppa")
    private int _espulsioniCoppa;

    @SerializedName("foto")
    private List<String> _foto;

    @SerializedName("goalCoppa")
    private int _goalCoppa;

    @SerializedName("goalFatti")
    private int _goalFatti;

    @SerializedName("link")
    private String _link;

    @SerializedName("luogoNascita")
    private String _luogoNascita;

    @SerializedName("nazionalita")
    private String _nazionalita;

    @SerializedName("nome")
    private String _nome;

    @SerializedName("numero")
    private int _numero;

    @SerializedName("peso")
    private int _peso;

    @SerializedName("presenze")
    private int _presenze;

    @SerializedName("presenzeCoppa")
    private int _presenzeCoppa;

    @SerializedName("ruolo")
    private String _ruolo;

    @SerializedName("thumb")
    private String _thumb;

    @SerializedName("ord")
    private int _ord;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public int getAltezza() {
        return _altezza;
    }

    public void setAltezza(int _altezza) {
        this._altezza = _altezza;
    }

    public int getAmmonizioni() {
        return _ammonizioni;
    }

    public void setAmmonizioni(int _ammonizioni) {
        this._ammonizioni = _ammonizioni;
    }

    public int getAmmonizioniCoppa() {
        return _ammonizioniCoppa;
    }

    public void setAmmonizioniCoppa(int _ammonizioniCoppa) {
        this._ammonizioniCoppa = _ammonizioniCoppa;
    }

    public String getCognome() {
        return _cognome;
    }

    public void setCognome(String _cognome) {
        this._cognome = _cognome;
    }

    public String getDataNascita() {
        return _dataNascita;
    }

    public void setDataNascita(String _dataNascita) {
        this._dataNascita = _dataNascita;
    }

    public int getEspulsioni() {
        return _espulsioni;
    }

    public void setEspulsioni(int _espulsioni) {
        this._espulsioni = _espulsioni;
    }

    public int getEspulsioniCoppa() {
        return _espulsioniCoppa;
    }

    public void setEspulsioniCoppa(int _espulsioniCoppa) {
        this._espulsioniCoppa = _espulsioniCoppa;
    }

    public List<String> getFoto() {
        return _foto;
    }

    public void setFoto(List<String> _foto) {
        this._foto = _foto;
    }

    public int getGoalCoppa() {
        return _goalCoppa;
    }

    public void setGoalCoppa(int _goalCoppa) {
        this._goalCoppa = _goalCoppa;
    }

    public int getGoalFatti() {
        return _goalFatti;
    }

    public void setGoalFatti(int _goalFatti) {
        this._goalFatti = _goalFatti;
    }

    public String getLink() {
        return _link;
    }

    public void setLink(String _link) {
        this._link = _link;
    }

    public String getLuogoNascita() {
        return _luogoNascita;
    }

    public void setLuogoNascita(String _luogoNascita) {
        this._luogoNascita = _luogoNascita;
    }

    public String getNazionalita() {
        return _nazionalita;
    }

    public void setNazionalita(String _nazionalita) {
        this._nazionalita = _nazionalita;
    }

    public String getNome() {
        return _nome;
    }

    public void setNome(String _nome) {
        this._nome = _nome;
    }

    public int getNumero() {
        return _numero;
    }

    public void setNumero(int _numero) {
        this._numero = _numero;
    }

    public int getPeso() {
        return _peso;
    }

    public void setPeso(int _peso) {
        this._peso = _peso;
    }

    public int getPresenze() {
        return _presenze;
    }

    public void setPresenze(int _presenze) {
        this._presenze = _presenze;
    }

    public int getPresenzeCoppa() {
        return _presenzeCoppa;
    }

    public void setPresenzeCoppa(int _presenzeCoppa) {
        this._presenzeCoppa = _presenzeCoppa;
    }

    public String getRuolo() {
        return _ruolo;
    }

    public void setRuolo(String _ruolo) {
        this._ruolo = _ruolo;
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
