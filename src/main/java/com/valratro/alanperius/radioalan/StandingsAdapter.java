/*
 * Shows standings rows in a RecyclerView, one item_standing view per row, with each numeric column
 * written as text. update replaces the list as a whole and redraws everything; a null list shows
 * as empty.
 */
package com.valratro.alanperius.radioalan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StandingsAdapter extends RecyclerView.Adapter<StandingsAdapter.VH> {

    /**
     * Held by reference, not copied; getItemCount tolerates null, but onBindViewHolder reads the
     * list directly.
     */
    private List<FootballDataApi.StandingRow> data;

    public StandingsAdapter(List<FootballDataApi.StandingRow> data) {
        this.data = data;
    }

    public void update(List<FootballDataApi.StandingRow> newData) {
        this.data = newData;
        // notifyDataSetChanged rebinds every visible row, since no per-row difference is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standing, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        // The position indexes straight into the list, so rows appear in the list's own order; a
        // goalDiff of -3 shows as "-3".
        FootballDataApi.StandingRow r = data.get(pos);
        h.pos.setText(String.valueOf(r.position));
        h.team.setText(r.teamName);
        h.pj.setText(String.valueOf(r.played));
        h.v.setText(String.valueOf(r.won));
        h.e.setText(String.valueOf(r.draw));
        h.d.setText(String.valueOf(r.lost));
        h.gm.setText(String.valueOf(r.goalsFor));
        h.gc.setText(String.valueOf(r.goalsAgainst));
        h.sg.setText(String.valueOf(r.goalDiff));
        h.pts.setText(String.valueOf(r.points));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the ten column views once per inflated row, so binding only sets text.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView pos, team, pj, v, e, d, gm, gc, sg, pts;
        VH(@NonNull View itemView) {
            super(itemView);
            pos = itemView.findViewById(R.id.tvPos);
            team = itemView.findViewById(R.id.tvTeam);
            pj = itemView.findViewById(R.id.tvPJ);
            v = itemView.findViewById(R.id.tvV);
            e = itemView.findViewById(R.id.tvE);
            d = itemView.findViewById(R.id.tvD);
            gm = itemView.findViewById(R.id.tvGM);
            gc = itemView.findViewById(R.id.tvGC);
            sg = itemView.findViewById(R.id.tvSG);
            pts = itemView.findViewById(R.id.tvPts);
        }
    }
}
