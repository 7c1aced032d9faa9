/*
 * Binds RankingModel rows to ranking_list views, showing each entry's number, name and points in
 * the order of the given list. Tapping a name opens ProfileVisit for that entry's user, read from
 * the model the holder last bound.
 */
package com.ralvolio.app.qingwen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvolio.app.qingwen.ProfileVisit;
import com.ralvolio.app.qingwen.R;
import com.ralvolio.app.qingwen.model.RankingModel;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.HolderData> {

    private Context mContext;
    private List<RankingModel> mList;

    public RankingAdapter(Context context, List<RankingModel> data) {
        this.mContext = context;
        this.mList = data;
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_list, parent, false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, int position) {
        RankingModel model = mList.get(position);
        // The rank number comes from the model itself, not from the position. Row order follows
        // the list, while the displayed numbers follow the data.
        holder.tvNo.setText(model.getNo());
        holder.tvNmLengkap.setText(model.getNm_lengkap());
        holder.tvPoin.setText(model.getPoin());

        // Stored so the name listener, created once per holder, opens the profile of the row now
        // bound.
        holder.mRankingModel = model;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderData extends RecyclerView.ViewHolder {
        TextView tvNo, tvNmLengkap, tvPoin;
        /**
         * Null until the first bind. The listener reads it only when tapped.
         */
        RankingModel mRankingModel;

        public HolderData(View view) {
            super(view);
            tvNo = view.findViewById(R.id.tvNo);
            tvNmLengkap = view.findViewById(R.id.tvNmLengkap);
            tvPoin = view.findViewById(R.id.tvPoin);

            tvNmLengkap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goProfile = new Intent(mContext, ProfileVisit.class);
                    goProfile.putExtra("id_user", mRankingModel.getId_user());
                    mContext.startActivity(goProfile);
                }
            });
        }
    }
}
