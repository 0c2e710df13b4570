/*
 * Fetches football-data.org standings and a team's match list over HTTP with an auth token, and
 * turns the JSON into plain immutable value objects. Each public call opens a connection through
 * open, reads the whole body with readAll, checks for HTTP 200 and disconnects in a finally block.
 * getStandingsCached adds a per-competition cache in SharedPreferences that holds the raw JSON and
 * its fetch time, so repeat calls within five minutes skip the network. All calls block on the
 * network, so callers run them off the main thread, as MatchesFragment does.
 */
package com.valratro.alanperius.radioalan;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootballDataApi {
    /**
     * A system property of this name overrides the base URL; otherwise the public v4 endpoint is
     * used.
     */
    private static final String BASE = System.getProperty("football.data.base.url", "https://api.football-data.org/v4");
    /**
     * 300,000 ms; a cached body at least this old is fetched again.
     */
    private static final long STANDINGS_TTL_MS = 5 * 60 * 1000L; // 5 min
    /**
     * SharedPreferences file that holds the standings cache.
     */
    private static final String PREFS = "football_data_cache";

    /**
     * Lines are joined with no separator, which JSON tolerates because line breaks can only appear
     * as whitespace between tokens. The stream is decoded as UTF-8.
     */
    private static String readAll(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line; while ((line = br.readLine()) != null) sb.append(line);
        return sb.toString();
    }

    /**
     * Only prepares the request; nothing is sent until getResponseCode is called. Timeouts are 15
     * s to connect and 20 s between reads, and the token goes in the X-Auth-Token header of every
     * request.
     */
    private static HttpURLConnection open(String url, String token) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("X-Auth-Token", token);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        return conn;
    }

    /**
     * Keys are per competition, so id "X" uses standings_json_X and standings_ts_X. A missing
     * timestamp reads as 0, so a cached body with no time counts as expired.
     */
    public static List<StandingRow> getStandingsCached(Context context, String token, String competitionId) throws IOException, JSONException {
        String cacheKey = "standings_json_" + competitionId;
        String cacheKeyTs = "standings_ts_" + competitionId;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long ts = sp.getLong(cacheKeyTs, 0);
        String cached = sp.getString(cacheKey, null);
        // Example: fetched at 1,000,000 ms and now at 1,200,000 gives an age of 200,000, under
        // 300,000, so the cached body is parsed and the network skipped.
        if (cached != null && now - ts < STANDINGS_TTL_MS) {
            return parseStandings(cached);
        }
        HttpURLConnection conn = open(BASE + "/competitions/" + competitionId + "/standings", token);
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String body = readAll(conn.getInputStream());
                // The raw body is stored, not the parsed rows, and now is the time taken before
                // the request; apply writes asynchronously.
                sp.edit().putString(cacheKey, body).putLong(cacheKeyTs, now).apply();
                return parseStandings(body);
            } else {
                // On a non-200 status, a stale cached body is preferred over failing; only with no
                // cache does the status become an IOException.
                if (cached != null) return parseStandings(cached);
                throw new IOException("HTTP " + code);
            }
        } finally { conn.disconnect(); }
    }

    /**
     * Same request as above with no cache read or write; any status other than 200 fails.
     */
    public static List<StandingRow> getStandings(String token, String competitionId) throws IOException, JSONException {
        HttpURLConnection conn = open(BASE + "/competitions/" + competitionId + "/standings", token);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            String body = readAll(conn.getInputStream());
            return parseStandings(body);
        } finally { conn.disconnect(); }
    }

    /**
     * Flattens every entry of the standings array into one list, table after table, in response
     * order; an entry without a table is skipped. Missing numeric fields become 0, and a missing
     * team gives an empty name. An absent standings array yields an empty list, but a body that is
     * not a JSON object throws JSONException.
     */
    private static List<StandingRow> parseStandings(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray standingsArr = root.optJSONArray("standings");
        List<StandingRow> out = new ArrayList<>();
        if (standingsArr != null) {
            for (int i = 0; i < standingsArr.length(); i++) {
                JSONObject s = standingsArr.getJSONObject(i);
                JSONArray table = s.optJSONArray("table");
                if (table == null) continue;
                for (int j = 0; j < table.length(); j++) {
                    JSONObject row = table.getJSONObject(j);
                    int position = row.optInt("position");
                    JSONObject team = row.optJSONObject("team");
                    String name = team != null ? team.optString("name") : "";
                    int playedGames = row.optInt("playedGames");
                    int won = row.optInt("won");
                    int draw = row.optInt("draw");
                    int lost = row.optInt("lost");
                    int goalsFor = row.optInt("goalsFor");
                    int goalsAgainst = row.optInt("goalsAgainst");
                    int goalDiff = row.optInt("goalDifference");
                    int points = row.optInt("points");
                    String form = row.optString("form");
                    out.add(new StandingRow(position, name, playedGames, won, draw, lost, goalsFor, goalsAgainst, goalDiff, points, form));
                }
            }
        }
        return out;
    }

    public static TeamMatches getTeamMatches(String token, String teamId) throws IOException, JSONException {
        HttpURLConnection conn = open(BASE + "/teams/" + teamId + "/matches", token);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            String body = readAll(conn.getInputStream());
            JSONObject root = new JSONObject(body);
            JSONArray arr = root.optJSONArray("matches");
            List<MatchItem> all = new ArrayList<>();
            MatchItem next = null;
            // A new formatter for each call, since SimpleDateFormat is not thread-safe; the Z is
            // matched as a literal character, not parsed as a zone.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setLenient(true);
            // The API dates are in UTC
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            long nowMs = System.currentTimeMillis();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject m = arr.getJSONObject(i);
                    String status = m.optString("status");
                    String utcDate = m.optString("utcDate");
                    String competition = m.optJSONObject("competition") != null ? m.optJSONObject("competition").optString("name") : "";
                    JSONObject homeTeam = m.optJSONObject("homeTeam");
                    JSONObject awayTeam = m.optJSONObject("awayTeam");
                    String home = homeTeam != null ? homeTeam.optString("name") : "";
                    String away = awayTeam != null ? awayTeam.optString("name") : "";
                    // -1 marks a side with no full-time score, for example an unplayed match;
                    // MatchesAdapter hides the score when either value is negative.
                    int hs = -1, as = -1;
                    JSONObject score = m.optJSONObject("score");
                    if (score != null) {
                        JSONObject ft = score.optJSONObject("fullTime");
                        if (ft != null) { hs = ft.optInt("home", -1); as = ft.optInt("away", -1); }
                    }
                    // An unparsable or missing date leaves ts at 0, which keeps the match in the
                    // list but means it can never be chosen as next.
                    long ts = 0; try { Date d = iso.parse(utcDate); if (d != null) ts = d.getTime(); } catch (ParseException ignored) {}
                    MatchItem mi = new MatchItem(ts, competition, home, away, hs, as, status);
                    all.add(mi);
                    // The earliest match that is SCHEDULED or TIMED and still in the future
                    // becomes next. Example: upcoming matches at now + 2 days and now + 1 hour, in
                    // either order, give the one at now + 1 hour.
                    boolean isUpcoming = "SCHEDULED".equals(status) || "TIMED".equals(status);
                    if (isUpcoming && ts > nowMs) {
                        if (next == null || ts < next.timestamp) next = mi;
                    }
                }
            }
            return new TeamMatches(next, all);
        } finally { conn.disconnect(); }
    }

    /**
     * One row of a league table, copied field by field from the JSON; values missing there arrive
     * as 0 or empty.
     */
    public static class StandingRow {
        public final int position;
        public final String teamName;
        public final int played;
        public final int won;
        public final int draw;
        public final int lost;
        public final int goalsFor;
        public final int goalsAgainst;
        public final int goalDiff;
        public final int points;
        public final String form;
        public StandingRow(int position, String teamName, int played, int won, int draw, int lost, int goalsFor, int goalsAgainst, int goalDiff, int points, String form) {
            this.position = position;
            this.teamName = teamName;
            this.played = played;
            this.won = won;
            this.draw = draw;
            this.lost = lost;
            this.goalsFor = goalsFor;
            this.goalsAgainst = goalsAgainst;
            this.goalDiff = goalDiff;
            this.points = points;
            this.form = form;
        }
    }

    /**
     * One match; timestamp is epoch milliseconds, or 0 when the date did not parse, and both
     * scores are -1 when no full-time score was given.
     */
    public static class MatchItem {
        public final long timestamp;
        public final String competition;
        public final String home;
        public final String away;
        public final int homeScore;
        public final int awayScore;
        public final String status;
        public MatchItem(long timestamp, String competition, String home, String away, int homeScore, int awayScore, String status) {
            this.timestamp = timestamp; this.competition = competition; this.home = home; this.away = away; this.homeScore = homeScore; this.awayScore = awayScore; this.status = status;
        }
    }

    /**
     * next is null when no future scheduled match exists; all keeps every match in response order,
     * including next.
     */
    public static class TeamMatches {
        public final MatchItem next;
        public final List<MatchItem> all;
        public TeamMatches(MatchItem next, List<MatchItem> all) { this.next = next; this.all = all; }
    }
}
