/*
 * Declares the Retrofit service for the app's server scripts: each method binds one script path to
 * an HTTP request, and every call returns a Call<ResponseModel>, so all responses are parsed into
 * the same envelope type. Most methods send URL-encoded form fields, two send a single multipart
 * file part, and four GET methods take a caller-built URL instead of a fixed path. Picture
 * handling is split across calls: one method sends the file bytes, and another sends only a
 * picture name together with the user or question id.
 */
package com.ralvolio.app.qingwen.api;

import com.ralvolio.app.qingwen.model.ResponseModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiRequest {
    /**
     * The paths have no leading slash, so Retrofit resolves them against the base URL's own path;
     * with a leading slash they would resolve from the host root instead.
     */
    String url_login = "mod_login/login.php";
    String url_register = "mod_register/register.php";
    String url_profile_detail = "mod_profile/profile_detail.php";
    String url_profile_update = "mod_profile/profile_update.php";
    String url_profile_upload_pic = "mod_profile/profile_upload_pic.php";
    String url_profile_update_pic = "mod_profile/profile_update_pic.php";
    String url_profile_delete_pic = "mod_profile/profile_delete_pic.php";
    String url_profile_change_password = "mod_profile/profile_change_password.php";
    String url_profile_question_list = "mod_profile/profile_question_list.php";
    String url_profile_visit = "mod_profile/profile_visit.php";
    String url_profile_question_update = "mod_profile/profile_question_update.php";
    String url_profile_question_delete = "mod_profile/profile_question_delete.php";
    String url_profile_question_delete_pic = "mod_profile/profile_question_delete_pic.php";
    String url_question_add = "mod_question/question_add.php";
    String url_ranking_list = "mod_ranking/ranking_list.php";
    String url_question_upload_pic = "mod_question/question_upload_pic.php";
    String url_question_list = "mod_question/question_list.php";
    String url_answer_add = "mod_answer/answer_add.php";
    String url_answer_list = "mod_answer/answer_list.php";
    String url_question_search = "mod_question/question_search.php";
    String url_question_like = "mod_question/question_like.php";
    String url_question_dislike = "mod_question/question_dislike.php";
    String url_question_like_check = "mod_question/question_like_check.php";
    String url_answer_like_check = "mod_answer/answer_like_check.php";
    String url_answer_like = "mod_answer/answer_like.php";
    String url_answer_dislike = "mod_answer/answer_dislike.php";
    String url_report_question = "mod_report/report_question.php";
    String url_report_bug = "mod_report/report_bug.php";

    @FormUrlEncoded
    @POST(url_login)
    Call<ResponseModel> login(
            @Field("username") String username,
            @Field("password") String password
    );

    /**
     * The arguments are positional: swapping two String arguments at a call site compiles without
     * error but sends each value under the other key.
     */
    @FormUrlEncoded
    @POST(url_register)
    Call<ResponseModel> register(
            @Field("nm_lengkap") String nm_lengkap,
            @Field("tgl_lahir") String tgl_lahir,
            @Field("tempat_lahir") String tempat_lahir,
            @Field("pekerjaan") String pekerjaan,
            @Field("negara_domisili") String negara_domisili,
            @Field("status") String status,
            @Field("facebook") String facebook,
            @Field("instagram") String instagram,
            @Field("website") String website,
            @Field("email") String email,
            @Field("username") String username,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST(url_profile_detail)
    Call<ResponseModel> profileDetail(
            @Field("id_user") String id_user
    );

    /**
     * Sends the same profile keys as register except email, username and password, with id_user
     * added to identify the account being changed.
     */
    @FormUrlEncoded
    @POST(url_profile_update)
    Call<ResponseModel> profileUpdate(
            @Field("id_user") String id_user,
            @Field("nm_lengkap") String nm_lengkap,
            @Field("tgl_lahir") String tgl_lahir,
            @Field("tempat_lahir") String tempat_lahir,
            @Field("pekerjaan") String pekerjaan,
            @Field("negara_domisili") String negara_domisili,
            @Field("status") String status,
            @Field("facebook") String facebook,
            @Field("instagram") String instagram,
            @Field("website") String website
    );

    /**
     * The part's form name and file name come from the MultipartBody.Part the caller builds, not
     * from this declaration, so they must match what the upload script expects.
     */
    @Multipart
    @POST(url_profile_upload_pic)
    Call<ResponseModel> profileUploadPic(
            @Part MultipartBody.Part pic
    );

    /**
     * Sends only the stored picture name, not the file bytes, which travel separately through
     * profileUploadPic.
     */
    @FormUrlEncoded
    @POST(url_profile_update_pic)
    Call<ResponseModel> profileUpdatePic(
            @Field("id_user") String id_user,
            @Field("pic_name") String pic_name
    );

    @FormUrlEncoded
    @POST(url_profile_delete_pic)
    Call<ResponseModel> profileDeletePic(
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_profile_change_password)
    Call<ResponseModel> profileChangePass(
            @Field("id_user") String id_user,
            @Field("pass_lama") String pass_lama,
            @Field("pass_baru") String pass_baru
    );

    /**
     * Both the question id and the user id are sent on each question edit and delete call in this
     * group.
     */
    @FormUrlEncoded
    @POST(url_profile_question_delete)
    Call<ResponseModel> profileQuestionDelete(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_profile_question_delete_pic)
    Call<ResponseModel> profileQuestionDeletePic(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user,
            @Field("photo") String photo
    );

    /**
     * Updates text and picture name together, so a caller keeping the old picture has to pass its
     * current name back in photo.
     */
    @FormUrlEncoded
    @POST(url_profile_question_update)
    Call<ResponseModel> profileQuestionUpdate(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user,
            @Field("pertanyaan") String pertanyaan,
            @Field("photo") String photo
    );

    @FormUrlEncoded
    @POST(url_profile_visit)
    Call<ResponseModel> profileVisit(
            @Field("id_user") String id_user
    );

    /**
     * The photo argument is a name string like in profileQuestionUpdate; the image file itself
     * goes through questionUploadPic.
     */
    @FormUrlEncoded
    @POST(url_question_add)
    Call<ResponseModel> addQuestionData(
            @Field("id_user") String id_user,
            @Field("pertanyaan") String pertanyaan,
            @Field("photo") String photo
    );

    @Multipart
    @POST(url_question_upload_pic)
    Call<ResponseModel> questionUploadPic(
            @Part MultipartBody.Part pic
    );

    @GET
    Call<ResponseModel> getQuestionData(
            @Url String url
    );

    @FormUrlEncoded
    @POST(url_answer_add)
    Call<ResponseModel> addAnswerData(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user,
            @Field("jawaban") String jawaban
    );

    /**
     * Takes a caller-built URL in the same way as getQuestionData.
     */
    @GET
    Call<ResponseModel> getAnswerData(
            @Url String url
    );

    /**
     * Takes a caller-built URL in the same way as getQuestionData.
     */
    @GET
    Call<ResponseModel> getProfileQuestionData(
            @Url String url
    );

    /**
     * Takes a caller-built URL; any search text placed in it must already be URL-encoded by the
     * caller.
     */
    @GET
    Call<ResponseModel> getQuestionSearch(
            @Url String url
    );

    /**
     * Unlike the other GET methods, this one has a fixed path and takes no parameters.
     */
    @GET(url_ranking_list)
    Call<ResponseModel> getRankingList();

    /**
     * Question likes use three separate endpoints (check, add, remove), each keyed by the same
     * id_question and id_user pair.
     */
    @FormUrlEncoded
    @POST(url_question_like_check)
    Call<ResponseModel> checkQuestionLike(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_question_like)
    Call<ResponseModel> addQuestionLike(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_question_dislike)
    Call<ResponseModel> removeQuestionLike(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user
    );

    /**
     * Answer likes mirror the question-like endpoints but are keyed by id_answer instead of
     * id_question.
     */
    @FormUrlEncoded
    @POST(url_answer_like_check)
    Call<ResponseModel> checkAnswerLike(
            @Field("id_answer") String id_answer,
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_answer_like)
    Call<ResponseModel> addAnswerLike(
            @Field("id_answer") String id_answer,
            @Field("id_user") String id_user
    );

    @FormUrlEncoded
    @POST(url_answer_dislike)
    Call<ResponseModel> removeAnswerLike(
            @Field("id_answer") String id_answer,
            @Field("id_user") String id_user
    );

    /**
     * Sends the question id, the reporting user and the reason text for a report.
     */
    @FormUrlEncoded
    @POST(url_report_question)
    Call<ResponseModel> addReportQuestion(
            @Field("id_question") String id_question,
            @Field("id_user") String id_user,
            @Field("alasan") String alasan
    );

    /**
     * Takes no question id, only the user and the message text.
     */
    @FormUrlEncoded
    @POST(url_report_bug)
    Call<ResponseModel> addReportBug(
            @Field("id_user") String id_user,
            @Field("pesan") String pesan
    );
}
