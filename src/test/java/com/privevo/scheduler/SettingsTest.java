/*
 * Checks that the settings tile starts SharingActivity, which offers the text "Scheduler" through
 * a plain-text ACTION_SEND chooser and then finishes.
 */
package com.privevo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends ScreenTest {

    @Test
    public void settingsTileSharesTheAppsName() {
        tap(R.id.linear_setting);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is replayed into a real SharingActivity so its own chooser can be
        // read.
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, started).setup().get();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Scheduler", share.getStringExtra(Intent.EXTRA_TEXT));
        // It finishes right after starting the chooser, leaving no screen of its own.
        assertTrue(sharing.isFinishing());
    }
}
