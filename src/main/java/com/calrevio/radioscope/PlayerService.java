/*
 * Plays a radio stream from a foreground service. Transport commands from media buttons, the
 * notification, noisy-audio broadcasts and focus changes all reach sessionCallback, which loads
 * the current RadioStations URL into the ExoPlayer, takes or drops audio focus and posts or
 * removes the notification. Player events flow the other way: ICY headers give the station title
 * and bitrate, and in-stream IcyInfo is split into artist and title, both going through
 * setMetadata into the session and a redrawn notification. The shared state field must be set
 * before updateNotification runs, because it chooses between startForeground and stopForeground.
 * onCreate must run before any callback, since it builds the session, player and factories they
 * all use.
 */
package com.calrevio.radioscope;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import app.radio.PlayerDependencies;
import app.radio.RadioStations;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Foreground service that owns the player and the media session. Media buttons, notification
 * actions and audio focus changes all go through sessionCallback, whose onPlay, onPause and
 * onStop handlers play, pause and stop.
 */
public final class PlayerService extends Service {
    /**
     * Must match the id used by createNotificationChannel and by each NotificationCompat.Builder,
     * or the notification has no channel to post in on API 26 and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "radioscope_channel_id";
    /**
     * The same id is passed to every startForeground call, so each call replaces the notification
     * already shown.
     */
    private static final int NOTIFICATION_ID = 745;

    /**
     * Bound clients read service to get this running instance and call its public members
     * directly, which works only inside the same process.
     */
    public class LocalBinder extends Binder {
        public final PlayerService service = PlayerService.this;
    }

    /**
     * Reused by every setMetadata call, so any key that is not overwritten keeps its old value;
     * the display title survives when setTrackInfo passes no_need.
     */
    public final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Every published playback state is built from this one builder, so the action mask set below
     * applies to playing, paused and stopped alike.
     */
    public final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();

