/*
 * Holds one ranking row as Gson fills it by field name.
 */
package com.ralvolio.app.qingwen.model;

public class RankingModel {
    /**
     * no is the row's rank and poin the user's points, both kept as text.
     */
    String no, id_user, nm_lengkap, poin;

    public String getNo() {
        return no;
    }

    public String getId_user() {
        return id_user;
    }

    public String getNm_lengkap() {
        return nm_lengkap;
    }

    public String getPoin() {
        return poin;
    }
}
