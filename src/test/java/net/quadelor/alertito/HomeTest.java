/*
 * Covers the home screen's branches. With no licence it shows a membership dialog whose buttons
 * lead to the licence request page or to code entry. With a stored licence it goes to Setuppage
 * until a search term and site are stored, and then to buscadatos.
 */
package net.quadelor.alertito;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ScreenTest {
    @Test
    public void withoutALicenceTheSplashLeadsToTheMembershipDialog() throws Exception {
        MainActivity intro = open(MainActivity.class);
        // The splash hands over between 3000 and 3500 ms, as MainActivityTest shows, so 3500 ms is
        // enough.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        home screen = (home) follow(intro);

        assertEquals(" file:///android_asset/liceninfo.htm [ADQUIRIR MEMBRESIA GRATIS] [INGRESAR CODIGO DE MEMBRESIA]",
                describe(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Inputlicencia", next(screen));
    }

    @Test
    public void buyingOpensTheLicencePageWithTheDeviceIdWithoutLeadingZeros() {
        home screen = open(home.class);
        press(DialogInterface.BUTTON_POSITIVE);
        String page = next(screen);
        assertTrue(page.startsWith("http://licensing-host.example/requestlicence.php?"));
        // The id is the IMEI from ScreenTest with its two leading zeros removed.
        assertTrue(page.contains("&id=490154203237518&"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyingWithoutInternetSoundsAnErrorAndShowsTheScreenAgain() {
        offline();
        home screen = open(home.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(played(R.raw.error));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: este dispositivo NO tiene conexión a internet"));
        assertEquals("home", next(screen));
    }

    @Test
    public void aStoredLicenceGoesToSetupUntilASearchIsSet() {
        // An arbitrary licence string is enough to get past home here.
        prefs.edit().putString("licencia", "cualquiera").commit();
        assertEquals("Setuppage", next(open(home.class)));
        // This path also stores the stripped IMEI under elimei.
        assertEquals("490154203237518", prefs.getString("elimei", ""));

        prefs.edit().putString("buscar", "bici").putString("pais", "sitio.example").commit();
        assertEquals("buscadatos", next(open(home.class)));
    }
}
