/*
 * Holds one answer row as received from the server, with plain getters and setters and no logic.
 * Every value, including counts and date parts, is kept as a String, so callers parse numbers
 * themselves.
 */
package com.ralvolio.app.qingwen.model;

public class AnswerModel {
    /**
     * The fields are package-private and have no initializers, so any key missing from a response
     * leaves its field null; under name-based JSON mapping, renaming a field also changes the key
     * it binds to.
     */
    String id_answer, id_question, id_user, nm_lengkap, jawaban;
    /**
     * jml_like is text, so ordering answers by likes needs a numeric parse; comparing "10" with
     * "9" as strings puts "10" first.
     */
    String waktu, tanggal, jml_like, aktif;

    public String getId_answer() {
        return id_answer;
    }

    public void setId_answer(String id_answer) {
        this.id_answer = id_answer;
    }

    public String getId_question() {
        return id_question;
    }

    public void setId_question(String id_question) {
        this.id_question = id_question;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getNm_lengkap() {
        return nm_lengkap;
    }

    public void setNm_lengkap(String nm_lengkap) {
        this.nm_lengkap = nm_lengkap;
    }

    public String getJawaban() {
        return jawaban;
    }

    public void setJawaban(String jawaban) {
        this.jawaban = jawaban;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getJml_like() {
        return jml_like;
    }

    public void setJml_like(String jml_like) {
        this.jml_like = jml_like;
    }

    public String getAktif() {
        return aktif;
    }

    public void setAktif(String aktif) {
        this.aktif = aktif;
    }
}
