/*
 * Shows a read-only profile of the user whose ID arrives in the "id_user" intent extra. onCreate
 * binds the views, covers the screen with a non-cancellable progress dialog and asks the server
 * for that profile. The callback closes the dialog on both success and failure. When the result
 * code is "1" it fills the fields from the first user record and the answer and like counts;
 * otherwise it shows an error toast. A button leads to the main screen.
 */
package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.ralvolio.app.qingwen.util.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileVisit extends AppCompatActivity {
    public static final String TAG = ProfileVisit.class.getSimpleName();
    /**
     * ID of the profile being viewed, taken from the intent rather than from the session.
     */
    String id_user;

    ProgressDialog pd;
    SessionManager mSessionManager;
    TextView tvNmLengkap, tvPekerjaan, tvNegaraDomisili, tvStatus,
            tvFacebook, tvInstagram, tvWebsite, tvJumlahJawaban, tvJmlLike;
    CircleImageView imgHolder;
    Button btnHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visit);
        setTitle("Profile");

        tvNmLengkap = findViewById(R.id.tvNmLengkap);
        tvPekerjaan = findViewById(R.id.tvPekerjaan);
        tvNegaraDomisili = findViewById(R.id.tvNegaraDomisili);
        tvStatus = findViewById(R.id.tvStatus);
        tvFacebook = findViewById(R.id.tvFacebook);
        tvInstagram = findViewById(R.id.tvInstagram);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvJumlahJawaban = findViewById(R.id.tvJumlahJawaban);
        tvJmlLike = findViewById(R.id.tvJmlLike);
        btnHome = findViewById(R.id.btnHome);
        imgHolder = findViewById(R.id.imgHolder);
        pd = new ProgressDialog(this);

        // Session Mgnt
        mSessionManager = new SessionManager(this);
        // The returned login map is discarded; this screen takes the ID to show from the intent
        // instead.
        mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();

        // ID
        Intent intent = getIntent();
        // If the extra is missing, id_user is null and goes to profileVisit as null.
        id_user = intent.getStringExtra("id_user");

        pd.setMessage("Mohon tunggu...");
        // The user cannot dismiss the dialog, so it stays until one of the two callbacks closes
        // it.
        pd.setCancelable(false);
        pd.show();

        ApiRequest api = RetroServer.getRequestService();

        Call<ResponseModel> call = api.profileVisit(id_user);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                // Tutup Progress Dialog
                pd.dismiss();

                // An HTTP error has no body, so the status code is logged in place of the server
                // message.
                Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                ResponseModel model = response.body();

                // A null body or any code other than "1" leads to the error toast. Only index 0 of
                // data_user is read, so a successful reply must carry at least one record.
                if (model != null && model.getKode().equals("1")) {
                    // Ambil data dari server
                    List<UserDataModel> data_user = model.getData_user();

                    tvNmLengkap.setText(data_user.get(0).getNm_lengkap());
                    tvPekerjaan.setText(data_user.get(0).getPekerjaan());
                    tvNegaraDomisili.setText(data_user.get(0).getNegara_domisili());
                    tvStatus.setText(data_user.get(0).getStatus());
                    tvFacebook.setText(data_user.get(0).getFacebook());
                    tvInstagram.setText(data_user.get(0).getInstagram());
                    tvWebsite.setText(data_user.get(0).getWebsite());
                    tvJumlahJawaban.setText(model.getCount_answer());
                    tvJmlLike.setText(model.getCount_like());

                    // Get Photo
                    if (data_user.get(0).getPhoto().equals("null")) {
                        imgHolder.setImageResource(R.drawable.profile_pic);
                    } else {
                        // Glide shows a half-size thumbnail first, fades in the full image, and
                        // keeps both the downloaded and the resized copies in its disk cache.
                        Glide.with(ProfileVisit.this)
                                .load(RetroServer.base_url + "profile_photos/" + data_user.get(0).getPhoto())
                                .thumbnail(0.5f)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgHolder);
                    }

                } else {
                    Toast.makeText(ProfileVisit.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                pd.dismiss();
                Log.e(TAG, "onFailure: " + t.getMessage() );
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity on top of this screen without finishing it.
                Intent goHome = new Intent(ProfileVisit.this, MainActivity.class);
                startActivity(goHome);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the login check whenever the screen returns to the foreground.
        mSessionManager.checkLogin();
    }
}
