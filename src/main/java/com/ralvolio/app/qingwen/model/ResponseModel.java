/*
 * Acts as the one response envelope for every ApiRequest call: kode and pesan carry the call's
 * status text, the count and page fields carry numbers as Strings, and four typed lists carry the
 * payload. Each endpoint fills only the parts it returns, and the rest stay null.
 */
package com.ralvolio.app.qingwen.model;

import java.util.List;

public class ResponseModel {
    /**
     * The numeric fields are Strings, so a caller paging through results must parse last_page
     * first; for example, Integer.parseInt("3") gives 3, which it can compare with the current
     * page number.
     */
    String kode, pesan, count_data, count_answer, count_like, last_page;
    /**
     * None of the lists has an initializer, so a list the response does not include stays null,
     * not empty; callers must null-check before iterating or calling size().
     */
    List<QuestionModel> data_question;
    List<AnswerModel> data_answer;
    List<UserDataModel> data_user;
    List<RankingModel> data_ranking;

    public String getCount_like() {
        return count_like;
    }

    public void setCount_like(String count_like) {
        this.count_like = count_like;
    }

    public String getCount_answer() {
        return count_answer;
    }

    public void setCount_answer(String count_answer) {
        this.count_answer = count_answer;
    }

    public String getLast_page() {
        return last_page;
    }

    public void setLast_page(String last_page) {
        this.last_page = last_page;
    }

    public String getCount_data() {
        return count_data;
    }

    public void setCount_data(String count_data) {
        this.count_data = count_data;
    }

    public List<AnswerModel> getData_answer() {
        return data_answer;
    }

    public void setData_answer(List<AnswerModel> data_answer) {
        this.data_answer = data_answer;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getPesan() {
        return pesan;
    }

    public void setPesan(String pesan) {
        this.pesan = pesan;
    }

    public List<QuestionModel> getData_question() {
        return data_question;
    }

    public void setData_question(List<QuestionModel> data_question) {
        this.data_question = data_question;
    }

    public List<UserDataModel> getData_user() {
        return data_user;
    }

    public void setData_user(List<UserDataModel> data_user) {
        this.data_user = data_user;
    }

    public List<RankingModel> getData_ranking() {
        return data_ranking;
    }

    public void setData_ranking(List<RankingModel> data_ranking) {
        this.data_ranking = data_ranking;
    }
}
