/*
 * Checks the splash: it requests phone-state and wake-lock permissions, loads the intro page and
 * plays the intro sound. It opens home after its delay, or at once when the page's only link is
 * tapped.
 */
package net.quadelor.alertito;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.time.Duration;

import org.junit.Test;

public class MainActivityTest extends ScreenTest {
    @Test
    public void splashAsksPermissionsPlaysIntroAndOpensHomeAfterItsTime() {
        MainActivity screen = open(MainActivity.class);

        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals("file:///android_asset/intro.htm", page(screen));
        assertTrue(played(R.raw.intro));
        // Nothing at 3000 ms and home by 3500 ms places the delay between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(next(screen));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("home", next(screen));
    }

    @Test
    public void introLinkOpensHomeAtOnceInsteadOfAfterTheSplash() throws Exception {
        MainActivity screen = open(MainActivity.class);
        assertEquals(1, links("intro.htm").size());
        tap(screen, links("intro.htm").get(0));
        assertEquals("home", next(screen));
        // Idling past the delay starts nothing more, so the tap also cancels the timed switch to
        // home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(next(screen));
    }
}
