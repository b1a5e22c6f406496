/*
 * Drives the setup form through savesetup links and checks what is stored and started. A valid
 * save stores each field and starts buscadatos once. Missing fields, a malformed email, or no
 * alarm without an email each give a toast and store nothing.
 */
package net.quadelor.alertito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetuppageTest extends ScreenTest {
    /**
     * Fills buscar, tipodealarma, minutos and email in that order; pais is fixed and fin=1 ends
     * the list, as in the page URL checked below.
     */
    private static final String SAVE = "intent:?savesetup=1&buscar=%s&tipodealarma=%s&pais=sitio.example&minutos=%s&email=%s&fin=1";

    @Test
    public void theFormShowsTheSearchAndAValidSaveStartsIt() {
        prefs.edit().putString("buscar", "moto").putString("tipodealarma", "vibrar").putString("pais", "sitio.example")
                .putString("minutos", "15").commit();
        Setuppage screen = open(Setuppage.class);
        // The stored settings come back as the page's query, with an unset email left empty.
        assertEquals("file:///android_asset/setup.htm?buscar=moto&tipodealarma=vibrar&pais=sitio.example&minutos=15&email=&fin=1",
                page(screen));

        // Traced: "Home+Theater" is stored as "home+theater", keeping the plus and lower-casing
        // it; the email is percent-decoded and lower-cased.
        tap(screen, String.format(SAVE, "Home+Theater", "sonar", "5", "Ana%40Menu.example"));
        assertEquals("home+theater", prefs.getString("buscar", ""));
        assertEquals("sonar", prefs.getString("tipodealarma", ""));
        assertEquals("sitio.example", prefs.getString("pais", ""));
        assertEquals("5", prefs.getString("minutos", ""));
        assertEquals("ana@menu.example", prefs.getString("email", ""));
        assertEquals("buscadatos", next(screen));
        assertNull(next(screen));
    }

    @Test
    public void eachMissingFieldHasItsToastAndNothingIsSaved() {
        Setuppage screen = open(Setuppage.class);
        tap(screen, "intent:?savesetup=1&buscar=&tipodealarma=&pais=&minutos=&email=&fin=1");
        assertEquals(4, ShadowToast.shownToastCount());
        // contains shows the key was never written, not merely left empty.
        assertFalse(prefs.contains("buscar"));
        assertNull(next(screen));
    }

    @Test
    public void aWrongEmailOrNoAlarmWithoutEmailIsRefused() {
        Setuppage screen = open(Setuppage.class);
        tap(screen, String.format(SAVE, "bici", "sonar", "5", "ana%40correo"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El EMAIL (ana@correo) es Invalido"));
        // With alarm nada and no email the save is refused as well.
        tap(screen, String.format(SAVE, "bici", "nada", "5", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debe ingresar algun Tipo de Notificacion"));
        assertFalse(prefs.contains("buscar"));
        assertNull(next(screen));
    }

    @Test
    public void eachLinkOfThePageReachesItsCommand() throws Exception {
        // One screen serves every link; next() after each tap drains that tap's start, so the null
        // check shows each link started exactly one thing.
        Setuppage screen = open(Setuppage.class);
        List<String> reached = new ArrayList<>();
        for (String link : links("setup.htm")) {
            if (link.contains("closeapp")) continue;
            tap(screen, link);
            reached.add(next(screen).replaceAll("\\?.*", ""));
            assertNull(next(screen));
        }
        assertEquals(Arrays.asList("menu", "home", "http://www.licencias.example/requestlicence.php", "Inputlicencia"), reached);
    }
}
