package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with the intent a screen's setAsSound sends. */
    private Intent setAsSound(AudioItem item, int type) {
        Intent intent = new Intent(this.app, SetRingtoneService.class);
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", "Audio97232");
        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(this.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static byte[] read(InputStream in) throws IOException {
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
        assertArrayEquals(read(this.app.getAssets().open("Audio97232/silence.wav")),
                read(this.app.getContentResolver().openInputStream(ringtone)));
    }

    @Test
    public void trackThatCannotBeCopiedGivesError() {
        Intent result = this.setAsSound(AudioItem.fromResource("missing.wav", "Missing", "", "0"), RingtoneManager.TYPE_ALARM);

        assertEquals("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR", result.getAction());
        assertNotNull(result.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_ALARM));
    }
}
