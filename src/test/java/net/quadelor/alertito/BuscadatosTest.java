/*
 * Runs the buscadatos screen against an HTTPS server on the loopback interface. The server answers
 * every request with the page held in `listing`. Each test then checks what the screen stored in
 * preferences, which alarm it raised and which screen it opened next. The @Before method builds
 * one TLS context from a PKCS12 key store, serves with it, and hands the same context and trust
 * managers to Ion's SSL middleware. `search` sets the page, opens the screen and pumps the main
 * looper until another activity starts. `saved` then lists the six stored fields in a fixed order.
 */
package net.quadelor.alertito;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** The classifieds site is served here by the test itself, as https://www.localhost:PORT/ (the `pais` setting). */
public class BuscadatosTest extends ScreenTest {
    /**
     * First listing format: each ad is an li with class "show", and the first one holds link,
     * background-image photo, datetime, title and price inside the anchor. Only the first ad ends
     * up saved, as the expected values show; the second is a bare link.
     */
    private static final String MODE1 = "<ul><li class=\"show\"><a href=\"//www.localhost/item/moto-1\" class=\"item-list\">"
            + "<div style=\"background-image:url(https://img.example/moto.jpg);background-color:#fff\"></div>"
            + "<p class=\"datetime\">Ayer</p><h2 class=\"title\">Moto Azul</h2><div class=\"price\">$ 500</div></a></li>"
            + "<li class=\"show\"><a href=\"//www.localhost/item/otra\" class=\"item-list\">Otra</a></li></ul>";
    /**
     * Second listing format: the anchor carries data-qa="list-item" and a title, the photo is an
     * img with alt, and the date has a br inside. The price sits after the anchor with a span
     * after it; the saved "$ 100" shows that the span text is dropped.
     */
    private static final String MODE2 = "<ul><li class=\"item \" ><a href=\"//www.localhost/item/bici-2\" data-qa=\"list-item\""
            + " title=\"Bici Roja\"><figure class=\"items-image\"><img src=\"https://img.example/bici.jpg\" alt=\"Bici Roja\"></figure>"
            + "<p class=\"items-date\">Hoy<br>10:00</p></a><p class=\"items-price\">$ 100 <span class=\"price-type\">Negociable</span>"
            + "</p><!-- fin --></li><li class=\"item \" ><a href=\"//www.localhost/item/otra\">Otra</a></li></ul>";
    /** Markers missing or out of order: the price after the anchor's close; another data-qa, no alt, the date after the anchor. */
    private static final String MODE1_OFF = "<li class=\"show\"><a href=\"//www.localhost/item/moto-3\" class=\"item-list\">"
            + "<p class=\"datetime\">Hoy</p><h2 class=\"title\">Moto Roja</h2></a><div class=\"price\">$ 700</div></li>";
    /**
     * This ad has data-qa="item-link", no alt, and the date after the anchor, so only its price is
     * found.
     */
    private static final String MODE2_OFF = "<li class=\"item \" ><a href=\"//www.localhost/item/bici-4\" data-qa=\"item-link\""
            + " title=\"Bici Azul\"><figure class=\"items-image\"><img src=\"https://img.example/bici4.jpg\"></figure></a>"
            + "<p class=\"items-date\">Hoy</p><p class=\"items-price\">$ 200</p><!-- fin --></li>";

    private HttpsServer site;
    private String listing;
    /**
     * Request URIs in arrival order; JUnit makes a new instance for each test method, so the list
     * starts empty in every test.
     */
    private final List<String> asked = new ArrayList<>();

