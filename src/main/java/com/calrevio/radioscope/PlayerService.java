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
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.Toast;

import androidx.media.session.MediaButtonReceiver;

import app.radio.PlayerDependencies;
import app.radio.RadioStations;

import b.h.d.g;
import b.s.v;

import c.b.a.a.c1;
import c.b.a.a.d0;
import c.b.a.a.d2.m;
import c.b.a.a.e1;
import c.b.a.a.f2.a_2;
import c.b.a.a.g0;
import c.b.a.a.g1;
import c.b.a.a.g2.c0;
import c.b.a.a.g2.h0;
import c.b.a.a.g2.k0;
import c.b.a.a.g2.y;
import c.b.a.a.i2.k;
import c.b.a.a.j1;
import c.b.a.a.j2.l;
import c.b.a.a.j2.u;
import c.b.a.a.k2.o;
import c.b.a.a.k2.p;
import c.b.a.a.l0;
import c.b.a.a.n0;
import c.b.a.a.p0;
import c.b.a.a.r1;
import c.b.a.a.s1;
import c.b.a.a.u0;
import c.b.a.a.u1;
import c.b.a.a.v1;
import c.b.a.a.w0;
import c.b.a.a.w1.e0;
import c.b.a.a.w1.y0;
import c.b.a.a.w1.z0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Foreground service that owns the player and the media session. Media buttons, notification
 * actions and audio focus changes all go through sessionCallback, whose g, f and z handlers play,
 * pause and stop.
 */
public final class PlayerService extends Service {
    private static final String NOTIFICATION_DEFAULT_CHANNEL_ID = "default_channel";
    private static final String NOTIFICATION_CHANNEL_ID = "radioscope_channel_id";
    /**
     * The same id is passed to startForeground on every update, so each call replaces the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 745;

    public class LocalBinder extends Binder {}

    public final MediaMetadataCompat.b_2 metadataBuilder = new MediaMetadataCompat.b_2();
    public final PlaybackStateCompat.b_2 playbackStateBuilder = new PlaybackStateCompat.b_2();

    {
        // Supported actions: stop, pause, play, previous, next, play/pause
        playbackStateBuilder.f = 567L;
    }

    public AudioFocusRequest focusRequest;
    public AudioManager audioManager;
    public MediaSessionCompat mediaSession;

    public r1 player;

    public l.a_2 dataSourceFactory;
    public m extractorsFactory;

    /**
     * Stream volume saved when focus loss allows ducking, and written back on the next focus gain.
     */
    public int savedVolume;
    /**
     * Set when a focus request is made and cleared only by stop, so play asks for focus at most
     * once between stops.
     */
    public boolean hasAudioFocus = false;
    /**
     * Last playback state published to the session; setMetadata uses it to refresh the
     * notification.
     */
    public int state = PlaybackStateCompat.STATE_STOPPED;
    public String trackNumber;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes media button intents to the session, which calls sessionCallback. It also runs
        // for the plain startService call made from play.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel and AudioFocusRequest exist only from API 26. Below that,
        // focusRequest stays null and the stream-based focus calls are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID, name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // With setWillPauseWhenDucked(true) the system does not duck by itself. It reports
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK to focusChangeListener, which mutes the stream.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(audioAttrib)
                    .build();
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mediaSession = new MediaSessionCompat(this, "PlayerService");
        // Without these flags, media buttons and transport controls would not reach
        // sessionCallback.
        mediaSession.a.a(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.a(sessionCallback);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        mediaSession.a.b(pi);

        Intent mediaButtonIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON, null, context, MediaButtonReceiver.class);
        // The media button receiver lets hardware buttons reach the session through
        // MediaButtonReceiver and onStartCommand.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
        mediaSession.a.a(mbrIntent);

        r1.b_2 builder = new r1.b_2(getApplicationContext());
        v.f(!builder.w);
        builder.w = true;
        player = new r1(builder);
        // Field initializers run at construction, before onCreate, so these checks fail only if a
        // listener field is set to null later.
        if (playerListener == null) {
            throw new NullPointerException();
        }
        player.d.a(playerListener);
        if (metadataListener == null) {
            throw new NullPointerException();
        }
        player.i.add(metadataListener);

