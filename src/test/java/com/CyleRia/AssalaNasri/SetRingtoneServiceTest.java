/*
 * Tests SetRingtoneService in one process. setUp gives it a real AudioCacheService binder.
 * setAsSound builds the service with the extras a screen sends, calls onHandleIntent on the test
 * thread and returns the last broadcast. Each test then checks that broadcast's action and the
 * default sound that RingtoneManager holds for the type. Where a sound was set, it reads that
 * sound back through the content resolver and compares the bytes with the source.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioCacheService cache;

    /** The host's part: the cache service that SetRingtoneService binds. */
    @Before
    public void setUp() {
        this.cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // @Before runs per test, so each test gets a fresh cache, registered before any
        // SetRingtoneService is built, so its bind reaches this instance.
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(this.app, AudioCacheService.class),
                new ComponentName(this.app, AudioCacheService.class), this.cache.onBind(null));
    }

    /** Starts the service with the intent a screen's setAsSound sends. */
    private Intent setAsSound(AudioItem item, int type) {
        Intent intent = new Intent(this.app, SetRingtoneService.class);
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
        // Bundled tracks are looked up in this asset folder; the first test reads the same asset
        // path to get the expected bytes.
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", "Audio97232");
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        // Idling completes the bind posted during create, so the cache is connected before
        // onHandleIntent is called directly instead of through onStartCommand.
        shadowOf(Looper.getMainLooper()).idle();
        service.onHandleIntent(intent);
        List<Intent> sent = shadowOf(this.app).getBroadcastIntents();
        // The service's result is taken to be its last broadcast; this throws
        // IndexOutOfBoundsException if nothing was broadcast.
        return sent.get(sent.size() - 1);
    }

    private static byte[] read(InputStream in) throws IOException {
        // Try-with-resources closes the given stream even when reading throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void bundledTrackBecomesTheDefaultRingtone() throws IOException {
        Intent result = this.setAsSound(AudioItem.fromResource("silence.wav", "Silence", "", "0"), RingtoneManager.TYPE_RINGTONE);

        assertEquals("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET", result.getAction());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // Equal bytes show that the service copied the bundled asset into the stored ringtone, not
        // some other file.
        assertArrayEquals(read(this.app.getAssets().open("Audio97232/silence.wav")),
                read(this.app.getContentResolver().openInputStream(ringtone)));
    }

    @Test
    public void downloadedTrackBecomesTheNotificationSound() throws IOException {
        String url = "http://music.example/song.wav";
        File file = new File(this.app.getCacheDir(), "song");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Marking the URL as downloaded with a local path makes the service use the cached file,
        // so no network is touched; the expected bytes are the three written here.
        this.cache.setFilePath(url, file.getPath());
        this.cache.setDownloaded(url, true);

        Intent result = this.setAsSound(AudioItem.fromResource(url, "Song", "", "0"), RingtoneManager.TYPE_NOTIFICATION);

        assertEquals("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET", result.getAction());
        assertArrayEquals(new byte[] {1, 2, 3}, read(this.app.getContentResolver().openInputStream(
                RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_NOTIFICATION))));
    }

    @Test
    public void trackThatCannotBeCopiedGivesError() {
        // missing.wav is neither a bundled asset nor in the cache, so the copy fails.
        Intent result = this.setAsSound(AudioItem.fromResource("missing.wav", "Missing", "", "0"), RingtoneManager.TYPE_ALARM);

        assertEquals("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR", result.getAction());
        assertNotNull(result.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE"));
        // A failed copy leaves the alarm default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_ALARM));
    }
}
