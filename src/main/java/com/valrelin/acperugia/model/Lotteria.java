/*
 * Holds one lottery as a plain bean, with the end date kept as the raw string from JSON key
 * "dataFine" and the number from "numero".
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

/**
 * A lottery: its end date and its number.
 */
public class Lotteria {

    private long _id;

    @SerializedName("dataFine")
    private String _dataFine;

    @SerializedName("numero")
    private int _numero;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getDataFine() {
        return _dataFine;
    }

    public void setDataFine(String _dataFine) {
        this._dataFine = _dataFine;
    }

    public int getNumero() {
        return _numero;
    }

    public void setNumero(int _numero) {
        this._numero = _numero;
    }
}
