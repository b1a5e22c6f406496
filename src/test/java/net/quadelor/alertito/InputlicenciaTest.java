/*
 * Types codes into the Inputlicencia dialog and checks each refusal: a toast, the error sound and
 * no stored licence. An expired code finishes the screen, while a code with foreign letters or an
 * empty one restarts Inputlicencia. Cancel returns to MainActivity.
 */
package net.quadelor.alertito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Codes here are all refused: expired, of another device, or not codes at all. */
public class InputlicenciaTest extends ScreenTest {
    private Inputlicencia enter(String code) {
        Inputlicencia screen = open(Inputlicencia.class);
        // Checks the prompt's buttons before typing, so each test fails early if the dialog
        // changes.
        assertEquals(" «Ingrese Aquí el Código de su Membresía:» [OK] [Cancel]", describe(dialog()));
        find(dialog().getWindow().getDecorView(), EditText.class).setText(code);
        press(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    @Test
    public void anExpiredCodeIsRefusedWithItsDate() {
        // The spaces around the code do not make it invalid: the refusal is for expiry.
        Inputlicencia screen = enter(" llli-i-i ");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("La Licencia ingresada vencio el "));
        assertTrue(played(R.raw.error));
        assertTrue(screen.isFinishing());
        assertEquals("", prefs.getString("licencia", ""));
    }

    @Test
    public void aCodeOfAnotherDeviceIsRefused() {
        enter("llli-eeeeeeeeeeeee-i");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Licencia Invalida !! La licencia ingresada pertenece a otro teléfono"));
        assertTrue(played(R.raw.error));
        assertEquals("", prefs.getString("licencia", ""));
    }

    @Test
    public void lettersOutsideTheCodesAlphabetAreInvalid() {
        Inputlicencia screen = enter("tamo-x1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalido"));
        assertTrue(played(R.raw.error));
        assertEquals("Inputlicencia", next(screen));
    }

    @Test
    public void anEmptyCodeAsksAgainAndCancelGoesBackToTheStart() {
        assertEquals("Inputlicencia", next(enter("")));
        // An empty code restarts entry without any toast.
        assertEquals(0, ShadowToast.shownToastCount());

        Inputlicencia screen = open(Inputlicencia.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("MainActivity", next(screen));
    }
}
