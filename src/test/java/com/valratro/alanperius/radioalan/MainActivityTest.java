/*
 * Tests MainActivity opened with MAIN_ACTION, as the notification tap opens it, next to a running
 * RadioForegroundService. The service comes from PlaybackTest.runningService, which also resets
 * the static IS_PLAYING_* flags that the service and screen share. launch() records each
 * controller so that @After tears down every screen. hand() feeds started intents to the service,
 * and broadcast() sends local broadcasts; each then drains the main looper so their effects are
 * visible to the next assertion.
 */
package com.valratro.alanperius.radioalan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * MainActivity as the notification opens it. The test does the host's part: the service runs, so
 * its binder reaches bindService, and the intents that the activity starts are handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RadioForegroundService service;
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void startService() {
        // A fresh service each test, with every station flag false and its binder available to the
        // activity's bindService.
        service = PlaybackTest.runningService(app);
    }

    /** Stopped screens unregister their receivers, so no broadcast of a later test reaches them. */
    @After
    public void stopScreens() {
        for (ActivityController<MainActivity> controller : launched) controller.pause().stop().destroy();
        // Restores the default animation handler after the play-button test installed its own.
        AnimationHandler.setTestHandler(null);
    }

    @Test
    public void playButtonTogglesTheStationAndItsTurningImage() throws Exception {
        ShadowChoreographer.setPaused(true); // animations run with the clock instead of ending at once
        AnimationHandler.setTestHandler(new AnimationHandler()); // counts this test's animations only
        MainActivity activity = launch();
        ImageView play = activity.findViewById(R.id.playButton);

        // The click sends a play intent; the pause icon is checked only after the service has
        // handled it.
        play.performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PLAY_ACTION_GAUCHA, sent.getAction());
        assertEquals("gaucha", sent.getStringExtra("radio"));
        hand(sent);
        assertEquals(R.drawable.pause, icon(play));
        // One second of clock time lets the turning animation start and register with the test
        // handler.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, AnimationHandler.getAnimationCount()); // the planet turns

        ((SeekBar) activity.findViewById(R.id.seekBarGaucha)).setProgress(7);
        // With progress 7 the expected volume is 0.7, so this bar maps progress p to p / 10.
        SimpleExoPlayer player = (SimpleExoPlayer) PlaybackTest.field(service, "mediaPlayerGaucha");
        assertEquals(0.7f, player.getVolume(), 0.0001f);

        play.performClick();
        // The play icon is checked before the pause intent is handed over, so the icon flips on
        // the click itself.
        assertEquals(R.drawable.play, icon(play));
        sent = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PAUSE_ACTION_GAUCHA, sent.getAction());
        hand(sent);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the service pauses and a second passes, no animation remains.
        assertEquals(0, AnimationHandler.getAnimationCount());
    }

    @Test
    public void iconsFollowTheServiceFlagsOnStartAndOnBroadcastsAndDismissFinishes() {
        // Set before launch, since the screen reads the flags as it starts.
        RadioForegroundService.IS_PLAYING_INTER = true;
        MainActivity activity = launch();
        assertEquals(R.drawable.pause, icon(activity.findViewById(R.id.playButtonInter)));

        RadioForegroundService.IS_PLAYING_INTER = false;
        RadioForegroundService.IS_PLAYING_BAND = true;
        // This broadcast makes the screen reread the flags: Inter goes back to play and Band to
        // pause.
        broadcast(new Intent(RadioForegroundService.NOTIFICATION_ACTION_SERVICE));
        assertEquals(R.drawable.play, icon(activity.findViewById(R.id.playButtonInter)));
        assertEquals(R.drawable.pause, icon(activity.findViewById(R.id.playButtonBand)));

        // The same broadcast channel with DISMISS_INTENT set ends the activity.
        broadcast(new Intent(RadioForegroundService.NOTIFICATION_ACTION_ACTIVITY)
                .putExtra(RadioForegroundService.DISMISS_INTENT, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void dataCounterShowsMegabytesSinceStart() throws Exception {
        // Each direction reports 1000 bytes at launch, giving the counter its starting point.
        CountingTrafficStats.bytes = 1_000;
        MainActivity activity = launch();
        // Adds 3 MiB to each direction, 6,291,456 bytes in all; divided by 1,048,576 that is the
        // expected 6 MB.
        CountingTrafficStats.bytes += 3 * 1024 * 1024;
        // One simulated second lets the periodic counter runnable run once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("6 MB", ((TextView) activity.findViewById(R.id.TX3)).getText().toString());

        // Removed from the list so @After does not destroy this screen a second time.
        launched.remove(0).pause().stop().destroy(); // the counter stops with the screen
        Handler handler = (Handler) PlaybackTest.field(activity, "mHandler");
        // After destroy, the counter runnable must no longer be queued on the activity's handler.
        assertFalse(handler.hasCallbacks((Runnable) PlaybackTest.field(activity, "mRunnable")));
    }

    @Test
    public void unsupportedTrafficStatsShowsTheDataAlert() {
        // Without CountingTrafficStats, the screen treats the counters as unavailable and shows
        // the data alert.
        launch();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.alert_dados_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bannersOpenTheChannelInANewTaskOrToast() {
        // The same banner behaviour is checked on the main screen and on the stations list.
        for (Activity activity : new Activity[] {launch(), Robolectric.buildActivity(StationsActivity.class).setup().get()}) {
            activity.findViewById(R.id.bottomBanner).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://www.youtube.com/"));
            // Masks the flags so only FLAG_ACTIVITY_NEW_TASK is compared.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

            shadowOf(app).checkActivities(true); // no app here can open the link
            ShadowToast.reset();
            // With activity checking on, the same click cannot be resolved, and a toast is shown
            // instead.
            activity.findViewById(R.id.bottomBanner).performClick();
            assertEquals("Não foi possível abrir o link.", ShadowToast.getTextOfLatestToast());
            // Turns checking off again so later code in this run can start activities.
            shadowOf(app).checkActivities(false);
        }
    }

    /** TrafficStats on a device that counts per app: each direction has sent the given bytes. */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats {
        /**
         * Static because shadow methods are static; each test that installs this shadow sets it
         * before launching.
         */
        static long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return bytes;
        }
    }

    private MainActivity launch() {
        // The intent carries MAIN_ACTION, matching the action the notification's tap intent uses.
        Intent intent = new Intent(app, MainActivity.class).setAction(RadioForegroundService.MAIN_ACTION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller);
        MainActivity activity = controller.get();
        // Lets the activity's start-up work, such as binding, finish before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        // Start-up may start services; clearing keeps the next pop limited to intents caused by
        // the test's clicks.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private void hand(Intent intent) {
        // Flags 0 and start id 1, as a first start would pass them.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ImageView view) {
        // Compares drawables by the resource they were inflated from, since drawable instances
        // differ.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
