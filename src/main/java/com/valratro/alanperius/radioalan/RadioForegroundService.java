/*
 * Plays seven internet radio stations in a started and bound Android service, one ExoPlayer per
 * station, and mirrors the current station in a single custom notification. Intents carrying a
 * "radio" extra and a play or pause action reach onStartCommand, which routes them to the matching
 * playClicked or pauseClicked method. A play request first asks for audio focus, then marks the
 * station as playing, posts the foreground notification and builds a fresh player; a pause request
 * stops the player and gives the focus back. Every state change is announced with a local
 * broadcast, and the stations read as playing are kept in static flags.
 */
package com.valratro.alanperius.radioalan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Each station follows the same chain of calls: playClicked, then playRadio, then preparePlayer
 * for play, and pauseClicked, then stopRadio for pause. The stations differ only in the player
 * field, the URL source, the audio focus helper and whether a listener is attached, so a change to
 * one chain usually has to be repeated in the other six.
 */
public class RadioForegroundService extends Service {

    private static final String LOG_TAG = "ForegroundService";
    /**
     * Shared by all stations. Each requestAudioFocus method overwrites it with a newly built
     * request, and each stopRadio method abandons whatever request is stored here at that moment,
     * so it always refers to the most recently requested focus.
     */
    AudioFocusRequest request;
    /**
     * All seven flags start false through Java's default for static booleans. Being static, they
     * live as long as the process, not just this service instance. The play and pause methods, the
     * player listeners and onDestroy change them.
     */
    public static boolean
            IS_PLAYING_GUAIBA,
            IS_PLAYING_GAUCHA,
            IS_PLAYING_BAND,
            IS_PLAYING_GRENAL,
            IS_PLAYING_GREMIO,
            IS_PLAYING_INTER,
            IS_PLAYING_ABCFM
                    = false;

    private static Context context;
    /**
     * All seven are filled in init from the same getSystemService(AUDIO_SERVICE) call. They are
     * kept as separate fields so that each station's focus helper and stop method uses its own
     * name.
     */
    public static AudioManager
            audioManagerGaucha, audioManagerGuaiba,
            audioManagerBand, audioManagerGrenal,
            audioManagerGremio, audioManagerInter,
            audioManagerAbcFm;

    /**
     * Used in two places: as the action of every local broadcast about playback state, and as the
     * action of the delete intent sent to the notification receiver.
     */
    public static final String NOTIFICATION_ACTION_SERVICE = "com.radiors.foregroundservice.action.clicked";
    public static final String NOTIFICATION_ACTION_ACTIVITY = "com.radiors.activity.action.clicked";
    /**
     * Used only as the name of a boolean extra on the notification's delete intent.
     */
    public static final String DISMISS_INTENT = "com.radiors.foregroundservice.action.dismiss";

    public static final String urlGaucha = "https://liverdgaupoa.rbsdirect.com.br/primary/gaucha_rbs.sdp/playlist.m3u8";
    public static final String urlGrenal = "https://grenal.audiostream.com.br:20000/aac";
    /**
     * A single entry, reached through gremioUrlIndex. Because the index is clamped before use, any
     * index value still selects this entry.
     */
    public static final String [] urlsGremio = {
        "https://www.radios.com.br/play/playlist/32327/listen-radio.m3u",
    };
    public static final String urlInter = "http://stream.ouveai.com.br:5007";
    public static final String urlAbc = "https://streamabc.gruposinos.com.br:8443/radio";
    /**
     * Used both when the channel is created in onCreate and on the notification builder from
     * Android O up; the two uses must match or the notification will not find its channel.
     */
    private String CHANNEL_ID = "CHANNEL_ID";
    public static final String [] urlsGuaiba = {
        "https://radio.saopaulo01.com.br:10827/stream",
    };

    /**
     * Candidates are tried in array order by tryNextBand after a player error. Entries ending in
     * .m3u or .m3u8 pass through resolveM3UIfNeeded before being played, and the others go
     * straight to buildMediaSource.
     */
    public static final String [] urlsBand = {
        "https://playerservices.streamtheworld.com/api/livestream-redirect/RB_POAAAC.aac",
        "https://26673.live.streamtheworld.com/BANDNEWSFM_POAAAC/HLS/52b2e1ca-4772-4844-9faa-0c387b9b0a28/0/5.aac",
        "https://24223.live.streamtheworld.com/RADIOBANDEIRANTESAAC/HLS/a6cb4e42-39db-4739-aa7d-94ebd544f8d9/0/2.aac",
        "https://21933.live.streamtheworld.com/RB_POAAAC.aac",
        "https://24503.live.streamtheworld.com/RB_POAAAC.aac",
        "https://www.radios.com.br/play/playlist/10408/listen-radio.m3u",
        "https://evpp.mm.uol.com.br:1935/band/radiobandeirantes_poa/chunklist_w295699130.m3u8",
    };
    /**
     * Index into urlsGuaiba. playClickedGuaiba resets it to 0, tryNextGuaiba advances it after a
     * player error, and preparePlayerGuaiba clamps it before reading the array.
     */
    private int guaibaUrlIndex = 0;
    private int gremioUrlIndex = 0;
    private int bandUrlIndex = 0;
    /**
     * Lets the Band fallback make exactly one extra pass over urlsBand after all entries have
     * failed once. playClickedBand clears it on every new play.
     */
    private boolean bandCycleRetried = false;
    private Float volumeGaucha = null;


