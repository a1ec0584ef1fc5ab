/*
 * Holds one Offerta record deserialized by Gson from keys such as nomeAzienda, testo, foto,
 * indirizzi and ord, with a nested list of Indirizzo entries that each carry their own indirizzo,
 * link, mail and telefono values. Fields bound to keys but lacking getters here, such as dataFine
 * or mail, are still filled by Gson. Absent keys leave objects null, numbers 0 and booleans false.
 */
package com.valrelin.acperugia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offerta {

    private long _id;

    @SerializedName("dataFine")
    private String _dataFine;

    @SerializedName("dataInizio")
    private String _dataInizio;

    @SerializedName("descAzienda")
    private String _descAzienda;

    @SerializedName("foto")
    private List<String> _foto;

    /**
     * Each element is an Indirizzo with its own link, mail and telefono, kept apart from the
     * same-named fields of the Offerta itself.
     */
    @SerializedName("indirizzi")
    private List<Indirizzo> _indirizzi;

    @SerializedName("link")
    private String _link;

    @SerializedName("mail")
    private String _mail;

    @SerializedName("nomeAzienda")
    private String _nomeAzienda;

    /**
     * Defaults to false when the offertaAttiva key is absent, so a missing key reads the same as
     * an explicit false.
     */
    @SerializedName("offertaAttiva")
    private boolean _offertaAttiva;

    /**
     * Plain int read from the ord key; it defaults to 0 when absent, and nothing here sorts by it.
     */
    @SerializedName("ord")
    private int _ord;

    @SerializedName("paginaFB")
    private String _paginaFB;

    @SerializedName("telefono")
    private String _telefono;

    @SerializedName("testo")
    private String _testo;

    @SerializedName("testoNotifica")
    private String _testoNotifica;

    /**
     * A single string, kept apart from the foto list; both stay null when their keys are missing.
     */
    @SerializedName("thumb")
    private String _thumb;

    @SerializedName("titolo")
    private String _titolo;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public List<String> getFoto() {
        return _foto;
    }

    public void setFoto(List<String> _foto) {
        this._foto = _foto;
    }

    public List<Indirizzo> getIndirizzi() {
        return _indirizzi;
    }

    public void setIndirizzi(List _indirizzi) {
        this._indirizzi = _indirizzi;
    }

    public String getLink() {
        return _link;
    }

    public void setLink(String _link) {
        this._link = _link;
    }

    public String getNomeAzienda() {
        return _nomeAzienda;
    }

    public void setNomeAzienda(String _nomeAzienda) {
        this._nomeAzienda = _nomeAzienda;
    }

    public boolean isOffertaAttiva() {
        return _offertaAttiva;
    }

    public void setOffertaAttiva(boolean _offertaAttiva) {
        this._offertaAttiva = _offertaAttiva;
    }

    public String getTesto() {
        return _testo;
    }

    public void setTesto(String _testo) {
        this._testo = _testo;
    }

    public String getTestoNotifica() {
        return _testoNotifica;
    }

    public void setTestoNotifica(String _testoNotifica) {
        this._testoNotifica = _testoNotifica;
    }

    public String getTitolo() {
        return _titolo;
    }

    public void setTitolo(String _titolo) {
        this._titolo = _titolo;
    }

    public String getPaginaFB() {
        return _paginaFB;
    }

    public void setPaginaFB(String _paginaFB) {
        this._paginaFB = _paginaFB;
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

    /**
     * Non-static inner class, so code outside Offerta needs an enclosing instance to create one,
     * as in offerta.new Indirizzo(); its four fields map the keys indirizzo, link, mail and
     * telefono.
     */
    public class Indirizzo {
        @SerializedName("indirizzo")
        private String _indirizzo;

        @SerializedName("link")
        private String _link;

        @SerializedName("mail")
        private String _mail;

        @SerializedName("telefono")
        private String _telefono;

        public String getIndirizzo() {
            return _indirizzo;
        }

        public void setIndirizzo(String _indirizzo) {
            this._indirizzo = _indirizzo;
        }

        public String getLink() {
            return _link;
        }

        public void setLink(String _link) {
            this._link = _link;
        }

        public String getMail() {
            return _mail;
        }

        public void setMail(String _mail) {
            this._mail = _mail;
        }

        public String getTelefono() {
            return _telefono;
        }

        public void setTelefono(String _telefono) {
            this._telefono = _telefono;
        }
    }
}
