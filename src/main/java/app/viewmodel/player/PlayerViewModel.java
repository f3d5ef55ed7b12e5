package app.viewmodel.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.radio.RadioStations;

import androidx.lifecycle.MutableLiveData;

import com.calrevio.radioscope.PlayerService;
import com.calrevio.radioscope.R;

import java.util.ArrayList;

/**
 * Binds to PlayerService for its whole lifetime and mirrors the media session into three
 * observables: track info, the playing flag and the station index. The binding is released in
 * onCleared.
 */
public class PlayerViewModel extends AndroidViewModel {
    public PlayerService.LocalBinder binder; // Needed to get the controller
    public MediaControllerCompat controller;
    public Context context;
    public MutableLiveData<ArrayList<String>> trackInfo;
    public MutableLiveData<Boolean> playing;
    public MutableLiveData<Integer> currentIndex;

    /* Called every time the metadata or the playback state changes */
    public MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Present the metadata to the player fragment
            updateMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state carries nothing to publish, so observers keep their last values.
            if (state == null) {
                return;
            }

            /* Listen for changes in the playing state */
            boolean isPlaying = false;
            // Buffering is reported as playing, so observers see the station as on while its
            // stream is still loading.
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                isPlaying = true;
            }

            // Update the global play/stop state used by fragments
            playing.setValue(isPlaying);

            // Update the global station info
            RadioStations.getInstance().stations.get(RadioStations.getInstance().currentIndex).playing = isPlaying;

            // Publish the current station index
            publishCurrentIndex();

            // Error, paused and stopped states replace the track info with the stopped text.
            // Playing and skipping states refetch the metadata. Other states, such as buffering,
            // leave the track info unchanged.
            if (state.getState() == PlaybackStateCompat.STATE_ERROR ||
                    state.getState() == PlaybackStateCompat.STATE_PAUSED ||
                    state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                updateMetadata(null);
            } else if (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
                    state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT ||
                    state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
                /* Fetch the current metadata from the controller */
                MediaMetadataCompat metadata = controller.getMetadata();
                // If the controller has no metadata yet, this shows the stopped text.
                updateMetadata(metadata);
            }
        }
    };

    /* Callback that receives service binder and participates in session creation */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works for an in-process binding, because the session is reached
            // through the local binder.
            binder = (PlayerService.LocalBinder)service;
            try {
                controller = new MediaControllerCompat(context, binder.service.mediaSession.getSessionToken());
                // The callback is registered first and then fed the current state once, so
                // observers are up to date even if no change arrives after binding.
                controller.registerCallback(controllerCallback);

                // Attempt to fetch the current state of the player and update UI
                controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());

            } catch (RemoteException e) {
                // The controller stays null on failure, which turns selectStation into a no-op.
                controller = null;

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This runs when the connection is lost unexpectedly. Dropping the controller makes
            // selectStation ignore taps until a reconnect.
            binder = null; // Releases references to session
            if (controller != null) {
                controller.unregisterCallback(controllerCallback);
                controller = null;
            }
        }
    };

    public PlayerViewModel(Application application) {
        super(application);
        trackInfo = new MutableLiveData<>();
        playing = new MutableLiveData<>();
        currentIndex = new MutableLiveData<>();
        // The application context is used for binding, so the binding is not tied to any one
        // activity.
        context = getApplication();

        // Initializes connection to media service
        context.bindService(new Intent(context, PlayerService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final void updateMetadata(MediaMetadataCompat metadata) {
        if (metadata != null) {

            // Set the "track data"
            setTrackInfo(
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        } else {
            // With no metadata, the artist slot carries the stopped text and the other two slots
            // are empty.
            setTrackInfo("", context.getString(R.string.radio_stopped), "");
        }
    }

    /**
     * Publishes a new three-item list: station name, artist, title. Observers read the values by
     * these positions.
     */
    public final void setTrackInfo(String stationName, String trackArtist, String trackTitle) {
        ArrayList<String> track = new ArrayList<>(3);
        track.add(0, stationName);
        track.add(1, trackArtist);
        track.add(2, trackTitle);
        trackInfo.setValue(track); // Publish the new track info
    }

    /**
     * Tapping the station that is playing stops it. Any other tap stops the player, moves
     * currentIndex to the tapped station and starts it. Playback counts as on only when the
     * playing value is non-null and true. Nothing happens until the controller is connected.
     */
    public void selectStation(int newIndex) {

        if (null == controller) {
            return;
        }

        // No longer playing so update the global station state

        RadioStations.getInstance().stations.get(RadioStations.getInstance().currentIndex).playing = false;
        // The old station is marked not playing before any transport call. The state callback sets
        // the flag again once the new state arrives.
        publishCurrentIndex();

        /*
         * Scenario A: Playing & SAME STATION = Stop
         * Scenario B: Playing & DIFFERENT STATION = Stop, start different station
         * Scenario C: Not Playing & SAME STATION = Start same station
         * Scenario D: Not Playing & DIFFERENT STATION = Start different station
         */
        if (newIndex == RadioStations.getInstance().currentIndex && (getPlaying().getValue() != null && getPlaying().getValue())) {
            // STOP PLAYBACK
            controller.getTransportControls().stop();
        } else {
            // PLAY YOUR PREFERRED RADIO STATION -- OPTIONALLY DIFFERENT THAN BEFORE
            // Stops the player
            controller.getTransportControls().stop();
            // Updates global state
            RadioStations.getInstance().currentIndex = newIndex;
            // Restart playing
            controller.getTransportControls().play();
        }
    }

    public void stop() {

        // Verifies we have a controller connection
        if (null != controller) {
            controller.getTransportControls().stop();
        }
        // The track info is reset even without a controller, so observers show the stopped text
        // right away.
        updateMetadata(null);
    }

    public LiveData<Integer> getCurrentIndex() {
        return currentIndex;
    }

    public LiveData<Boolean> getPlaying() {
        return playing;
    }

    public LiveData<ArrayList<String>> getTrackInfo() {
        return trackInfo;
    }

    /*
     * Publishes the current station index
     */
    public void publishCurrentIndex() {
        currentIndex.setValue(RadioStations.getInstance().currentIndex);
    }

    @Override
    public void onCleared() {

        binder = null;

        // Unregister before unbinding, so no callback reaches a cleared view model.
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }

        // Pairs with the single bindService call in the constructor.
        context.unbindService(serviceConnection);
    }

}
