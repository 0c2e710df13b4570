/*
 * Controls playback of seven stations in RadioForegroundService, each picked by a string key. play
 * and pause start the service with an intent whose action is chosen from the key. setVolume calls
 * the service directly through the local binder that bind obtains; that object arrives
 * asynchronously, so volume changes are ignored until onServiceConnected runs. isPlaying needs no
 * binding, because it reads static flags on the service class. Every method ignores keys outside
 * the seven known ones, and isPlaying reports them as not playing.
 */
package com.valratro.alanperius.radioalan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerManager {
    private final Context context;
    /**
     * Non-null only between onServiceConnected and either a disconnect or unbind; setVolume checks
     * it before each call.
     */
    private RadioForegroundService service;
    /**
     * True from bind until unbind, even while the service itself is still unset.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type leaves the service unset, so setVolume does nothing. bound
            // is left to bind and unbind, which register and unregister the connection.
            if (binder instanceof RadioForegroundService.LocalBinder) {
                service = ((RadioForegroundService.LocalBinder) binder).getServerInstance();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service makes setVolume a no-op until the service connects again. The
            // connection stays registered, so bound stays set for unbind.
            service = null;
        }
    };

    public PlayerManager(Context context) {
        // Kept as the application context, so the binding and the service starts do not hold on to
        // the calling activity.
        this.context = context.getApplicationContext();
    }

    public void bind() {
        Intent i = new Intent(context, RadioForegroundService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is registered
        // from here on, so bound is set now; the service itself arrives later, in
        // onServiceConnected.
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * The guard stops a second unbind, or one without bind, from calling unbindService on an
     * unregistered connection, which Android rejects with IllegalArgumentException. The service is
     * cleared here because onServiceDisconnected is not called for a deliberate unbind.
     */
    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    /**
     * Reads static flags, so the answer does not depend on bind. A null key throws
     * NullPointerException, as a switch on a String does.
     */
    public boolean isPlaying(String radioKey) {
        switch (radioKey) {
            case "gaucha":
                return RadioForegroundService.IS_PLAYING_GAUCHA;
            case "guaiba":
                return RadioForegroundService.IS_PLAYING_GUAIBA;
            case "band":
                return RadioForegroundService.IS_PLAYING_BAND;
            case "inter":
                return RadioForegroundService.IS_PLAYING_INTER;
            case "gremio":
                return RadioForegroundService.IS_PLAYING_GREMIO;
            case "grenal":
                return RadioForegroundService.IS_PLAYING_GRENAL;
            case "abcfm":
                return RadioForegroundService.IS_PLAYING_ABCFM;
            default:
                return false;
        }
    }

    public void play(String radioKey) {
        Intent i = new Intent(context, RadioForegroundService.class);
        // The key travels as the radio extra in addition to the action.
        i.putExtra("radio", radioKey);
        switch (radioKey) {
            case "gaucha":
                i.setAction(RadioForegroundService.PLAY_ACTION_GAUCHA);
                break;
            case "guaiba":
                i.setAction(RadioForegroundService.PLAY_ACTION_GUAIBA);
                break;
            case "band":
                i.setAction(RadioForegroundService.PLAY_ACTION_BAND);
                break;
            case "inter":
                i.setAction(RadioForegroundService.PLAY_ACTION_INTER);
                break;
            case "gremio":
                i.setAction(RadioForegroundService.PLAY_ACTION_GREMIO);
                break;
            case "grenal":
                i.setAction(RadioForegroundService.PLAY_ACTION_GRENAL);
                break;
            case "abcfm":
                i.setAction(RadioForegroundService.PLAY_ACTION_ABCFM);
                break;
            default:
                // An unknown key returns before startService, so no intent is sent.
                return;
        }
        // Uses startService rather than the binding, so commands reach the service whether or not
        // bind was called.
        context.startService(i);
    }

    public void pause(String radioKey) {
        Intent i = new Intent(context, RadioForegroundService.class);
        i.putExtra("radio", radioKey);
        switch (radioKey) {
            case "gaucha":
                i.setAction(RadioForegroundService.PAUSE_ACTION_GAUCHA);
                break;
            case "guaiba":
                i.setAction(RadioForegroundService.PAUSE_ACTION_GUAIBA);
                break;
            case "band":
                i.setAction(RadioForegroundService.PAUSE_ACTION_BAND);
                break;
            case "inter":
                i.setAction(RadioForegroundService.PAUSE_ACTION_INTER);
                break;
            case "gremio":
                i.setAction(RadioForegroundService.PAUSE_ACTION_GREMIO);
                break;
            case "grenal":
                i.setAction(RadioForegroundService.PAUSE_ACTION_GRENAL);
                break;
            case "abcfm":
                i.setAction(RadioForegroundService.PAUSE_ACTION_ABCFM);
                break;
            default:
                return;
        }
        context.startService(i);
    }

    public void setVolume(String radioKey, float volumePercent) {
        // Ignored until connected: right after bind(), setVolume("band", 50f) finds service still
        // null and does nothing.
        if (!bound || service == null) return;
        // A station not flagged as playing gets no volume change.
        if (!isPlaying(radioKey)) return;

        // volumePercent is passed through unchanged; no range is enforced here.
        switch (radioKey) {
            case "gaucha":
                service.mudaVolumeGaucha(volumePercent);
                break;
            case "guaiba":
                service.mudaVolumeGuaiba(volumePercent);
                break;
            case "band":
                service.mudaVolumeBand(volumePercent);
                break;
            case "inter":
                service.mudaVolumeInter(volumePercent);
                break;
            case "gremio":
                service.mudaVolumeGremio(volumePercent);
                break;
            case "grenal":
                service.mudaVolumeGrenal(volumePercent);
                break;
            case "abcfm":
                service.mudaVolumeAbcFm(volumePercent);
                break;
            default:
                break;
        }
    }
}
