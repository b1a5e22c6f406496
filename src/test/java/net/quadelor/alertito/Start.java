package net.quadelor.alertito;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;

/**
 * The start (README): Robolectric plays the phone. Its launcher opens the app; each screen that the app
 * opens is followed and printed, with the page that it shows or its dialog, until one waits for the user.
 */
public class Start extends ScreenTest {
    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after ten screens, or when the next intent is missing or names no screen and is
        // only an address for the phone.
        for (int screens = 0; intent != null && intent.getComponent() != null && screens < 10; screens++) {
            Activity screen = launch(intent);
            // 3500 ms covers the splash delay, so MainActivity has already opened home by then.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
            String shown = dialog() != null ? "diálogo" + describe(dialog()) : page(screen);
            System.out.println("Pantalla " + screen.getLocalClassName() + ": " + shown);
            intent = nextIntent(screen);
        }
        if (intent != null) System.out.println("Abre en el teléfono: " + intent.getDataString());
    }
}
