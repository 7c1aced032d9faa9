/*
 * Binds QuestionModel rows to question_list views for a browse list, showing a shortened question
 * text, the author name, the like count and the answer count. Tapping the view button opens
 * QuestionDetail with the question's data as extras, and tapping the author's name opens
 * ProfileVisit for that author. Both click listeners are created once per holder and read
 * mQuestionModel, which each bind replaces.
 */
package com.ralvolio.app.qingwen.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvolio.app.qingwen.ProfileVisit;
import com.ralvolio.app.qingwen.QuestionDetail;
import com.ralvolio.app.qingwen.R;
import com.ralvolio.app.qingwen.model.QuestionModel;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.HolderData> {

    private Context mContext;
    /**
     * Kept by reference from the caller and read by position in onBindViewHolder.
     */
    private List<QuestionModel> mList;

    public QuestionAdapter(Context context, List<QuestionModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_list, parent, false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, int position) {
        QuestionModel model = mList.get(position);
        String pertanyaan = model.getPertanyaan();
        // Questions of up to 70 characters show whole. Longer ones show the first 70 characters
        // plus "...", so a 100-character question displays as 73 characters.
        if (pertanyaan.length() <= 70) {
            holder.tvPertanyaan.setText(pertanyaan);
        } else {
            holder.tvPertanyaan.setText(pertanyaan.substring(0, 70) + "...");
        }
        holder.tvNmLengkap.setText(model.getNm_lengkap());
        holder.tvJmlLike.setText(model.getJml_like());
        holder.tvJmlJawaban.setText(model.getCount_answer());

        // Stored so the click listeners send this row's ids rather than those of the row the
        // holder first showed.
        holder.mQuestionModel = model;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderData extends RecyclerView.ViewHolder {
        TextView tvPertanyaan, tvNmLengkap, tvJmlLike, tvJmlJawaban;
        Button btnLihat;

        QuestionModel mQuestionModel;
        ProgressDialog pd;

        public HolderData(View view) {
            super(view);
            tvPertanyaan = view.findViewById(R.id.tvPertanyaan);
            tvNmLengkap = view.findViewById(R.id.tvNmLengkap);
            tvJmlLike = view.findViewById(R.id.tvJmlLike);
            tvJmlJawaban = view.findViewById(R.id.tvJmlJawaban);
            btnLihat = view.findViewById(R.id.btnLihat);

            pd = new ProgressDialog(mContext);

            btnLihat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes nine fields, including the full question text rather than the
                    // shortened text shown in tvPertanyaan.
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
                    // Opens the question author's profile using the author's id taken from the
                    // bound model.
                    Intent goProfile = new Intent(mContext, ProfileVisit.class);
                    goProfile.putExtra("id_user", mQuestionModel.getId_user());
                    mContext.startActivity(goProfile);
                }
            });
        }
    }
}
