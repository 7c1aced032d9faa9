/*
 * Lets the signed-in user edit their profile and send the changes to the backend. onCreate loads
 * the current values through profileDetail into three text fields, three spinners and three link
 * fields. The birth date is chosen in a DatePickerDialog that onCreateDialog builds from year_x,
 * month_x and day_x, and the listener writes those fields back. On the update button, checkNull
 * first checks the name, birth date and birthplace. Only if all three are filled does
 * profileUpdate send all ten values. Both a successful update and cancel open Profile.
 */
package com.ralvolio.app.qingwen;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ralvolio.app.qingwen.model.UserDataModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileEdit extends AppCompatActivity {
    EditText etNmLengkap, etTglLahir, etTempatLahir, etFacebook, etInstagram, etWebsite;
    Spinner spPekerjaan, spNegaraDomisili, spStatus;
    Button btnTglLahir, btnBatal, btnPerbarui;

    /**
     * Text snapshots taken by checkNull each time the update button is validated.
     */
    String sTglLahir, sNmLengkap, sTempatLahir, id_user;
    /**
     * Starting date for the picker. onCreate seeds these with today's date, and each chosen date
     * overwrites them.
     */
    int year_x, month_x, day_x;
    ProgressDialog pd;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DIALOG_ID = 0;
    /**
     * Written by checkNull and read by the update click right after it.
     */
    Boolean completeForm;
    private static final String TAG = Register.class.getSimpleName();
    SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setTitle("Perbarui Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etNmLengkap = findViewById(R.id.etNmLengkap);
        etTglLahir = findViewById(R.id.etTglLahir);
        etTempatLahir = findViewById(R.id.etTempatLahir);

        etFacebook = findViewById(R.id.etFacebook);
        etInstagram = findViewById(R.id.etInstagram);
        etWebsite = findViewById(R.id.etWebsite);

        spPekerjaan = findViewById(R.id.spPekerjaan);
        spNegaraDomisili = findViewById(R.id.spNegaraDomisili);
        spStatus = findViewById(R.id.spStatus);

        pd = new ProgressDialog(this);

        btnTglLahir = findViewById(R.id.btnTglLahir);
        btnBatal = findViewById(R.id.btnBatal);
        btnPerbarui = findViewById(R.id.btnPerbarui);

        //Menampilkan tanggal lahir dari dialog.
        final Calendar cal = Calendar.getInstance();
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        //Drop item spinner pekerjaan.
        final ArrayAdapter<CharSequence> adapter_pekerjaan = ArrayAdapter.createFromResource(this, R.array.pekerjaan, R.layout.support_simple_spinner_dropdown_item);
        adapter_pekerjaan.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spPekerjaan.setAdapter(adapter_pekerjaan);

        //Drop item spinner negara domisili.
        final ArrayAdapter<CharSequence> adapter_negara = ArrayAdapter.createFromResource(this, R.array.negara, R.layout.support_simple_spinner_dropdown_item);
        adapter_negara.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spNegaraDomisili.setAdapter(adapter_negara);

        //Drop item spinner status.
        final ArrayAdapter<CharSequence> adapter_status = ArrayAdapter.createFromResource(this, R.array.status, R.layout.support_simple_spinner_dropdown_item);
        adapter_status.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spStatus.setAdapter(adapter_status);

        //Membaca session user id
        mSessionManager = new SessionManager(this);
        // Same order as in Profile: the session map is read, checkLogin runs, then id_user is
        // taken from the map.
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        //Menampilkan detail profile user
        pd.setMessage("Mohon tunggu...");
        pd.setCancelable(false);
        pd.show();
        RetroServer.getRequestService()
                .profileDetail(id_user)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        pd.dismiss();

                        Log.d("TAG", "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                        ResponseModel model = response.body();
                        if (model != null && model.getKode().equals("1")) {
                            List<UserDataModel> data_user = model.getData_user();

                            etNmLengkap.setText(data_user.get(0).getNm_lengkap());
                            etTglLahir.setText(data_user.get(0).getTgl_lahir());
                            etTempatLahir.setText(data_user.get(0).getTempat_lahir());

                            // Positions are found by matching the stored text exactly against the
                            // string-array entries. A stored value must equal one of the resource
                            // strings to be preselected.
                            spPekerjaan.setSelection(adapter_pekerjaan.getPosition(data_user.get(0).getPekerjaan()));
                            spNegaraDomisili.setSelection(adapter_negara.getPosition(data_user.get(0).getNegara_domisili()));
                            spStatus.setSelection(adapter_status.getPosition(data_user.get(0).getStatus()));

                            etFacebook.setText(data_user.get(0).getFacebook());
                            etInstagram.setText(data_user.get(0).getInstagram());
                            etWebsite.setText(data_user.get(0).getWebsite());
                        }
                        else{
                            Toast.makeText(ProfileEdit.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        pd.dismiss();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });

        btnTglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A managed dialog: onCreateDialog builds it on the first call, and later calls
                // show the same instance again.
                showDialog(DIALOG_ID);
            }
        });

        btnPerbarui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result that checkNull returns is ignored. The branch below reads the
                // completeForm field that the call has just set.
                checkNull();
                if (completeForm == true) {
                    pd.setMessage("Mohon tunggu...");
                    pd.setCancelable(false);
                    pd.show();

                    String nm_lengkap = etNmLengkap.getText().toString();

                    String tgl_lahir = etTglLahir.getText().toString();
                    String tempat_lahir = etTempatLahir.getText().toString();
                    // Spinner choices are sent as their displayed text, the same text that
                    // getPosition matches when the form loads.
                    String pekerjaan = spPekerjaan.getSelectedItem().toString();
                    String negara_domisili = spNegaraDomisili.getSelectedItem().toString();
                    String status = spStatus.getSelectedItem().toString();
                    String facebook = etFacebook.getText().toString();
                    String instagram = etInstagram.getText().toString();
                    String website = etWebsite.getText().toString();

                    RetroServer.getRequestService()
                            .profileUpdate(id_user, nm_lengkap, tgl_lahir, tempat_lahir, pekerjaan,  negara_domisili, status, facebook, instagram, website)
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    pd.dismiss();
                                    Log.d(TAG, "onResponse: " + (response.body() != null ? response.body().getPesan() : response.code()));

                                    if (response.body() != null && response.body().getKode().equals("1")) {
                                        Toast.makeText(ProfileEdit.this, "Profile Anda berhasil diperbarui.", Toast.LENGTH_SHORT).show();
                                        // A new Profile activity is started without finishing this
                                        // one, so this form stays on the back stack.
                                        Intent gotoProfile = new Intent(ProfileEdit.this,Profile.class);
                                        startActivity(gotoProfile);
                                    } else {
                                        Toast.makeText(ProfileEdit.this, "Maaf, terjadi kesalahan saat memperbarui profile.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    pd.dismiss();
                                    Log.e(TAG, "onFailure: " + t.getMessage());
                                }
                            });
                }
            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends nothing and opens Profile the same way the success path does.
                Intent gotoProfile = new Intent(ProfileEdit.this,Profile.class);
                startActivity(gotoProfile);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id gets no dialog.
        if (id == DIALOG_ID) {
            return new DatePickerDialog(ProfileEdit.this, dpickerListener, year_x, month_x, day_x);
        }

        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            year_x = year;
            // DatePicker months arrive 0-based, so one is added before display. For example,
            // picking 5 March 2000 gives month 2 and the text "5-3-2000", with no zero padding.
            month_x = month + 1;
            day_x = day;

            etTglLahir.setText(day_x + "-" + month_x + "-" + year);
            // Clears the "not chosen" error that checkNull may have set on the date field.
            etTglLahir.setError(null);
        }
    };

    /**
     * Checks all three required fields without stopping at the first empty one, so every empty
     * field gets its own error. matches("") is true only for an empty string, so text made only of
     * spaces passes.
     */
    public Boolean checkNull() {
        sNmLengkap = etNmLengkap.getText().toString();
        sTglLahir = etTglLahir.getText().toString();
        sTempatLahir = etTempatLahir.getText().toString();

        // Reset on every call, so an error from an earlier attempt does not block a later,
        // complete one.
        completeForm = true;

        if (sNmLengkap.matches("")) {
            etNmLengkap.setError("Nama lengkap tidak boleh kosong.");
            completeForm = false;
        }

        if (sTglLahir.matches("")) {
            etTglLahir.setError("Tanggal lahir belum dipilih.");
            completeForm = false;
        }

        if (sTempatLahir.matches("")) {
            etTempatLahir.setError("Tempat lahir tidak boleh kosong.");
            completeForm = false;
        }

        return completeForm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the session each time the form comes back to the foreground.
        mSessionManager.checkLogin();
    }
}
