/*
 * Lets the user pick one of two teams and shows that team's next match and full match list from
 * FootballDataApi. Choosing a team in the spinner calls load, which reads the API token and team
 * id from string resources, shows the progress bar and fetches on a new background thread. The
 * result is passed back to the UI thread and lands in one of three view states: loading, a
 * message, or data with the next-match header. Results that arrive after the fragment was
 * detached, or after the spinner moved to the other team, are dropped.
 */
package com.valratro.alanperius.radioalan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class MatchesFragment extends Fragment {
    private Spinner spinnerTeam;
    private ProgressBar progress;
    private TextView message;
    private TextView tvNextTitle;
    /**
     * The header text from the layout, saved so it can be restored after a load with no next match
     * has replaced it.
     */
    private CharSequence nextTitle;
    private TextView tvNextTeams;
    private TextView tvNextDate;
    private RecyclerView recycler;
    private MatchesAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches, container, false);
        spinnerTeam = v.findViewById(R.id.spinnerTeam);
        progress = v.findViewById(R.id.progress);
        message = v.findViewById(R.id.message);
        tvNextTitle = v.findViewById(R.id.tvNextTitle);
        // Read once here, before any load can change the text.
        nextTitle = tvNextTitle.getText();
        tvNextTeams = v.findViewById(R.id.tvNextTeams);
        tvNextDate = v.findViewById(R.id.tvNextDate);
        recycler = v.findViewById(R.id.recyclerMatches);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MatchesAdapter(new ArrayList<>());
        recycler.setAdapter(adapter);

        // Position 0 is Grêmio and 1 is Internacional; load maps these positions to team ids, so
        // the order here must match.
        ArrayAdapter<String> ad = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Grêmio", "Internacional"});
        spinnerTeam.setAdapter(ad);
        spinnerTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { load(); }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        // The first load comes from the listener's onItemSelected; load is not called directly
        // here.
        spinnerTeam.setSelection(0);
        return v;
    }

    private void load() {
        String token = getString(R.string.football_data_api_token);
        // Without a token, no request is made and only the missing-key message shows.
        if (token == null || token.trim().isEmpty()) { showMessage(getString(R.string.missing_api_key)); return; }
        // pos is captured for the background callbacks, which compare it with the current
        // selection.
        int pos = spinnerTeam.getSelectedItemPosition();
        String teamId = pos == 0 ? getString(R.string.team_gremio_id) : getString(R.string.team_inter_id);
        showLoading();
        // Each selection starts its own thread with no cancellation, so requests can overlap; the
        // position check below keeps only the current team's result.
        new Thread(() -> {
            try {
                FootballDataApi.TeamMatches tm = FootballDataApi.getTeamMatches(token, teamId);
                // getActivity is null once the fragment is detached, in which case the result is
                // discarded.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // The fragment may have been detached while the request ran, leaving its
                        // views stale, or another team chosen, whose own load shows its matches.
                        if (!isAdded() || spinnerTeam.getSelectedItemPosition() != pos) return;
                        showData(tm);
                    });
                }
            } catch (IOException | JSONException e) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded() || spinnerTeam.getSelectedItemPosition() != pos) return;
                        showMessage(e.getMessage() != null ? e.getMessage() : "Erro de rede");
                    });
                }
            }
        }).start();
    }

    /**
     * Hides everything except the progress bar, so the previous team's data is not visible during
     * the fetch.
     */
    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        tvNextTitle.setVisibility(View.GONE);
        tvNextTeams.setVisibility(View.GONE);
        tvNextDate.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
    }

    private void showMessage(String txt) {
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        tvNextTitle.setVisibility(View.GONE);
        tvNextTeams.setVisibility(View.GONE);
        tvNextDate.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        message.setText(txt);
    }

    /**
     * The match list is shown even when it is empty; only the header depends on whether a next
     * match exists.
     */
    private void showData(FootballDataApi.TeamMatches tm) {
        progress.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        adapter.update(tm.all);
        if (tm.next != null) {
            tvNextTitle.setVisibility(View.VISIBLE);
            // The title may still hold the no_data text of an earlier load.
            tvNextTitle.setText(nextTitle);
            tvNextTeams.setVisibility(View.VISIBLE);
            tvNextDate.setVisibility(View.VISIBLE);
            tvNextTeams.setText(tm.next.home + " x " + tm.next.away);
            // next always has a real timestamp, because getTeamMatches only picks matches dated
            // after now.
            String dt = DateFormat.getDateTimeInstance().format(new Date(tm.next.timestamp));
            tvNextDate.setText(dt + " • " + tm.next.competition);
        } else {
            tvNextTitle.setVisibility(View.VISIBLE);
            tvNextTitle.setText(getString(R.string.no_data));
            tvNextTeams.setVisibility(View.GONE);
            tvNextDate.setVisibility(View.GONE);
        }
    }
}
