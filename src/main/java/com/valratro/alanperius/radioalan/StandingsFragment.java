/*
 * Shows a competition's standings table, fetched on a background thread. The spinner offers three
 * competitions, and each selection calls load. load maps the position to a competition code, shows
 * the progress bar and fetches rows through FootballDataApi.getStandingsCached. Rows or error text
 * are posted back to the UI thread, where showData and showMessage switch between the progress
 * bar, the message and the table views.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StandingsFragment extends Fragment {

    private Spinner spinner;
    private RecyclerView recycler;
    private ProgressBar progress;
    private TextView message;

    private StandingsAdapter adapter;
    /**
     * Optional in the layout: each visibility change checks it for null first.
     */
    private View hsStandings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_standings, container, false);
        spinner = v.findViewById(R.id.spinnerCompetition);
        recycler = v.findViewById(R.id.recyclerStandings);
        progress = v.findViewById(R.id.progress);
        message = v.findViewById(R.id.message);
        hsStandings = v.findViewById(R.id.hsStandings);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StandingsAdapter(new ArrayList<>());
        recycler.setAdapter(adapter);

        String[] comps = new String[]{"Brasileirão Série A", "Copa do Brasil", "Libertadores"};
        ArrayAdapter<String> compAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, comps);
        spinner.setAdapter(compAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                load();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // onCreateView never calls load itself; the first load comes from onItemSelected once the
        // spinner reports this selection.
        spinner.setSelection(0);

        return v;
    }

    private void load() {
        // A blank token ends the load with the missing-key message before any thread starts.
        String token = getString(R.string.football_data_api_token);
        if (token == null || token.trim().isEmpty()) {
            showMessage(getString(R.string.missing_api_key));
            return;
        }
        // Positions map to codes: 1 gives CDB, 2 gives CLI, and 0 or any other position keeps BSA.
        int pos = spinner.getSelectedItemPosition();
        String competitionCode = "BSA"; // Brasileirão
        if (pos == 1) competitionCode = "CDB"; // Copa do Brasil
        else if (pos == 2) competitionCode = "CLI"; // Libertadores

        // Copied into a local that is never reassigned, because the lambda cannot capture
        // competitionCode, which is reassigned above.
        String code = competitionCode;
        showLoading();
        // The fetch runs off the UI thread; only IOException and JSONException are caught and
        // turned into messages.
        new Thread(() -> {
            try {
                List<FootballDataApi.StandingRow> rows = FootballDataApi.getStandingsCached(requireContext(), token, code);
                Activity a = getActivity();
                // The isAdded check skips UI updates once the fragment has left its activity, and
                // the position check skips a competition no longer selected, whose load has its own.
                if (a != null) a.runOnUiThread(() -> { if (isAdded() && spinner.getSelectedItemPosition() == pos) showData(rows); });
            } catch (IOException | JSONException e) {
                Activity a = getActivity();
                // A null exception message falls back to a fixed network-error text.
                if (a != null) a.runOnUiThread(() -> { if (isAdded() && spinner.getSelectedItemPosition() == pos) showMessage(e.getMessage() == null ? "Erro de rede" : e.getMessage()); });
            }
        }).start();
    }

    /**
     * After each of showLoading, showMessage and showData, exactly one of the progress bar, the
     * message and the table is visible.
     */
    private void showLoading() {
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        if (hsStandings != null) hsStandings.setVisibility(View.GONE);
    }

    private void showMessage(String msg) {
        progress.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        if (hsStandings != null) hsStandings.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(msg);
    }

    private void showData(List<FootballDataApi.StandingRow> rows) {
        progress.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        if (hsStandings != null) hsStandings.setVisibility(View.VISIBLE);
        // The adapter takes the fetched list itself, replacing the previous competition's rows.
        adapter.update(rows);
    }
}
