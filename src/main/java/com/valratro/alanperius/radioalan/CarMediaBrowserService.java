/*
 * Publishes seven radio stations as a flat browse tree to media clients such as a car head unit,
 * and turns the clients' transport controls into intents for RadioForegroundService, which does
 * the playback. onCreate builds one MediaSessionCompat and hands its token to the browser
 * framework, and the session lives until onDestroy releases it. Playing from a media id records
 * the station in currentMediaId, starts it and publishes its title. Later play and pause calls act
 * on that recorded station. Every control ends in updatePlaybackState, which reports the state and
 * switches the session active or inactive.
 */
package com.valratro.alanperius.radioalan;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

public class CarMediaBrowserService extends MediaBrowserServiceCompat {

    /**
     * The only browsable node: onGetRoot hands it to every client, and onLoadChildren lists
     * stations only under it.
     */
    public static final String ROOT_ID = "root";
    private MediaSessionCompat mediaSession;
    /** The station last played from the car, which play resumes after a pause. */
    private String currentMediaId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The session must exist before setSessionToken below and before any callback fires;
        // onDestroy releases it.
        mediaSession = new MediaSessionCompat(this, "RadioAlanMediaSession");
        // Provide a way back to the app
        PendingIntent sessionActivityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setSessionActivity(sessionActivityPendingIntent);
        // Each callback sends a command intent to RadioForegroundService, then republishes the
        // playback state so the client's buttons match.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPlay() {
                // A pause stopped the player service's station, so play starts it again; with no
                // station played yet there is nothing to resume.
                if (currentMediaId == null) return;
                playStation(currentMediaId);
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
            @Override public void onPause() {
                // Pause playback in our player service
                Intent intent = new Intent(CarMediaBrowserService.this, RadioForegroundService.class);
                intent.setAction(RadioForegroundService.PAUSE_FROM_NOTIFICATION_ACTION);
                startService(intent);
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
            // currentMediaId is kept here, so a play after stop restarts the last station.
            @Override public void onStop() {
                // Stop playback and the foreground service
                Intent intent = new Intent(CarMediaBrowserService.this, RadioForegroundService.class);
                intent.setAction(RadioForegroundService.STOPFOREGROUND_ACTION);
                startService(intent);
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
            // Recording the id first lets a later onPlay resume this station; metadata is set only
            // here, because onPlay replays a station whose title is already published.
            @Override public void onPlayFromMediaId(String mediaId, Bundle extras) {
                currentMediaId = mediaId;
                playStation(mediaId);
                updateMetadata(mediaId);
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        });
        // Lets the session receive hardware media buttons and transport controls from connected
        // clients.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Connected browsers receive this token and build their controllers from it, so it is set
        // here in onCreate, before clients bind.
        setSessionToken(mediaSession.getSessionToken());
        // STATE_NONE also leaves the session inactive until the first play or pause.
        updatePlaybackState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public void onDestroy() {
        // Releasing the session before super.onDestroy drops it for connected clients; the player
        // service gets no intent here.
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Each known id selects its own start action, and the id also travels as the "radio" extra. An
     * id outside the seven cases returns before startService, so no intent is sent.
     */
    private void playStation(String mediaId) {
        Intent intent = new Intent(this, RadioForegroundService.class);
        intent.putExtra("radio", mediaId);
        switch (mediaId) {
            case "gaucha": intent.setAction(RadioForegroundService.PLAY_ACTION_GAUCHA); break;
            case "guaiba": intent.setAction(RadioForegroundService.PLAY_ACTION_GUAIBA); break;
            case "band": intent.setAction(RadioForegroundService.PLAY_ACTION_BAND); break;
            case "grenal": intent.setAction(RadioForegroundService.PLAY_ACTION_GRENAL); break;
            case "gremio": intent.setAction(RadioForegroundService.PLAY_ACTION_GREMIO); break;
            case "inter": intent.setAction(RadioForegroundService.PLAY_ACTION_INTER); break;
            case "abcfm": intent.setAction(RadioForegroundService.PLAY_ACTION_ABCFM); break;
 
            default: return;
        }
        startService(intent);
    }

    /**
     * Only id and title are published; for an unknown id, stationTitle makes the title the id
     * itself.
     */
    private void updateMetadata(String mediaId) {
        String title = stationTitle(mediaId);
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
        mediaSession.setMetadata(metadata);
    }

    /**
     * The same five actions are advertised in every state, so the client keeps play, pause, stop
     * and play-from-id available. Position is reported as unknown and speed as 1.0.
     */
    private void updatePlaybackState(int state) {
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build();
        mediaSession.setPlaybackState(playbackState);
        // Keep the session active only while playing or paused
        mediaSession.setActive(state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED);
    }

    @Nullable
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new MediaBrowserServiceCompat.BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The tree is one level deep, so any other parent, such as a station id, gets an empty
        // list rather than no result.
        if (!ROOT_ID.equals(parentId)) {
            result.sendResult(new ArrayList<>());
            return;
        }
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Items appear in this order, and each id must match a case in playStation and
        // stationTitle, or selecting it sends no play intent.
        addStation(items, "gaucha", stationTitle("gaucha"));
        addStation(items, "guaiba", stationTitle("guaiba"));
        addStation(items, "band", stationTitle("band"));
        addStation(items, "grenal", stationTitle("grenal"));
        addStation(items, "gremio", stationTitle("gremio"));
        addStation(items, "inter", stationTitle("inter"));
        addStation(items, "abcfm", stationTitle("abcfm"));
        result.sendResult(items);
    }

    private void addStation(List<MediaBrowserCompat.MediaItem> items, String mediaId, String title) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .build();
        // FLAG_PLAYABLE without FLAG_BROWSABLE makes a selection call onPlayFromMediaId with this
        // id instead of browsing into it.
        items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Gives the display name for each station id; an unknown id is shown as itself, so "xyz"
     * yields "xyz".
     */
    private String stationTitle(String mediaId) {
        switch (mediaId) {
            case "gaucha": return "Rádio Gaúcha";
            case "guaiba": return "Rádio Guaíba";
            case "band": return "Rádio Bandeirantes";
            case "grenal": return "Rádio Grenal";
            case "gremio": return "Rádio Grêmio";
            case "inter": return "Rádio Inter";
            case "abcfm": return "Rádio ABC FM";
 
            default: return mediaId;
        }
    }
}
