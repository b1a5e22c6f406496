/*
 * Taps each command link of the menu page on a fresh screen and records where it leads, then
 * checks that several screens hand tel: links to the phone.
 */
package net.quadelor.alertito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenuTest extends ScreenTest {
    @Test
    public void eachLinkOfTheMenuReachesItsCommand() throws Exception {
        assertEquals("file:///android_asset/menu.htm", page(open(menu.class)));
        List<String> reached = new ArrayList<>();
        for (String link : links("menu.htm")) {
            if (link.contains("closeapp")) continue;
            menu screen = open(menu.class);
            tap(screen, link);
            // The back link finishes the screen instead of starting one, so it is recorded by
            // name.
            reached.add(link.contains("back") && screen.isFinishing() ? "back" : next(screen).replaceAll("\\?.*", ""));
            assertNull(next(screen));
        }
        assertEquals(Arrays.asList("home", "buscadatos", "Setuppage", "http://www.licensing-host.example/requestlicence.php",
                "Inputlicencia", "back"), reached);
    }

    @Test
    public void everyScreenHandsOutsideLinksToThePhone() {
        offline();
        for (Activity screen : new Activity[] {open(MainActivity.class), open(Setuppage.class), open(buscadatos.class), open(menu.class)}) {
            tap(screen, "intent:tel:5551234");
            // The intent: prefix is removed and the rest is started as an address with no
            // component.
            assertEquals("tel:5551234", next(screen));
        }
    }
}
