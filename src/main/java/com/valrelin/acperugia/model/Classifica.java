/*
 * Holds one league-table row as a plain bean. Gson fills games played, points and team name from
 * the JSON keys "giocate", "punti" and "squadra", and the setters let other code build or change a
 * row.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the league table, as the JSON "contenuto" gives it.
 */
public class Classifica {

    private long _id;

    @SerializedName("giocate")
    private int _giocate;

    @SerializedName("punti")
    private int _punti;

    @SerializedName("squadra")
    private String _squadra;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public int getGiocate() {
        return _giocate;
    }

    public void setGiocate(int _giocate) {
        this._giocate = _giocate;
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
