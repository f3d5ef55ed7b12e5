/*
 * Plays stations end to end: each test serves ICY streams from a local IcyServer, writes a
 * three-station playlist into files/playlist.m3u before launch so MainActivity loads it, and
 * registers a fake MP3 decoder so the player can select the audio track. Tests tap grid tiles and
 * then poll the main looper until the session state or the shown texts change, since audio arrives
 * over real sockets on other threads. Later tests act out the system's part: media button
 * broadcasts, notification actions, audio focus changes, becoming noisy and the notification's
 * delete intent.
 */
package com.calrevio.radioscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.radio.RadioStations;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 3, 4, 5 and 15: playing the grid's stations from a local ICY server, and the controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IcyServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PlayerService service;
    private final List<String> shownArtists = new ArrayList<>();

    @Before
    public void launchWithLocalStations() throws Exception {
        // The server picks a free loopback port, so its URLs exist only after this line and the
        // playlist has to be written afterwards.
        server = new IcyServer();
        // A fake MP3 decoder lets the audio track be selected, so its format carries IcyHeaders.
        ShadowMediaCodecList.reset();
        // Codecs left by earlier tests are cleared, so the list holds just the fake decoder and
        // the player's decoder cache does not keep an old answer.
        ShadowMediaCodec.clearCodecs();
        MediaCodecUtil.clearDecoderInfoCache();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build()).build());
        // Input buffers of 8192 bytes and output of 2304: each input is consumed whole and up to
        // 2304 zero bytes are written out.
        ShadowMediaCodec.addDecoder("fake.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 2304, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[Math.min(out.remaining(), 2304)]);
        }));
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/playlist.m3u")) {
            // The third station points at the path the server answers with 404 until missingFound
            // is set.
            out.write(("#EXTM3U\n#EXTINF:-1,One\n" + server.url("/one") + "\n#EXTINF:-1,Two\n" + server.url("/two")
                    + "\n#EXTINF:-1,Broken\n" + server.url("/missing") + "\n").getBytes());
        }
        controller = Host.launchMain();
        activity = controller.get();
        service = Host.service.get();
        // Every artist text the view model publishes is recorded, so a passing value such as
        // "Buffering..." can still be checked after it is replaced.
        activity.playerViewModel.getTrackInfo().observeForever(info -> shownArtists.add(info.get(1)));
    }

    @After
    public void close() throws Exception {
        controller.close();
        Host.service.destroy();
        server.socket.close();
    }

    private void tap(int position) {
        RecyclerView grid = activity.findViewById(R.id.stationsRecyclerView);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    private View tile(int position) {
        RecyclerView grid = activity.findViewById(R.id.stationsRecyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 20 s of wall-clock time, idling the main looper between checks so results
        // posted from the player's threads get delivered; fails with "timed out" if the condition
        // never holds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private int state() {
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        // A session that has not set any state yet reports null, which is counted as STATE_NONE.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void playLocalOne() throws InterruptedException {
        tap(0);
        // The artist comes from the stream's first metadata block, so seeing it means stream data
        // has gone through the player.
        waitFor(() -> "Artist".equals(text(R.id.artist_name)));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void tappingATilePlaysItWithNotificationAndIcyTitles() throws Exception {
        playLocalOne();
        assertEquals("Local FM", text(R.id.radio_name));
        assertEquals("Title", text(R.id.song_name));
        // The buffering text was shown at some point before the stream's title replaced it.
        assertTrue(shownArtists.contains("Buffering..."));
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.play_indicator).getVisibility());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(3, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Pause", notification.actions[1].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());
    }

    @Test
    public void tappingAnotherTileSwitches_tappingThePlayingTileStops() throws Exception {
        playLocalOne();
        tap(1);
        // The switch counts only once the player's current item is the second URL and the session
        // is playing again.
        waitFor(() -> service.player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/two")
                && state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(1, RadioStations.getInstance().currentIndex);
        tap(1);
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        // Tapping the playing tile stops playback and takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(app.getString(R.string.radio_stopped), text(R.id.artist_name));
        assertEquals(View.INVISIBLE, tile(1).findViewById(R.id.play_indicator).getVisibility());
    }

    @Test
    public void aFailingUrlStopsWithTheUrlToast() throws Exception {
        tap(2);
        // The toast text is the url_error_toast string with the failing URL appended.
        String toast = app.getString(R.string.url_error_toast) + server.url("/missing");
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals("Ошибка воспроизведения", text(R.id.artist_name));

        // The station comes back: tapping it again prepares its source anew and plays it.
        server.missingFound = true;
        // Now the same URL answers 200, so the second tap shows the source is prepared again
        // instead of the failed one being reused.
        tap(2);
        waitFor(() -> "Artist".equals(text(R.id.artist_name)));
    }

    @Test
    public void aServiceStartedBeforeTheActivityEverRanNotifiesInAChannelThatExists() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Deleting the channel and rebuilding the service with no activity run reproduces a start
        // where only the service exists; the check below shows the notification's channel exists.
        notifications.deleteNotificationChannel("radioscope_channel_id");
        Host.service.destroy();
        Host.service = Robolectric.buildService(PlayerService.class).create();
        service = Host.service.get();
        // An outside controller plays, as the system's media controls do.
        service.mediaSession.getController().getTransportControls().play();
        // Lets the play request reach the session and the player before the state is read.
        Host.idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(notifications.getNotificationChannel(channel));
    }

    /** Plays the system's part: a MEDIA_BUTTON broadcast, and MediaButtonReceiver's start of the service. */
    private void send(Intent mediaButton) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(mediaButton.setPackage(app.getPackageName()));
        Host.idle();
        // Started-service intents queued ahead of the media button intent are skipped.
        Intent start = shadowOf(app).getNextStartedService();
        while (!Intent.ACTION_MEDIA_BUTTON.equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        // The captured intent is delivered to the service by hand, with flags 0 and start id 1.
        Host.service.withIntent(start).startCommand(0, 1);
        Host.idle();
    }

    private void mediaButton(int keyCode) {
        send(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void mediaButtonsFocusNoisyAndTheDeletedNotificationReachTheSession() throws Exception {
        playLocalOne();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        // The notification's "Pause" action sends a stop.
        send(shadowOf(shadowOf(service).getLastForegroundNotification().actions[1].actionIntent).getSavedIntent());
        // The notification's second action leaves the session stopped, not paused.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        AudioManager audio = app.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Volume 7 is set first so ducking and restoring show up as changes of that value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // A gain with no duck before it leaves the volume as it is.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking here mutes the stream, taking 7 down to 0, rather than lowering it.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The next gain puts back the saved 7, and playback carries on.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The permanent loss reaches the session only after the looper runs.
        Host.idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // After a permanent loss, and after a denial, play asks for focus again.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        // With focus denied, play leaves the session paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        Object denied = shadowOf(audio).getLastAudioFocusRequest();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        // A new request object shows play asked for focus again instead of keeping the denied one.
        assertNotSame(denied, shadowOf(audio).getLastAudioFocusRequest());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle();
        // Becoming noisy stops playback rather than pausing it.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent deleted = shadowOf(notification.deleteIntent).getSavedIntent();
        // Cleared so the next started activity read below is the one this second MainActivity
        // starts.
        shadowOf(app).clearNextStartedActivities();
        try (ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, deleted).setup()) {
            Host.idle();
            assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
            // Opening MainActivity with the notification's delete intent stops playback and starts
            // a home-category activity.
            assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
