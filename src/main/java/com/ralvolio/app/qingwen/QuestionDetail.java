package com.ralvolio.app.qingwen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolio.app.qingwen.adapter.AnswerAdapter;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.AnswerModel;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one question from the extras that QuestionAdapter and QuestionProfileAdapter put in the
 * intent, with its answers. The user answers, likes or unlikes the question and reports it here.
 */
public class QuestionDetail extends AppCompatActivity {
    private static final String TAG = QuestionDetail.class.getSimpleName();
    TextView tvNmLengkap, tvPertanyaan, tvWaktu, tvTanggal, tvPerbarui, tvJmlLike;
    ImageView imgHolder;
    Button btnLike, btnDislike, btnReport, btnKirim;
    EditText etJawaban, etAlasan;
    String id_user, id_question, id_asker;
    ProgressDialog pd;
    SessionManager mSessionManager;

    private RecyclerView.Adapter mAdapter;
    private List<AnswerModel> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        setTitle("Pertanyaan");

        tvNmLengkap = findViewById(R.id.tvNmLengkap);
        tvPertanyaan = findViewById(R.id.tvPertanyaan);
        tvWaktu = findViewById(R.id.tvWaktu);
        tvTanggal = findViewById(R.id.tvTanggal);
        tvPerbarui = findViewById(R.id.tvPerbarui);
        tvJmlLike = findViewById(R.id.tvJmlLike);
        imgHolder = findViewById(R.id.imgHolder);
        btnLike = findViewById(R.id.btnLike);
        btnDislike = findViewById(R.id.btnDislike);
        btnReport = findViewById(R.id.btnReport);
        btnKirim = findViewById(R.id.btnKirim);
        etJawaban = findViewById(R.id.etJawaban);
        pd = new ProgressDialog(this);

        RecyclerView mRecycleView = findViewById(R.id.recyclerTemp);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AnswerAdapter(this, mList);
        mRecycleView.setAdapter(mAdapter);

        mSessionManager = new SessionManager(this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        Intent intent = getIntent();
        id_question = intent.getStringExtra("id_question");
        id_asker = intent.getStringExtra("id_user");
        tvNmLengkap.setText(intent.getStringExtra("nm_lengkap"));
        tvPertanyaan.setText(intent.getStringExtra("pertanyaan"));
        tvWaktu.setText(intent.getStringExtra("waktu"));
        tvTanggal.setText(intent.getStringExtra("tanggal"));
        tvPerbarui.setText(intent.getStringExtra("perbarui"));
        tvJmlLike.setText(intent.getStringExtra("jml_like"));

        String photo = intent.getStringExtra("photo");
        if (!photo.equals("null")) {
            imgHolder.setVisibility(View.VISIBLE);
            Glide.with(QuestionDetail.this)
                    .load(RetroServer.base_url + "question_photos/" + photo)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgHolder);
        }

        fetchAnswers();
        checkLike();

        tvNmLengkap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goProfile = new Intent(QuestionDetail.this, ProfileVisit.class);
                goProfile.putExtra("id_user", id_asker);
                startActivity(goProfile);
            }
        });

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jawaban = etJawaban.getText().toString();
                if (jawaban.matches("")) {
                    etJawaban.setError("Jawaban Anda tidak boleh kosong.");
                    return;
                }
                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();
                RetroServer.getRequestService().addAnswerData(id_question, id_user, jawaban)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                pd.dismiss();
                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    Toast.makeText(QuestionDetail.this, "Jawaban Anda berhasil dikirim.", Toast.LENGTH_SHORT).show();
                                    etJawaban.setText("");
                                    fetchAnswers();
                                } else {
                                    Toast.makeText(QuestionDetail.this, "Maaf, jawaban Anda gagal dikirim.", Toast.LENGTH_SHORT).show();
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

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(RetroServer.getRequestService().addQuestionLike(id_question, id_user), "Anda menyukai pertanyaan ini.");
            }
        });

        btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(RetroServer.getRequestService().removeQuestionLike(id_question, id_user), "Anda tidak menyukai pertanyaan ini.");
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    private void fetchAnswers() {
        RetroServer.getRequestService().getAnswerData("mod_answer/answer_list.php?id_question=" + id_question)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        // An HTTP error comes with no body, and the list stays as it is.
                        if (response.body() == null) {
                            return;
                        }
                        Log.d(TAG, "onResponse: " + response.body().getKode());
                        mList.clear();
                        mList.addAll(response.body().getData_answer());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Sends a like or an unlike, shows the server's new total and asks again which button shows,
     * as AnswerAdapter does for answers.
     */
    private void like(Call<ResponseModel> call, final String message) {
        pd.setMessage("Mohon tunggu...");
        pd.setCancelable(false);
        pd.show();
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                pd.dismiss();
                if (response.body() != null && response.body().getKode().equals("1")) {
                    Toast.makeText(QuestionDetail.this, message, Toast.LENGTH_SHORT).show();
                    tvJmlLike.setText(response.body().getCount_data());
                    checkLike();
                } else {
                    Toast.makeText(QuestionDetail.this, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                pd.dismiss();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void checkLike() {
        RetroServer.getRequestService().checkQuestionLike(id_question, id_user)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        if (response.body() != null && response.body().getKode().equals("1")) {
                            btnDislike.setVisibility(View.VISIBLE);
                            btnLike.setVisibility(View.GONE);
                        } else {
                            btnLike.setVisibility(View.VISIBLE);
                            btnDislike.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Asks for the reason in a dialog and sends it with addReportQuestion; an empty reason is not
     * sent.
     */
    private void report() {
        etAlasan = new EditText(this);
        etAlasan.setHint("Alasan");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Laporkan Pertanyaan");
        builder.setView(etAlasan);
        builder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String alasan = etAlasan.getText().toString();
                if (alasan.matches("")) {
                    Toast.makeText(QuestionDetail.this, "Alasan tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                    return;
                }
                RetroServer.getRequestService().addReportQuestion(id_question, id_user, alasan)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    Toast.makeText(QuestionDetail.this, "Laporan Anda telah terkirim.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(QuestionDetail.this, "Maaf, laporan Anda gagal dikirim.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                Log.e(TAG, "onFailure: " + t.getMessage());
                            }
                        });
            }
        });
        builder.setNegativeButton("Batal", null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.checkLogin();
    }
}
