/*
 * Holds a user's profile as Gson fills it by field name. All thirteen fields are read-only
 * strings.
 */
package com.ralvolio.app.qingwen.model;

public class UserDataModel {
    String id_user, nm_lengkap, tgl_lahir, tempat_lahir, pekerjaan;
    String negara_domisili, status, facebook, instagram, website;
    /**
     * The password is not among these fields, so a profile read never carries it.
     */
    String email, username, photo;

    public String getId_user() {
        return id_user;
    }

    public String getNm_lengkap() {
        return nm_lengkap;
    }

    public String getTgl_lahir() {
        return tgl_lahir;
    }

    public String getTempat_lahir() {
        return tempat_lahir;
    }

    public String getPekerjaan() {
        return pekerjaan;
    }

    public String getNegara_domisili() {
        return negara_domisili;
    }

    public String getStatus() {
        return status;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }
}
