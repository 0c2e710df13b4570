/*
 * Shows a team's matches in a RecyclerView, one two-line row per MatchItem. The list is held by
 * reference and swapped wholesale by update, which redraws every row; getItemCount treats a null
 * list as empty.
 */
package com.valratro.alanperius.radioalan;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.VH> {
    private List<FootballDataApi.MatchItem> data;

    public MatchesAdapter(List<FootballDataApi.MatchItem> data) { this.data = data; }

    /**
     * The list is not copied, so the caller's later changes to it appear on the next bind;
     * notifyDataSetChanged rebinds all rows, since no diff is computed.
     */
    public void update(List<FootballDataApi.MatchItem> items) {
        this.data = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        FootballDataApi.MatchItem m = data.get(position);
        String line1 = m.home + " x " + m.away;
        // Scores are shown only when both are known: 2 and 1 give "Home x Away  (2:1)", and -1 on
        // either side leaves them out.
        if (m.homeScore >= 0 && m.awayScore >= 0) {
            line1 += "  (" + m.homeScore + ":" + m.awayScore + ")";
        }
        h.line1.setText(line1);
        // Timestamp 0 means the date did not parse, so the row shows only the competition, then
        // the status if there is one.
        String when = m.timestamp > 0 ? DateFormat.getDateTimeInstance().format(new Date(m.timestamp)) : "";
        String line2 = TextUtils.isEmpty(when) ? m.competition : (when + " • " + m.competition);
        if (!TextUtils.isEmpty(m.status)) line2 += " • " + m.status;
        h.line2.setText(line2);
    }

    @Override
    public int getItemCount() { return data == null ? 0 : data.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView line1, line2;
        VH(@NonNull View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.tvLine1);
            line2 = itemView.findViewById(R.id.tvLine2);
        }
    }
}
