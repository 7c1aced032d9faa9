/*
 * Shows the logged-in user's own questions as a list that grows page by page. onCreate binds a
 * RecyclerView to the shared mList through the adapter, reads id_user from the session, then asks
 * for page hal (starting at 1) with fetchData. Each response appends its questions to mList,
 * stores the server's last_page value in page and shows the total count. A scroll listener asks
 * for the next page when a drag happens while page holds "1".
 */
package com.ralvolio.app.qingwen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralvolio.app.qingwen.adapter.QuestionProfileAdapter;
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

public class ProfileQuestion extends AppCompatActivity {
    private static final String TAG = ProfileQuestion.class.getSimpleName();
    /**
     * page stays null until the first response arrives, so "1".equals(page) is false and scrolling
     * before then loads nothing.
     */
    String id_user, page;
    TextView tvTotalData;
    ProgressDialog pd;
    SessionManager mSessionManager;

    private RecyclerView mRecycleView;
    private RecyclerView.Adapter mAdapter;
    private List<QuestionModel> mList = new ArrayList<>();
    LinearLayoutManager mManager;

    Boolean isScrolling = false;
    /**
     * Page number sent to the server; only the scroll listener raises it, and nothing resets it.
     */
    int hal = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_question);
        setTitle("Pertanyaan Saya");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pd = new ProgressDialog(this);
        mRecycleView = findViewById(R.id.recyclerTemp);
        mManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mManager);
        mAdapter = new QuestionProfileAdapter(this,mList);
        mRecycleView.setAdapter(mAdapter);
        tvTotalData = findViewById(R.id.tvTotalData);

        // Get user ID from Session Manager
        mSessionManager = new SessionManager(ProfileQuestion.this);
        HashMap<String, String> user = mSessionManager.getDetailLogin();
        mSessionManager.checkLogin();
        id_user = user.get("id_user");

        fetchData();

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Arms the flag only when the user starts dragging the list with a finger.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The flag is cleared right after each request, and onScrollStateChanged fires
                // only when the state changes, so one drag gesture asks for one page even though
                // onScrolled fires many times during it.
                if (isScrolling & "1".equals(page)){
                    hal++;
                    fetchData();
                    isScrolling = false;
                }
            }
        });
    }

    private void fetchData() {
        // For id_user "7" and hal 2 the request path becomes
        // mod_profile/profile_question_list.php?id_user=7&hal=2, with hal appended when the call
        // is built below.
        String url = "mod_profile/profile_question_list.php?" +
                "id_user="+ id_user +
                "&hal=";

        ApiRequest api = RetroServer.getRequestService();

        Call<ResponseModel> call = api.getProfileQuestionData(url + hal);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // An HTTP error comes with no body, and the list stays as it is.
                if (response.body() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body().getKode());
                Log.d(TAG, "URL: " + url);

                // last_page decides whether scrolling loads more, since the listener only fetches
                // while it is "1". Questions are appended rather than replaced, so mList keeps
                // every page loaded so far in order of arrival.
                page = response.body().getLast_page();
                tvTotalData.setText(response.body().getCount_data());
                mList.addAll(response.body().getData_question());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage() );
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the session's login check each time the screen returns to the foreground, not
        // only on creation.
        mSessionManager.checkLogin();
    }
}
