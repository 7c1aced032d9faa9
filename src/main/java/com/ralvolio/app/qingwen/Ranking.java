/*
 * Shows a ranked list of users for a signed-in session. onCreate wires a RecyclerView to a
 * RankingAdapter over mList, checks the login, then fetches the ranking once. When the reply
 * arrives, its rows are appended to mList, which the adapter reads. onResume checks the login
 * again each time the screen comes back.
 */
package com.ralvolio.app.qingwen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ralvolio.app.qingwen.adapter.RankingAdapter;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.RankingModel;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the users by points, best first, as the server ranks them.
 */
public class Ranking extends AppCompatActivity {
    private static final String TAG = Ranking.class.getSimpleName();
    SessionManager mSessionManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * The adapter is built over this same list object, so rows appended here reach the screen once
     * notifyDataSetChanged is called.
     */
    private List<RankingModel> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        setTitle("Ranking");
        RecyclerView mRecycleView = findViewById(R.id.recyclerTemp);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RankingAdapter(this, mList);
        mRecycleView.setAdapter(mAdapter);

        mSessionManager = new SessionManager(this);
        mSessionManager.checkLogin();

        // RetroServer posts callbacks to the main looper, so onResponse can touch the adapter
        // directly.
        RetroServer.getRequestService().getRankingList().enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // An HTTP error comes with no body, and the list stays as it is.
                if (response.body() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body().getKode());
                // The list is filled once per onCreate, in the order the server sends, so the
                // first row is the best user.
                mList.addAll(response.body().getData_ranking());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network failure is only logged, and the list stays empty.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.checkLogin();
    }
}