    /**
     * The one key store gives both the server's key material and the trust managers handed to Ion
     * below, so the client accepts the server's own certificate.
     */
    @Before
    public void site() throws Exception {
        char[] secret = "secreto".toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        key.load(getClass().getResourceAsStream("/www.localhost.p12"), secret);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, secret);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(key);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        site = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(ssl));
        site.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = listing.getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how the empty-answer test
            // gets an empty response; 0 would instead mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // Points the default Ion instance for this application at the same TLS context and trust
        // managers, so HTTPS requests made through it accept the test server.
        AsyncSSLSocketMiddleware middleware = Ion.getDefault(app).getHttpClient().getSSLSocketMiddleware();
        middleware.setSSLContext(ssl);
        middleware.setTrustManagers(trust.getTrustManagers());

        // commit writes at once, so the screen reads these values when `search` opens it; the port
        // makes the site the local server.
        prefs.edit().putString("buscar", "moto").putString("pais", "localhost:" + site.getAddress().getPort())
                .putString("tipodealarma", "sonar").putString("minutos", "5").commit();
    }

    @After
    public void closeSite() {
        site.stop(0);
    }

    /** One check: the screen as the app opens it, until it opens the next one. */
    private buscadatos search(String page) throws InterruptedException {
        listing = page;
        // Drops activity starts left over from an earlier `search` in the same test, so the wait
        // below stops only on this screen's own start.
        shadowOf(app).clearNextStartedActivities();
        buscadatos screen = open(buscadatos.class);
        // Waits at most 400 rounds of 25 ms, ten seconds, idling the main looper each round so
        // posted work runs; on timeout it returns anyway and the caller's assertions fail.
        for (int i = 0; i < 400 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return screen;
    }

    /**
     * Order: link, photo, date, title, price, listing format; an absent key shows as an empty
     * string.
     */
    private String saved() {
        return Arrays.asList(prefs.getString("link", ""), prefs.getString("foto", ""), prefs.getString("fecha", ""),
                prefs.getString("titulo", ""), prefs.getString("precio", ""), prefs.getString("modocurl", "")).toString();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void aNewAdOfTheFirstFormatIsSavedAndSoundedThenTheWaitingScreenOpens() throws Exception {
        buscadatos screen = search(MODE1);
        assertEquals("file:///android_asset/monitoreando.htm", page(screen));
        assertTrue(asked.get(0).matches("/nf/search/moto\\?\\d+"));
        assertEquals("esperador", next(screen));
        // Traced from MODE1: the protocol-relative href gains "https:", "Ayer" and "Moto Azul" are
        // lower-cased, the price stays as text, and format 1 is recorded.
        assertEquals("[https://www.localhost/item/moto-1, https://img.example/moto.jpg, ayer, moto azul, $ 500, 1]", saved());
        assertTrue(played(R.raw.alarma1));
        assertFalse(shadowOf(vibrator()).isVibrating());
        // getLatestWakeLock returns null when no wake lock was made, so this also shows one was
        // taken and has been released by now.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void fieldsWhoseMarkersAreMissingOrOutOfOrderKeepTheirPlaceholders() throws Exception {
        assertEquals("esperador", next(search(MODE1_OFF)));
        // Each field not found keeps a digit that is its position in this list: the photo keeps 2,
        // and the price, lying after the anchor's close, keeps 5.
        assertEquals("[https://www.localhost/item/moto-3, 2, hoy, moto roja, 5, 1]", saved());
        assertEquals("esperador", next(search(MODE2_OFF)));
        assertEquals("[1, 2, 3, 4, $ 200, 2]", saved());
    }

    @Test
    public void aNewAdOfTheSecondFormatIsSavedAndVibrates() throws Exception {
        prefs.edit().putString("tipodealarma", "vibrar").commit();
        search(MODE2);
        // The br is dropped, joining "Hoy" and "10:00". The title comes from the img alt:
        // MODE2_OFF has a title attribute but no alt, and its title stays 4.
        assertEquals("[https://www.localhost/item/bici-2, https://img.example/bici.jpg, hoy10:00, bici roja, $ 100, 2]", saved());
        assertEquals(600, shadowOf(vibrator()).getMilliseconds());
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void anAdSeenBeforeIsNotNew() throws Exception {
        search(MODE1);
        search(MODE1);
        assertEquals(1, sounds.size());
        search(MODE2);
        assertEquals(2, sounds.size());
        // moto-1 stays known although the stored link now points to bici-2, so the check looks
        // beyond the last saved link.
        search(MODE1);
        assertEquals(2, sounds.size());
        assertEquals("https://www.localhost/item/bici-2", prefs.getString("link", ""));
    }

    @Test
    public void anEmptyAnswerRunsTheSearchAgain() throws Exception {
        buscadatos screen = search("");
        assertEquals("buscadatos", next(screen));
        assertNull(next(screen));
        assertTrue(screen.isFinishing());
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void withoutInternetNothingIsAskedAndTryingAgainRestarts() throws Exception {
        offline();
        buscadatos screen = open(buscadatos.class);
        assertTrue(describe(dialog()).endsWith("[VOLVER A INTENTAR]"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("MainActivity", next(screen));
        assertTrue(asked.isEmpty());
    }

    @Test
    public void eachLinkOfThePageReachesItsCommand() throws Exception {
        offline();
        List<String> reached = new ArrayList<>();
        for (String link : links("monitoreando.htm")) {
            if (link.contains("closeapp")) continue;
            buscadatos screen = open(buscadatos.class);
            tap(screen, link);
            reached.add(next(screen).replaceAll("\\?.*", ""));
            assertNull(next(screen));
        }
        assertEquals(Arrays.asList("Setuppage", "menu", "home", "http://www.avisos.example/requestlicence.php", "Inputlicencia"), reached);
    }

    @Test
    public void withAnEmailTheNewAdIsMailed() throws Exception {
        Wiser smtp = new Wiser();
        // Binds port 0 to learn a free port, then frees it for Wiser.
        try (ServerSocket free = new ServerSocket(0)) {
            smtp.setPort(free.getLocalPort());
        }
        smtp.setHostname("localhost");
        smtp.start();
        Properties mail = new Properties();
        mail.put("mail.smtp.host", "localhost");
        mail.put("mail.smtp.port", String.valueOf(smtp.getServer().getPort()));
        // If the JVM has no default mail session yet, this one becomes it, and later
        // Session.getDefaultInstance calls return it.
        Session.getDefaultInstance(mail, new Authenticator() {});
        prefs.edit().putString("tipodealarma", "nada").putString("email", "ana@correo.example").commit();

        search(MODE1);
        String sent = "EL ANUNCIO YA FUE ENVIADO POR EMAIL A: ana@correo.example";
        for (int i = 0; i < 400 && !sent.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // Stopped before the assertions so a failing one cannot leave it running; its received
        // messages stay readable afterwards.
        smtp.stop();
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.isEmpty());
        assertFalse(shadowOf(vibrator()).isVibrating());

        WiserMessage message = smtp.getMessages().get(0);
        assertEquals("ana@correo.example", message.getEnvelopeReceiver());
        MimeMessage received = new MimeMessage((Session) null, new ByteArrayInputStream(message.getData()));
        assertTrue(received.getSubject().endsWith("(Busqueda:moto)"));
        // The cast expects a single text part; each field is checked as MODE1 saves it, with the
        // title lower-cased.
        String body = (String) received.getContent();
        for (String field : new String[] {"moto azul", "$ 500", "ayer", "https://img.example/moto.jpg", "https://www.localhost/item/moto-1"}) {
            assertTrue(field, body.contains(field));
        }
    }
}
