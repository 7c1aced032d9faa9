/*
 * Binds QuestionModel rows to question_list views, with the same 70-character shortening as the
 * browse list plus delete and edit actions on every row. Each holder makes the delete and edit
 * buttons visible and reads the session user id from SessionManager. It then wires four click
 * actions to whatever model the last bind stored. Delete asks for confirmation, then sends
 * profileQuestionDelete with the question id and the session user id behind a blocking progress
 * dialog. On success it starts ProfileQuestion instead of removing the row from this list. Edit
 * opens QuestionEdit, view opens QuestionDetail, and the author name opens ProfileVisit.
 */
package com.ralvolio.app.qingwen.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.ralvolio.app.qingwen.ProfileQuestion;
import com.ralvolio.app.qingwen.ProfileVisit;
import com.ralvolio.app.qingwen.QuestionDetail;
import com.ralvolio.app.qingwen.QuestionEdit;
import com.ralvolio.app.qingwen.R;
import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.model.QuestionModel;
import com.ralvolio.app.qingwen.model.ResponseModel;
import com.ralvolio.app.qingwen.util.SessionManager;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionProfileAdapter extends RecyclerView.Adapter<QuestionProfileAdapter.HolderData> {

    private Context mContext;
    private List<QuestionModel> mList;

    public QuestionProfileAdapter(Context context, List<QuestionModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same layout as QuestionAdapter. The difference lies in the buttons the holder
        // makes visible.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_list, parent, false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, int position) {
        QuestionModel model = mList.get(position);
        String pertanyaan = model.getPertanyaan();
        // Uses the same cut as the browse list: a question over 70 characters shows its first 70
        // characters followed by "...".
        if (pertanyaan.length() <= 70) {
            holder.tvPertanyaan.setText(pertanyaan);
        } else {
            holder.tvPertanyaan.setText(pertanyaan.substring(0, 70) + "...");
        }
        holder.tvNmLengkap.setText(model.getNm_lengkap());
        holder.tvJmlLike.setText(model.getJml_like());
        holder.tvJmlJawaban.setText(model.getCount_answer());

        // The holder's listeners read this field when clicked, so they act on the question bound
        // at that moment.
        holder.mQuestionModel = model;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderData extends RecyclerView.ViewHolder {
        TextView tvPertanyaan, tvNmLengkap, tvJmlLike, tvJmlJawaban;
        Button btnDeleteQuestion, btnEditQuestion, btnLihat;

        QuestionModel mQuestionModel;
        ProgressDialog pd;

        /**
         * Kept per holder here, unlike AnswerAdapter, which keeps them on the adapter. id_user is
         * the session user's id, sent with delete, while the row's author id comes from
         * mQuestionModel.
         */
        SessionManager mSessionManager;
        String id_user;

        public HolderData(View view) {
            super(view);
            tvPertanyaan = view.findViewById(R.id.tvPertanyaan);
            tvNmLengkap = view.findViewById(R.id.tvNmLengkap);
            tvJmlLike = view.findViewById(R.id.tvJmlLike);
            tvJmlJawaban = view.findViewById(R.id.tvJmlJawaban);
            btnDeleteQuestion = view.findViewById(R.id.btnDeleteQuestion);
            btnEditQuestion = view.findViewById(R.id.btnEditQuestion);
            btnLihat = view.findViewById(R.id.btnLihat);

            pd = new ProgressDialog(mContext);

            // Set on every holder this adapter creates, so every row in this list offers delete
            // and edit.
            btnDeleteQuestion.setVisibility(View.VISIBLE);
            btnEditQuestion.setVisibility(View.VISIBLE);

            mSessionManager = new SessionManager(mContext);
            // The login map is read before checkLogin runs. id_user comes from that map and is
            // null if the map has no id_user entry.
            HashMap<String, String> user = mSessionManager.getDetailLogin();
            mSessionManager.checkLogin();
            id_user = user.get("id_user");

            btnDeleteQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent until the user confirms with "Ya". "Batal" only closes the
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Apakah Anda yakin akan menghapus pertanyaan ini?");
                    builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            pd.setMessage("Mohon tunggu...");
                            pd.setCancelable(false);
                            pd.show();

                            // mQuestionModel is read when "Ya" is tapped, so it is the model bound
                            // at that moment.
                            RetroServer.getRequestService().profileQuestionDelete(mQuestionModel.getId_question(), id_user)
                                    .enqueue(new Callback<ResponseModel>() {
                                        @Override
                                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                            pd.dismiss();
                                            // Needs both a body and kode "1". Any other reply,
                                            // including a non-2xx one with no body, shows the
                                            // failure toast.
                                            if (response.body() != null && response.body().getKode().equals("1")) {
                                                Toast.makeText(mContext, "Pertanyaan Anda berhasil dihapus.", Toast.LENGTH_SHORT).show();

                                                // The adapter's list is not changed here. A new
                                                // ProfileQuestion screen is started without intent
                                                // flags, so it opens on top of the current one.
                                                Intent goProfileQuestion = new Intent(mContext, ProfileQuestion.class);
                                                mContext.startActivity(goProfileQuestion);
                                            } else {
                                                Toast.makeText(mContext, "Maaf, pertanyaan Anda gagal dihapus.", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                                            // A failure is only logged. There is no toast, and the
                                            // row stays in the list.
                                            pd.dismiss();
                                            Log.e("Error", "onFailure: " + t.getMessage());
                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            btnEditQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit screen receives only the question id, the full text and the photo.
                    Intent goEditQuestion = new Intent(mContext, QuestionEdit.class);
                    goEditQuestion.putExtra("id_question", mQuestionModel.getId_question());
                    goEditQuestion.putExtra("pertanyaan", mQuestionModel.getPertanyaan());
                    goEditQuestion.putExtra("photo", mQuestionModel.getPhoto());
                    mContext.startActivity(goEditQuestion);
                }
            });

            btnLihat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the full question text, not the shortened text shown in the row.
                    Intent goDetail = new Intent(mContext, QuestionDetail.class);
                    goDetail.putExtra("id_question", mQuestionModel.getId_question());
                    goDetail.putExtra("id_user", mQuestionModel.getId_user());
                    goDetail.putExtra("nm_lengkap", mQuestionModel.getNm_lengkap());
                    goDetail.putExtra("pertanyaan", mQuestionModel.getPertanyaan());
                    goDetail.putExtra("photo", mQuestionModel.getPhoto());
                    goDetail.putExtra("waktu", mQuestionModel.getWaktu());
                    goDetail.putExtra("tanggal", mQuestionModel.getTanggal());
                    goDetail.putExtra("perbarui", mQuestionModel.getPerbarui());
                    goDetail.putExtra("jml_like", mQuestionModel.getJml_like());
                    mContext.startActivity(goDetail);
                }
            });

            tvNmLengkap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the profile of the question's author, using the id from the bound
                    // model.
                    Intent goProfile = new Intent(mContext, ProfileVisit.class);
                    goProfile.putExtra("id_user", mQuestionModel.getId_user());
                    mContext.startActivity(goProfile);
                }
            });
        }
    }
}
