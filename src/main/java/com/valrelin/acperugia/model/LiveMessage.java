package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

/**
 * One live message; its JSON has no id.
 */
public class LiveMessage {

    @SerializedName("dataInizio")
    private String _dataInizio;

    @SerializedName("testo")
    private String _testo;

    public String getDataInizio() {
        return _dataInizio;
    }

    public String getTesto() {
        return _testo;
    }
}
