/*
 * Tests the station list and RadioForegroundService together, with the test delivering each
 * started intent to the service by hand. A row tap or PlayerManager.play records an intent; hand()
 * passes it to onStartCommand and drains the main looper. Assertions then read the static
 * IS_PLAYING_* flags, the foreground notification, audio focus and the service's private players.
 * Those flags are static, so runningService resets them before every test, and MainActivityTest
 * reuses runningService and field for the same reason. field() reaches private members of both app
 * and library classes, so these tests depend on those field names.
 */
package com.valratro.alanperius.radioalan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The station list driving RadioForegroundService. The test does the host's part: it hands the
 * intents that the app starts to the service, and gives bindService the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RadioForegroundService service;
    private StationsActivity activity;

    /** A new service with every station stopped, whose binder bindService hands out, as once it runs. */
    static RadioForegroundService runningService(Application app) {
        // Chained assignments set two flags to false at once; all seven stations are cleared so no
        // earlier test leaks a playing state.
        RadioForegroundService.IS_PLAYING_GAUCHA = RadioForegroundService.IS_PLAYING_GUAIBA = false;
        RadioForegroundService.IS_PLAYING_BAND = RadioForegroundService.IS_PLAYING_GRENAL = false;
        RadioForegroundService.IS_PLAYING_GREMIO = RadioForegroundService.IS_PLAYING_INTER = false;
        RadioForegroundService.IS_PLAYING_ABCFM = false;
        RadioForegroundService service = Robolectric.buildService(RadioForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioForegroundService.class), service.onBind(null));
        return service;
    }

    @Before
    public void setUp() {
        service = runningService(app);
        activity = Robolectric.buildActivity(StationsActivity.class).setup().get();
        // Building the activity can start services; clearing leaves only intents caused by the
        // test.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void playFromRowStartsTheStationInTheForeground() throws Exception {
        // The spinner is visible right after the tap, before the service has handled anything.
        tapRow(0);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressPlay).getVisibility());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PLAY_ACTION_GAUCHA, sent.getAction());
        assertEquals("gaucha", sent.getStringExtra("radio"));

        hand(sent);
        assertTrue(RadioForegroundService.IS_PLAYING_GAUCHA);
        // The service went to the foreground with its FOREGROUND_SERVICE notification id.
        assertEquals(RadioForegroundService.FOREGROUND_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        // While a station plays, the notification hides its play button and shows pause.
        assertButtons(View.GONE, View.VISIBLE);
        SimpleExoPlayer player = player("mediaPlayerGaucha");
        // The player's current item is the station's URL, and its source is HLS.
        assertEquals(RadioForegroundService.urlGaucha, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(service.mediaSourceGaucha instanceof HlsMediaSource);
        assertEquals(1f, player.getVolume(), 0f);
        assertTrue(player.getPlayWhenReady());
        assertEquals(R.drawable.pause, icon(0));
    }

    @Test
    public void progressiveStationsGetAProgressiveSource() {
        // abcfm and grenal get progressive sources, unlike the HLS source used for gaucha.
        play("abcfm");
        assertTrue(service.mediaSourceAbcFm instanceof ProgressiveMediaSource);
        play("grenal");
        assertTrue(service.mediaSourceGrenal instanceof ProgressiveMediaSource);
    }

    @Test
    public void pauseFromRowStopsTheStationAndLeavesTheForeground() throws Exception {
        tapRow(0);
        hand(shadowOf(app).getNextStartedService());
        // A second tap on the same, now playing, row sends pause instead of play.
        tapRow(0);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PAUSE_ACTION_GAUCHA, sent.getAction());

        hand(sent);
        assertFalse(RadioForegroundService.IS_PLAYING_GAUCHA);
        assertButtons(View.VISIBLE, View.GONE);
        assertTrue(shadowOf(service).isForegroundStopped());
        // STATE_IDLE means the player was stopped and not merely paused.
        assertEquals(Player.STATE_IDLE, player("mediaPlayerGaucha").getPlaybackState());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The abandoned focus request is the same one that was requested, so focus was handed
        // back.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        assertEquals(R.drawable.play, icon(0));
    }

    @Test
    public void volumeBarSetsThePlayingStationsVolume() throws Exception {
        tapRow(0);
        hand(shadowOf(app).getNextStartedService());
        // Progress 40 gives volume 0.4, so row bars map progress p to p / 100.
        drag(0, 40);
        assertEquals(0.4f, player("mediaPlayerGaucha").getVolume(), 0.0001f);
        drag(1, 40); // Guaíba is not playing: nothing reaches the service, which has no player for it
        assertNull(player("mediaPlayerGuaiba"));
    }

    @Test
    public void errorBroadcastsClearTheSpinnerAndToastForMatchDayStations() {
        // Row 4 is the gremio station.
        tapRow(4);
        broadcastError("gremio");
        // An error for a match-day station toasts that it plays only on match days.
        assertEquals(app.getString(R.string.radio_only_on_match_days), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(4).findViewById(R.id.progressPlay).getVisibility());

        ShadowToast.reset();
        tapRow(2);
        broadcastError("band");
        // An error for band hides the spinner but shows no toast.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, row(2).findViewById(R.id.progressPlay).getVisibility());
    }

    @Test
    public void stuckSpinnerIsDroppedAfterTheTimeout() {
        tapRow(1);
        // After 11 seconds the spinner is still visible.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.progressPlay).getVisibility());
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        // By 12.3 seconds it is gone, so the timeout falls between those two points.
        assertEquals(View.GONE, row(1).findViewById(R.id.progressPlay).getVisibility());
    }

    @Test
    public void bandWalksItsUrlsOnPlayerErrorsForOneRetryCycle() throws Exception {
        play("band");
        List<String> tried = new ArrayList<>();
        // The expected order is the whole URL list walked twice, which is one retry cycle after
        // the first pass.
        List<String> expected = new ArrayList<>(Arrays.asList(RadioForegroundService.urlsBand));
        expected.addAll(Arrays.asList(RadioForegroundService.urlsBand));
        Object last = null;
        // Every outside name fails at once; each player error moves to a new player.
        for (int i = 0; i < 3000 && tried.size() < expected.size(); i++) {
            SimpleExoPlayer current = player("mediaPlayerBand");
            if (current != last) {
                last = current;
                tried.add(current.getCurrentMediaItem().localConfiguration.uri.toString());
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Real time lets the player's background threads report their errors between looper
            // turns.
            Thread.sleep(2);
        }
        // A further 100 seconds check that the service does not start another pass.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(2);
        }
        assertEquals(expected, tried);
        // Identity comparison: the player recorded last is still the current one, so nothing new
        // was created.
        assertTrue(last == player("mediaPlayerBand"));
    }

    @Test
    public void notificationControlsPlayPauseTapAndSwipe() throws Exception {
        play("gaucha");
        // Two stations play at once, so the notification covers both.
        play("abcfm");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into real views, so clicking a button fires its
        // pending intent.
        View view = notification.contentView.apply(app, null);
        List<Intent> states = listen(RadioForegroundService.NOTIFICATION_ACTION_SERVICE);

        view.findViewById(R.id.notificationPlayButton).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PLAY_FROM_NOTIFICATION_ACTION, play.getAction());
        hand(play);
        // Handling the notification's play sends exactly one state broadcast to the screens.
        assertEquals(1, states.size());
        assertTrue(RadioForegroundService.IS_PLAYING_GAUCHA && RadioForegroundService.IS_PLAYING_ABCFM);

        view.findViewById(R.id.notificationPauseButton).performClick();
        hand(shadowOf(app).getNextStartedService());
        // Pause from the notification stops both stations.
        assertFalse(RadioForegroundService.IS_PLAYING_GAUCHA || RadioForegroundService.IS_PLAYING_ABCFM);

        // The notification's tap intent opens MainActivity with MAIN_ACTION.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(RadioForegroundService.MAIN_ACTION, tap.getAction());

        List<Intent> relayed = listen(RadioForegroundService.NOTIFICATION_ACTION_ACTIVITY);
        // Sending the delete intent, as a swipe does, must yield one activity broadcast carrying
        // DISMISS_INTENT true.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, relayed.size());
        assertTrue(relayed.get(0).getBooleanExtra(RadioForegroundService.DISMISS_INTENT, false));
    }

    @Test
    public void lostAudioFocusPausesEveryStation() {
        play("gaucha");
        play("abcfm");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the registered focus listener directly with a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(RadioForegroundService.IS_PLAYING_GAUCHA);
        assertFalse(RadioForegroundService.IS_PLAYING_ABCFM);
    }

    @Test
    public void playingAgainAndDestroyingReleaseThePlayers() throws Exception {
        play("gaucha");
        SimpleExoPlayer first = player("mediaPlayerGaucha");
        // Playing the same station again releases the old player and makes a new one.
        play("gaucha");
        assertTrue(released(first));
        SimpleExoPlayer second = player("mediaPlayerGaucha");
        assertFalse(released(second));

        // Destroying the service releases the current player, clears the flag and gives back audio
        // focus.
        service.onDestroy();
        assertTrue(released(second));
        assertFalse(RadioForegroundService.IS_PLAYING_GAUCHA);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    private static boolean released(SimpleExoPlayer player) throws Exception {
        // Reads the private player inside SimpleExoPlayer and then its playerReleased flag.
        return (Boolean) field(field(player, "player"), "playerReleased");
    }

    private List<Intent> listen(String action) {
        // The returned list fills as matching local broadcasts arrive after registration.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** Starts a station as the app does, through PlayerManager, and hands the intent to the service. */
    private void play(String key) {
        // PlayerManager records a start intent, which the next line pops and hands to the service.
        new PlayerManager(app).play(key);
        hand(shadowOf(app).getNextStartedService());
    }

    private void hand(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcastError(String key) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(RadioForegroundService.NOTIFICATION_ACTION_SERVICE).putExtra("errorKey", key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Lets the RecyclerView lay out; without it the view holder lookup returns null for rows
        // not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        row(position).findViewById(R.id.btnPlayPause).performClick();
        // Lets the click's posted work and any state broadcast settle before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    /** Moves a row's bar as a user does, from the keyboard, ending at the given progress. */
    private void drag(int position, int progress) {
        SeekBar bar = row(position).findViewById(R.id.seekVolume);
        // Sets the bar one key step below the target, so the key press lands on the target as a
        // user change. With a target of 40 and a step of k, the bar goes to 40 − k and then to 40.
        bar.setProgress(progress - bar.getKeyProgressIncrement());
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(progress, bar.getProgress());
    }

    private void assertButtons(int play, int pause) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification is inflated anew so its button visibility reflects the latest state.
        View view = notification.contentView.apply(app, null);
        assertEquals(play, view.findViewById(R.id.notificationPlayButton).getVisibility());
        assertEquals(pause, view.findViewById(R.id.notificationPauseButton).getVisibility());
    }

    private SimpleExoPlayer player(String name) throws Exception {
        return (SimpleExoPlayer) field(service, name);
    }

    /** Reads a private field of the app or of a library, searching the owner's class and its parents. */
    static Object field(Object owner, String name) throws Exception {
        // The loop has no exit condition; it ends by returning the value or rethrowing once the
        // top class is passed.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException notHere) {
                // Object's superclass is null, so a name found nowhere in the hierarchy rethrows
                // the last NoSuchFieldException.
                if (c.getSuperclass() == null) throw notHere;
            }
        }
    }
}
