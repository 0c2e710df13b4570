/*
 * Shows the list of radio stations and reacts to player state. On create it builds one
 * PlayerManager and hands it to a StationsAdapter, which it fills with the stations from
 * StationsRepository. Between onStart and onStop the player is bound and a local broadcast
 * receiver listens for player state. The receiver either forwards an error key to the adapter or
 * redraws every row. On API 33 and above it also asks for the notification permission, and it
 * opens the scores screen and a video link on tap.
 */
package com.valratro.alanperius.radioalan;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StationsActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and shared with the adapter, so both see the same playing state; it
     * is bound only between onStart and onStop.
     */
    private PlayerManager playerManager;
    private StationsAdapter adapter;

    /**
     * Request code that tags the notification-permission request passed to requestPermissions.
     */
    private static final int REQ_POST_NOTIF = 1001;

    /**
     * Only API 33 (TIRAMISU) and later need a runtime grant to post notifications, so older
     * versions skip this. The request is only started here and not awaited, so onCreate carries on
     * building the list whatever the user answers.
     */
    private void ensureNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQ_POST_NOTIF);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations);

        // Orientação livre na API 26 (Android 8.0); retrato nas demais
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ensureNotificationPermission();

        // Must exist before the adapter that holds it and before onStart, which calls bind on it.
        playerManager = new PlayerManager(this);

        List<RadioStation> stations = StationsRepository.getStations();
        RecyclerView rv = findViewById(R.id.recycler);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StationsAdapter(stations, playerManager);
        rv.setAdapter(adapter);

        // Botão para abrir a tela de Placar
        Button btnOpenScores = findViewById(R.id.btnOpenScores);
        // The null check lets a layout without this button still load without crashing.
        if (btnOpenScores != null) {
            btnOpenScores.setOnClickListener(v -> {
                Intent it = new Intent(StationsActivity.this, ScoresActivity.class);
                startActivity(it);
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unbind in onStop, so the player connection lives only while the screen is
        // visible.
        playerManager.bind();

        // Ouve broadcasts de estado do player
        IntentFilter f = new IntentFilter();
        f.addAction(RadioForegroundService.NOTIFICATION_ACTION_SERVICE);
        f.addAction(RadioForegroundService.NOTIFICATION_ACTION_ACTIVITY);
        // Registered here and unregistered first thing in onStop, so the receiver never gets
        // broadcasts while the screen is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, f);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        playerManager.unbind();
        super.onStop();
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts that arrive before the adapter has been set.
            if (adapter == null) return;
            String err = intent.getStringExtra("errorKey");
            if (err != null) {
                // Only the "gremio" and "inter" keys show the match-days toast, but every error
                // key is still passed to the adapter so that row's spinner is cleared.
                if ("gremio".equals(err) || "inter".equals(err)) {
                    Toast.makeText(context, R.string.radio_only_on_match_days, Toast.LENGTH_SHORT).show();
                }
                adapter.onError(err);
            } else {
                // qualquer mudança de estado → recarrega
                adapter.notifyDataSetChanged();
            }
        }
    };

    // ===== Banner do YouTube: tap abre o link =====
    @SuppressWarnings("unused")
    public void onBannerClick(View v) {
        // If no installed app can view the link, the activity shows a short toast instead of
        // crashing.
        try {
            String url = "https://www.youtube.com/@examplechannel/videos";
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Não foi possível abrir o link.", Toast.LENGTH_SHORT).show();
        }
    }
}
