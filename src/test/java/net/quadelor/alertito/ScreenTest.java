package net.quadelor.alertito;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The phone that the screens run on, and the ways a user reaches into them: shared by the tests and the start. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Two leading zeros; the app drops them and uses "490154203237518".
     */
    static final String IMEI = "00490154203237518";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /** The sounds that the app played. */
    final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void phone() {
        // The user's answer to the app's permission request, and the device's IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Every MediaPlayer source is recorded. The empty MediaInfo lets any source play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /** The phone loses its networks. */
    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the whole launch sequence, through resume and visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that an intent names, as the phone does for the app's startActivity. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // A component that isn't an Activity fails here with ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that this one started last, now running. */
    static Activity follow(Activity screen) throws ClassNotFoundException {
        return launch(nextIntent(screen));
    }

    /** The app's pages' command links, in their order. */
    List<String> links(String page) throws IOException {
        String html = new String(app.getAssets().open(page).readAllBytes(), StandardCharsets.UTF_8);
        List<String> links = new ArrayList<>();
        // Only double-quoted hrefs starting with "intent:" count.
        for (Matcher link = Pattern.compile("href=\"(intent:[^\"]*)\"").matcher(html); link.find(); ) links.add(link.group(1));
        return links;
    }

    boolean played(int sound) {
        return sounds.contains(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound));
    }

    /**
     * Searches depth-first and returns the first match in child order, or null when there is none.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static WebView webView(Activity screen) {
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    static String page(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** A tap on a link of the screen's page. */
    static void tap(Activity screen, String link) {
        WebView view = webView(screen);
        // Calls the WebViewClient as a real tap would; a screen without one throws here.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        shadowOf(getMainLooper()).idle();
    }

    /** The screen that was started next (its class's simple name), or the address that was handed to the phone. */
    static String next(Activity screen) {
        Intent intent = nextIntent(screen);
        if (intent == null) return null;
        // An intent with no component is an address for another app, so its data string stands for
        // it.
        if (intent.getComponent() == null) return intent.getDataString();
        // Only the package prefix is removed, so "net.quadelor.alertito.home" gives "home".
        return intent.getComponent().getClassName().replace("net.quadelor.alertito.", "");
    }

    /** The last intent started, leaving out the permission request that the system answers. */
    static Intent nextIntent(Activity screen) {
        // Each call removes the intent it returns, so a second next() gives the following one, or
        // null when only one was started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(screen).getNextStartedActivity();
        }
        return intent;
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or non-AppCompat dialog counts as none; press then throws.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** What a dialog shows: its title, its message, the page in it and its buttons. */
    static String describe(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        // Every part starts with a space, e.g. " «title» [OK] [Cancel]".
        for (int id : new int[] {android.support.v7.appcompat.R.id.alertTitle, android.R.id.message}) {
            TextView view = (TextView) dialog.findViewById(id);
            if (view != null && view.getText().length() > 0) text.append(" «").append(view.getText()).append('»');
        }
        WebView view = find(dialog.getWindow().getDecorView(), WebView.class);
        if (view != null) text.append(" ").append(shadowOf(view).getLastLoadedUrl());
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Hidden buttons are left out.
            if (dialog.getButton(button).getVisibility() == View.VISIBLE) text.append(" [").append(dialog.getButton(button).getText()).append(']');
        }
        return text.toString();
    }
}
