/*
 * Binds a list of AnswerModel rows to answer_list views and lets the logged-in user like or unlike
 * each answer through RetroServer's request service. Each bind stores the model in its holder and
 * calls checkLike. checkLike asks the server whether the user already likes the answer and shows
 * one of the like and unlike buttons. A like or unlike request shows a blocking progress dialog,
 * writes the server's new count into both the row and the model, then reruns checkLike so the
 * buttons follow the new state. The user id sent with every request comes from SessionManager's
 * login details.
 */
package com.ralvolio.app.qingwen.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolio.app.qingwen.ProfileVisit;
import com.ralvolio.app.qingwen.R;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.AnswerModel;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.HolderData> {

    private Context mContext;
    /**
     * Holds the caller's list by reference, read by position. Changes the caller makes to it
     * appear only after the adapter is notified.
     */
    private List<AnswerModel> mList;
    /**
     * These two adapter fields are assigned by each HolderData constructor rather than here. They
     * hold whatever the most recently created holder read, and every holder sends that same
     * id_user.
     */
    SessionManager mSessionManager;
    String id_user;

    public AnswerAdapter(Context mContext, List<AnswerModel> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answer_list, parent, false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1.
        AnswerModel model = mList.get(position);

        holder.tvNmLengkap.setText(model.getNm_lengkap());
        holder.tvJawaban.setText(model.getJawaban());
        holder.tvJmlLike.setText(model.getJml_like());
        holder.tvWaktu.setText(model.getWaktu());
        holder.tvTgl.setText(model.getTanggal());

        // Must be set before checkLike, which reads its id and compares against it when the reply
        // arrives. The click listeners also read this field, so they act on the row now bound, not
        // the one the holder was created for.
        holder.mAnswerModel = model;
        // Sends one checkAnswerLike request per bind, including every time a scrolled-away holder
        // is reused.
        holder.checkLike();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderData extends RecyclerView.ViewHolder {
        TextView tvNmLengkap, tvJawaban, tvJmlLike, tvWaktu, tvTgl;
        Button btnLikeAnswer, btnDislikeAnswer;

        /**
         * Null until the first bind. The listeners built in the constructor only dereference it
         * when clicked, which happens after a bind.
         */
        AnswerModel mAnswerModel;
        /**
         * One dialog per holder, built once and reused by both like and unlike.
         */
        ProgressDialog pd;

        public HolderData(View view) {
            super(view);
            tvNmLengkap = view.findViewById(R.id.tvNmLengkap);
            tvJawaban = view.findViewById(R.id.tvJawaban);
            tvJmlLike = view.findViewById(R.id.tvJmlLike);
            tvTgl = view.findViewById(R.id.tvTgl);
            tvWaktu = view.findViewById(R.id.tvWaktu);
            btnLikeAnswer = view.findViewById(R.id.btnLikeAnswer);
            btnDislikeAnswer = view.findViewById(R.id.btnDislikeAnswer);

            mSessionManager = new SessionManager(mContext);
            HashMap<String, String> user = mSessionManager.getDetailLogin();
            // HashMap.get returns null when the login details have no id_user entry, and that null
            // is what gets sent.
            id_user = user.get("id_user");

            pd = new ProgressDialog(mContext);

            tvNmLengkap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the answer author's profile, passing the author's id from the model
                    // rather than the logged-in user's id, under the same id_user key.
                    Intent goProfile = new Intent(mContext, ProfileVisit.class);
                    goProfile.putExtra("id_user", mAnswerModel.getId_user());
                    mContext.startActivity(goProfile);
                }
            });

            btnLikeAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-cancelable, so the user cannot tap again until a callback dismisses it.
                    // Both onResponse and onFailure dismiss it.
                    pd.setMessage("Mohon tunggu...");
                    pd.setCancelable(false);
                    pd.show();

                    // On Android, Retrofit runs the call in the background and delivers the
                    // callback on the main thread, so the views and toasts can be touched there.
                    RetroServer.getRequestService().addAnswerLike(mAnswerModel.getId_answer(), id_user)
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    pd.dismiss();

                                    // Success needs both a body and kode "1". A non-2xx reply has
                                    // a null body, so it falls to the error toast.
                                    if (response.body() != null && response.body().getKode().equals("1")) {
                                        Toast.makeText(mContext, "Anda menyukai jawaban ini.", Toast.LENGTH_SHORT).show();

                                        // The count shown is the server's total, not a local
                                        // increment. mAnswerModel keeps it for the next bind.
                                        tvJmlLike.setText(response.body().getCount_data().toString());
                                        mAnswerModel.setJml_like(response.body().getCount_data());

                                        // Rechecks with the server instead of swapping the buttons
                                        // locally, so the buttons change only after a second round
                                        // trip.
                                        checkLike();
                                    } else {
                                        Toast.makeText(mContext, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    pd.dismiss();
                                    // A network or parsing failure is only logged. There is no
                                    // toast, and the row keeps its old count and buttons.
                                    Log.e("Tag", "onFailure: " + t.getMessage());
                                }
                            });
                }
            });

            btnDislikeAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pd.setMessage("Mohon tunggu...");
                    pd.setCancelable(false);
                    pd.show();

                    // Mirrors the like flow against removeAnswerLike. The count written on success
                    // is again the server's total.
                    RetroServer.getRequestService().removeAnswerLike(mAnswerModel.getId_answer(), id_user)
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    pd.dismiss();

                                    if (response.body() != null && response.body().getKode().equals("1")) {
                                        Toast.makeText(mContext, "Anda tidak menyukai jawaban ini.", Toast.LENGTH_SHORT).show();

                                        tvJmlLike.setText(response.body().getCount_data().toString());
                                        mAnswerModel.setJml_like(response.body().getCount_data());

                                        checkLike();
                                    } else {
                                        Toast.makeText(mContext, "Maaf, terjadi kesalahan pada server.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    pd.dismiss();
                                    Log.e("Tag", "onFailure: " + t.getMessage());
                                }
                            });
                }
            });
        }

        /**
         * Asks whether id_user already likes this answer. Kode "1" shows only the unlike button;
         * anything else shows only the like button. On failure, both buttons keep their current
         * visibility, as they do when the holder was bound to another row before the answer came.
         */
        public void checkLike() {
            // Captured so the reply can be matched against the model that was bound when the
            // request went out.
            final AnswerModel checked = mAnswerModel;
            RetroServer.getRequestService().checkAnswerLike(mAnswerModel.getId_answer(), id_user)
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            // For example, a holder bound to answer A is rebound to B before A's
                            // reply arrives. A's reply is dropped here, and B's own check sets the
                            // buttons.
                            if (checked != mAnswerModel) {
                                return;
                            }
                            // Logs the server message, or the HTTP status code when there is no
                            // body.
                            Log.d("TAG", "onResponse Like: " + (response.body() != null ? response.body().getPesan() : response.code()));
                            if (response.body() != null && response.body().getKode().equals("1")) {
                                btnDislikeAnswer.setVisibility(View.VISIBLE);
                                btnLikeAnswer.setVisibility(View.GONE);
                            } else {
                                btnLikeAnswer.setVisibility(View.VISIBLE);
                                btnDislikeAnswer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            Log.e("Tag", "onFailure: " + t.getMessage());
                        }
                    });
        }
    }
}
