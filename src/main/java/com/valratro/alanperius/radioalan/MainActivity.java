/*
 * Presents seven radio stations, each with a play/pause image, an image that turns while the
 * station plays, and a volume seek bar, and forwards play, pause and volume requests to
 * RadioForegroundService. A click reads that station's static IS_PLAYING flag on the service
 * class, flips the icon and animation at once, then sends a start-service intent whose action says
 * play or pause. onStart redraws every station from those flags, registers two local broadcast
 * receivers that let the service refresh or close the screen, and binds to the service; the bound
 * instance is what the seek bars call to change volume. onStop undoes these steps in turn, and a
 * handler loop started in onCreate shows the app's network traffic once a second.
 */
package com.valratro.alanperius.radioalan;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class MainActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Length in milliseconds of one full 360-degree turn of a station image, shared by all seven
     * animators: 30000 ms gives 12 degrees per second.
     */
    private static int PLANET_ROTATION_DURATION = 30000;
    /**
     * The seven fields on each of these four lines run in the same station order: Gaucha, Guaiba,
     * Band, Grenal, Gremio, Inter, ABC FM.
     */
    private ImageView playButton, playButton2, playButtonBand, playButtonGrenal, playButtonGremio, playButtonInter, playAbc;
    private ImageView miptPlanet, miptPlanet2, miptPlanetBand, miptPlanetGrenal, miptPlanetGremio, miptPlanetInter, miptPlanetAbc;
    private SeekBar barGaucha, barGuaiba, barBand, barGrenal, barGremio, barInter, barAbc;
    /**
     * Each animator is null while its station is not turning; the matching stop method cancels it
     * and sets it back to null.
     */
    private ValueAnimator planetRotationGaucha, planetRotationGuaiba, planetRotationBand, planetRotationGrenal, planetRotationGremio, planetRotationInter, planetRotationAbc;

    /**
     * Both receivers are created and registered in onStart, then unregistered and set to null in
     * onStop, so they exist only while the activity is started.
     */
    private BroadcastReceiver notificationClickReceiver;
    private BroadcastReceiver notificationClickReceiverActivity;

    private BroadcastReceiver headsetPlugReceiver;

    /**
     * One intent is reused for every click; each branch of playButtonClicked overwrites its action
     * and its "radio" extra before it is sent.
     */
    Intent service;

    /**
     * Set when the binding made in onStart connects and cleared when the connection is lost; the
     * seek bar listeners call the service through this field.
     */
    RadioForegroundService radioForegroundService;
    private Boolean isHSConnected = false;

    /**
     * Byte counts for this app's uid taken in onCreate; the data usage runnable subtracts them so
     * it shows only traffic since the screen was created.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;


    /**
     * Kept static so every instance of the activity checks against the same object, and the
     * identity test in onCreate skips re-installing it when the activity is created again.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ALL makes the process-wide java.net cookie store keep cookies from any host.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only Android 8.0 (API 26) gets an unspecified orientation; every other version is held
        // in portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Specify that we want our default manager installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // The rotating images for Band, Grenal, Gremio and Inter come from views with "loading"
        // ids, while the other three use "miptPlanet" ids.
        playButton = findViewById(R.id.playButton);
        miptPlanet = findViewById(R.id.miptPlanet);

        playButton2 = findViewById(R.id.playButton2);
        miptPlanet2 = findViewById(R.id.miptPlanet2);

        playButtonBand = findViewById(R.id.playButtonBand);
        miptPlanetBand = findViewById(R.id.loadingBand);

        playButtonGrenal = findViewById(R.id.playButtonGrenal);
        miptPlanetGrenal = findViewById(R.id.loadingGrenal);

        playButtonGremio = findViewById(R.id.playButtonGremio);
        miptPlanetGremio = findViewById(R.id.loadingGremio);

        playButtonInter = findViewById(R.id.playButtonInter);
        miptPlanetInter = findViewById(R.id.loadingInter);

        playAbc = findViewById(R.id.playAbc);
        miptPlanetAbc = findViewById(R.id.miptPlanetAbc);

        // Each button passes a fixed lowercase key; it must match one of the strings compared in
        // playButtonClicked, or the click changes no icon.
        playButton.setOnClickListener(view -> playButtonClicked("gaucha"));
        playButton2.setOnClickListener(view -> playButtonClicked("guaiba"));
        playButtonBand.setOnClickListener(view -> playButtonClicked("band"));
        playButtonGrenal.setOnClickListener(view -> playButtonClicked("grenal"));
        playButtonGremio.setOnClickListener(view -> playButtonClicked("gremio"));
        playButtonInter.setOnClickListener(view -> playButtonClicked("inter"));
        playAbc.setOnClickListener(view -> playButtonClicked("abcfm"));

        int uid = Process.myUid();

        // TrafficStats counts bytes since boot for the whole uid, so these values serve only as a
        // baseline for later differences.
        mStartRX = TrafficStats.getUidRxBytes(uid);
        mStartTX = TrafficStats.getUidTxBytes(uid);

        // When either counter is unsupported, a dialog is shown and the once-per-second loop is
        // never started, so the usage text keeps what the layout gave it.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle(R.string.alert_dados_title);
            alert.setMessage(R.string.alert_dados_message);
            alert.show();
        } else {
            // The first usage update comes one second after creation; from then on the runnable
            // schedules itself.
            mHandler.postDelayed(mRunnable, 1000);
        }

        // playButtonClicked writes to this intent, so it must exist before the first click; it is
        // built here once per activity instance.
        if (service == null) {
            service = new Intent(this, RadioForegroundService.class);
        }
    }

    /**
     * Toggles one station by its key. The choice between play and pause comes from the service's
     * static flag, not from the icon: if the flag is false the icon becomes pause, the image
     * starts turning and the intent gets the PLAY action; otherwise the reverse. This method does
     * not change the flag itself. After the branch the station's seek bar listener is attached and
     * the intent goes to startService. A key that matches no branch still reaches startService
     * with the intent as the last click left it.
     */
    private void playButtonClicked(String radio) {
        final String LOG_TAG = "ContentValues";
        Bundle bundle = new Bundle();

        // equalsIgnoreCase lets "Gaucha" or "GAUCHA" reach this branch as well as "gaucha".
        if ("gaucha".equalsIgnoreCase(radio)) { // If "RadioGaucha"
            if (!RadioForegroundService.IS_PLAYING_GAUCHA) {
                playButton.setImageResource(R.drawable.pause);
                startPlanetRotationGaucha();
                service.putExtra("radio", "gaucha");
                service.setAction(RadioForegroundService.PLAY_ACTION_GAUCHA);
                bundle.putString("Radio", radio);
            } else {
                playButton.setImageResource(R.drawable.play);
                stopPlanetRotationGaucha();
                service.putExtra("radio", "gaucha");
                service.setAction(RadioForegroundService.PAUSE_ACTION_GAUCHA);
            }
            bundle.putString("Rádio ", radio);
            // The seek bar listener is attached on each click of this station, replacing the one
            // set before, so the bar changes volume only after the station has been clicked once.
            seekBarRadioGauchaStuff();
        } else if ("guaiba".equalsIgnoreCase(radio)) { // Se "RadioGuaiba"
            if (!RadioForegroundService.IS_PLAYING_GUAIBA) {
                playButton2.setImageResource(R.drawable.pause);
                startPlanetRotationGuaiba();
                service.putExtra("radio", "guaiba");
                service.setAction(RadioForegroundService.PLAY_ACTION_GUAIBA);
                bundle.putString("Radio", radio);
            } else {
                playButton2.setImageResource(R.drawable.play);
                stopPlanetRotationGuaiba();
                service.putExtra("radio", "guaiba");
                service.setAction(RadioForegroundService.PAUSE_ACTION_GUAIBA);
            }
            seekBarRadioGuaibaStuff();
        } else if ("band".equalsIgnoreCase(radio)) { // Se "RadioBand"
            if (!RadioForegroundService.IS_PLAYING_BAND) {
                playButtonBand.setImageResource(R.drawable.pause);
                startPlanetRotationBand();
                service.putExtra("radio", "band");
                service.setAction(RadioForegroundService.PLAY_ACTION_BAND);
                bundle.putString("Radio", radio);
            } else {
                playButtonBand.setImageResource(R.drawable.play);
                stopPlanetRotationBand();
                service.putExtra("radio", "band");
                service.setAction(RadioForegroundService.PAUSE_ACTION_BAND);
            }
            seekBarRadioBandStuff();
        } else if ("grenal".equalsIgnoreCase(radio)) { // Se "RadioGrenal"
            if (!RadioForegroundService.IS_PLAYING_GRENAL) {
                playButtonGrenal.setImageResource(R.drawable.pause);
                startPlanetRotationGrenal();
                service.putExtra("radio", "grenal");
                service.setAction(RadioForegroundService.PLAY_ACTION_GRENAL);
                bundle.putString("Radio", radio);
            } else {
                playButtonGrenal.setImageResource(R.drawable.play);
                stopPlanetRotationGrenal();
                service.putExtra("radio", "grenal");
                service.setAction(RadioForegroundService.PAUSE_ACTION_GRENAL);
            }
            seekBarRadioGrenalStuff();
        } else if ("gremio".equalsIgnoreCase(radio)) { // Se "RadioGremio"
            if (!RadioForegroundService.IS_PLAYING_GREMIO) {
                playButtonGremio.setImageResource(R.drawable.pause);
                startPlanetRotationGremio();
                service.putExtra("radio", "gremio");
                service.setAction(RadioForegroundService.PLAY_ACTION_GREMIO);
                bundle.putString("Radio", radio);
            } else {
                playButtonGremio.setImageResource(R.drawable.play);
                stopPlanetRotationGremio();
                service.putExtra("radio", "gremio");
                service.setAction(RadioForegroundService.PAUSE_ACTION_GREMIO);
            }
            seekBarRadioGremioStuff();
        } else if ("inter".equalsIgnoreCase(radio)) { // Se "RadioInter"
            if (!RadioForegroundService.IS_PLAYING_INTER) {
                playButtonInter.setImageResource(R.drawable.pause);
                startPlanetRotationInter();
                service.putExtra("radio", "inter");
                service.setAction(RadioForegroundService.PLAY_ACTION_INTER);
                bundle.putString("Radio", radio);
            } else {
                playButtonInter.setImageResource(R.drawable.play);
                stopPlanetRotationInter();
                service.putExtra("radio", "inter");
                service.setAction(RadioForegroundService.PAUSE_ACTION_INTER);
            }
            seekBarRadioInterStuff();
        } else if ("abcfm".equalsIgnoreCase(radio)) { // Se "RadioAbcFm"
            if (!RadioForegroundService.IS_PLAYING_ABCFM) {
                playAbc.setImageResource(R.drawable.pause);
                startPlanetRotationAbcFm();
                service.putExtra("radio", "abcfm");
                service.setAction(RadioForegroundService.PLAY_ACTION_ABCFM);
                bundle.putString("Radio", radio);
            } else {
                playAbc.setImageResource(R.drawable.play);
                stopPlanetRotationAbcFm();
                service.putExtra("radio", "abcfm");
                service.setAction(RadioForegroundService.PAUSE_ACTION_ABCFM);
            }
            seekBarRadioAbcFmStuff();
        }
        Log.d(LOG_TAG, "CLICKED " + radio);
        // Android delivers the intent to the service's onStartCommand; if the service is already
        // running, it is not created again.
        startService(service);
    }

    /**
     * Mirrors the service's flag into the icon and the turning image. onStart and the activity
     * receiver call it so the screen follows playback changes made while the activity was hidden
     * or made from the notification. Calling it twice in a row is harmless because starting the
     * animation first cancels any running one.
     */
    void setPlayingStateGaucha() {
        if (RadioForegroundService.IS_PLAYING_GAUCHA) {
            playButton.setImageResource(R.drawable.pause);
            startPlanetRotationGaucha();
        } else {
            playButton.setImageResource(R.drawable.play);
            stopPlanetRotationGaucha();
        }
    }
    void setPlayingStateGuaiba() {
        if (RadioForegroundService.IS_PLAYING_GUAIBA) {
            playButton2.setImageResource(R.drawable.pause);
            startPlanetRotationGuaiba();
        } else {
            playButton2.setImageResource(R.drawable.play);
            stopPlanetRotationGuaiba();
        }
    }
    void setPlayingStateBand() {
        if (RadioForegroundService.IS_PLAYING_BAND) {
            playButtonBand.setImageResource(R.drawable.pause);
            startPlanetRotationBand();
        } else {
            playButtonBand.setImageResource(R.drawable.play);
            stopPlanetRotationBand();
        }
    }
    void setPlayingStateGrenal() {
        if (RadioForegroundService.IS_PLAYING_GRENAL) {
            playButtonGrenal.setImageResource(R.drawable.pause);
            startPlanetRotationGrenal();
        } else {
            playButtonGrenal.setImageResource(R.drawable.play);
            stopPlanetRotationGrenal();
        }
    }
    void setPlayingStateGremio() {
        if (RadioForegroundService.IS_PLAYING_GREMIO) {
            playButtonGremio.setImageResource(R.drawable.pause);
            startPlanetRotationGremio();
        } else {
            playButtonGremio.setImageResource(R.drawable.play);
            stopPlanetRotationGremio();
        }
    }
    void setPlayingStateInter() {
        if (RadioForegroundService.IS_PLAYING_INTER) {
            playButtonInter.setImageResource(R.drawable.pause);
            startPlanetRotationInter();
        } else {
           playButtonInter.setImageResource(R.drawable.play);
            stopPlanetRotationInter();
        }
    }

    void setPlayingStateAbcFm() {
        if (RadioForegroundService.IS_PLAYING_ABCFM) {
            playAbc.setImageResource(R.drawable.pause);
            startPlanetRotationAbcFm();
        } else {
            playAbc.setImageResource(R.drawable.play);
            stopPlanetRotationAbcFm();
        }
    }

    /**
     * The flags may have changed while the activity was stopped, so every station is redrawn
     * before the receivers start listening.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setPlayingStateGaucha();
        setPlayingStateGuaiba();
        setPlayingStateBand();
        setPlayingStateGrenal();
        setPlayingStateGremio();
        setPlayingStateInter();
        setPlayingStateAbcFm();

        IntentFilter filter = new IntentFilter(RadioForegroundService.NOTIFICATION_ACTION_SERVICE);

        notificationClickReceiver = new RadioServiceNotificationClickBroadcastReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this process, so only code in
        // the app can reach these receivers.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationClickReceiver, filter);

        notificationClickReceiverActivity = new ActivityBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationClickReceiverActivity, new IntentFilter(RadioForegroundService.NOTIFICATION_ACTION_ACTIVITY));

        Intent intent = new Intent(this, RadioForegroundService.class);
        // Flags of 0 leave out BIND_AUTO_CREATE, so binding does not create the service;
        // onServiceConnected fires only once the service exists, and until then
        // radioForegroundService stays as it was.
        bindService(intent, connection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop animation
        stopPlanetRotationGaucha();
        // Cancelling leaves each image at its current angle, and the next start resumes from
        // there.
        stopPlanetRotationGuaiba();
        stopPlanetRotationBand();
        stopPlanetRotationGrenal();
        stopPlanetRotationGremio();
        stopPlanetRotationInter();
        stopPlanetRotationAbcFm();
        // The binding made in onStart is released here, keeping bind and unbind paired across
        // start and stop.
        unbindService(connection);

        //Mirar isso aqui depois
        // Unregister the Local Broadcast Manager on stop.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(notificationClickReceiver);

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(notificationClickReceiverActivity);

        // Clearing the fields lets the receivers be collected; onStart builds new ones on the next
        // start.
        notificationClickReceiver = null;
        notificationClickReceiverActivity = null;
    }

    /**
     * The data usage runnable posts itself again each second, so it is removed with the activity.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    //Gaucha Start
    private void startPlanetRotationGaucha() {
        // A broadcast can restart the turning while it runs; the running animator is cancelled
        // first, so that no animator is left turning the image after a pause.
        stopPlanetRotationGaucha();
        // The turn starts from the image's current angle so it resumes where it stopped instead of
        // jumping back to zero. For example, stopped at 90 degrees, it animates from 90 to 450;
        // each restart returns to 90, which looks the same as 450.
        float rotation = miptPlanet.getRotation();
        planetRotationGaucha = new ValueAnimator();
        // The animated value covers one full turn above the start angle, so the image always moves
        // by exactly 360 degrees per cycle.
        planetRotationGaucha.setFloatValues(rotation, 360f + rotation);
        planetRotationGaucha.setDuration(PLANET_ROTATION_DURATION);
        planetRotationGaucha.setInterpolator(new LinearInterpolator());
        // Linear timing with RESTART and INFINITE repeats gives a steady turn with no slow-down at
        // the end of each cycle.
        planetRotationGaucha.setRepeatMode(ValueAnimator.RESTART);
        planetRotationGaucha.setRepeatCount(ValueAnimator.INFINITE);
        // The listener copies each frame's value into the view's rotation; the animator itself
        // does not touch the view.
        planetRotationGaucha.addUpdateListener(animation -> miptPlanet.setRotation((Float) animation.getAnimatedValue()));
        planetRotationGaucha.start();
    }
    private void startPlanetRotationGuaiba() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationGuaiba();
        float rotation = miptPlanet2.getRotation();
        planetRotationGuaiba = new ValueAnimator();
        planetRotationGuaiba.setFloatValues(rotation, 360f + rotation);
        planetRotationGuaiba.setDuration(PLANET_ROTATION_DURATION);
        planetRotationGuaiba.setInterpolator(new LinearInterpolator());
        planetRotationGuaiba.setRepeatMode(ValueAnimator.RESTART);
        planetRotationGuaiba.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationGuaiba.addUpdateListener(animation -> miptPlanet2.setRotation((Float) animation.getAnimatedValue()));
        planetRotationGuaiba.start();
    }
    private void startPlanetRotationBand() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationBand();

        float rotation = miptPlanetBand.getRotation();
        planetRotationBand = new ValueAnimator();
        planetRotationBand.setFloatValues(rotation, 360f + rotation);
        planetRotationBand.setDuration(PLANET_ROTATION_DURATION);
        planetRotationBand.setInterpolator(new LinearInterpolator());
        planetRotationBand.setRepeatMode(ValueAnimator.RESTART);
        planetRotationBand.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationBand.addUpdateListener(animation -> miptPlanetBand.setRotation((Float) animation.getAnimatedValue()));
        planetRotationBand.start();
    }

    /**
     * Only a running animator is cancelled; setting it to null lets later calls, such as those
     * from onStop, return without doing anything.
     */
    private void stopPlanetRotationGaucha() {
        if (planetRotationGaucha != null) {
            planetRotationGaucha.cancel();
            planetRotationGaucha = null;
        }
    }
    private void stopPlanetRotationGuaiba() {
        if (planetRotationGuaiba != null) {
            planetRotationGuaiba.cancel();
            planetRotationGuaiba = null;
        }
    }
    private void stopPlanetRotationBand() {
        if (planetRotationBand != null) {
            planetRotationBand.cancel();
            planetRotationBand = null;
        }
    }

    /**
     * Looks up the Gaucha bar and turns its progress into a volume for the service. The volume is
     * progress divided by 10, so progress 7 gives 0.7; with a bar max of 10 the range is 0.0 to
     * 1.0, but the max comes from the layout. It relies on the binding from onStart having set
     * radioForegroundService.
     */
    private void seekBarRadioGauchaStuff() {
        barGaucha = findViewById(R.id.seekBarGaucha);
        barGaucha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The cast to float comes before the division; without it, integer division would
                // turn 7 / 10 into 0.
                float volume = (float) progress / 10;
                // This listener fires for both user drags and progress set in code; fromUser is
                // not checked, so either one reaches the service.
                radioForegroundService.mudaVolumeGaucha(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
    }
    /**
     * Same mapping as the Gaucha bar, progress divided by 10, sent to the service's Band volume
     * method.
     */
    private void seekBarRadioBandStuff() {
        barBand = findViewById(R.id.seekBarBand);
        barBand.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeBand(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
    }
    /**
     * Same mapping as the Gaucha bar, progress divided by 10, sent to the service's Guaiba volume
     * method.
     */
    private void seekBarRadioGuaibaStuff() {
        barGuaiba = findViewById(R.id.seekBarGuaiba);
        barGuaiba.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeGuaiba(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }
// Gaucha End

    //Grenal Start
    private void startPlanetRotationGrenal() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationGrenal();

        float rotation = miptPlanetGrenal.getRotation();
        planetRotationGrenal = new ValueAnimator();
        planetRotationGrenal.setFloatValues(rotation, 360f + rotation);
        planetRotationGrenal.setDuration(PLANET_ROTATION_DURATION);
        planetRotationGrenal.setInterpolator(new LinearInterpolator());
        planetRotationGrenal.setRepeatMode(ValueAnimator.RESTART);
        planetRotationGrenal.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationGrenal.addUpdateListener(animation -> miptPlanetGrenal.setRotation((Float) animation.getAnimatedValue()));
        planetRotationGrenal.start();
    }
    private void stopPlanetRotationGrenal() {
        if (planetRotationGrenal != null) {
            planetRotationGrenal.cancel();
            planetRotationGrenal = null;
        }
    }
    /**
     * Same mapping as the Gaucha bar, progress divided by 10, sent to the service's Grenal volume
     * method.
     */
    private void seekBarRadioGrenalStuff() {
        barGrenal = findViewById(R.id.seekBarGrenal);
        barGrenal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeGrenal(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }
    //Grenal End

    //Gremio Start
    private void startPlanetRotationGremio() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationGremio();

        float rotation = miptPlanetGremio.getRotation();
        planetRotationGremio = new ValueAnimator();
        planetRotationGremio.setFloatValues(rotation, 360f + rotation);
        planetRotationGremio.setDuration(PLANET_ROTATION_DURATION);
        planetRotationGremio.setInterpolator(new LinearInterpolator());
        planetRotationGremio.setRepeatMode(ValueAnimator.RESTART);
        planetRotationGremio.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationGremio.addUpdateListener(animation -> miptPlanetGremio.setRotation((Float) animation.getAnimatedValue()));
        planetRotationGremio.start();
    }
    private void stopPlanetRotationGremio() {
        if (planetRotationGremio != null) {
            planetRotationGremio.cancel();
            planetRotationGremio = null;
        }
    }
    /**
     * Same mapping as the Gaucha bar, progress divided by 10, sent to the service's Gremio volume
     * method.
     */
    private void seekBarRadioGremioStuff() {
        barGremio = findViewById(R.id.seekBarGremio);
        barGremio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeGremio(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }
    //Gremio End

    //Inter Start
    private void startPlanetRotationInter() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationInter();
        float rotation = miptPlanetInter.getRotation();
        planetRotationInter = new ValueAnimator();
        planetRotationInter.setFloatValues(rotation, 360f + rotation);
        planetRotationInter.setDuration(PLANET_ROTATION_DURATION);
        planetRotationInter.setInterpolator(new LinearInterpolator());
        planetRotationInter.setRepeatMode(ValueAnimator.RESTART);
        planetRotationInter.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationInter.addUpdateListener(animation -> miptPlanetInter.setRotation((Float) animation.getAnimatedValue()));
        planetRotationInter.start();
    }

    private void stopPlanetRotationInter() {
        if (planetRotationInter != null) {
            planetRotationInter.cancel();
            planetRotationInter = null;
        }
    }

    /**
     * Same mapping as the Inter bar's siblings, progress divided by 10, sent to the service's
     * Inter volume method.
     */
    private void seekBarRadioInterStuff() {
        barInter = findViewById(R.id.seekBarInter);
        barInter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeInter(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }
//Inter End


    //ABC FM Start
    private void startPlanetRotationAbcFm() {
        // Cancelling first means at most one animator ever drives this image.
        stopPlanetRotationAbcFm();
        float rotation = miptPlanetAbc.getRotation();
        planetRotationAbc = new ValueAnimator();
        planetRotationAbc.setFloatValues(rotation, 360f + rotation);
        planetRotationAbc.setDuration(PLANET_ROTATION_DURATION);
        planetRotationAbc.setInterpolator(new LinearInterpolator());
        planetRotationAbc.setRepeatMode(ValueAnimator.RESTART);
        planetRotationAbc.setRepeatCount(ValueAnimator.INFINITE);
        planetRotationAbc.addUpdateListener(animation -> miptPlanetAbc.setRotation((Float) animation.getAnimatedValue()));
        planetRotationAbc.start();
    }
    private void stopPlanetRotationAbcFm() {
        if (planetRotationAbc != null) {
            planetRotationAbc.cancel();
            planetRotationAbc = null;
        }
    }
    /**
     * Same mapping as the other bars, progress divided by 10, sent to the service's ABC FM volume
     * method.
     */
    private void seekBarRadioAbcFmStuff() {
        barAbc = findViewById(R.id.seekBarAbc);
        barAbc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // sets the volume of the song
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = (float) progress / 10;
                radioForegroundService.mudaVolumeAbcFm(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
    }
//ABC FM End

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Handles the service's activity broadcast: a true DISMISS_INTENT extra closes the screen, and
     * any other broadcast redraws all seven stations from the service's flags.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of false means a broadcast without the extra counts as a refresh
            // request, not a close request.
            boolean requestFinishActivity = intent.getBooleanExtra(RadioForegroundService.DISMISS_INTENT, false);

            if (requestFinishActivity) {
                // Finish the activity When clicked
                finish();
                Toast.makeText(MainActivity.this, "ActivityBroadcastReceiver 222222 ", Toast.LENGTH_LONG).show();
            } else {
                setPlayingStateGaucha();
                setPlayingStateGuaiba();
                setPlayingStateBand();
                setPlayingStateGrenal();
                setPlayingStateGremio();
                setPlayingStateInter();
                setPlayingStateAbcFm();
            }
        }
    }

    /**
     * Set to true when the service connects and back to false when it disconnects.
     */
    boolean mBounded;

    /**
     * Receives the bound service for the binding made in onStart. Through the service's
     * LocalBinder it obtains the service object itself, which works only because the service runs
     * in the same process.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            RadioForegroundService.LocalBinder mLocalBinder = (RadioForegroundService.LocalBinder) service;
            // A service reference already held is kept, so a second connection does not replace
            // the first instance.
            if (radioForegroundService == null)
                radioForegroundService = mLocalBinder.getServerInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection clears the reference, and later seek bar moves go through the null
            // field until a new connection arrives.
            mBounded = false;
            if (radioForegroundService != null)
                radioForegroundService = null;
        }
    };


    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity, the
     * main thread, so the runnable may change views.
     */
    private Handler mHandler = new Handler();
    // Shows the app's data usage since start, refreshed every second
    private final Runnable mRunnable = new Runnable() {
        // Shows the megabytes sent plus received since onCreate. Each direction is cut to whole
        // megabytes before the two are added: 3,500,000 bytes received gives 3 MB and 900,000
        // bytes sent gives 0 MB, so the text reads "3 MB".
        public void run() {

            int uid = Process.myUid();

            long rxBytes = TrafficStats.getUidRxBytes(uid) - mStartRX;
            long rxMegabytes = rxBytes / 1024 / 1024;
            long txBytes = TrafficStats.getUidTxBytes(uid) - mStartTX;
            long txMegabytes = txBytes / 1024 / 1024;

            // The view is looked up again on every tick rather than stored in a field.
            TextView data = findViewById(R.id.TX3);
            data.setText(Long.toString(rxMegabytes + txMegabytes) + " MB");

            // Rescheduling from inside run makes the update repeat every second until onDestroy
            // removes it.
            mHandler.postDelayed(mRunnable, 1000);

        }

    };

    /**
     * Takes a View so it can serve as a click handler; it opens the channel page in whatever app
     * handles ACTION_VIEW for that address.
     */
    public void onBannerClick(View view) {
        try {
            String url = "https://www.youtube.com/@sample_channel/videos";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task, not on top of this
            // activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            // Caso não seja possível abrir o link
            Toast.makeText(this, "Não foi possível abrir o link.", Toast.LENGTH_SHORT).show();
            // With no app able to open the address, startActivity throws
            // ActivityNotFoundException; the user sees a short message and the error is logged
            // instead of the app crashing.
            Log.e("ContentValues", "Erro ao abrir link do banner", ex);
        }
    }

}