    /**
     * Every station's play constant has the same value, and so does every pause constant. The
     * action alone therefore only says play or pause; the "radio" extra in onStartCommand decides
     * which station is meant.
     */
    public static String
            MAIN_ACTION = "com.radiors.foregroundservice.action.main",
            PLAY_ACTION_GAUCHA = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_GUAIBA = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_BAND = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_GRENAL = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_GREMIO = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_INTER = "com.radiors.foregroundservice.action.play",
            PLAY_ACTION_ABCFM = "com.radiors.foregroundservice.action.play",
            PLAY_FROM_NOTIFICATION_ACTION = "com.radiors.foregroundservice.action.play.notification",

            PAUSE_ACTION_GAUCHA = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_GUAIBA = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_BAND = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_GRENAL = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_GREMIO = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_INTER = "com.radiors.foregroundservice.action.pause",
            PAUSE_ACTION_ABCFM = "com.radiors.foregroundservice.action.pause",
            PAUSE_FROM_NOTIFICATION_ACTION = "com.radiors.foregroundservice.action.pause.notification",

            STOPFOREGROUND_ACTION = "com.radiors.foregroundservice.action.stopforeground";
    private Handler mainHandler;

    /**
     * One player per station. A field stays null until that station is first played; afterwards
     * each new play replaces it with a new instance.
     */
    private SimpleExoPlayer
            mediaPlayerGuaiba, mediaPlayerGaucha,
            mediaPlayerGrenal, mediaPlayerGremio,
            mediaPlayerBand, mediaPlayerInter,
            mediaPlayerAbcFm;
    public MediaSource
            mediaSourceGaucha,
            mediaSourceGuaiba,
            mediaSourceBand,
            mediaSourceGrenal,
            mediaSourceGremio,
            mediaSourceInter,
            mediaSourceAbcFm;
    /**
     * Overwritten by each preparePlayer method just before it is used, so it only holds the
     * factory built for the station prepared last.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * The single notification shared by all stations. showNotification builds it, and the play and
     * pause methods toggle its play and pause button views in place before passing it to
     * startForeground again.
     */
    Notification notification;

    /**
     * The same notification id is passed to every startForeground call, so the system updates one
     * notification instead of posting one per station.
     */
    public static int FOREGROUND_SERVICE = 101;

    public RadioForegroundService(){

    }

    /**
     * From Android O a notification channel must exist before a foreground notification can be
     * posted, so the channel is created here, with low importance, before any play request can
     * arrive. Creating a channel whose id already exists only updates it, so repeated creation of
     * the service is harmless.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Reprodu\u00e7\u00e3o de R\u00e1dio",
                    NotificationManager.IMPORTANCE_LOW
            );

            channel.setDescription("Controles de reprodu\u00e7\u00e3o de r\u00e1dio");
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        init();
        Log.i(LOG_TAG, "In create");
    }

    IBinder mBinder = new LocalBinder();

    /**
     * Returned from onBind. A bound client calls getServerInstance to get this service object
     * directly and can then call its public methods, such as the mudaVolume setters.
     */
    public class LocalBinder extends Binder {
        public RadioForegroundService getServerInstance() {
            return RadioForegroundService.this;
        }
    }