        // Play builds its media source from these two factories, so they must be set before the
        // first play.
        this.dataSourceFactory = PlayerDependencies.getDataSourceFactory(this);
        this.extractorsFactory = new c.b.a.a.d2.g();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released before the player.
        mediaSession.a.a();

        // Release the player and everything it holds
        r1 exoPlayer = this.player;
        exoPlayer.l();
        if (c.b.a.a.k2.g0.a < 21) {
            AudioTrack keepSessionIdTrack = exoPlayer.t;
            // The track is released once and the reference cleared, so it is never released twice.
            if (keepSessionIdTrack != null) {
                keepSessionIdTrack.release();
                exoPlayer.t = null;
            }
        }
        exoPlayer.l.a(false);
        s1 volumeManager = exoPlayer.n_2;
        s1.c_2 volumeReceiver = volumeManager.e;
        if (volumeReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered. The exception is logged
            // so the rest of the release still runs.
            try {
                volumeManager.a.unregisterReceiver(volumeReceiver);
            } catch (RuntimeException e) {
                p.b("StreamVolumeManager", "Error unregistering stream volume receiver", e);
            }
            volumeManager.e = null;
        }
        u1 wakeLockManager = exoPlayer.o;
        wakeLockManager.d = false;
        wakeLockManager.a();
        v1 wifiLockManager = exoPlayer.p_3;
        wifiLockManager.d = false;
        wifiLockManager.a();
        d0 audioFocusManager = exoPlayer.m;
        audioFocusManager.c_4 = null;
        audioFocusManager.a();
        exoPlayer.d.k();
        y0 analytics = exoPlayer.k;
        z0.a_2 eventTime = analytics.e();
        analytics.g.put(1036, eventTime);
        o listeners = analytics.h;
        e0 releasedEvent = new e0(eventTime);
        listeners.b.a(1, 1036, 0, releasedEvent).sendToTarget();
        TextureView textureView = exoPlayer.y;
        if (textureView != null) {
            // The listener is cleared only if it is still the player's own, so a listener
            // installed by someone else is left in place.
            if (textureView.getSurfaceTextureListener() != exoPlayer.e) {
                p.d("SimpleExoPlayer", "SurfaceTextureListener already unset or replaced.");
            } else {
                exoPlayer.y.setSurfaceTextureListener(null);
            }
            exoPlayer.y = null;
        }
        SurfaceHolder surfaceHolder = exoPlayer.x;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(exoPlayer.e);
            exoPlayer.x = null;
        }
        Surface surface = exoPlayer.u;
        if (surface != null) {
            // The surface is released only when this flag is set, but the reference is dropped
            // either way.
            if (exoPlayer.v_2) {
                surface.release();
            }
            exoPlayer.u = null;
        }
        if (exoPlayer.L) {
            c.b.a.a.k2.y priorityTaskManager = exoPlayer.K;
            v.a(priorityTaskManager);
            priorityTaskManager.c(0);
            exoPlayer.L = false;
        }
        Collections.emptyList();
    }

    public MediaSessionCompat.a_2 sessionCallback = new MediaSessionCompat.a_2() {
        // URL of the source currently loaded. It starts as null, so the first play always builds a
        // source.
        public String lastUrl;

        // Play
        @Override
        public void g() {
            if (!player.j()) {
                // A started service keeps running after clients unbind, until stop calls stopSelf.
                startService(new Intent(getApplicationContext(), PlayerService.class));
                String streamUrl = RadioStations.getInstance().getCurrentUrl();
                // A new source is built only when the station URL has changed. Replaying the same
                // station reuses the loaded source.
                if (!streamUrl.equals(lastUrl)) {
                    lastUrl = streamUrl;
                    Uri uri = Uri.parse(streamUrl);
                    l.a_2 factory = dataSourceFactory;
                    m extractors = extractorsFactory;
                    c.b.a.a.b2.m drmProvider = new c.b.a.a.b2.m();
                    u loadErrorPolicy = new u();
                    w0.c_2 itemBuilder = new w0.c_2();
                    itemBuilder.b_4 = uri;
                    w0 mediaItem = itemBuilder.a();
                    v.a(mediaItem.b_4);
                    c0 mediaSource = new c0(mediaItem, factory, extractors, drmProvider.a(mediaItem),
                            loadErrorPolicy, 1048576);

                    // Replace the playlist with the new source
                    r1 exoPlayer = player;
                    exoPlayer.l();
                    List sources = Collections.singletonList(mediaSource);
                    exoPlayer.l();
                    exoPlayer.k.h();
                    n0 impl = exoPlayer.d;
                    impl.j();
                    impl.h();
                    impl.q++;
                    // The old playlist is emptied first, so the new source is always the only
                    // item, at index 0.
                    if (!impl.i.isEmpty()) {
                        impl.a(0, impl.i.size());
                    }
                    List<c1.c_2> holders = new ArrayList<>();
                    for (int index = 0; index < sources.size(); index++) {
                        c1.c_2 holder = new c1.c_2((y) sources.get(index), impl.j);
                        holders.add(holder);
                        impl.i.add(index + 0, new n0.a_2(holder.b, holder.a.n));
                    }
                    h0 shuffleOrder = impl.u;
                    int size = holders.size();
                    impl.u = ((h0.a_2) shuffleOrder).a(0, size);
                    j1 timeline = new j1(impl.i, impl.u);
                    // -9223372036854775807L marks an unset time
                    if (!timeline.c() && timeline.e <= 0) {
                        throw new u0(timeline, 0, -9223372036854775807L);
                    }
                    e1 playbackInfo = impl.a(impl.v_2, timeline, impl.a(timeline, 0, -9223372036854775807L));
                    int playbackState = playbackInfo.d;
                    // Unless idle (1), the new state is buffering (2) or ended (4), depending on
                    // the new timeline.
                    if (playbackState != 1) {
                        if (!timeline.c() && timeline.e > 0) {
                            playbackState = 2;
                        } else {
                            playbackState = 4;
                        }
                    }
                    e1 newPlaybackInfo = playbackInfo.a(playbackState);
                    p0 internalPlayer = impl.f;
                    long startPositionUs = g0.a(-9223372036854775807L);
                    h0 order = impl.u;
                    internalPlayer.i.a(17, new p0.a_2(holders, order, 0, startPositionUs, null)).sendToTarget();
                    impl.a(newPlaybackInfo, false, 4, 0, 1, false);

                    // Prepare the player
                    exoPlayer.l();
                    boolean playWhenReady = exoPlayer.j();
                    int focusResult = exoPlayer.m.a(playWhenReady, 2);
                    exoPlayer.a(playWhenReady, focusResult, r1.a(playWhenReady, focusResult));
                    n0 preparedImpl = exoPlayer.d;
                    e1 currentInfo = preparedImpl.v_2;
                    // Preparation runs only from idle (1). A player that is already prepared is
                    // left as it is.
                    if (currentInfo.d == 1) {
                        e1 clearedInfo = currentInfo.a((l0) null);
                        e1 preparingInfo = clearedInfo.a(clearedInfo.a.c() ? 4 : 2);
                        preparedImpl.q++;
                        preparedImpl.f.i.a(0).sendToTarget();
                        preparedImpl.a(preparingInfo, false, 4, 1, 1, false);
                    }
                }
                // If focus is denied, this returns before the session is activated, the noisy
                // receiver is registered or playback starts.
                if (!hasAudioFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasAudioFocus = true;
                    int av = audioManager.requestAudioFocus(focusRequest);
                    if (av != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;
                } else if (!hasAudioFocus) {
                    hasAudioFocus = true;
                    // This branch runs with focusRequest null below API 26, so the legacy request
                    // on STREAM_MUSIC is used there.
                    int audioFocus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? audioManager.requestAudioFocus(focusRequest)
                            : audioManager.requestAudioFocus(focusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    if (audioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;
                }
                mediaSession.a(true);
                // Registered only here. Pause and stop unregister it under the same player.j()
                // check, so the two must stay paired or unregisterReceiver throws.
                registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

                player.a(true);
            }
            // Live stream, so the position is unknown. The speed is 1. The state is published even
            // when the player was already running.
            playbackStateBuilder.a(PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.a.a(playbackStateBuilder.a());
            state = PlaybackStateCompat.STATE_PLAYING;
            updateNotification(state);
        }

        // Pause
        @Override
        public void f() {
            // Pause keeps audio focus and leaves the session active. Only stop gives them up.
            if (player.j()) {
                player.a(false);
                unregisterReceiver(noisyReceiver);
            }
            playbackStateBuilder.a(PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.a.a(playbackStateBuilder.a());
            state = PlaybackStateCompat.STATE_PAUSED;
            updateNotification(state);
        }

        // Stop
        @Override
        public void z() {
            // Stop frees focus and deactivates the session. Its notification update leaves the
            // foreground, then stopSelf ends the service.
            if (player.j()) {
                player.a(false);
                unregisterReceiver(noisyReceiver);
            }
            if (hasAudioFocus) {
                hasAudioFocus = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                } else {
                    audioManager.abandonAudioFocus(focusChangeListener);
                }
            }
            mediaSession.a(false);
            playbackStateBuilder.a(PlaybackStateCompat.STATE_STOPPED,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
            mediaSession.a.a(playbackStateBuilder.a());
            state = PlaybackStateCompat.STATE_STOPPED;
            updateNotification(state);
            stopSelf();
        }
    };

    /**
     * CAN_DUCK saves the stream volume and mutes it, and GAIN restores it. Every other change,
     * including permanent loss, pauses. Muting changes the device-wide music stream, not just this
     * player.
     */
    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                    sessionCallback.f();
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                }
            } else {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }
    };

    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Audio becoming noisy, such as headphones being unplugged, stops playback fully
            // rather than pausing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                sessionCallback.z();
            }
        }
    };

    public g1.c_2 playerListener = new g1.c_2() {

        @Override
        public void a(l0 error) {
            // Source error
            if (error.c_4 == 0) {
                // Only this error kind stops the service. The error metadata below is set for
                // every error.
                sessionCallback.z();

                String text = getString(R.string.internet_error_toast) + "URL: " + RadioStations.getInstance().getCurrentUrl();
                String tMessage = getString(R.string.url_error_toast) +
                                  RadioStations.getInstance().getCurrentUrl();
                Toast.makeText(getApplicationContext(), tMessage, Toast.LENGTH_LONG).show();
            }
            setMetadataFor(PlayerService.this, "", "Ошибка воспроизведения", "");
        }

        @Override
        public void a(k0 trackGroups, c.b.a.a.i2.l trackSelections) {
            if (trackSelections != null) {
                k[] selectArray = trackSelections.a.clone();
                if (selectArray.length > 0) {
                    for (k selection : selectArray) {
                        if (selection != null) {
                            // Casts every non-null selection to c.b.a.a.i2.e and reads the format
                            // at index 0. Any other selection type throws ClassCastException.
                            a_2 id32 = ((c.b.a.a.i2.e) selection).d[0].l;
                            if (id32 != null) {
                                for (int i = 0, n = id32.c_4.length; i < n; ++i) {
                                    a_2.b_2 entry = id32.c_4[i];
                                    if (entry instanceof c.b.a.a.f2.l.b_2) {
                                        c.b.a.a.f2.l.b_2 txxxFrame = (c.b.a.a.f2.l.b_2) entry;
                                        RadioStations stations = RadioStations.getInstance();
                                        // The station name is the fallback title. currentIndex
                                        // must be within the stations list.
                                        String title = stations.stations.get(stations.currentIndex).getName();
                                        // A frame value of one character or less is ignored and
                                        // the station name is kept.
                                        if (txxxFrame.e != null && txxxFrame.e.length() > 1) {
                                            title = txxxFrame.e;
                                        }
                                        trackNumber = String.valueOf(txxxFrame.c_4);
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
        public void b(int playbackState) {
            // Only buffering changes the metadata. The other states leave the last title shown.
            switch (playbackState) {
                case 1: // idle
                    break;
                case 2: // buffering
                    setMetadataFor(PlayerService.this, "", "Buffering...", "");
                    break;
                case 3: // ready
                    break;
                case 4: // ended
                    break;
            }
        }
    };

    /**
     * Only STATE_PLAYING builds a notification and runs in the foreground. Every other state calls
     * stopForeground(true), which also removes the notification.
     */
    public final void updateNotification(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                MediaControllerCompat controller = mediaSession.a();
                MediaMetadataCompat mediaMetadata = controller.a();
                g builder = new g(this, NOTIFICATION_CHANNEL_ID);
                if (mediaMetadata != null) {
                    builder.b(mediaMetadata.c(MediaMetadataCompat.METADATA_KEY_ARTIST));
                    builder.a(mediaMetadata.c(MediaMetadataCompat.METADATA_KEY_TITLE));
                    builder.c(mediaMetadata.c(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
                }
                builder.f = controller.a_5.c();
                builder.D = Notification.VISIBILITY_PUBLIC;
                b.o.h.a_2 mediaStyle = new b.o.h.a_2();
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    // The compact view shows actions 0, 1 and 2 in the order they are added:
                    // previous, pause, next.
                    mediaStyle.a(0, 1, 2);

                    b.h.d.e mediaPrev = new b.h.d.e(
                            android.R.drawable.ic_media_previous,
                            getString(R.string.previous),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
                    builder.b.add(mediaPrev);
                    // This "pause" button sends ACTION_STOP, so tapping it goes through stop, not
                    // pause.
                    b.h.d.e mediaPause = new b.h.d.e(
                            android.R.drawable.ic_media_pause,
                            getString(R.string.pause),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
                    builder.b.add(mediaPause);
                    b.h.d.e mediaNext = new b.h.d.e(
                            android.R.drawable.ic_media_next,
                            getString(R.string.next),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
                    builder.b.add(mediaNext);
                } else {
                    builder.b(getString(R.string.radio_stopped));
                    builder.a("");
                    builder.c("");
                    b.h.d.e mediaPlay = new b.h.d.e(
                            android.R.drawable.ic_media_play,
                            getString(R.string.play),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
                    builder.b.add(mediaPlay);
                    mediaStyle.a(0);
                }

                mediaStyle.g = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP);
                mediaStyle.f = mediaSession.b();
                builder.a(mediaStyle);
                builder.N.icon = R.drawable.ic_stat_play_circle_filled;
                builder.C = b.h.e.a_2.a(this, R.color.colorNotify);
                builder.m = false;
                builder.a(1);
                builder.a(8, true);

                Context context = getApplicationContext();
                Intent contentIntent = new Intent(context, MainActivity.class);
                contentIntent.putExtra("DELETE_TAG", true);
                // Swiping the notification away opens MainActivity with DELETE_TAG. FLAG_ONE_SHOT
                // lets this PendingIntent fire only once.
                PendingIntent dIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.N.deleteIntent = dIntent;

                startForeground(NOTIFICATION_ID, builder.a());
                break;
            default:
                stopForeground(true);
        }
    }

    /**
     * text becomes the display title, and the value "no_need" keeps the previous one. Every call
     * refreshes the notification for the current state.
     */
    public final void setMetadata(String text, String artistMetadata, String titleMetadata) {
        metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_TITLE, titleMetadata);
        metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_ARTIST, artistMetadata);
        if(!text.equals("no_need"))
            metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, text);
        metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_DURATION, 5L);
        mediaSession.a.a(metadataBuilder.a());
        updateNotification(state);
    }

    public static void setMetadataFor(PlayerService service, String text, String artistMetadata, String titleMetadata) {
        service.setMetadata(text, artistMetadata, titleMetadata);
    }

    public static void setTrackInfoFor(PlayerService service, String trackInfo) {
        service.setTrackInfo(trackInfo);
    }

    /**
     * Splits "Artist - Title" only when it has exactly two parts. For example, "A - B" gives
     * artist "A" and title "B". Both "A" and "A - B - C" stay whole as the artist, with an empty
     * title.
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
     * Each l.c_2 entry updates the track info. When a packet holds several, the last one wins.
     */
    public class MetadataListener implements c.b.a.a.f2.f {
        @Override
        public void a(a_2 metadata) {
            if (metadata != null) {
                int length = metadata.c_4.length;
                if (length > 0) {
                    for (int i = 0; i < length; ++i) {
                        a_2.b_2 entry = metadata.c_4[i];
                        if (entry instanceof c.b.a.a.f2.l.c_2) {
                            c.b.a.a.f2.l.c_2 trackInfo = (c.b.a.a.f2.l.c_2) entry;
                            setTrackInfoFor(PlayerService.this, trackInfo.d);
                        }
                    }
                }
            }
        }
    }

    public c.b.a.a.f2.f metadataListener = new MetadataListener();
}
