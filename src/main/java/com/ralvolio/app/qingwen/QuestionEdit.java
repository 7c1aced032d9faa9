package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.ApiRequest;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.BitmapPreview;
import com.ralvolio.app.qingwen.util.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one of the user's own questions: its text, a new picture (uploaded first, named as in
 * QuestionAdd) or the removal of the current one. Saving opens ProfileQuestion.
 */
public class QuestionEdit extends AppCompatActivity {
    public static final String TAG = QuestionEdit.class.getSimpleName();
    public static final int PICK_IMAGE = 1;

    SessionManager mSessionManager;
    ProgressDialog pd;
    EditText etPertanyaan;
    ImageView imgHolder;
    Button btnChoosePhoto, btnDeletePhoto, btnSimpan;
    String id_user, id_question, photo, path_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_edit);
        setTitle("Ubah Pertanyaan");

        etPertanyaan = findViewById(R.id.etPertanyaan);
        imgHolder = findViewById(R.id.imgHolder);
        btnChoosePhoto = findViewById(R.id.btnChoosePhoto);
        btnDeletePhoto = findViewById(R.id.btnDeletePhoto);
        btnSimpan = findViewById(R.id.btnSimpan);
        pd = new ProgressDialog(this);

        mSessionManager = new SessionManager(this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        Intent intent = getIntent();
        id_question = intent.getStringExtra("id_question");
        photo = intent.getStringExtra("photo");
        etPertanyaan.setText(intent.getStringExtra("pertanyaan"));

        if (!photo.equals("null")) {
            imgHolder.setVisibility(View.VISIBLE);
            btnDeletePhoto.setVisibility(View.VISIBLE);
            Glide.with(QuestionEdit.this)
                    .load(RetroServer.base_url + "question_photos/" + photo)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgHolder);
        }

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pertanyaan = etPertanyaan.getText().toString();
                if (pertanyaan.matches("")) {
                    etPertanyaan.setError("Pertanyaan Anda tidak boleh kosong.");
                    return;
                }
                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();

                if (path_photo == null) {
                    update(pertanyaan, photo);
                    return;
                }
                // A new picture is uploaded first under id_user + "_" + a random number, then the
                // question is saved with that name.
                final String random_img_name = id_user + "_" + new Random().nextInt(99999) + ".jpg";
                MultipartBody.Part fileUpload = MultipartBody.Part.createFormData("imageupload", random_img_name,
                        RequestBody.create(MediaType.parse("image/jpeg"), new File(path_photo)));
                RetroServer.getRequestService().questionUploadPic(fileUpload)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                String kode = response.body() != null ? response.body().getKode() : "";
                                if (kode.equals("1")) {
                                    update(pertanyaan, random_img_name);
                                } else {
                                    pd.dismiss();
                                    if (kode.equals("101")) {
                                        Toast.makeText(QuestionEdit.this, "Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                pd.dismiss();
                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });
            }
        });

        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();
                RetroServer.getRequestService().profileQuestionDeletePic(id_question, id_user, photo)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                pd.dismiss();
                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    Toast.makeText(QuestionEdit.this, "Foto pertanyaan berhasil dihapus.", Toast.LENGTH_SHORT).show();
                                    photo = "null";
                                    imgHolder.setVisibility(View.GONE);
                                    btnDeletePhoto.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(QuestionEdit.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                pd.dismiss();
                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });
            }
        });

        btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    private void update(String pertanyaan, String photo_name) {
        ApiRequest api = RetroServer.getRequestService();
        api.profileQuestionUpdate(id_question, id_user, pertanyaan, photo_name)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        pd.dismiss();
                        if (response.body() != null && response.body().getKode().equals("1")) {
                            Toast.makeText(QuestionEdit.this, "Pertanyaan Anda berhasil diperbarui.", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(QuestionEdit.this, ProfileQuestion.class));
                        } else {
                            Toast.makeText(QuestionEdit.this, "Maaf, pertanyaan Anda gagal diperbarui.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        pd.dismiss();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                path_photo = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                if (path_photo != null) {
                    imgHolder.setVisibility(View.VISIBLE);
                    imgHolder.setImageBitmap(BitmapPreview.decode(path_photo));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.checkLogin();
    }
}