    /**
     * Every field set here must exist before the first play or pause request, because the focus
     * helpers and stop methods use the audio managers without checking them for null.
     */
    private void init(){
        mainHandler = new Handler();
        audioManagerGaucha = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerGuaiba = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerBand = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerGrenal = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerGremio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerInter = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManagerAbcFm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only changes this station's player volume, not the device stream volume. The player exists
     * only after this station has been played once, so calls must come after that. The same rule
     * holds for the six setters below.
     */
    public void mudaVolumeGaucha(float volume){
        mediaPlayerGaucha.setVolume(volume);
    }

    public void mudaVolumeGuaiba(float volume){
        mediaPlayerGuaiba.setVolume(volume);
    }

    public void mudaVolumeBand(float volume){
        mediaPlayerBand.setVolume(volume);
    }

    public void mudaVolumeGrenal(float volume){
        mediaPlayerGrenal.setVolume(volume);
    }

    public void mudaVolumeGremio(float volume){
        mediaPlayerGremio.setVolume(volume);
    }

    public void mudaVolumeInter(float volume){
        mediaPlayerInter.setVolume(volume);
    }

    public void mudaVolumeAbcFm(float volume){
        mediaPlayerAbcFm.setVolume(volume);
    }


    /**
     * Handles three kinds of intent: stop-foreground, station-specific play or pause (identified
     * by the "radio" extra), and the notification buttons' play and pause actions. A null intent,
     * which the system can deliver on restart, is ignored. Every path ends by returning
     * START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onStartCommand");
        if(intent  != null){
            Bundle extras = intent.getExtras();
            // This check runs before the extras are read. After stopSelf, execution still
            // continues into the checks below for the same intent.
            if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }

            // The "radio" value chooses the station and must be one of the seven keys listed; any
            // other value matches no case and does nothing. Since the play and pause constants are
            // shared, a "radio" of "band" with the pause action, for example, reaches
            // pauseClickedBand.
            if (extras != null){
                switch ((String)extras.get("radio")){
                    case "guaiba":
                        if (intent.getAction().equals(PLAY_ACTION_GUAIBA)) {
                            playClickedGuaiba();
                        } else if (intent.getAction().equals(PAUSE_ACTION_GUAIBA)) {
                            pauseClickedGuaiba();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;
                    case "gaucha":
                        if (intent.getAction().equals(PLAY_ACTION_GAUCHA)) {
                            playClickedGaucha();
                        } else if (intent.getAction().equals(PAUSE_ACTION_GAUCHA)) {
                            pauseClickedGaucha();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;
                    case "band":
                        if (intent.getAction().equals(PLAY_ACTION_BAND)) {
                            playClickedBand();
                        } else if (intent.getAction().equals(PAUSE_ACTION_BAND)) {
                            pauseClickedBand();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;

                    case "grenal":
                        if (intent.getAction().equals(PLAY_ACTION_GRENAL)) {
                            playClickedGrenal();
                        } else if (intent.getAction().equals(PAUSE_ACTION_GRENAL)) {
                            pauseClickedGrenal();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;

                    case "gremio":
                        if (intent.getAction().equals(PLAY_ACTION_GREMIO)) {
                            playClickedGremio();
                        } else if (intent.getAction().equals(PAUSE_ACTION_GREMIO)) {
                            pauseClickedGremio();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;

                    case "inter":
                        if (intent.getAction().equals(PLAY_ACTION_INTER)) {
                            playClickedInter();
                        } else if (intent.getAction().equals(PAUSE_ACTION_INTER)) {
                            pauseClickedInter();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;

                    case "abcfm":
                        if (intent.getAction().equals(PLAY_ACTION_ABCFM)) {
                            playClickedAbcFm();
                        } else if (intent.getAction().equals(PAUSE_ACTION_ABCFM)) {
                            pauseClickedAbcFm();
                        } else if(intent.getAction().equals(STOPFOREGROUND_ACTION)){
                            Log.i(LOG_TAG, "Received Stop Foreground Intent");
                            stopForeground(true);
                            stopSelf();
                        }
                        break;
                }
            }

            // The notification's play button does not start a station itself. It only sends a
            // state broadcast, because the notification carries no station key to play.
            if (intent.getAction().equals(PLAY_FROM_NOTIFICATION_ACTION)){
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_ACTION_SERVICE));
            } else if (intent.getAction().equals(PAUSE_FROM_NOTIFICATION_ACTION)){
                pauseClickedGaucha();
                pauseClickedGuaiba();
                pauseClickedGrenal();
                pauseClickedGremio();
                pauseClickedBand();
                pauseClickedInter();
                pauseClickedAbcFm();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_ACTION_SERVICE));
            }
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it; playback only resumes after a new intent.
        return START_NOT_STICKY;
    }


    /**
     * Builds a new player for the fixed Gaucha URL. Unlike Band, Guaiba and Gremio, this station
     * never looks up a playlist and has no fallback or error listener, so a failing stream just
     * stops.
     */
    private void preparePlayerGaucha(){
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "mipt-radio"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        // The URL is an .m3u8 playlist, so an HLS source is created directly instead of letting
        // buildMediaSource detect the type.
        mediaSourceGaucha = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(
                               MediaItem.fromUri(Uri.parse(urlGaucha)));

        mediaPlayerGaucha = new SimpleExoPlayer.Builder(this).build();

        mediaPlayerGaucha.setMediaSource(mediaSourceGaucha);
        // prepare starts loading and setPlayWhenReady(true) makes sound start as soon as enough
        // data is buffered. Volume 1f is full player volume.
        mediaPlayerGaucha.prepare();
        mediaPlayerGaucha.setVolume(1f);
        mediaPlayerGaucha.setPlayWhenReady(true);
    }


    /**
     * Plays the urlsBand entry at bandUrlIndex. The IOException in the signature lets callers
     * route a preparation failure into the next fallback step.
     */
    private void preparePlayerBand() throws IOException {
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "mipt-radio"))
                .setAllowCrossProtocolRedirects(true);

        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        // The index is clamped to the array's range before the array is read. With seven entries,
        // an index of 9 becomes 6 and an index of -1 becomes 0, so reading the array cannot throw
        // here.
        Uri uri = Uri.parse(resolveM3UIfNeeded(urlsBand[Math.max(0, Math.min(bandUrlIndex, urlsBand.length - 1))]));

        MediaSource mediaSource = buildMediaSource(uri, null, dataSourceFactory);
        mediaPlayerBand = new SimpleExoPlayer.Builder(this).build();
        mediaPlayerBand.setMediaSource(mediaSource);

        // Any playback error moves to the next candidate URL. tryNextBand releases this player and
        // builds a new one, which gets its own listener.
        mediaPlayerBand.addListener(new Player.Listener() {

            @Override
            public void onPlayerError(PlaybackException error) {
                tryNextBand();
            }

        });

