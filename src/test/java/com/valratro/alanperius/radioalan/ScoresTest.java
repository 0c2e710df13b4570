/*
 * Runs the scores screens and FootballDataApi against a stub football-data server started once per
 * run. The server reads a temporary copy of a resource file, and tests rewrite that copy to change
 * its answers. FootballDataApi reads the server address from a system property. Standings fetched
 * through the cached path are stored in the "football_data_cache" preferences, with a timestamp
 * under standings_ts_<code>; tests age that timestamp to force a refetch. Screens fetch on
 * background threads, so await() alternates main-looper turns with short sleeps until a condition
 * holds.
 */
package com.valratro.alanperius.radioalan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.footballdata.FootballDataServer;

/** The scores screens and FootballDataApi, against the football-data replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /**
     * Static and shared by all tests; it also marks whether the server has already been started.
     */
    private static Path data;
    private final Application app = RuntimeEnvironment.getApplication();

    /** One replacement server for the test run: FootballDataApi reads its base address once. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A second call returns early and starts no second server.
        if (data != null) return;
        // A temporary copy lets tests rewrite the data without touching the resource.
        data = Files.createTempFile("matches", ".txt");
        try (InputStream in = ScoresTest.class.getResourceAsStream("/football-data/matches.txt")) {
            Files.copy(in, data, StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 lets the system choose a free port; the resulting base URL is published for
        // FootballDataApi.
        System.setProperty("football.data.base.url", FootballDataServer.start(0, data).baseUrl());
    }

    @Test
    public void openScoresShowsTheComputedStandings() {
        StationsActivity stations = Robolectric.buildActivity(StationsActivity.class).setup().get();
        stations.findViewById(R.id.btnOpenScores).performClick();
        Intent opened = shadowOf(stations).getNextStartedActivity();
        // The scores button starts ScoresActivity, and that same intent is used to build it.
        assertEquals(ScoresActivity.class.getName(), opened.getComponent().getClassName());

        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class, opened).setup().get();
        assertEquals(R.id.nav_standings, ((BottomNavigationView) scores.findViewById(R.id.bottomNav)).getSelectedItemId());
        // The standings tab is selected, and the pager holds a single page.
        assertEquals(1, ((ViewPager2) scores.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        RecyclerView table = scores.findViewById(R.id.recyclerStandings);
        // Three rows appear once the background fetch answers.
        await(() -> table.getChildCount() == 3);
        assertEquals("Grêmio", text(table.getChildAt(0), R.id.tvTeam));
        assertEquals("4", text(table.getChildAt(0), R.id.tvPts));
        assertEquals("Internacional", text(table.getChildAt(1), R.id.tvTeam));
        // The tvSG column shows Internacional's goal difference of 2, and the third row's position
        // is 3.
        assertEquals("2", text(table.getChildAt(1), R.id.tvSG));
        assertEquals("3", text(table.getChildAt(2), R.id.tvPos));

        ((Spinner) scores.findViewById(R.id.spinnerCompetition)).setSelection(1); // Copa do Brasil: no data
        TextView message = scores.findViewById(R.id.message);
        await(() -> message.getVisibility() == View.VISIBLE);
        // The 404 status is shown as the screen's message.
        assertEquals("HTTP 404", message.getText().toString());
    }

    @Test
    public void cachedStandingsLastFiveMinutesThenFallBackToTheStaleCopy() throws Exception {
        // Saves the shared data file so the finally block can restore it for later tests.
        List<String> original = Files.readAllLines(data, StandardCharsets.UTF_8);
        try {
            // The first call fetches CLI and caches it, with Palmeiras first.
            assertEquals("Palmeiras", FootballDataApi.getStandingsCached(app, "t", "CLI").get(0).teamName);
            // The CLI data becomes one finished Palmeiras–Flamengo match, after which Flamengo
            // heads the table.
            replaceCli("CLI | Libertadores | 2025-03-02T23:00:00Z | FINISHED | 1769 | Palmeiras | 1783 | Flamengo | 0 | 2");
            // Still within five minutes, the cached copy is returned and the changed data is not
            // seen.
            assertEquals("Palmeiras", FootballDataApi.getStandingsCached(app, "t", "CLI").get(0).teamName);
            ageCacheByFiveMinutes();
            // The cache is now five minutes old, so the data is fetched again and Flamengo heads
            // the table.
            assertEquals("Flamengo", FootballDataApi.getStandingsCached(app, "t", "CLI").get(0).teamName);
            replaceCli(null); // the server now answers 404 for CLI
            ageCacheByFiveMinutes();
            // The refetch fails with 404, so the stale cached copy is returned instead of an
            // error.
            assertEquals("Flamengo", FootballDataApi.getStandingsCached(app, "t", "CLI").get(0).teamName);
        } finally {
            Files.write(data, original, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void getStandingsReturnsRowsWithoutCaching() throws Exception {
        List<FootballDataApi.StandingRow> rows = FootballDataApi.getStandings("t", "BSA");
        assertEquals(3, rows.size());
        assertEquals("Flamengo", rows.get(2).teamName);
        assertEquals(-3, rows.get(2).goalDiff);
        // The uncached call leaves the cache preferences empty.
        assertTrue(app.getSharedPreferences("football_data_cache", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void teamMatchesListEveryMatchAndTheEarliestUpcomingAsNext() throws Exception {
        FootballDataApi.TeamMatches gremio = FootballDataApi.getTeamMatches("t", "1767");
        assertEquals(5, gremio.all.size());
        // A homeScore of -1 marks a match with no score yet.
        assertEquals(-1, gremio.all.get(3).homeScore);
        assertEquals("Palmeiras", gremio.next.home); // the earlier POSTPONED match does not count
        assertEquals("SCHEDULED", gremio.next.status);
        // A team with nothing scheduled has a null next match.
        assertNull(FootballDataApi.getTeamMatches("t", "6684").next);
    }

    @Test
    public void matchesFragmentShowsTheTeamsMatchesAndNextOne() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow creates the fragment's views at once, so the lookups below find them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MatchesFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerMatches);
        await(() -> list.getChildCount() == 5);
        // Line format: home team, "x", away team, then two spaces and the score in parentheses.
        assertEquals("Grêmio x Internacional  (2:1)", text(list.getChildAt(0), R.id.tvLine1));
        assertEquals("Palmeiras x Grêmio", ((TextView) host.findViewById(R.id.tvNextTeams)).getText().toString());

        ((Spinner) host.findViewById(R.id.spinnerTeam)).setSelection(1); // Internacional: nothing to come
        TextView title = host.findViewById(R.id.tvNextTitle);
        // Internacional has two matches and no next one, so the title shows no_data.
        await(() -> app.getString(R.string.no_data).equals(title.getText().toString()) && list.getChildCount() == 2);
        assertEquals(View.GONE, host.findViewById(R.id.tvNextTeams).getVisibility());

        ((Spinner) host.findViewById(R.id.spinnerTeam)).setSelection(0); // back to Grêmio
        await(() -> "Próximo jogo".equals(title.getText().toString()) && list.getChildCount() == 5);
    }

    @Test
    public void anEarlierStandingsFetchEndingLateLeavesTheSelectedCompetition() throws Exception {
        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        RecyclerView table = scores.findViewById(R.id.recyclerStandings);
        // The first load caches Série A, so the return to it later needs no request.
        await(() -> table.getChildCount() == 3); // Série A, now cached
        Spinner competition = scores.findViewById(R.id.spinnerCompetition);
        URL base = new URL(System.getProperty("football.data.base.url"));
        // The replacement server answers one request at a time, so an unfinished one holds the rest.
        try (Socket unfinished = new Socket(base.getHost(), base.getPort())) {
            // A request line without the terminating blank line keeps the server waiting on this
            // connection.
            unfinished.getOutputStream().write("GET /v4 HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
            // Gives the server time to accept the connection before the next request queues behind
            // it.
            Thread.sleep(200);
            competition.setSelection(2); // Libertadores waits for the server
            shadowOf(Looper.getMainLooper()).idle();
            // Série A again, answered from the cache while the Libertadores request still waits.
            competition.setSelection(0); // Série A again, from the cache
            await(() -> table.getVisibility() == View.VISIBLE);
        }
        SharedPreferences cache = app.getSharedPreferences("football_data_cache", Context.MODE_PRIVATE);
        // Closing the socket frees the server; the Libertadores answer is then cached under its
        // timestamp key.
        await(() -> cache.contains("standings_ts_CLI")); // Libertadores has its answer
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer did not replace the table: it still shows Série A, led by Grêmio.
        assertEquals("Grêmio", text(table.getChildAt(0), R.id.tvTeam));
    }

    private void ageCacheByFiveMinutes() {
        SharedPreferences cache = app.getSharedPreferences("football_data_cache", Context.MODE_PRIVATE);
        // Moves the stored timestamp five minutes into the past, using 0 if it is missing.
        cache.edit().putLong("standings_ts_CLI", cache.getLong("standings_ts_CLI", 0) - 5 * 60 * 1000L).commit();
    }

    private static void replaceCli(String line) throws Exception {
        List<String> lines = new ArrayList<>();
        // Drops every line starting with CLI; with a null argument none is added back, and the
        // server answers 404.
        for (String l : Files.readAllLines(data, StandardCharsets.UTF_8)) if (!l.startsWith("CLI")) lines.add(l);
        if (line != null) lines.add(line);
        Files.write(data, lines, StandardCharsets.UTF_8);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the fragments' fetch threads answer. */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds of a looper turn and a 10 ms sleep, about five seconds of real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
