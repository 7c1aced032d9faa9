/*
 * Registers a new account. The Daftar button first runs checkNull, which marks every empty
 * required field and sets completeForm. Only when that is true does it show a progress dialog and
 * send all twelve values as text: nine from the EditTexts and the selected item of each of the
 * three spinners. Both callbacks dismiss the dialog. A body whose kode is "1" toasts success and
 * finishes the screen, and every other reply toasts a refusal and keeps the form. The birth date
 * comes from a DatePickerDialog that writes into etTglLahir.
 */
package com.ralvolio.app.qingwen;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.ResponseModel;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new user with the same profile fields as ProfileEdit, plus email, username and
 * password. On success it returns to Login.
 */
public class Register extends AppCompatActivity {
    private static final String TAG = Register.class.getSimpleName();
    /**
     * These fields are package-private, and LoginTest fills and reads them directly.
     */
    EditText etNmLengkap, etTglLahir, etTempatLahir, etFacebook, etInstagram, etWebsite, etEmail, etUsername, etPassword;
    Spinner spPekerjaan, spNegaraDomisili, spStatus;
    Button btnTglLahir, btnDaftar;
    /**
     * These start as today's date, which the picker opens on. After a pick, month_x holds the
     * 1-based month used in the text.
     */
    int year_x, month_x, day_x;
    ProgressDialog pd;
    static final int DIALOG_ID = 0;
    /**
     * It is a boxed Boolean that stays null until checkNull runs, so checkNull must be called
     * before it is read.
     */
    Boolean completeForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("Daftar");

        etNmLengkap = findViewById(R.id.etNmLengkap);
        etTglLahir = findViewById(R.id.etTglLahir);
        etTempatLahir = findViewById(R.id.etTempatLahir);
        etFacebook = findViewById(R.id.etFacebook);
        etInstagram = findViewById(R.id.etInstagram);
        etWebsite = findViewById(R.id.etWebsite);
        etEmail = findViewById(R.id.etEmail);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        spPekerjaan = findViewById(R.id.spPekerjaan);
        spNegaraDomisili = findViewById(R.id.spNegaraDomisili);
        spStatus = findViewById(R.id.spStatus);
        btnTglLahir = findViewById(R.id.btnTglLahir);
        btnDaftar = findViewById(R.id.btnDaftar);
        pd = new ProgressDialog(this);

        // Only the initial date comes from the calendar, and nothing else uses cal.
        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        spPekerjaan.setAdapter(spinnerAdapter(R.array.pekerjaan));
        spNegaraDomisili.setAdapter(spinnerAdapter(R.array.negara));
        spStatus.setAdapter(spinnerAdapter(R.array.status));

        btnTglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call builds the dialog through onCreateDialog with DIALOG_ID.
                showDialog(DIALOG_ID);
            }
        });

        btnDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNull sets completeForm on every click, so a form fixed after an earlier
                // refusal is judged afresh.
                checkNull();
                if (completeForm) {
                    pd.setMessage("Mohon tunggu...");
                    // While it shows, the dialog can't be cancelled, and each of the two callbacks
                    // dismisses it.
                    pd.setCancelable(false);
                    pd.show();

                    // The spinners send their display text. For example, selection 1 of the
                    // pekerjaan array is sent as "Mahasiswa" in LoginTest.
                    RetroServer.getRequestService()
                            .register(etNmLengkap.getText().toString(), etTglLahir.getText().toString(),
                                    etTempatLahir.getText().toString(), spPekerjaan.getSelectedItem().toString(),
                                    spNegaraDomisili.getSelectedItem().toString(), spStatus.getSelectedItem().toString(),
                                    etFacebook.getText().toString(), etInstagram.getText().toString(),
                                    etWebsite.getText().toString(), etEmail.getText().toString(),
                                    etUsername.getText().toString(), etPassword.getText().toString())
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    pd.dismiss();
                                    // The log shows the server's message, or the HTTP code when
                                    // there is no body.
                                    Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                                    if (response.body() != null && response.body().getKode().equals("1")) {
                                        Toast.makeText(Register.this, "Pendaftaran berhasil, silakan login.", Toast.LENGTH_SHORT).show();
                                        // Finishing returns to the screen that opened Register,
                                        // which is Login in the sign-up flow.
                                        finish();
                                    } else {
                                        // An HTTP error with no body and any kode other than "1"
                                        // both end here, with the same message.
                                        Toast.makeText(Register.this, "Maaf, pendaftaran gagal. Username mungkin sudah dipakai.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    // A failed call gives the user no toast, only a log line, and
                                    // the form stays filled in.
                                    pd.dismiss();
                                    Log.e(TAG, "onFailure: " + t.getMessage());
                                }
                            });
                }
            }
        });
    }

    private ArrayAdapter<CharSequence> spinnerAdapter(int array) {
        // The same layout serves for both the closed spinner and its drop-down rows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array, R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_ID) {
            return new DatePickerDialog(Register.this, dpickerListener, year_x, month_x, day_x);
        }
        // No other dialog id is used, so any other id yields no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            year_x = year;
            // DatePicker months are 0-based. Picking (2000, 2, 5) gives month_x 3, and the text
            // becomes "5-3-2000".
            month_x = month + 1;
            day_x = day;
            // Day and month are not zero-padded, so 5 March 2000 is "5-3-2000", not "05-03-2000".
            etTglLahir.setText(day_x + "-" + month_x + "-" + year);
            // This clears the error that checkNull may have put on the date field.
            etTglLahir.setError(null);
        }
    };

    /**
     * Marks each empty required field with its own error; completeForm is true only when none is
     * empty.
     */
    public Boolean checkNull() {
        // The flag is reset on each call, so only the current texts decide it.
        completeForm = true;
        // The two arrays are parallel, and errors[i] belongs to required[i].
        EditText[] required = {etNmLengkap, etTglLahir, etTempatLahir, etEmail, etUsername, etPassword};
        String[] errors = {"Nama lengkap tidak boleh kosong.", "Tanggal lahir belum dipilih.", "Tempat lahir tidak boleh kosong.",
                "Email tidak boleh kosong.", "Username tidak boleh kosong.", "Password tidak boleh kosong."};
        for (int i = 0; i < required.length; i++) {
            // matches("") is true only for an empty string, so text made of spaces counts as
            // filled.
            if (required[i].getText().toString().matches("")) {
                required[i].setError(errors[i]);
                // The loop does not stop at the first gap, so all empty fields are marked at once.
                completeForm = false;
            }
        }
        return completeForm;
    }
}