        mediaPlayerBand.prepare();
        mediaPlayerBand.setVolume(1f);
        mediaPlayerBand.setPlayWhenReady(true);
    }

    /**
     * Chooses the ExoPlayer source class from the URI's file extension, or from overrideExtension
     * when one is given; every caller here passes null. As a worked case, a URI ending in ".m3u8"
     * is detected as HLS, while ".../RB_POAAAC.aac" matches none of DASH, SmoothStreaming or HLS
     * and gets a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, DataSource.Factory mediaDataSourceFactory) {
        @C.ContentType int type;
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }

        MediaItem mediaItem = MediaItem.fromUri(uri);
        
        // TYPE_OTHER and any unknown type both fall through to the progressive source, which suits
        // plain continuous audio streams.
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            case C.TYPE_OTHER:
            default:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        String userAgent = Util.getUserAgent(this, "RS R\u00e1dio Futebol");

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
        return new DefaultDataSource.Factory(this, httpDataSourceFactory);
    }

    
    /**
     * Builds a player for the urlsGuaiba entry at guaibaUrlIndex, after a possible playlist
     * lookup, and attaches a listener that moves to the next entry on error.
     */
    private void preparePlayerGuaiba() {
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "mipt-radio"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        String selectedUrl = urlsGuaiba[Math.max(0, Math.min(guaibaUrlIndex, urlsGuaiba.length - 1))];
        // If the URL ends with .m3u or .m3u8, resolve it and use the first stream URL found
        Uri resolvedUri = Uri.parse(resolveM3UIfNeeded(selectedUrl));

        MediaSource mediaSource = buildMediaSource(resolvedUri, null, dataSourceFactory);
        mediaPlayerGuaiba = new SimpleExoPlayer.Builder(this).build();
        mediaPlayerGuaiba.setMediaSource(mediaSource);

        mediaPlayerGuaiba.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                tryNextGuaiba();
            }
        });

        mediaPlayerGuaiba.prepare();
        mediaPlayerGuaiba.setVolume(1f);
        mediaPlayerGuaiba.setPlayWhenReady(true);
    }

    /**
     * Advances to the next Guaiba URL after a player error. With the single entry in urlsGuaiba,
     * the first error moves the index from 0 to 1, which equals the length, so the method returns
     * and the failed player is kept in place.
     */
    private void tryNextGuaiba() {
        guaibaUrlIndex++;
        if (guaibaUrlIndex >= urlsGuaiba.length) {
            return;
        }

        // The failed player must be stopped and released before preparePlayerGuaiba replaces the
        // field, or its decoder and network resources would stay held.
        if (mediaPlayerGuaiba != null) {
            mediaPlayerGuaiba.stop();
            mediaPlayerGuaiba.release();
            mediaPlayerGuaiba = null;
        }

        preparePlayerGuaiba();
    }

    /**
     * Steps through urlsBand after a player or preparation error, with one full second pass. As a
     * worked case with seven URLs: a failure at index 6 makes the index 7, and since no second
     * pass has started yet, the index is set back to 0. When index 6 fails again on that second
     * pass, the index becomes 7 again, the flag is already set, and the method logs last index 6
     * and stops. At most fourteen attempts follow one play click.
     */
    private void tryNextBand() {
        bandUrlIndex++;
        if (bandUrlIndex >= urlsBand.length) {
            if (!bandCycleRetried) {
                // One full fallback cycle completed: retry from the start once.
                Log.w(LOG_TAG, "Band fallback exhausted. Retrying from the first URL once.");
                bandCycleRetried = true;
                bandUrlIndex = 0;
            } else {
                Log.w(LOG_TAG, "Band fallback exhausted. No more URLs to try (last index=" + (bandUrlIndex - 1) + ")");
                return;
            }
        }

        // The failed player is released and cleared before building the next one. Clearing it
        // keeps a later call from releasing the same instance again.
        if (mediaPlayerBand != null) {
            mediaPlayerBand.stop();
            mediaPlayerBand.release();
            mediaPlayerBand = null;
        }

        String candidate = urlsBand[Math.max(0, Math.min(bandUrlIndex, urlsBand.length - 1))];
        Log.i(LOG_TAG, "Band fallback URL (index=" + bandUrlIndex + "): " + candidate);

        // If preparation throws, the method calls itself for the next index. The recursion depth
        // is bounded by the same two-pass limit, because bandCycleRetried stops it after the
        // second pass.
        try {
            preparePlayerBand();
        } catch (IOException ex) {
            Log.w(LOG_TAG, "preparePlayerBand failed at index " + bandUrlIndex + ", trying next", ex);
            tryNextBand();
        }
    }

    /**
     * Returns a playable stream URL for a candidate. URLs not ending in .m3u or .m3u8
     * (case-insensitive) are returned unchanged. Otherwise the playlist is downloaded and its
     * first absolute http or https line is returned. Any failure, or a playlist with no such line,
     * gives back the original URL.
     */
    private String resolveM3UIfNeeded(String url) {
        String lower = url.toLowerCase();
        if (!lower.endsWith(".m3u") && !lower.endsWith(".m3u8")) {
            return url;
        }
        // Android refuses network calls on the main thread, where play intents and player errors
        // arrive. There the playlist is read on a worker thread while the caller waits, at most
        // for the timeouts below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The one-element array lets the lambda hand its result back to this thread. It starts
            // as the original URL, so an interrupted wait still returns something playable. The
            // worker calls this same method, and since it is not on the main looper, it takes the
            // network branch below.
            String[] resolved = {url};
            Thread worker = new Thread(() -> resolved[0] = resolveM3UIfNeeded(url));
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return resolved[0];
        }

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // Each of the two timeouts below is 10000 ms. One call can therefore block for up to
            // about ten seconds to connect plus up to ten seconds for each read that waits on the
            // server.
            java.net.URL m3uUrl = new java.net.URL(url);
            connection = (HttpURLConnection) m3uUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", Util.getUserAgent(this, "rs-radios"));

            InputStream inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#") && (line.startsWith("http://") || line.startsWith("https://"))) {
                    return line;
                }
            }
        } catch (Exception e) {
            // Ignore resolution failure and fallback to original URL
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached when the playlist has no absolute URL or when the download failed; the caller
        // then plays the playlist URL itself.
        return url;
    }



    /**
     * Releases any earlier Gaucha player before preparePlayerGaucha overwrites the field, so only
     * one player per station holds resources.
     */
    private void playRadioGaucha() {
        if(mediaPlayerGaucha != null){
            mediaPlayerGaucha.stop();
            mediaPlayerGaucha.release();
        }
        preparePlayerGaucha();
    }

    private void playRadioGuaiba() {
        if(mediaPlayerGuaiba != null){
            mediaPlayerGuaiba.stop();
            mediaPlayerGuaiba.release();
        }
        preparePlayerGuaiba();
    }

    /**
     * A preparation failure here is only printed. This entry path does not call tryNextBand for
     * it; only the player's error listener advances the fallback.
     */
    private void playRadioBand() {
        if(mediaPlayerBand != null){
            mediaPlayerBand.stop();
            mediaPlayerBand.release();
        }
        try {
            preparePlayerBand();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops the player and keeps the instance, which playRadioGaucha releases on the next
     * play. The abandoned focus request is whichever one was stored in request last, from Android
     * O on; below O the shared listener is used instead.
     */
    private void stopRadioGaucha() {
        if (mediaPlayerGaucha != null){
            mediaPlayerGaucha.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerGaucha.abandonAudioFocusRequest(request);
        } else {
            audioManagerGaucha.abandonAudioFocus(listener);
        }
    }

    private void stopRadioGuaiba() {

        if (mediaPlayerGuaiba != null){
            mediaPlayerGuaiba.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerGuaiba.abandonAudioFocusRequest(request);
        } else {
            audioManagerGuaiba.abandonAudioFocus(listener);
        }


    }
    private void stopRadioBand() {

        if (mediaPlayerBand != null){
            mediaPlayerBand.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerBand.abandonAudioFocusRequest(request);
        } else {
            audioManagerBand.abandonAudioFocus(listener);
        }


    }

    /**
     * Plays Gaucha only after audio focus is granted. If focus is denied, the method returns
     * before any flag, notification or player changes, so the UI stays in the paused state.
     */
    private void playClickedGaucha() {
        if(!requestAudioFocusGaucha()){
            return;
        }

        IS_PLAYING_GAUCHA = true;

        Log.i(LOG_TAG, "Clicked Play");
        // A missing notification is built here, which also posts it through startForeground. It is
        // also rebuilt whenever this station's player is still null, so the first play of any
        // station creates a fresh notification.
        if(mediaPlayerGaucha == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        // Posting the notification again, now with the pause button visible, puts the service back
        // in the foreground. This must happen before playback continues in the background.
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioGaucha();
        broadcastState();
    }

    /**
     * Same sequence as playClickedGaucha. The difference is that the URL index is reset to 0, so
     * every play click starts again from the first urlsGuaiba entry.
     */
    private void playClickedGuaiba() {

        if(!requestAudioFocusGuaiba()){
            return;
        }

        // reset index for a fresh attempt
        guaibaUrlIndex = 0;


        IS_PLAYING_GUAIBA = true;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerGuaiba == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioGuaiba();
        broadcastState();
    }


    /**
     * Besides asking for focus, this resets both fallback counters, so each play click gets the
     * full two-pass fallback through urlsBand again. Unlike most other play methods, it checks the
     * notification for null before changing its views.
     */
    private void playClickedBand() {
        if(!requestAudioFocusBand()){
            return;
        }

        bandUrlIndex = 0;
        bandCycleRetried = false;

        IS_PLAYING_BAND = true;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerBand == null || notification == null) {
            showNotification();
        }
        if (notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        }
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioBand();
        broadcastState();
    }




    /**
     * Marks Gaucha as stopped and shows the play button. startForeground posts the updated view,
     * and stopForeground(false) then leaves the foreground state while keeping the notification
     * visible. The player is then stopped and audio focus abandoned.
     */
    private void pauseClickedGaucha() {
        IS_PLAYING_GAUCHA = false;
        Log.i(LOG_TAG, "Clicked pause");
        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        // Calling stopForeground(false) right after posting keeps the notification visible with
        // its play button, but the service no longer runs as a foreground service while paused.
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioGaucha();
        broadcastState();
    }

    private void pauseClickedGuaiba() {

        IS_PLAYING_GUAIBA = false;

        Log.i(LOG_TAG, "Clicked pause");
        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioGuaiba();
        broadcastState();
    }

    /**
     * Band's pause does not touch the fallback counters; the next play click resets them in
     * playClickedBand.
     */
    private void pauseClickedBand() {
        IS_PLAYING_BAND = false;

        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioBand();
        broadcastState();
    }


    /**
     * Builds the custom notification layout, wires three targets to it and posts it as the
     * foreground notification. Tapping the body opens MainActivity, the play and pause buttons
     * send intents back to this service, and dismissing it sends a broadcast to the notification
     * receiver.
     */
    private void showNotification() {
        Log.i(LOG_TAG, "show notif");
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.radio_foreground_service_notification);
        notificationView.setViewVisibility(R.id.icon, View.VISIBLE);


        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
        // the activity open in a fresh task. FLAG_IMMUTABLE is added on Android M and newer.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        Intent playIntent = new Intent(this, RadioForegroundService.class);
        playIntent.setAction(PLAY_FROM_NOTIFICATION_ACTION);
        // The play and pause PendingIntents share request code 0 but keep different actions.
        // Intents that differ in action are not treated as equal, so both PendingIntents stay
        // distinct.
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        Intent pauseIntent = new Intent(this, RadioForegroundService.class);
        pauseIntent.setAction(PAUSE_FROM_NOTIFICATION_ACTION);
        PendingIntent ppauseIntent = PendingIntent.getService(this, 0,
                pauseIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        notificationView.setOnClickPendingIntent(R.id.notificationPlayButton, pplayIntent);
        notificationView.setOnClickPendingIntent(R.id.notificationPauseButton, ppauseIntent);

        notificationView.setImageViewBitmap(R.id.notificationPlayButton, getBitmap(this, R.drawable.play));
        notificationView.setImageViewBitmap(R.id.notificationPauseButton, getBitmap(this, R.drawable.pause));

        // set the notification channel on Android O and above
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        notification = notificationBuilder.build();

        // Replacing contentView after build() makes the custom RemoteViews the notification's
        // collapsed layout. Because the play methods change this same object's views, the changes
        // show up the next time the notification is posted.
        notification.contentView = notificationView;
        notification.icon = R.mipmap.ic_launcher;
        notification.contentIntent = pendingIntent;

        final Intent dismissIntent = new Intent(this, RadioServiceNotificationClickBroadcastReceiver.class);
        dismissIntent.setAction(NOTIFICATION_ACTION_SERVICE);
        dismissIntent.putExtra(DISMISS_INTENT, true);

        // FLAG_CANCEL_CURRENT replaces any earlier delete PendingIntent with the same request
        // code, so the latest extras are used.
        int dismissFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dismissFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        notification.deleteIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, dismissIntent, dismissFlags);

        // Posting here means a freshly built notification is immediately shown as the foreground
        // notification, even before the caller updates its buttons and posts it again.
        startForeground(FOREGROUND_SERVICE, notification);
    }


    /**
     * The broadcast carries no extras. Listeners only learn that something changed; the
     * per-station state lives in the static IS_PLAYING flags.
     */
    private void broadcastState() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_ACTION_SERVICE));
    }

    /**
     * Same action as broadcastState, plus an "errorKey" extra holding the station key, for example
     * "gremio" or "inter". Only the Gremio and Inter error listeners send it.
     */
    private void broadcastError(String radio) {
        Intent intent = new Intent(NOTIFICATION_ACTION_SERVICE);
        intent.putExtra("errorKey", radio);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Decodes a drawable resource into a Bitmap. It returns null instead of throwing if decoding
     * fails with either an Exception or an Error, such as running out of memory.
     */
    public static Bitmap getBitmap(Context context, int drawableRes) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;

        try {
            options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeResource(context.getResources(),drawableRes,
                    options);
        }
        catch(Error ee){}
        catch (Exception e) {}

        return bitmap;
    }

    /**
     * Releases every player that was created, clears all seven flags, gives up audio focus and
     * sends a final broadcast, so listeners see every station stopped.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        stopSelf();
        // No player or audio focus outlives the service, and a released station no longer plays.
        for (SimpleExoPlayer player : new SimpleExoPlayer[] {mediaPlayerGaucha, mediaPlayerGuaiba,
                mediaPlayerBand, mediaPlayerGrenal, mediaPlayerGremio, mediaPlayerInter, mediaPlayerAbcFm}) {
            if (player != null) player.release();
        }
        IS_PLAYING_GAUCHA = IS_PLAYING_GUAIBA = IS_PLAYING_BAND = IS_PLAYING_GRENAL = false;
        IS_PLAYING_GREMIO = IS_PLAYING_INTER = IS_PLAYING_ABCFM = false;
        // Below Android O, focus was requested with the shared listener, so abandoning by listener
        // works no matter which station asked. From O on, only the last stored request can be
        // abandoned, and only if one was ever built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManagerGaucha.abandonAudioFocus(listener);
        } else if (request != null) {
            audioManagerGaucha.abandonAudioFocusRequest(request);
        }
        broadcastState();
        Log.i(LOG_TAG, "In onDestroy");
        super.onDestroy();
    }

    /**
     * Passed to every focus request. Only a permanent loss pauses all seven stations; transient
     * losses and focus gains match no branch and leave playback as it is.
     */
    AudioManager.OnAudioFocusChangeListener listener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pauseClickedGuaiba();
            pauseClickedGaucha();
            pauseClickedBand();
            pauseClickedGrenal();
            pauseClickedGremio();
            pauseClickedInter();
            pauseClickedAbcFm();
        }
    };

    /**
     * Each bind returns the same LocalBinder instance, created along with the service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Requests long-lasting media focus. From Android O on, it builds a new AudioFocusRequest and
     * stores it in request, which also allows delayed focus gain. Older versions use the
     * stream-based call with the shared listener. Only AUDIOFOCUS_REQUEST_GRANTED counts as
     * success, so a delayed result also returns false.
     */
    private boolean requestAudioFocusGuaiba() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            // The request is stored in the shared field before it is used, so a later stopRadio
            // call for any station abandons this same request.
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerGuaiba.requestAudioFocus(request);
        } else {
            result = audioManagerGuaiba.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Returns true only for an immediate grant. For example, a refusal during a phone call
        // returns false and the play method does nothing.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Same request as the Guaiba version, made through audioManagerGaucha; it also overwrites the
     * shared request field.
     */
    private boolean requestAudioFocusGaucha() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerGaucha.requestAudioFocus(request);
        } else {
            result = audioManagerGaucha.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Same request as the Guaiba version, made through audioManagerBand. The request it stores is
     * the one stopRadioBand later abandons, unless another station asks for focus in between.
     */
    private boolean requestAudioFocusBand() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerBand.requestAudioFocus(request);
        } else {
            result = audioManagerBand.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Same request as the other helpers, made through audioManagerGrenal.
     */
    private boolean requestAudioFocusGrenal() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerGrenal.requestAudioFocus(request);
        } else {
            result = audioManagerGrenal.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }
    
    /**
     * Same request as the other helpers, made through audioManagerGremio.
     */
    private boolean requestAudioFocusGremio() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerGremio.requestAudioFocus(request);
        } else {
            result = audioManagerGremio.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }
    
    /**
     * Same request as the other helpers, made through audioManagerInter.
     */
    private boolean requestAudioFocusInter() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerInter.requestAudioFocus(request);
        } else {
            result = audioManagerInter.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }
    
    /**
     * Same request as the other helpers, made through audioManagerAbcFm.
     */
    private boolean requestAudioFocusAbcFm() {
        int result;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            result = audioManagerAbcFm.requestAudioFocus(request);
        } else {
            result = audioManagerAbcFm.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Same sequence as playClickedGaucha: the flag is set to true right away, before the stream
     * has buffered.
     */
    private void playClickedGrenal() {
        if(!requestAudioFocusGrenal()){
            return;
        }

        IS_PLAYING_GRENAL = true;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerGrenal == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioGrenal();

        broadcastState();
    }

    /**
     * The old player is stopped and released before preparePlayerGrenal assigns a new instance to
     * the field.
     */
    private void playRadioGrenal() {
        if (mediaPlayerGrenal != null){
            mediaPlayerGrenal.stop();
            mediaPlayerGrenal.release();
        }

        preparePlayerGrenal();
    }

    /**
     * Stops without releasing, so the next play can release this instance. Focus is abandoned
     * through the shared request or listener, as for the other stations.
     */
    private void stopRadioGrenal() {
        if (mediaPlayerGrenal != null){
            mediaPlayerGrenal.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerGrenal.abandonAudioFocusRequest(request);
        } else {
            audioManagerGrenal.abandonAudioFocus(listener);
        }
    }

    /**
     * Same pause sequence as the other stations: show the play button, post and leave the
     * foreground state, stop the player, broadcast.
     */
    private void pauseClickedGrenal() {
        IS_PLAYING_GRENAL = false;

        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioGrenal();
        broadcastState();
    }

    /**
     * The Grenal stream is a single fixed URL played as a progressive source, with no playlist
     * lookup, fallback or listener.
     */
    private void preparePlayerGrenal(){
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "mipt-radio"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        mediaSourceGrenal = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(
                        MediaItem.fromUri(Uri.parse(urlGrenal)));

        mediaPlayerGrenal = new SimpleExoPlayer.Builder(this).build();

        mediaPlayerGrenal.setMediaSource(mediaSourceGrenal);
        mediaPlayerGrenal.prepare();
        mediaPlayerGrenal.setVolume(1f);
        mediaPlayerGrenal.setPlayWhenReady(true);
    }

    /**
     * Unlike Gaucha or Band, this leaves IS_PLAYING_GREMIO false after the click. The player
     * listener sets it to true once the stream is ready.
     */
    private void playClickedGremio() {
        if(!requestAudioFocusGremio()){
            return;
        }

        gremioUrlIndex = 0;
        // The flag stays false while connecting, so a broadcast sent before buffering finishes
        // reports Gremio as not playing yet.
        IS_PLAYING_GREMIO = false;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerGremio == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioGremio();

        broadcastState();
    }

    private void playRadioGremio() {
        if (mediaPlayerGremio != null){
            mediaPlayerGremio.stop();
            mediaPlayerGremio.release();
        }

        preparePlayerGremio();
    }

    private void stopRadioGremio() {
        if (mediaPlayerGremio != null){
            mediaPlayerGremio.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerGremio.abandonAudioFocusRequest(request);
        } else {
            audioManagerGremio.abandonAudioFocus(listener);
        }
    }

    private void pauseClickedGremio() {
        IS_PLAYING_GREMIO = false;

        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioGremio();
        broadcastState();
    }

    /**
     * Builds the Gremio player from the urlsGremio entry at gremioUrlIndex, after a possible
     * playlist lookup. A listener reports readiness and errors instead of moving to another URL.
     */
    private void preparePlayerGremio(){
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "rs-radios"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        String selectedUrl = urlsGremio[Math.max(0, Math.min(gremioUrlIndex, urlsGremio.length - 1))];
        Uri resolvedUri = Uri.parse(resolveM3UIfNeeded(selectedUrl));

        MediaSource mediaSource = buildMediaSource(resolvedUri, null, dataSourceFactory);
        mediaPlayerGremio = new SimpleExoPlayer.Builder(this).build();
        mediaPlayerGremio.setMediaSource(mediaSource);
        
        // Mark as playing once ready; report errors to the UI
        mediaPlayerGremio.addListener(new Player.Listener() {
        
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // STATE_READY is reached when enough data is buffered; only then is the station
                // reported as playing. Other states, such as buffering or ended, do not change the
                // flag.
                if (playbackState == Player.STATE_READY) {
                   IS_PLAYING_GREMIO = true;
                   broadcastState();
                }
            }
            
            @Override
            public void onPlayerError(PlaybackException error) {
               // On error the flag is cleared. The error broadcast tells listeners which station
               // failed, and the state broadcast follows so the playing state is read after the
               // flag has changed.
               IS_PLAYING_GREMIO = false;
               broadcastError("gremio");
               broadcastState();
            }
            
        });

        mediaPlayerGremio.prepare();
        mediaPlayerGremio.setVolume(1f);
        mediaPlayerGremio.setPlayWhenReady(true);
    }

    /**
     * Like Gremio, the flag starts false and becomes true only when the player listener sees
     * STATE_READY.
     */
    private void playClickedInter() {
        if(!requestAudioFocusInter()){
            return;
        }

        IS_PLAYING_INTER = false;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerInter == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioInter();

        broadcastState();
    }

    /**
     * The previous Inter player is released before preparePlayerInter assigns a new one.
     */
    private void playRadioInter() {
        if (mediaPlayerInter != null){
            mediaPlayerInter.stop();
            mediaPlayerInter.release();
        }

        preparePlayerInter();
    }

    /**
     * Stops the player and abandons focus through the shared request or listener, like the other
     * stopRadio methods.
     */
    private void stopRadioInter() {
        if (mediaPlayerInter != null){
            mediaPlayerInter.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerInter.abandonAudioFocusRequest(request);
        } else {
            audioManagerInter.abandonAudioFocus(listener);
        }
    }

    /**
     * Same sequence as playClickedGaucha: the flag is set to true right away, with no readiness
     * listener.
     */
    private void playClickedAbcFm() {
        if(!requestAudioFocusAbcFm()){
            return;
        }

        IS_PLAYING_ABCFM = true;

        Log.i(LOG_TAG, "Clicked Play");
        if(mediaPlayerAbcFm == null || notification == null) {
            showNotification();
        }
        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
        startForeground(FOREGROUND_SERVICE, notification);

        playRadioAbcFm();

        broadcastState();
    }

    /**
     * The previous AbcFm player is released before preparePlayerAbcFm assigns a new one.
     */
    private void playRadioAbcFm() {
        if (mediaPlayerAbcFm != null){
            mediaPlayerAbcFm.stop();
            mediaPlayerAbcFm.release();
        }

        preparePlayerAbcFm();
    }

    /**
     * Stops without releasing and abandons focus through the shared request or listener.
     */
    private void stopRadioAbcFm() {
        if (mediaPlayerAbcFm != null){
            mediaPlayerAbcFm.stop();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManagerAbcFm.abandonAudioFocusRequest(request);
        } else {
            audioManagerAbcFm.abandonAudioFocus(listener);
        }
    }

    /**
     * Same pause sequence as the other stations. The flag is cleared here before the player stops,
     * so a late STATE_READY from the listener could set it to true again only while the player is
     * still loading.
     */
    private void pauseClickedInter() {
        IS_PLAYING_INTER = false;

        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioInter();
        broadcastState();
    }

    /**
     * The Inter stream is one fixed URL played as a progressive source. The listener reports
     * readiness and errors, as for Gremio, with "inter" as the error key.
     */
    private void preparePlayerInter(){
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "rs-radios"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        mediaSourceInter = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(
                        MediaItem.fromUri(Uri.parse(urlInter)));

        mediaPlayerInter = new SimpleExoPlayer.Builder(this).build();

        mediaPlayerInter.setMediaSource(mediaSourceInter);
        
        // Mark as playing once ready; report errors to the UI
        mediaPlayerInter.addListener(new Player.Listener() {
        
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                   IS_PLAYING_INTER = true;
                   broadcastState();
                }
            }
            
            @Override
            public void onPlayerError(PlaybackException error) {
               IS_PLAYING_INTER = false;
               broadcastError("inter");
               broadcastState();
            }
            
        });
        mediaPlayerInter.prepare();
        mediaPlayerInter.setVolume(1f);
        mediaPlayerInter.setPlayWhenReady(true);
    }

    /**
     * Same pause sequence as the other stations, ending with the stop of the AbcFm player and the
     * state broadcast.
     */
    private void pauseClickedAbcFm() {
        IS_PLAYING_ABCFM = false;

        if(notification != null) {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);

        }
        startForeground(FOREGROUND_SERVICE, notification);
        stopForeground(false);
        stopRadioAbcFm();
        broadcastState();
    }

    /**
     * The AbcFm stream is one fixed URL played as a progressive source, with no playlist lookup,
     * fallback or listener.
     */
    private void preparePlayerAbcFm(){
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "rs-radios"))
                .setAllowCrossProtocolRedirects(true);


        dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        mediaSourceAbcFm = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(
                        MediaItem.fromUri(Uri.parse(urlAbc)));

        mediaPlayerAbcFm = new SimpleExoPlayer.Builder(this).build();

        mediaPlayerAbcFm.setMediaSource(mediaSourceAbcFm);
        mediaPlayerAbcFm.prepare();
        mediaPlayerAbcFm.setVolume(1f);
        mediaPlayerAbcFm.setPlayWhenReady(true);
    }

}
