/*
 * Shows a full-screen menu page and routes its "intent:" links to screens or external apps.
 * onCreate works out a device id as home does, but if none can be found it shows an error and ends
 * the app; otherwise it loads menu.htm into a WebView with JavaScript enabled. CustomWebViewClient
 * tests the URL for each keyword in turn: "menu" reopens the menu as a dialog through showmenu,
 * "back" finishes this screen, and "closeapp" ends the process. The handler is cleared only on the
 * purchase path, and this class posts nothing to it.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

public class menu extends AppCompatActivity {
    final Handler handler = new Handler();
    /**
     * Used only as the id parameter of the purchase link.
     */
    String elimei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        elimei = telephonyManager.getDeviceId();
        if (elimei == null || elimei.equals("")) {
            // Same fallback as in home: ANDROID_ID plus one digit from each build string length
            // modulo 10, filtered to digits.
            elimei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + String.valueOf(android.os.Build.ID.length() % 10) + String.valueOf(Build.MANUFACTURER.length() % 10);
            elimei = elimei.replaceAll("[^0-9]", "");
            if (elimei == null || elimei.equals("")) {
                String erroryinfo = "ESTA APP SOLO FUNCIONA EN CELULARES QUE TENGAN IMEI O EN TABLETAS QUE TENGAN NUMERO DE ANDROID ID, MEJOR INTENTE INSTALAR ESTA APP EN OTRO CELULAR ANDROID. ";
                Toast.makeText(getBaseContext(), erroryinfo, Toast.LENGTH_LONG).show();
                // finishAffinity exists only from API 16, hence the version guard before the
                // process is killed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        String lastfound = preferences.getString("lastfound", "");
        String licencia = preferences.getString("licencia", "");
        String buscar = preferences.getString("buscar", "");
        String tipodealarma = preferences.getString("tipodealarma", "");
        String pais = preferences.getString("pais", "");
        String minutos = preferences.getString("minutos", "");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(myParams);
        // The client is set before the page loads, so the first click is already routed through
        // it.
        webView.setWebViewClient(new menu.CustomWebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        layout.addView(webView);
        setContentView(layout);
        // Loaded after setContentView, into the view that fills the layout.
        webView.loadUrl("file:///android_asset/menu.htm");
    }

    public void toast2ok  (String mensaje) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(mensaje);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    /**
     * Opens the menu page inside a dialog over this screen; its links use a new
     * CustomWebViewClient, so "menu" clicked there opens another dialog.
     */
    public void showmenu () {
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/menu.htm");
        webView.setWebViewClient(new CustomWebViewClient());
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setView(webView);
        dialogo1.setPositiveButton("X", null);
        dialogo1.show();
    }
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // Keywords are matched with contains on the lowercased URL, and each match fires in
            // order; e.g. "intent:back" finishes this screen, and its remainder "back" has no
            // scheme, so nothing else opens.
            if (url.toLowerCase().startsWith("intent:")) {
                try {
                    if (url.toLowerCase().contains("home")) {
                        startActivity(new Intent(getBaseContext(), home.class));
                    }
                    // Unlike the waiting screen, "menu" here shows a dialog and keeps this
                    // activity open.
                    if (url.toLowerCase().contains("menu")) {
                        showmenu();
                    }
                    if (url.toLowerCase().contains("buscadatos")) {
                        startActivity(new Intent(getBaseContext(), buscadatos.class));
                    }
                    if (url.toLowerCase().contains("setuppage")) {
                        startActivity(new Intent(getBaseContext(), Setuppage.class));
                    }
                    if ( url.toLowerCase().contains("quierecomprarlicencia")) {
                            handler.removeCallbacksAndMessages(null);
                            String urlx = "http://www.licensing-host.example/requestlicence.php?hash=" +
                                    "hash_kdfgkjdhyuhkdsjhfkjsdhjhgjhgjhhfrdtretyktdjkkjdfg." +
                                    "1087683.glkdfjhlkfjhltrlykjlfkbjgf6e314" +
                                    "7d07996727.36237ef23c3cb3792.72ce3247.07a" +
                                    "96f27a36637.72.b2672.f2.c3.e3a37fa6de21f5." +
                                    "16ae6.96476.16d078566464566960070f59f5fc6a" +
                                    "56ad3.36" +
                                    "&id=" + elimei +
                                    "&hash2=63.3da65a6cf5f95f0700696654" +
                                    "64665870d61.67469.6ea61.5f" +
                                    "12ed6af73a3e.3c.2f.2762b.27" +
                                    ".73663a72f69a70.7423ec27.297" +
                                    "3bc3c32fe73263.72769970d7413e6fgjbkfljk" +
                                    "ylrtlhjfklhjfdklg.3867801.gfd" +
                                    "jkkjdtkytertdrfhhjghjghjhdsjkfhjsdkhuyhdjkgfdk";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlx));
                        startActivity(intent);
                        // The browser receives the purchase link and the menu closes.
                        finish();
                    }
                    if (url.toLowerCase().contains("meterlicencia")) {
                        startActivity(new Intent(getBaseContext(), Inputlicencia.class));
                    }

                    // Finishing returns the user to whichever screen started the menu.
                    if (url.toLowerCase().contains("back")) {
                        finish();
                    }
                    if (url.toLowerCase().contains("closeapp")) {
                        // Every activity in the task is finished before the process is killed.
                        finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                        moveTaskToBack(true);
                        System.exit(0);
                    }
                    // The URL without its prefix opens in an external app when it contains http:,
                    // https:, sms:, tel: or mailto:, e.g. "intent:mailto:a@b" becomes
                    // "mailto:a@b".
                    String redirect = url.replace("intent:", "");
                    boolean eslink = false;
                    if (redirect.toLowerCase().contains("http:") || redirect.toLowerCase().contains("https:") || redirect.toLowerCase().contains("sms:") || redirect.toLowerCase().contains("tel:") || redirect.toLowerCase().contains("mailto:")) {
                        eslink = true;
                    }
                    if (eslink == true) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // A failed start is only logged, and the true below still stops the WebView
                    // from loading the "intent:" URL.
                    Log.d("JSLogs", "Webview Error:" + e.getMessage());
                }
                return true;
            } else {
                // Ordinary links load in this view, and returning true keeps them inside the menu.
                view.loadUrl(url);
                return true;
            }
        }
    }
}
