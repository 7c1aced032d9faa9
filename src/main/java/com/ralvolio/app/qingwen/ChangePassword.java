package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the user's password, given the old one. On success it goes back to Profile.
 */
public class ChangePassword extends AppCompatActivity {
    private static final String TAG = ChangePassword.class.getSimpleName();
    EditText etPassLama, etPassBaru;
    Button btnSimpan;
    String id_user;
    ProgressDialog pd;
    SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle("Ganti Password");

        etPassLama = findViewById(R.id.etPassLama);
        etPassBaru = findViewById(R.id.etPassBaru);
        btnSimpan = findViewById(R.id.btnSimpan);
        pd = new ProgressDialog(this);

        mSessionManager = new SessionManager(this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass_lama = etPassLama.getText().toString();
                String pass_baru = etPassBaru.getText().toString();
                if (pass_lama.matches("")) {
                    etPassLama.setError("Password lama tidak boleh kosong.");
                }
                if (pass_baru.matches("")) {
                    etPassBaru.setError("Password baru tidak boleh kosong.");
                }
                if (pass_lama.matches("") || pass_baru.matches("")) {
                    return;
                }

                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();
                RetroServer.getRequestService().profileChangePass(id_user, pass_lama, pass_baru)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                pd.dismiss();
                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    Toast.makeText(ChangePassword.this, "Password Anda berhasil diperbarui.", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ChangePassword.this, "Maaf, password lama Anda salah.", Toast.LENGTH_SHORT).show();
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.checkLogin();
    }
}