    {
        // Runs in an instance initializer, before onCreate, so the mask is in place before the
        // first state is published.
        playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE);
    }

    /**
     * Built only on API 26 and later and stays null below that, where the listener-based focus
     * calls are used instead.
     */
    public AudioFocusRequest focusRequest;
    public AudioManager audioManager;
    public MediaSessionCompat mediaSession;

    /**
     * Created once in onCreate and released in onDestroy; every source and play flag is set on
     * this one instance.
     */
    public SimpleExoPlayer player;

    /**
     * Together with extractorsFactory, used by onPlay to build each ProgressiveMediaSource.
     */
    public DataSource.Factory dataSourceFactory;
    public ExtractorsFactory extractorsFactory;

    /**
     * Stream volume saved when focus loss allows ducking, and written back on the next focus gain;
     * -1 when no volume is saved.
     */
    public int savedVolume = -1;
    /**
     * Set when a focus request is granted and cleared by stop or a permanent focus loss, so play
     * asks for focus again after either.
     */
    public boolean hasAudioFocus = false;
    /**
     * Mirrors the last state sessionCallback published; setMetadata reads it so a metadata change
     * redraws the notification in the matching mode.
     */
    public int state = PlaybackStateCompat.STATE_STOPPED;
    /**
     * Decimal text of the ICY header bitrate, set in onTracksChanged; null until a stream sends
     * headers.
     */
    public String bitrate;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, but each one points at this same service.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent carrying a media button key event is turned into a session callback call;
        // the plain intent sent by onPlay carries none.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets up the channel that updateNotification posts in. Needs API 26.
     */
    public static void createNotificationChannel(Context context) {
        CharSequence name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        // Low importance keeps the ongoing playback notification from making a sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists makes no duplicate, so calling this from more
        // than one place does no harm.
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Also here, so the channel exists even when the service starts before MainActivity
            // has ever run.
            createNotificationChannel(this);

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // Without delayed gain, a request is only granted or refused. With pause-when-ducked,
            // the system sends CAN_DUCK to focusChangeListener instead of lowering the volume
            // itself, and the listener handles it by muting.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(audioAttrib)
                    .build();
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mediaSession = new MediaSessionCompat(this, "PlayerService");
        // Lets the session receive media buttons and transport controls and route them to
        // sessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(sessionCallback);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the session's activity opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        mediaSession.setSessionActivity(pi);

        Intent mediaButtonIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON, null, context, MediaButtonReceiver.class);
        // Media button events are delivered to MediaButtonReceiver, which sends them back to this
        // service, where onStartCommand hands them to the session.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
        mediaSession.setMediaButtonReceiver(mbrIntent);

        player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        // playerListener and metadataListener are field initializers, which run at construction
        // before onCreate, so they are already non-null here.
        player.addListener(playerListener);
        player.addMetadataOutput(metadataListener);

        // The data source comes from PlayerDependencies, and the extractors come from ExoPlayer's
        // default set.
        this.dataSourceFactory = PlayerDependencies.getDataSourceFactory(this);
        this.extractorsFactory = new DefaultExtractorsFactory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released before the player, and nothing may touch either after this.
        mediaSession.release();

        // Release the player and everything it holds
        player.release();
    }

    public MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        // URL of the source now loaded in the player; null before the first play, so the first
        // onPlay always builds a source.
        public String lastUrl;

        // Play
        @Override
        public void onPlay() {
            // The whole setup is guarded by play-when-ready, so calling onPlay while already
            // playing only publishes the playing state again.
            if (!player.getPlayWhenReady()) {
                // Makes this a started service so playback survives clients unbinding; onStop ends
                // that with stopSelf.
                startService(new Intent(getApplicationContext(), PlayerService.class));
                String streamUrl = RadioStations.getInstance().getCurrentUrl();
                // A new source is built when the station URL has changed, or when a playback error
                // has left the player idle. Replaying the same station otherwise reuses the loaded
                // source.
                if (!streamUrl.equals(lastUrl) || player.getPlaybackState() == Player.STATE_IDLE) {
                    // Example: station A is loaded and the user picks B, so the URLs differ and a
                    // source for B is built; pausing and playing A again keeps the loaded source,
                    // unless an error left the player idle.
                    lastUrl = streamUrl;
                    Uri uri = Uri.parse(streamUrl);
                    MediaItem.Builder itemBuilder = new MediaItem.Builder();
                    itemBuilder.setUri(uri);
                    MediaItem mediaItem = itemBuilder.build();
                    // The factory's DRM provider and load-error policy are the defaults.
                    ProgressiveMediaSource mediaSource =
                            new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem);

                    // Replace the playlist with the new source
                    player.setMediaSource(mediaSource);

                    // Prepare the player
                    player.prepare();
                }
                // On API 26 and later the prepared request is used. A refusal returns before the
                // session is activated, the receiver is registered or play is set, so nothing
                // starts and no playing state is published.
                if (!hasAudioFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int audioFocus = audioManager.requestAudioFocus(focusRequest);
                    hasAudioFocus = audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                    if (!hasAudioFocus) return;
                } else if (!hasAudioFocus) {
                    int audioFocus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? audioManager.requestAudioFocus(focusRequest)
                            : audioManager.requestAudioFocus(focusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    hasAudioFocus = audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                    if (!hasAudioFocus) return;
                }
                // An active session is what receives media buttons and transport controls.
                mediaSession.setActive(true);
                // Registered only here. Pause and stop unregister it under the same player.getPlayWhenReady()
                // check, so the two must stay paired or unregisterReceiver throws.
                registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

                // Playback starts once the prepared source is ready.
                player.setPlayWhenReady(true);
            }
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
            // state is set before updateNotification, which then builds the playing notification
            // and calls startForeground.
            state = PlaybackStateCompat.STATE_PLAYING;
            updateNotification(state);
        }

        // Pause
        @Override
        public void onPause() {
            // Pause keeps the loaded source and the audio focus, so the next onPlay reuses both
            // and requests nothing new.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                unregisterReceiver(noisyReceiver);
            }
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
            state = PlaybackStateCompat.STATE_PAUSED;
            // PAUSED falls into updateNotification's default branch, so the notification is
            // removed and the service leaves the foreground.
            updateNotification(state);
        }

        // Stop
        @Override
        public void onStop() {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                unregisterReceiver(noisyReceiver);
            }
            // Focus is given up through the same API family that requested it, chosen by the same
            // API-level check.
            if (hasAudioFocus) {
                hasAudioFocus = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                } else {
                    audioManager.abandonAudioFocus(focusChangeListener);
                }
            }
            mediaSession.setActive(false);
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
            state = PlaybackStateCompat.STATE_STOPPED;
            updateNotification(state);
            // Ends the started state; the service keeps running while clients are still bound.
            stopSelf();
        }
    };

    /**
     * CAN_DUCK saves the stream volume and mutes it, and the next GAIN restores it. Every other
     * change pauses, and a permanent loss also gives up the focus. Muting changes the device-wide
     * music stream, not just this player.
     */
    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Example: music volume 7, then CAN_DUCK saves 7 and sets the stream to 0; the next
            // GAIN sets it back to 7 and resets savedVolume to -1. A GAIN with nothing saved
            // changes nothing and does not resume playback.
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                    // Only a permanent loss clears the flag; after a transient loss the flag stays
                    // set, so onPlay does not ask again.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) hasAudioFocus = false;
                    sessionCallback.onPause();
                } else if (savedVolume >= 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    savedVolume = -1;
                }
            } else {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }
    };

    /**
     * When audio is about to switch to the loudspeaker, for example when headphones are unplugged,
     * playback is stopped fully rather than paused.
     */
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                sessionCallback.onStop();
            }
        }
    };

    public Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Source error
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                // Stopping after a source error leaves the player idle, so the next onPlay builds
                // a new source even for the same URL.
                sessionCallback.onStop();

                String tMessage = getString(R.string.url_error_toast) +
                                  RadioStations.getInstance().getCurrentUrl();
                Toast.makeText(getApplicationContext(), tMessage, Toast.LENGTH_LONG).show();
            }
            // Runs for every error type; the fixed text goes into the artist slot, and the title
            // and display title are cleared.
            setMetadata("", "Ошибка воспроизведения", "");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Scans every selected track format for ICY headers, which carry the station name and
            // bitrate.
            if (trackSelections != null) {
                TrackSelection[] selectArray = trackSelections.getAll();
                if (selectArray.length > 0) {
                    for (TrackSelection selection : selectArray) {
                        if (selection != null) {
                            // Casts every non-null selection to BaseTrackSelection and reads the
                            // format at index 0. Any other selection type throws ClassCastException.
                            Metadata metadata = ((BaseTrackSelection) selection).getFormat(0).metadata;
                            if (metadata != null) {
                                for (int i = 0, n = metadata.length(); i < n; ++i) {
                                    Metadata.Entry entry = metadata.get(i);
                                    if (entry instanceof IcyHeaders) {
                                        IcyHeaders icyHeaders = (IcyHeaders) entry;
                                        RadioStations stations = RadioStations.getInstance();
                                        // The current station's name is the fallback title when
                                        // the header name is missing or too short.
                                        String title = stations.stations.get(stations.currentIndex).getName();
                                        // A header name of one character or less is ignored and
                                        // the station name is kept.
                                        if (icyHeaders.name != null && icyHeaders.name.length() > 1) {
                                            title = icyHeaders.name;
                                        }
                                        bitrate = String.valueOf(icyHeaders.bitrate);
                                        // The title becomes the display title, and the artist and
                                        // title are cleared until IcyInfo fills them.
                                        setMetadata(title, "", "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only buffering shows text, placed in the artist slot; the other states leave the
            // metadata unchanged.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    setMetadata("", "Buffering...", "");
                    break;
                case Player.STATE_READY:
                    break;
                case Player.STATE_ENDED:
                    break;
            }
        }
    };

    /**
     * Only STATE_PLAYING builds a notification and enters the foreground; every other state
     * removes the notification through stopForeground(true).
     */
    public final void updateNotification(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                // Metadata is read back from the session controller, so the notification shows
                // whatever setMetadata last published.
                MediaControllerCompat controller = mediaSession.getController();
                MediaMetadataCompat mediaMetadata = controller.getMetadata();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                if (mediaMetadata != null) {
                    // The artist becomes the content title, the title becomes the content text and
                    // the display title becomes the subtext.
                    builder.setContentTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                    builder.setContentText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    builder.setSubText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
                }
                builder.setContentIntent(controller.getSessionActivity());
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    // Indices 0, 1 and 2 are the actions in the order they are added: previous,
                    // pause, next.
                    mediaStyle.setShowActionsInCompactView(0, 1, 2);

                    NotificationCompat.Action mediaPrev = new NotificationCompat.Action(
                            android.R.drawable.ic_media_previous,
                            getString(R.string.previous),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
                    builder.addAction(mediaPrev);
                    // The pause button sends ACTION_STOP, which the session routes to onStop, so
                    // the full stop path runs.
                    NotificationCompat.Action mediaPause = new NotificationCompat.Action(
                            android.R.drawable.ic_media_pause,
                            getString(R.string.pause),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
                    builder.addAction(mediaPause);
                    NotificationCompat.Action mediaNext = new NotificationCompat.Action(
                            android.R.drawable.ic_media_next,
                            getString(R.string.next),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
                    builder.addAction(mediaNext);
                } else {
                    builder.setContentTitle(getString(R.string.radio_stopped));
                    builder.setContentText("");
                    builder.setSubText("");
                    NotificationCompat.Action mediaPlay = new NotificationCompat.Action(
                            android.R.drawable.ic_media_play,
                            getString(R.string.play),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
                    builder.addAction(mediaPlay);
                    mediaStyle.setShowActionsInCompactView(0);
                }

                // The cancel button also sends ACTION_STOP.
                mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
                mediaStyle.setMediaSession(mediaSession.getSessionToken());
                builder.setStyle(mediaStyle);
                builder.setSmallIcon(R.drawable.ic_stat_play_circle_filled);
                builder.setColor(ContextCompat.getColor(this, R.color.colorNotify));
                builder.setShowWhen(false);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // Redrawing on each metadata change doesn't alert the user again.
                builder.setOnlyAlertOnce(true);

                Context context = getApplicationContext();
                Intent contentIntent = new Intent(context, MainActivity.class);
                contentIntent.putExtra("DELETE_TAG", true);
                // Dismissing the notification opens MainActivity with the DELETE_TAG extra;
                // FLAG_ONE_SHOT lets this intent fire once.
                PendingIntent deleteIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setDeleteIntent(deleteIntent);

                // Called on every redraw; the fixed id replaces the notification already shown.
                startForeground(NOTIFICATION_ID, builder.build());
                break;
            default:
                stopForeground(true);
        }
    }

    /**
     * text goes to the display title, artistMetadata to the artist and titleMetadata to the title;
     * passing no_need as text keeps the previous display title.
     */
    public final void setMetadata(String text, String artistMetadata, String titleMetadata) {
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, titleMetadata);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistMetadata);
        if(!text.equals("no_need"))
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, text);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 5L);
        mediaSession.setMetadata(metadataBuilder.build());
        // The notification is redrawn in whatever mode state holds now.
        updateNotification(state);
    }

    /**
     * Example: "Band - Song" splits into artist "Band" and title "Song". "A - B - C" gives three
     * parts, so the whole string becomes the artist and the title stays empty; text with no
     * separator is treated the same way.
     */
    public final void setTrackInfo(String trackInfo) {
        String artist = trackInfo;
        String title = "";
        String[] strings = trackInfo.split(" - ");
        if (strings.length == 2) {
            artist = strings[0];
            title = strings[1];
        }
        setMetadata("no_need",artist, title);
    }

    /**
     * Each IcyInfo entry updates the track info. When a packet holds several, the last one wins.
     */
    public class MetadataListener implements MetadataOutput {
        @Override
        public void onMetadata(Metadata metadata) {
            if (metadata != null) {
                int length = metadata.length();
                if (length > 0) {
                    for (int i = 0; i < length; ++i) {
                        Metadata.Entry entry = metadata.get(i);
                        if (entry instanceof IcyInfo) {
                            IcyInfo trackInfo = (IcyInfo) entry;
                            setTrackInfo(trackInfo.title);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created at construction, before onCreate registers it with the player.
     */
    public MetadataOutput metadataListener = new MetadataListener();
}
