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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvolio.app.qingwen.adapter.QuestionAdapter;
import com.ralvolio.app.qingwen.api.ApiRequest;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.QuestionModel;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen: every question, newest first, or the matches of a search, a further page on
 * each drag as in ProfileQuestion. The options menu leads to the other screens and the bug report.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    String id_user, page, cari;
    EditText etCari, etPesan;
    Button btnCari;
    ProgressDialog pd;
    SessionManager mSessionManager;

    private RecyclerView mRecycleView;
    private RecyclerView.Adapter mAdapter;
    private List<QuestionModel> mList = new ArrayList<>();
    LinearLayoutManager mManager;

    Boolean isScrolling = false;
    int hal = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("Qing Wen");
        pd = new ProgressDialog(this);
        etCari = findViewById(R.id.etCari);
        btnCari = findViewById(R.id.btnCari);
        mRecycleView = findViewById(R.id.recyclerTemp);
        mManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mManager);
        mAdapter = new QuestionAdapter(this, mList);
        mRecycleView.setAdapter(mAdapter);

        mSessionManager = new SessionManager(MainActivity.this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        fetchData();

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isScrolling & "1".equals(page)) {
                    hal++;
                    fetchData();
                    isScrolling = false;
                }
            }
        });

        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCari.getText().toString().matches("")) {
                    etCari.setError("Kata pencarian tidak boleh kosong.");
                } else {
                    // A search starts again from its first page, in place of the list shown.
                    cari = etCari.getText().toString();
                    hal = 1;
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    fetchData();
                }
            }
        });
    }

    private void fetchData() {
        ApiRequest api = RetroServer.getRequestService();
        Call<ResponseModel> call;
        if (cari == null) {
            call = api.getQuestionData("mod_question/question_list.php?hal=" + hal);
        } else {
            call = api.getQuestionSearch("mod_question/question_search.php?cari=" + cari + "&hal=" + hal);
        }

        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // An HTTP error comes with no body, and the list stays as it is.
                if (response.body() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body().getKode());

                page = response.body().getLast_page();
                mList.addAll(response.body().getData_question());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuTanya:
                startActivity(new Intent(MainActivity.this, QuestionAdd.class));
                return true;
            case R.id.menuProfile:
                startActivity(new Intent(MainActivity.this, Profile.class));
                return true;
            case R.id.menuRanking:
                startActivity(new Intent(MainActivity.this, Ranking.class));
                return true;
            case R.id.menuBug:
                reportBug();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the message in a dialog and sends it with addReportBug; an empty message is not sent.
     */
    private void reportBug() {
        etPesan = new EditText(this);
        etPesan.setHint("Pesan");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Laporkan Bug");
        builder.setView(etPesan);
        builder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pesan = etPesan.getText().toString();
                if (pesan.matches("")) {
                    Toast.makeText(MainActivity.this, "Pesan tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                    return;
                }
                pd.setMessage("Mohon tunggu...");
                pd.setCancelable(false);
                pd.show();
                RetroServer.getRequestService().addReportBug(id_user, pesan)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                pd.dismiss();
                                if (response.body() != null && response.body().getKode().equals("1")) {
                                    Toast.makeText(MainActivity.this, "Terima kasih, laporan Anda telah terkirim.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, "Maaf, laporan Anda gagal dikirim.", Toast.LENGTH_SHORT).show();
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
        builder.setNegativeButton("Batal", null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.checkLogin();
    }
}
