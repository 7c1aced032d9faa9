/*
 * Shows the signed-in user's profile from the backend and lets them change, upload or delete the
 * profile photo, open other profile screens, or log out. onCreate reads the user id from the
 * session, asks the backend for the profile and fills the views from the reply. Picking a photo
 * returns through onActivityResult, which stores its file path in path_photo, previews it and
 * swaps the choose and upload buttons. The upload button then sends the file and, only if that
 * succeeds, records the new file name with a second call. One progress dialog is shared by all
 * these requests, and successful photo changes call finish() and then startActivity(getIntent()),
 * so the screen reloads with fresh data.
 */
package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.ApiRequest;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.model.UserDataModel;
import com.ralvolio.app.qingwen.util.BitmapPreview;
import com.ralvolio.app.qingwen.util.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends AppCompatActivity {
    public static final String TAG = Profile.class.getSimpleName();
    TextView tvUsername, tvNmLengkap, tvPekerjaan, tvStatus, tvEmail, tvTglLahir, tvTempatLahir, tvNegaraDomisili, tvFacebook, tvInstagram, tvWebsite, tvJmlLike, tvJmlJawaban;
    Button btnEditProfile, btnChangePassword, btnMyQuestion, btnUploadPhoto, btnChoosePhoto, btnDeletePhoto, btnLogout;
    CircleImageView imgHolder;
    /**
     * Set once in onCreate from the session map. It is the key for every backend call here and the
     * prefix of each uploaded file name.
     */
    String id_user;
    /**
     * Reused by every request on this screen, so each callback, success or failure, dismisses it
     * before doing anything else.
     */
    ProgressDialog pd;
    SessionManager mSessionManager;
    /**
     * Absolute path of the picked image, resolved from the media store in onActivityResult. The
     * upload click reads it, so a photo must be picked first.
     */
    String path_photo;
    /**
     * Request code passed to startActivityForResult and matched again in the switch in
     * onActivityResult.
     */
    final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Referensi
        tvUsername = findViewById(R.id.tvUsername);
        tvNmLengkap = findViewById(R.id.tvNmLengkap);
        tvTglLahir = findViewById(R.id.tvTglLahir);
        tvTempatLahir = findViewById(R.id.tvTempatLahir);
        tvPekerjaan = findViewById(R.id.tvPekerjaan);
        tvNegaraDomisili = findViewById(R.id.tvNegaraDomisili);
        tvStatus = findViewById(R.id.tvStatus);
        tvFacebook = findViewById(R.id.tvFacebook);
        tvInstagram = findViewById(R.id.tvInstagram);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvEmail = findViewById(R.id.tvEmail);
        tvJmlJawaban = findViewById(R.id.tvJumlahJawaban);
        tvJmlLike = findViewById(R.id.tvJmlLike);
        imgHolder = findViewById(R.id.imgHolder);
        btnChoosePhoto = findViewById(R.id.btnChoosePhoto);
        btnUploadPhoto = findViewById(R.id.btnUploadPhoto);
        btnDeletePhoto = findViewById(R.id.btnDeletePhoto);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnMyQuestion = findViewById(R.id.btnMyQuestion);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnLogout = findViewById(R.id.btnLogout);
        pd = new ProgressDialog(this);

        //Membaca session user id
        mSessionManager = new SessionManager(this);
        // The login details are read before checkLogin runs, and id_user is then taken from the
        // "id_user" key of that map.
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        //Retrofit detail profile
        pd.setMessage("Mohon tunggu..");
        pd.setCancelable(false);
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        pd.show();
        RetroServer.getRequestService().profileDetail(id_user)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        pd.dismiss();

                        // Logs the server's message when the body was parsed, otherwise the HTTP
                        // status code.
                        Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                        ResponseModel model = response.body();
                        // Kode "1" means success. Any other kode, or a body that could not be
                        // parsed, leaves the fields as they are in the layout and shows the server
                        // error toast.
                        if (model != null && model.getKode().equals("1")) {

                            // Only the first entry of data_user is read, so a success reply is
                            // expected to carry at least one user record.
                            List<UserDataModel> data_user = model.getData_user();

                            tvUsername.setText(data_user.get(0).getUsername());
                            tvNmLengkap.setText(data_user.get(0).getNm_lengkap());
                            tvTglLahir.setText(data_user.get(0).getTgl_lahir());
                            tvTempatLahir.setText(data_user.get(0).getTempat_lahir());
                            tvPekerjaan.setText(data_user.get(0).getPekerjaan());
                            tvNegaraDomisili.setText(data_user.get(0).getNegara_domisili());
                            tvStatus.setText(data_user.get(0).getStatus());
                            tvFacebook.setText(data_user.get(0).getFacebook());
                            tvInstagram.setText(data_user.get(0).getInstagram());
                            tvWebsite.setText(data_user.get(0).getWebsite());
                            tvEmail.setText(data_user.get(0).getEmail());
                            tvJmlJawaban.setText(model.getCount_answer());
                            tvJmlLike.setText(model.getCount_like());

                            // The photo name is compared with the text "null", not with a Java
                            // null. A user without a photo gets the bundled placeholder drawable.
                            if (data_user.get(0).getPhoto().equals("null")) {
                                imgHolder.setImageResource(R.drawable.profile_pic);
                            } else {
                                // The photo file name is appended to the backend's base URL. A
                                // half-size thumbnail shows first, and both sizes are cached on
                                // disk.
                                Glide.with(Profile.this)
                                        .load(RetroServer.base_url + "profile_photos/"+data_user.get(0).getPhoto())
                                        .thumbnail(0.5f)
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(imgHolder);
                                // Delete is offered only when the user has a stored photo name.
                                btnDeletePhoto.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            Toast.makeText(Profile.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        // A network failure only dismisses the dialog and logs the message. The
                        // views keep their layout defaults and no toast is shown.
                        pd.dismiss();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });

        //OnClick Button
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goEdit = new Intent(Profile.this,ChangePassword.class);
                startActivity(goEdit);
            }
        });

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goEdit = new Intent(Profile.this,ProfileEdit.class);
                startActivity(goEdit);
            }
        });

        btnMyQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goMyQuestion = new Intent(Profile.this,ProfileQuestion.class);
                startActivity(goMyQuestion);
            }
        });

        btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is opened on the media store's internal images collection and limited
                // to image types. Its result comes back through onActivityResult with PICK_IMAGE.
                Intent intentChoosePhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);

                intentChoosePhoto.setType("image/*");
                startActivityForResult(intentChoosePhoto, PICK_IMAGE);
            }
        });

        btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();

                // random_suffix is in 0..99998, which gives each upload a new name even for the
                // same user.
                Random rand = new Random();
                int random_suffix = rand.nextInt(99999);

                // Built from the path stored by onActivityResult, so this click depends on a
                // successful pick having come first.
                final File file = new File(path_photo);
                // The upload is named id_user + "_" + random_suffix. The picked file's own name and
                // extension are dropped. For example, id_user "12" and suffix 4051 give "12_4051.jpg".
                String file_name = id_user + "_" + random_suffix + ".jpg";

                // The part is always labelled image/jpeg, whatever the format of the picked file.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                // The server receives the file bytes in the form field "imageupload", under the
                // generated file_name instead of the original name.
                final MultipartBody.Part part = MultipartBody.Part.createFormData("imageupload", file_name, requestBody);

                ApiRequest request = RetroServer.getRequestService();
                // Both calls are built here, but updatePics is enqueued only after this upload
                // reports kode "1". The database therefore never points at a file name the server
                // did not accept.
                Call<ResponseModel> checkImgSize = request.profileUploadPic(part);

                final Call<ResponseModel> updatePics = request.profileUpdatePic(id_user,file_name);

                //Cek ukuran image
                checkImgSize.enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        pd.dismiss();

                        Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                        // Kode "101" is the server's rejection for a photo over 2 MB. The restart
                        // that follows clears the preview and resets the buttons to their layout
                        // state.
                        if (response.body() != null && response.body().getKode().equals("101")) {
                            Toast.makeText(Profile.this, "Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", Toast.LENGTH_SHORT).show();
                            finish();
                            startActivity(getIntent());
                        } else if (response.body() != null && response.body().getKode().equals("1")){
                            //Jika udah kirim ke server, baru update database.
                            pd.show();
                            updatePics.enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    pd.dismiss();
                                    Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));
                                    // If the record update returns a kode other than "1", the
                                    // dialog closes with no toast and the preview stays on screen.
                                    if (response.body() != null && response.body().getKode().equals("1")) {
                                        Toast.makeText(Profile.this, "Foto profile Anda berhasil diperbarui.", Toast.LENGTH_SHORT).show();
                                        // The buttons are switched back before the restart. The
                                        // restart then reloads the profile, including the new
                                        // photo URL.
                                        btnChoosePhoto.setVisibility(View.VISIBLE);
                                        btnUploadPhoto.setVisibility(View.GONE);
                                        finish();
                                        startActivity(getIntent());
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    pd.dismiss();
                                    Log.e(TAG, "onFailure: " + t.getMessage());
                                }
                            });

                        } else {
                            // Reached for any kode other than "1" or "101", or when the body is
                            // missing.
                            Toast.makeText(Profile.this, "Maaf, terjadi kesalahan pada saat mengupload foto profile.", Toast.LENGTH_SHORT).show();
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

                // The photo is removed by user id alone. On success the restart reloads the
                // profile, which then shows the placeholder because the photo name reads "null".
                RetroServer.getRequestService()
                    .profileDeletePic(id_user)
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            pd.dismiss();
                            if (response.body() != null && response.body().getKode().equals("1")) {
                                Toast.makeText(Profile.this, "Foto Anda telah berhasil dihapus.", Toast.LENGTH_SHORT).show();
                                finish();
                                startActivity(getIntent());
                            }
                            else{
                                Toast.makeText(Profile.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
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

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, and then the session manager's logout runs.
                finish();
                mSessionManager.logout();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves path_photo, the preview and the buttons unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case PICK_IMAGE:
                    // The picker returns a content URI. Querying its DATA column turns it into a
                    // file path that File and the upload can use.
                    Uri uriImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(uriImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        // Only the first row of the query result is read.
                        cursor.moveToFirst();

                        // The column index comes from the same DATA name that was requested in the
                        // projection above.
                        path_photo = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        cursor.close();
                        // When the provider returns no path, path_photo becomes null and the
                        // buttons are not switched.
                        if (path_photo != null) {
                            File imgFile = new File(path_photo);
                            // The preview is decoded scaled down, so that a large photo fits in memory.
                            Bitmap myBitmap = BitmapPreview.decode(imgFile.getAbsolutePath());
                            imgHolder.setImageBitmap(myBitmap);
                            btnUploadPhoto.setVisibility(View.VISIBLE);
                            btnChoosePhoto.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check runs again every time the activity returns to the foreground, not only
        // when it is created.
        mSessionManager.checkLogin();
    }
}
