package com.daltabex.application.model;

/**
 * An extra question asked on an interpreted fortune, with its answer and the user's star vote.
 * durum is "bekliyor" until answered and "cevaplandı" after; yildiz 0 means not voted yet.
 */
public class AdditionalQuestion {

    /**
     * Every string starts as "" so a getter returns null only if a setter was given null.
     */
    private String id = "";
    private String durum = "";
    private String ucret = "";
    private String tarih_ilk = "";
    private String tarih_son = "";
    private String soru = "";
    private String cevap = "";
    /**
     * Defaults to 0, which this class treats as not voted yet.
     */
    private int yildiz;

    public AdditionalQuestion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDurum() {
        return durum;
    }

    public void setDurum(String durum) {
        this.durum = durum;
    }

    public void setUcret(String ucret) {
        this.ucret = ucret;
    }

    public String getTarih_ilk() {
        return tarih_ilk;
    }

    public void setTarih_ilk(String tarih_ilk) {
        this.tarih_ilk = tarih_ilk;
    }

    public void setTarih_son(String tarih_son) {
        this.tarih_son = tarih_son;
    }

    public String getSoru() {
        return soru;
    }

    public void setSoru(String soru) {
        this.soru = soru;
    }

    public String getCevap() {
        return cevap;
    }

    public void setCevap(String cevap) {
        this.cevap = cevap;
    }

    public int getYildiz() {
        return yildiz;
    }

    public void setYildiz(int yildiz) {
        this.yildiz = yildiz;
    }
}
