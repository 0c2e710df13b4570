/*
 * Binds each RadioStation to a row with a name, a play/pause button, a loading spinner and a
 * volume bar. Whether a station is playing comes from PlayerManager. Whether it is still preparing
 * is tracked here in preparingUntil as a deadline per station key. Tapping play stores a deadline
 * 12 s ahead, shows the spinner, starts playback and schedules a check that drops the spinner if
 * the station never started. The deadline is cleared when the row sees the station playing, on
 * pause, on onError, or by that check.
 */
package com.valratro.alanperius.radioalan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationsAdapter extends RecyclerView.Adapter<StationsAdapter.VH> {

    /**
     * The spinner is shown only while the current time is below tap time plus this value.
     */
    private static final long PREPARE_TIMEOUT_MS = 12_000L;

    private final List<RadioStation> data;
    private final PlayerManager playerManager;
    /**
     * Maps a station key to an epoch-millisecond deadline. A missing key means the station is not
     * preparing.
     */
    private final Map<String, Long> preparingUntil = new HashMap<>();

    public StationsAdapter(List<RadioStation> data, PlayerManager playerManager) {
        this.data = data;
        this.playerManager = playerManager;
    }

    /**
     * Removing a key that isn't present changes nothing, yet every row is still redrawn.
     */
    public void onError(String key) {
        preparingUntil.remove(key);
        notifyDataSetChanged();
    }

    @NonNull
    @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
        return new VH(v);
    }

    @Override public void onBindViewHolder(@NonNull VH h, int pos) {
        RadioStation st = data.get(pos);
        String key = st.getKey();
        h.tvName.setText(st.getName());

        // Playing takes priority over preparing and also erases any leftover deadline.
        boolean isPlaying = playerManager.isPlaying(key);
        if (isPlaying) {
            preparingUntil.remove(key);
            h.progressPlay.setVisibility(View.GONE);
            h.btnPlayPause.setVisibility(View.VISIBLE);
            h.btnPlayPause.setImageResource(R.drawable.pause);
        } else {
            Long until = preparingUntil.get(key);
            // The comparison is strict: for a tap at 1_000 the deadline is 13_000, so a bind at
            // 12_999 shows the spinner and a bind at 13_000 shows the play button.
            boolean preparing = (until != null && until > System.currentTimeMillis());
            h.progressPlay.setVisibility(preparing ? View.VISIBLE : View.GONE);
            h.btnPlayPause.setVisibility(preparing ? View.GONE : View.VISIBLE);
            h.btnPlayPause.setImageResource(R.drawable.play);
        }

        // The listener is set again on every bind, so it always captures the key of the station
        // now shown in the reused row.
        h.btnPlayPause.setOnClickListener(v -> {
            if (playerManager.isPlaying(key)) {
                playerManager.pause(key);
                preparingUntil.remove(key);
            } else {
                // The boxed Long lets the delayed check use equals to tell this tap's deadline
                // from one written by a later tap.
                final Long deadline = System.currentTimeMillis() + PREPARE_TIMEOUT_MS;
                preparingUntil.put(key, deadline);
                h.progressPlay.setVisibility(View.VISIBLE);
                h.btnPlayPause.setVisibility(View.GONE);

                playerManager.play(key);

                // The position is taken at tap time; if rows move before the check runs, the
                // refresh targets the old position.
                final int posSnap = h.getAdapterPosition();
                // This runs 200 ms past the deadline, for example at 13_200. If the station still
                // isn't playing and no later tap set a new deadline, the spinner is dropped.
                h.itemView.postDelayed(() -> {
                    if (!playerManager.isPlaying(key) && deadline.equals(preparingUntil.get(key))) {
                        preparingUntil.remove(key);
                        if (posSnap != RecyclerView.NO_POSITION) {
                            notifyItemChanged(posSnap);
                        }
                    }
                }, PREPARE_TIMEOUT_MS + 200);
            }
            notifyItemChanged(h.getAdapterPosition());
        });

        h.seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made in code, so only the user's drags change the volume.
                if (!fromUser) return;
                // Progress 55 becomes 0.55. The clamp keeps the value in 0 to 1 even if the bar's
                // maximum is above 100.
                float vol = Math.max(0f, Math.min(1f, progress / 100f));
                playerManager.setVolume(key, vol);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override public int getItemCount() { return data.size(); }

    /**
     * Looks up the row's child views once per inflated row, so rebinding doesn't search the view
     * tree again.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView btnPlayPause;
        ProgressBar progressPlay;
        SeekBar seekVolume;

        VH(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
            progressPlay = itemView.findViewById(R.id.progressPlay);
            seekVolume = itemView.findViewById(R.id.seekVolume);
        }
    }
}
