/*
 * Acts as the splash screen. On Android 6 and later it requests phone-state and wake-lock
 * permissions, clears the "meterlicencia" preference, shows intro.htm in a WebView and plays the
 * intro sound. If READ_PHONE_STATE is already granted, home opens after 3.5 s. Page links that
 * start with "intent:" are handled natively: a "home" link cancels that timer and opens home at
 * once, and http, https, sms, tel or mailto targets are handed to another app. The static instance
 * gives the WebView client a Context.
 */
package net.quadelor.alertito;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {
    /**
     * READ_PHONE_STATE is what getDeviceId needs in Inputlicencia and Setuppage.
     */
    private  static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK };

    private static final int PERMISSION_REQUEST_CODE = 2;
    private MediaPlayer laRola;
    final Handler handler = new Handler();
    public static String[] getPERMISSIONS() {
        return PERMISSIONS;
    }

    /**
     * Last created instance; it is set in onCreate and read through getInstance.
     */
    private static MainActivity ins;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The request does not wait for the user's answer, so the check further down sees the state at
    // creation time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestAppPermissions();

    }
    SharedPreferences preferences;
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor   editor = preferences.edit();
    editor.putString("meterlicencia", "");
    editor.apply();
    ins = this;

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    WebView webView = new WebView(this);
    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    webView.setWebViewClient(new CustomWebViewClient());
    WebSettings webSetting = webView.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setDisplayZoomControls(true);
    layout.addView(webView);

    setContentView(layout);
    webView.loadUrl("file:///android_asset/intro.htm");
    laRola = MediaPlayer.create(getBaseContext(), R.raw.intro);
    laRola.start();

    final  PackageManager pm = getPackageManager();
    int hasPerm1 = pm.checkPermission(
            Manifest.permission.READ_PHONE_STATE,
            this.getPackageName());

    // The timer is posted only when the permission is already granted. Before that, the user moves
    // on through a "home" link in the page.
    if (hasPerm1 == PackageManager.PERMISSION_GRANTED) {
        final Runnable r = new Runnable()
        {
            public void run()
            {
                startActivity(new Intent(getBaseContext(), home.class));
            }
        };

        // The Runnable is posted on the handler field so that the "home" link can remove it with
        // removeCallbacksAndMessages.
        handler.postDelayed(r, 3500);//timeout for the splash
    }
}
    public static MainActivity getInstance(){
    return ins;
}

@Override
public void onStart() {
    super.onStart();

}

@Override
public void onStop() {
    super.onStop();
}
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions( PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }
    private void requestPermissions() {
        if (this != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED) {
                requestAppPermissions();
            } else {
                Toast.makeText(this, "Fragment: Permission Already Granted!", Toast.LENGTH_LONG).show();
            }
        }
    }
    private void showRationale(){
        requestAppPermissions();
    }

private class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The "intent:" prefix marks native commands; any other URL loads in the same WebView.
        if(url.toLowerCase().startsWith("intent:")) {

            try {
                if (url.toLowerCase().contains("home")) {
                    // Drops the pending splash Runnable so home is not started a second time by
                    // the timer.
                    handler.removeCallbacksAndMessages(null);
                   startActivity(new Intent(MainActivity.getInstance(), home.class));
                }


                String s = url.replace("intent:", "");
                int eslink = 0;
                // The scheme names are searched anywhere in the lowercased string, not only at its
                // start.
                if (s.toLowerCase().contains("http:")||s.toLowerCase().contains("https:")||s.toLowerCase().contains("sms:")||s.toLowerCase().contains("tel:")||s.toLowerCase().contains("mailto:")  ){
                    eslink = 1;
                }

                if (eslink == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(intent);
                }



            } catch (Exception e) {

                Log.d("JSLogs", "Webview Error:" +  e.getMessage());
            }
        }else{
            view.loadUrl(url);
        }
        // Always returns true, so the WebView never handles a navigation itself; every URL goes
        // through this method.
        return true;
    }
}
}
