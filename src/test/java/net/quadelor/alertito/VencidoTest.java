/*
 * A stored expired licence makes the waiting screen esperador open vencido. Its dialog quotes the
 * expiry date saved under fechaixcamic and offers buying or entering a code. The buy button opens
 * the licence page with the IMEI stripped of leading zeros and finishes the screen.
 */
package net.quadelor.alertito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class VencidoTest extends ScreenTest {
    @Test
    public void aStoredExpiredCodeLeadsToTheExpiryDialogWithItsDate() throws Exception {
        prefs.edit().putString("licencia", "llli-i-i").putString("minutos", "5").commit();
        // The controller is kept so the waiting screen can be destroyed at the end.
        ActivityController<esperador> waiting = Robolectric.buildActivity(esperador.class).setup();
        vencido screen = (vencido) follow(waiting.get());
        String fecha = prefs.getString("fechaixcamic", "");
        // Two spellings of one day are accepted, so the check holds whatever the machine's time
        // zone.
        assertTrue(fecha.matches("(31/diciembre/1969|1/enero/1970)"));
        assertEquals(" «Su Membresia vencio el " + fecha + " Para poder seguir usando esta APP, debe aquirir una nueva membresia.»"
                + " [ADQUIRIR UNA NUEVA MEMBRESIA] [INGRESAR CODIGO DE MEMBRESIA]", describe(dialog()));

        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Inputlicencia", next(screen));

        // Destroying the waiting screen lets go of its wake lock.
        waiting.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void buyingOpensTheLicencePageWithTheDeviceIdWithoutLeadingZeros() {
        vencido screen = open(vencido.class);
        press(DialogInterface.BUTTON_POSITIVE);
        String page = next(screen);
        assertTrue(page.startsWith("http://membresias.example/requestlicence.php?"));
        assertTrue(page.contains("&id=490154203237518&"));
        assertTrue(screen.isFinishing());
    }
}
