/*
 * Drives CarMediaBrowserService the way a car's head unit does. Setup binds a real
 * MediaBrowserCompat to a created service instance, then reads the service's session and that
 * session's system-facing callback stub by reflection. Tests call that stub to inject transport
 * commands as a remote controller would. They then check which intents the service started and
 * which playback state and metadata the session published. Setup clears the started-services list
 * last, so each test sees only the intents its own commands caused. idle() drains the main looper,
 * where the connection, subscriptions and session callbacks are delivered.
 */
package com.valratro.alanperius.radioalan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** CarMediaBrowserService driven as a media browser client (the car's head unit) drives it. */
@RunWith(RobolectricTestRunner.class)
public class CarMediaBrowserServiceTest {

    /**
     * Package name passed as the calling controller in every injected command.
     */
    private static final String CAR = "com.example.car";
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaBrowserCompat browser;
    private MediaSessionCompat session;
    /** What the system's media session service calls when a controller (the car) sends a command. */
    private ISessionCallback fromCar;

    @Before
    public void connect() throws Exception {
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        // The service is built and created by Robolectric here rather than through a real bind, so
        // the test controls the instance whose binder and session it inspects.
        CarMediaBrowserService car = Robolectric.buildService(CarMediaBrowserService.class, bind).create().get();
        ComponentName component = new ComponentName(app, CarMediaBrowserService.class);
        // Registers that instance's binder for its component name; without this,
        // MediaBrowserCompat.connect() would never reach the service.
        shadowOf(app).setComponentNameAndServiceForBindService(component, car.onBind(bind));
        // Maps the test process uid to the app's own package, so a lookup of the caller's package
        // by uid finds a match during the connection.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // The connection completes only when the main looper runs its queued callbacks.
        idle();
        session = (MediaSessionCompat) PlaybackTest.field(car, "mediaSession");
        // Equal tokens show that the browser is connected to this service's session and not to
        // some other one.
        assertEquals(session.getSessionToken(), browser.getSessionToken());
        // Calling this stub directly skips the framework and lands where a remote controller's
        // command would.
        fromCar = (ISessionCallback) PlaybackTest.field(session.getMediaSession(), "mCbStub");
        // Binding and creation may have started services; clearing here keeps later
        // getNextStartedService calls limited to the test's own commands.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void rootListsTheSevenPlayableStations() {
        assertEquals(CarMediaBrowserService.ROOT_ID, browser.getRoot());
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        // Children arrive asynchronously, so items stays empty until the looper runs.
        idle();
        assertEquals(7, items.size());
        assertEquals("band", items.get(2).getMediaId());
        assertEquals("Rádio Bandeirantes", items.get(2).getDescription().getTitle().toString());
        assertTrue(items.get(6).isPlayable());
    }

    @Test
    public void playFromMediaIdStartsTheStationAndPublishesIt() throws Exception {
        // Arguments are the caller package, pid 0, the caller uid, the media id and no extras.
        fromCar.onPlayFromMediaId(CAR, 0, Process.myUid(), "band", null);
        idle();
        // getNextStartedService pops the oldest recorded start, so it returns the play intent
        // caused by the command above.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PLAY_ACTION_BAND, started.getAction());
        assertEquals("band", started.getStringExtra("radio"));
        // The metadata is read from the session implementation's private mMetadata field, two
        // reflection hops deep.
        MediaMetadataCompat metadata = (MediaMetadataCompat) PlaybackTest.field(PlaybackTest.field(session, "mImpl"), "mMetadata");
        assertEquals("Rádio Bandeirantes", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        fromCar.onPlayFromMediaId(CAR, 0, Process.myUid(), "unknown", null);
        idle();
        // An unknown media id starts nothing: the queue is empty, so null comes back.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pausePlayAndStopReachThePlaybackService() throws Exception {
        fromCar.onPlayFromMediaId(CAR, 0, Process.myUid(), "band", null);
        // Pause is injected before idling, so both commands are queued and handled in order.
        fromCar.onPause(CAR, 0, Process.myUid());
        idle();
        // Discards the play intent so the next pop returns the pause intent.
        shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PAUSE_FROM_NOTIFICATION_ACTION, shadowOf(app).getNextStartedService().getAction());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // Play with no media id resumes the last station, band, as the extras below show.
        fromCar.onPlay(CAR, 0, Process.myUid());
        idle();
        Intent resumed = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.PLAY_ACTION_BAND, resumed.getAction());
        assertEquals("band", resumed.getStringExtra("radio"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        fromCar.onStop(CAR, 0, Process.myUid());
        idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RadioForegroundService.STOPFOREGROUND_ACTION, stop.getAction());
        // The stop intent is handed to a fresh service through startCommand to check that handling
        // it makes the service stop itself.
        RadioForegroundService playback = Robolectric.buildService(RadioForegroundService.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(playback).isStoppedBySelf());
    }

    private int state() {
        // Reads the state through the session's own controller, which reflects what the service
        // last set.
        return session.getController().getPlaybackState().getState();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
