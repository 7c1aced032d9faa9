package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.model.UserDataModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with username and password and stores the session. A user who is already
 * signed in goes straight on to MainActivity.
 */
public class Login extends AppCompatActivity {
    private static final String TAG = Login.class.getSimpleName();
    EditText etUsername, etPassword;
    Button btnLogin, btnRegister;
    ProgressDialog pd;
    SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        pd = new ProgressDialog(this);

        mSessionManager = new SessionManager(this);
        if (mSessionManager.isLogin()) {
            startActivity(new Intent(Login.this, MainActivity.class));
            finish();
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                if (username.matches("")) {
                    etUsername.setError("Username tidak boleh kosong.");
                }
                if (password.matches("")) {
                    etPassword.setError("Password tidak boleh kosong.");
                }
                if (username.matches("") || password.matches("")) {
                    return;
                }

                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();

                RetroServer.getRequestService().login(username, password)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                pd.dismiss();
                                Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    UserDataModel user = response.body().getData_user().get(0);
                                    mSessionManager.storeLogin(user.getId_user(), user.getNm_lengkap());
                                    startActivity(new Intent(Login.this, MainActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(Login.this, "Maaf, username atau password Anda salah.", Toast.LENGTH_SHORT).show();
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

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
    }
}
