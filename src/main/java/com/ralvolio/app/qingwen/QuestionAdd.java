/*
 * Lets the logged-in user post a question, optionally with a picture picked from the device. A
 * picture chosen through the gallery picker is resolved to a file path in onActivityResult and
 * previewed. On send, checkNull must pass first. With a picture the file is uploaded, and only
 * after the server answers with code "1" is the question added under the same generated file name.
 * Without one the question is added at once with the text "null" as the image name. Success on
 * either path opens MainActivity, and a reset button clears the text, the picture path and the
 * preview.
 */
package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.ApiRequest;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.BitmapPreview;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionAdd extends AppCompatActivity {
    public static final String TAG = QuestionAdd.class.getSimpleName();
    /**
     * Request code that ties the gallery pick started by btnChoosePhoto to the branch in
     * onActivityResult.
     */
    public static final int PICK_IMAGE = 1;

    SessionManager mSessionManager;
    ProgressDialog pd;

    EditText etPertanyaan;
    ImageView imgHolder;
    Button btnChoosePhoto, btnKirim, btnReset;
    /**
     * path_photo holds the picked picture's file path, or null when none is picked or after reset;
     * its value alone decides which send path runs.
     */
    String id_user, path_photo;
    /**
     * Set by checkNull before the send handler reads it, so its initial null is never unboxed.
     */
    Boolean completeForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add);
        setTitle("Qing Wen!");
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        etPertanyaan = findViewById(R.id.etPertanyaan);
        // Gives the keyboard a Done action. setRawInputType then asks for a plain-text keyboard
        // while leaving the view's other settings from the layout unchanged.
        etPertanyaan.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPertanyaan.setRawInputType(InputType.TYPE_CLASS_TEXT);

        imgHolder = findViewById(R.id.imgHolder);
        btnChoosePhoto = findViewById(R.id.btnChoosePhoto);
        btnKirim = findViewById(R.id.btnKirim);
        btnReset = findViewById(R.id.btnReset);
        pd = new ProgressDialog(this);

        // Get user ID from Session Manager
        mSessionManager = new SessionManager(QuestionAdd.this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        // ACTION //
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The handler reads completeForm rather than the return value, and both carry the
                // same result.
                checkNull();

                if (completeForm) {

                    pd.setMessage("Mohon tunggu...");
                    pd.setCancelable(false);
                    pd.show();

                    // Random
                    Random rand = new Random();
                    // nextInt(99999) yields a suffix from 0 to 99998.
                    int random_suffix = rand.nextInt(99999);

                    // Get Question
                    String pertanyaan = etPertanyaan.getText().toString();

                    // Get Picture
                    if (path_photo != null) {
                        // Add Data with Picture
                        File file = new File(path_photo);

                        // The original file name is dropped entirely. The upload is named from the
                        // user ID and the suffix, e.g. user "7" and suffix 4021 give "7_4021.jpg".
                        // The same name is passed with the question below.
                        String random_img_name = id_user + "_" + random_suffix + ".jpg";

                        // The server receives the part under the form field "imageupload" with the
                        // generated name. The body is the whole file, sent as image/jpeg whatever
                        // format was picked.
                        MultipartBody.Part fileUpload = MultipartBody.Part.createFormData
                                ("imageupload", random_img_name,
                                        RequestBody.create(MediaType.parse("image/jpeg"), file));

                        ApiRequest api = RetroServer.getRequestService();

                        /**
                         * upload image and data in 1 click
                         */
                        Call<ResponseModel> call = api.questionUploadPic(fileUpload);
                        // Built now but enqueued only inside the upload callback, so no question
                        // is submitted unless the upload returns code "1".
                        final Call<ResponseModel> query = api.addQuestionData(id_user, pertanyaan, random_img_name);

                        call.enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                                // Tutup Progress Dialog
                                pd.dismiss();

                                Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));
                                // A missing body becomes an empty code, which matches neither
                                // branch below, so only the dialog is closed.
                                String kode = response.body() != null ? response.body().getKode() : "";

                                // Code 101 is handled as a picture over 2 MB, and the preview is
                                // hidden. path_photo keeps its path, so sending again retries the
                                // same file. Codes other than 1 and 101 only close the dialog.
                                if (kode.equals("101")) {
                                    Toast.makeText(QuestionAdd.this, "Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", Toast.LENGTH_SHORT).show();
                                    imgHolder.setImageBitmap(null);
                                    imgHolder.setVisibility(View.GONE);
                                } else if (kode.equals("1")) {
                                    // Tambahkan pertanyaan
                                    pd.show();
                                    query.enqueue(new Callback<ResponseModel>() {
                                        @Override
                                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                                            // Tutup
                                            pd.dismiss();

                                            Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getKode() : response.code()));
                                            String kode = response.body() != null ? response.body().getKode() : "";

                                            // Only code "1" counts as success. Any other code or a
                                            // missing body gets the failure toast, and the form
                                            // keeps its contents.
                                            if (kode.equals("1")) {
                                                Toast.makeText(QuestionAdd.this, "Pertanyaan Anda berhasil ditambahkan.", Toast.LENGTH_SHORT).show();
                                                Intent goHome = new Intent(QuestionAdd.this, MainActivity.class);
                                                startActivity(goHome);
                                            } else {
                                                Toast.makeText(QuestionAdd.this, "Maaf, terjadi kesalahan pada saat menambahkan pertanyaan Anda.", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                                            // Tutup
                                            pd.dismiss();
                                            Log.e(TAG, "onFailure: " + t.getMessage() );
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                // Tutup
                                pd.dismiss();
                                Log.e(TAG, "onFailure: " + t.getMessage() );
                            }
                        });



                        /**
                         * End Upload Image
                         */
                    } else {
                        // Add Data without Picture

                        ApiRequest api = RetroServer.getRequestService();
                        // The text "null" is sent as the image name when no picture is chosen.
                        Call<ResponseModel> call = api.addQuestionData(id_user, pertanyaan, "null");

                        call.enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                                // Tutup
                                pd.dismiss();

                                Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getKode() : response.code()));
                                String kode = response.body() != null ? response.body().getKode() : "";

                                if (kode.equals("1")) {
                                    Toast.makeText(QuestionAdd.this, "Pertanyaan Anda berhasil dikirim.", Toast.LENGTH_SHORT).show();
                                    Intent goHome = new Intent(QuestionAdd.this, MainActivity.class);
                                    startActivity(goHome);
                                } else {
                                    Toast.makeText(QuestionAdd.this, "Maaf, terjadi kesalahan pada saat menambahkan pertanyaan Anda.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                // Tutup Progress Dialog
                                pd.dismiss();
                                Log.e(TAG, "onFailure: " + t.getMessage() );
                            }
                        });
                    }


                }
            }
        });

        btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a picker over the internal-storage image collection. The chosen item's URI
                // comes back to onActivityResult under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPertanyaan.setText("");
                // Clearing path_photo makes the next send take the no-picture path. The bitmap
                // stays on the hidden view until a new pick replaces it.
                path_photo = null;
                imgHolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks an empty question with an error on the field and stores the result in completeForm.
     * matches("") is true only for a zero-length string, so text made only of spaces passes.
     */
    public Boolean checkNull() {
        if (etPertanyaan.getText().toString().matches("")) {
            etPertanyaan.setError("Pertanyaan Anda tidak boleh kosong.");
            completeForm = false;
        } else {
            completeForm = true;
        }
        return completeForm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick fails this check and leaves any earlier path_photo and preview in
        // place.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            Uri uri = data.getData();

            // Asks the provider for the DATA column, the file's path on disk, because both the
            // upload and the preview need a File rather than a URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            if (cursor != null) {
                // The query targets a single picked item, so only the first row is read.
                cursor.moveToFirst();

                // Resolve the file path of the picked image
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // If the provider returns no path, path_photo becomes null, the preview is left
                // unchanged, and the question is sent without a picture.
                path_photo = cursor.getString(columnIndex);
                cursor.close();

                if (path_photo != null) {
                    File imgFile = new File(path_photo);
                    imgHolder.setVisibility(View.VISIBLE);
                    // The preview is decoded from the same path that the send button will upload.
                    imgHolder.setImageBitmap(BitmapPreview.decode(imgFile.getAbsolutePath()));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the login check whenever the screen returns to the foreground.
        mSessionManager.checkLogin();
    }
}
