/*
 * Plain mutable holder for one record, with one getter and one setter per field and no logic
 * between them. Every field except status and conditional is a String, so any conversion of these
 * values is left to callers. Unset Strings stay null and the two ints start at 0. Accessor names
 * keep the field spelling after get or set, as in getfals_byorumlasin, and only the last five
 * pairs capitalise it, as in getWarlockId.
 */
package com.daltabex.application.model;

public class Child
{
    /**
     * Each String here starts as null until its setter runs, and the getters return that null as
     * is, so callers reading a field that was never set must handle null.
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
    private String falcidanmesajsayisi;
    private String mesajsayisi;
    private String kacincisira;
    private String falresmi;
    private String voice;
    private String falid;
    private String sestur;
    private String trcid;
    private String warlockId;

    /**
     * sartliEkSoru, status and conditional, like mesajsayisi and falcidanmesajsayisi, exist here
     * but not in FallarinizModel, which otherwise declares the same fields. Code that copies
     * between the two types has to handle these five separately.
     */
    private String sartliEkSoru;
    /**
     * status and conditional are primitives, so they cannot be null. A record whose value was
     * never set reads back as 0, which cannot be told apart from an explicit 0.
     */
    private int status;
    private int conditional;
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
    public String getmesajsayisi() {
        return mesajsayisi;
    }
    public void setmesajsayisi(String mesajsayisi) {
        this.mesajsayisi = mesajsayisi;
    }
    public String getfalcidanmesajsayisi() {
        return falcidanmesajsayisi;
    }
    public void setfalcidanmesajsayisi(String falcidanmesajsayisi) {
        this.falcidanmesajsayisi = falcidanmesajsayisi;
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

    public String getWarlockId() {
        return warlockId;
    }

    public void setWarlockId(String warlockId) {
        this.warlockId = warlockId;
    }

    /**
     * Stores and returns the raw int with no range check, so any value, negatives included, is
     * kept as given. The same holds for setConditional below.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getConditional() {
        return conditional;
    }

    public void setConditional(int conditional) {
        this.conditional = conditional;
    }

    public String getSartliEkSoru() {
        return sartliEkSoru;
    }

    public void setSartliEkSoru(String sartliEkSoru) {
        this.sartliEkSoru = sartliEkSoru;
    }
}
