/*
 * Holds one question as Gson fills it from the server's JSON, with fields matched by their names.
 */
package com.ralvolio.app.qingwen.model;

public class QuestionModel {
    String id_question, id_user, nm_lengkap, pertanyaan, photo;
    /**
     * The counts and times also arrive as strings, so screens show them as they are without
     * parsing.
     */
    String waktu, tanggal, perbarui, jml_like, count_answer;

    public String getId_question() {
        return id_question;
    }

    public String getId_user() {
        return id_user;
    }

    public String getNm_lengkap() {
        return nm_lengkap;
    }

    public String getPertanyaan() {
        return pertanyaan;
    }

    public String getPhoto() {
        return photo;
    }

    public String getWaktu() {
        return waktu;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getPerbarui() {
        return perbarui;
    }

    public String getJml_like() {
        return jml_like;
    }

    public String getCount_answer() {
        return count_answer;
    }
}
