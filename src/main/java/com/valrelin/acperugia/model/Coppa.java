/*
 * Holds one cup-table row that Gson fills by matching each JSON key to a field's @SerializedName.
 * A Java field can be renamed freely, but the annotation value must keep matching the server's
 * key.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the cup table, as the JSON "contenuto" gives it.
 */
public class Coppa {

    /**
     * Without an annotation this field matches only the literal JSON key "_id".
     */
    private long _id;

    /**
     * Goals scored and conceded are kept as two separate counts, and nothing here derives a goal
     * difference from them.
     */
    @SerializedName("goalFatti")
    private int _goalFatti;

    @SerializedName("goalSubiti")
    private int _goalSubiti;

    @SerializedName("pareggi")
    private int _pareggi;

    @SerializedName("vittorie")
    private int _vittorie;

    @SerializedName("sconfitte")
    private int _sconfitte;

    /**
     * Points are stored as received, not computed from vittorie and pareggi, so they hold whatever
     * the JSON says.
     */
    @SerializedName("punti")
    private int _punti;

    /**
     * A row whose JSON lacks this key leaves it null, while a missing numeric key leaves its field
     * at 0.
     */
    @SerializedName("squadra")
    private String _squadra;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public int getGoalFatti() {
        return _goalFatti;
    }

    public void setGoalFatti(int _goalFatti) {
        this._goalFatti = _goalFatti;
    }

    public int getGoalSubiti() {
        return _goalSubiti;
    }

    public void setGoalSubiti(int _goalSubiti) {
        this._goalSubiti = _goalSubiti;
    }

    public int getPareggi() {
        return _pareggi;
    }

    public void setPareggi(int _pareggi) {
        this._pareggi = _pareggi;
    }

    public int getVittorie() {
        return _vittorie;
    }

    public void setVittorie(int _vittorie) {
        this._vittorie = _vittorie;
    }

    public int getSconfitte() {
        return _sconfitte;
    }

    public void setSconfitte(int _sconfitte) {
        this._sconfitte = _sconfitte;
    }

    public int getPunti() {
        return _punti;
    }

    public void setPunti(int _punti) {
        this._punti = _punti;
    }

    public String getSquadra() {
        return _squadra;
    }

    public void setSquadra(String _squadra) {
        this._squadra = _squadra;
    }
}
