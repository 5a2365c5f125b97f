/*
 * Mutable holder with the same String fields and accessors as Child, minus mesajsayisi,
 * falcidanmesajsayisi, sartliEkSoru, status and conditional, so every value here, warlockId
 * included, is text. Each getter returns exactly what its setter last stored, and nothing
 * validates, trims or converts the values.
 */
package com.daltabex.application.model;

public class FallarinizModel
{
    /**
     * All fields start as null. Because they are private, the setters are the only way in, and
     * nothing stops a setter from storing null again after a value was set.
     */
    private String yorum;
    private String tarih;
    private String tip;
    private String fals_byorumlasin;
    private String tipp;
    private String durum;
    private String durumuu;
    private String falciresim;
    private String falciadi;
    private String soru;
    private String ucret;
    private String mesajvarmi;
    private String kacincisira;
    private String falresmi;
    private String voice;
    private String falid;
    private String sestur;
    private String trcid;
    private String warlockId;
    /**
     * Accessor names copy the field names with no capitalisation change after get or set, matching
     * Child, so code written against one type uses the same method names on the other.
     */
    public String getfals_byorumlasin() {
        return fals_byorumlasin;
    }
    public void setfals_byorumlasin(String fals_byorumlasin) {
        this.fals_byorumlasin = fals_byorumlasin;
    }
    public String getmesajvarmi() {
        return mesajvarmi;
    }
    public void setmesajvarmi(String mesajvarmi) {
        this.mesajvarmi = mesajvarmi;
    }
    public String getkacincisira() {
        return kacincisira;
    }
    public void setkacincisira(String kacincisira) {
        this.kacincisira = kacincisira;
    }
    public String getfalresmi() {
        return falresmi;
    }
    public void setfalresmi(String falresmi) {
        this.falresmi = falresmi;
    }
    public String getvoice() {
        return voice;
    }
    public void setvoice(String voice) {
        this.voice = voice;
    }

    public String getsestur() {
        return sestur;
    }
    public void setsestur(String sestur) {
        this.sestur = sestur;
    }

    public String getfalid() {
        return falid;
    }
    public void setfalid(String falid) {
        this.falid = falid;
    }
    public String getfalciadi() {
        return falciadi;
    }
    public void setfalciadi(String falciadi) {
        this.falciadi = falciadi;
    }
    public String gettrcid() {
        return trcid;
    }
    public void settrcid(String trcid) {
        this.trcid = trcid;
    }
    public String getdurum() {
        return durum;
    }
    /**
     * setdurum and setdurumuu write different fields and both take a String. Calling one in place
     * of the other moves the value into the other slot without any error.
     */
    public void setdurum(String durum){
        this.durum = durum;
    }
    public String gettarih() {
        return tarih;
    }
    public void settarih(String tarih) {
        this.tarih = tarih;
    }
    public String getucret() {
        return ucret;
    }
    public void setucret(String ucret) {
        this.ucret = ucret;
    }
    public String gettip() {
        return tip;
    }
    public void settip(String tip) {
        this.tip = tip;
    }
    public String gettipp() {
        return tipp;
    }
    public void settipp(String tipp) {
        this.tipp = tipp;
    }
    public String getfalciresim() {
        return falciresim;
    }
    public void setfalciresim(String falciresim) {
        this.falciresim = falciresim;
    }
    public String getsoru() {
        return soru;
    }
    public void setsoru(String soru) {
        this.soru = soru;
    }
    public String getdurumuu() {
        return durumuu;
    }
    public void setdurumuu(String durumuu) {
        this.durumuu = durumuu;
    }
    public String getyorum() {
        return yorum;
    }
    public void setyorum(String yorum) {
        this.yorum = yorum;
    }

    /**
     * getWarlockId and setWarlockId are the only accessors here that capitalise the name after get
     * or set, the same as in Child.
     */
    public String getWarlockId() {
        return warlockId;
    }

    public void setWarlockId(String warlockId) {
        this.warlockId = warlockId;
    }
}
