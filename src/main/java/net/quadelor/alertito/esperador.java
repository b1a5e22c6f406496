/*
 * Shows a waiting page with the screen kept on and a partial wake lock held, then launches
 * buscadatos after a stored number of minutes to search again. onCreate reads the stored licence
 * string, turns its letters into digits, splits it on hyphens and compares the expiry field with
 * the current time in seconds. An expired licence stores a formatted expiry date and opens
 * vencido; a valid one builds a WebView page from stored search values and schedules the restart
 * on the shared handler. onDestroy clears that handler and releases the wake lock taken in
 * onCreate, and CustomWebViewClient routes the page's "intent:" links to other screens or external
 * apps.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class esperador extends AppCompatActivity {
        /**
         * onCreate reads a local variable of the same name, so this field keeps its empty value.
         */
        String modocurl = "";
        /**
         * One handler carries the delayed restart posted in onCreate, so
         * removeCallbacksAndMessages(null) on it, here or in the WebView client, cancels that
         * pending restart.
         */
        final Handler handler = new Handler();
        /**
         * Filled from TelephonyManager in onCreate and appended as the id query parameter of the
         * licence purchase link.
         */
        String elimei = "";
        /**
         * Acquired in onCreate and released in onDestroy, so the CPU keeps running for the whole
         * wait.
         */
        PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on only while this window is visible; the wake lock below covers the
        // CPU.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
        // Starts with an empty queue, so the restart posted at the end of onCreate is the only
        // pending message.
        handler.removeCallbacksAndMessages(null);
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        elimei = telephonyManager.getDeviceId();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        String fechavence = preferences.getString("fechavence", "");
        String buscar = preferences.getString("buscar", "");
        String tipodealarma = preferences.getString("tipodealarma", "");

        String pais = preferences.getString("pais", "");
        String minutos = preferences.getString("minutos", "");
        String email = preferences.getString("email", "");
        String dato1 = preferences.getString("licencia", "");
        String lastfound = preferences.getString("lastfound", "");
        // Spaces are removed before the check, so "ta m-oy" is treated as "tam-oy".
        dato1 = dato1.trim();
        dato1 = dato1.replace(" ", "");
        String verifica = dato1;
        // verifica holds the licence before filtering; any character other than the listed
        // letters, dot and hyphen is dropped here, so "tam-oyX" becomes "tam-oy" and no longer
        // equals verifica.
        dato1 = dato1.replaceAll("[^tamoybueli.-]", "");

        // Only a licence made entirely of allowed characters is processed; otherwise onCreate sets
        // no content view and schedules no restart.
        if (dato1.equals(verifica)) {
            // decode the licence letters back to digits
            dato1 = dato1.replace("l", "0");
            dato1 = dato1.replace("i", "1");
            dato1 = dato1.replace("a", "2");
            dato1 = dato1.replace("m", "3");
            dato1 = dato1.replace("y", "4");
            dato1 = dato1.replace("t", "5");
            dato1 = dato1.replace("o", "6");
            dato1 = dato1.replace("b", "7");
            dato1 = dato1.replace("u", "8");
            dato1 = dato1.replace("e", "9");

            // Dots and hyphens pass the letter mapping unchanged, so the hyphens still separate
            // the fields; a licence with fewer than three fields throws here, and field 0 must
            // have at least three characters because its first three are cut off.
            List<String> list = Arrays.asList(dato1.split("\\-"));
            String imeis = list.get(0).substring(3, list.get(0).length());
            String venceunixs = list.get(1);
            String latests = list.get(2);

            // Each field is integer-divided by a fixed divisor, e.g. a field of "1977000" gives
            // 1977000 / 1977 = 1000; a dot left in a field makes Long.parseLong throw
            // NumberFormatException.
            long imei = Long.parseLong(imeis) / 1949;
            long venceunix = Long.parseLong(venceunixs) / 1977;
            // Milliseconds divided by 1000 give seconds, the same unit as venceunix.
            Long hoyunix = System.currentTimeMillis() / 1000;
            String hoys = hoyunix.toString();
            long latest = Long.parseLong(latests);
            long margen = (latest - venceunix) / 2007;
            // Formatted before the branch because both outcomes use it: the expired path stores it
            // and the valid path sends it to the page.
            String fechaixcamic = unixtime2fecha(venceunix);


            // Strictly later than the expiry counts as expired; at exactly venceunix the second
            // test runs instead, so exactly one of the two branches runs.
            if (hoyunix > venceunix) {
                // apply updates the in-memory preferences at once, so the value is readable when
                // the next screen starts.
                editor.putString("fechaixcamic", fechaixcamic);
                editor.apply();
                handler.removeCallbacksAndMessages(null);
                startActivity(new Intent(this, vencido.class));
            }
            if (hoyunix <= venceunix) {

            String modocurl = preferences.getString("modocurl", "");
            String link = preferences.getString("link", "");
            String foto = preferences.getString("foto", "");
            String fecha = preferences.getString("fecha", "");
            String titulo = preferences.getString("titulo", "");
            String precio = preferences.getString("precio", "");

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            WebView webView = new WebView(this);
            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(myParams);
            webView.setWebViewClient(new esperador.CustomWebViewClient());
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDisplayZoomControls(true);
            layout.addView(webView);
            setContentView(layout);
            // link, foto, fecha, titulo and precio are percent-encoded with Uri.encode;
            // fechaixcamic, buscar, tipodealarma, pais, minutos and email are appended as stored.
            webView.loadUrl("file:///android_asset/esperador.htm?fechaixcamic=" + fechaixcamic + "&link=" + Uri.encode(link) + "&foto=" + Uri.encode(foto) + "&fecha=" + Uri.encode(fecha) + "&buscar=" + buscar + "&titulo=" + Uri.encode(titulo) + "&precio=" + Uri.encode(precio) + "&tipodealarma=" + tipodealarma + "&pais=" + pais + "&minutos=" + minutos + "&email=" + email + "&fin=1");

            // Starts buscadatos without finishing this activity, so this screen, its handler and
            // its wake lock stay alive until it is destroyed.
            Runnable reinicio = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getBaseContext(), buscadatos.class));
                }
            };
            // Minutes become milliseconds, e.g. "15" gives 15 × 60000 = 900000 ms; an empty or
            // non-numeric minutos throws NumberFormatException before anything is posted.
            long espera = Integer.parseInt(minutos) * DateUtils.MINUTE_IN_MILLIS;
            handler.postDelayed(reinicio, espera);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wait ends with the screen: its pending search and its wake lock go with it.
        handler.removeCallbacksAndMessages(null);
        wakeLock.release();
    }

    /**
     * Shows the message in a plain alert whose only button has an empty listener, so pressing it
     * just dismisses the dialog.
     */
    public void toast2ok  (String mensaje) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(mensaje);
        alert.setPositiveButton("xxx PERFECTOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

        /**
         * Shows the bundled menu page inside a dialog; its links go through the same
         * CustomWebViewClient, and the "X" button, having a null listener, only dismisses it.
         */
        public void showmenu () {
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_asset/menu.htm");
            webView.setWebViewClient(new esperador.CustomWebViewClient());
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setView(webView);
            dialogo1.setPositiveButton("X", null);
            dialogo1.show();
        }







        /**
         * Converts seconds to milliseconds, formats them as day/month/year in the device's default
         * time zone and locale, then swaps the month number for its Spanish name.
         */
        private String unixtime2fecha (long venceunix) {
            long unixdate = venceunix;
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("d/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(unixdate * 1000);
            String fechaixcamic = sdf.format(cal.getTime());
            // Each pattern includes both slashes, so "/1/" cannot match inside "/10/", "/11/" or
            // "/12/", and the day and year are never altered.
            fechaixcamic = fechaixcamic.replace("/01/", "/enero/");
            fechaixcamic = fechaixcamic.replace("/1/", "/enero/");
            fechaixcamic = fechaixcamic.replace("/02/", "/febrero/");
            fechaixcamic = fechaixcamic.replace("/2/", "/febrero/");
            fechaixcamic = fechaixcamic.replace("/03/", "/marzo/");
            fechaixcamic = fechaixcamic.replace("/3/", "/marzo/");
            fechaixcamic = fechaixcamic.replace("/04/", "/abril/");
            fechaixcamic = fechaixcamic.replace("/4/", "/abril/");
            fechaixcamic = fechaixcamic.replace("/05/", "/mayo/");
            fechaixcamic = fechaixcamic.replace("/5/", "/mayo/");
            fechaixcamic = fechaixcamic.replace("/06/", "/junio/");
            fechaixcamic = fechaixcamic.replace("/6/", "/junio/");
            fechaixcamic = fechaixcamic.replace("/07/", "/julio/");
            fechaixcamic = fechaixcamic.replace("/7/", "/julio/");
            fechaixcamic = fechaixcamic.replace("/08/", "/agosto/");
            fechaixcamic = fechaixcamic.replace("/8/", "/agosto/");
            fechaixcamic = fechaixcamic.replace("/09/", "/septiembre/");
            fechaixcamic = fechaixcamic.replace("/9/", "/septiembre/");
            fechaixcamic = fechaixcamic.replace("/10/", "/octubre/");
            fechaixcamic = fechaixcamic.replace("/11/", "/noviembre/");
            fechaixcamic = fechaixcamic.replace("/12/", "/diciembre/");
            return fechaixcamic;
        }

        /**
         * Treats links starting with "intent:" as commands and keeps all other navigation inside
         * the same WebView.
         */
        private class CustomWebViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url){
                // Keywords are tested on the lowercased URL, and every one the URL contains fires
                // in order; e.g. "intent:home" opens home, and its remainder "home" has no scheme,
                // so nothing else is opened.
                if (url.toLowerCase().startsWith("intent:")) {
                    try {
                        if (url.toLowerCase().contains("home")) {
                            startActivity(new Intent(getBaseContext(), home.class));
                        }
                        if (url.toLowerCase().contains("menu")) {
                            // Cancels the pending restart first, so buscadatos is not launched
                            // over the menu when the delay runs out.
                            handler.removeCallbacksAndMessages(null);
                            startActivity(new Intent(getBaseContext(), menu.class));
                        }
                        if (url.toLowerCase().contains("buscadatos")) {
                            startActivity(new Intent(getBaseContext(), buscadatos.class));
                        }
                        if (url.toLowerCase().contains("setuppage")) {
                            // finish only marks this activity to close, so the handler is still
                            // cleared and Setuppage still starts after it.
                            finish();
                            handler.removeCallbacksAndMessages(null);
                            startActivity(new Intent(getBaseContext(), Setuppage.class));
                        }
                        if (url.toLowerCase().contains("quierecomprarlicencia")) {
                            handler.removeCallbacksAndMessages(null);
                            // The only variable part is elimei, appended as the id parameter; the
                            // rest of the query is fixed.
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
                            finish();
                        }
                        if (url.toLowerCase().contains("meterlicencia")) {
                            handler.removeCallbacksAndMessages(null);
                            startActivity(new Intent(getBaseContext(), Inputlicencia.class));
                        }
                        if (url.toLowerCase().contains("closeapp")) {
                            handler.removeCallbacksAndMessages(null);
                            // The handler is cleared before anything else, then every activity in
                            // the task is finished and the process is killed.
                            finishAffinity();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            finish();
                            moveTaskToBack(true);
                            System.exit(0);
                        }
                        // Once the keywords have been handled, the URL without its prefix opens in
                        // an external app if it contains one of these schemes anywhere, e.g.
                        // "intent:tel:123" becomes "tel:123" and goes to ACTION_VIEW.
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
                        // Failures such as a missing activity for the intent are only logged; true
                        // is still returned so the WebView never loads the "intent:" URL itself.
                        Log.d("JSLogs", "Webview Error:" + e.getMessage());
                    }
                    return true;
                } else {
                    // Loading the URL in this view and returning true keeps ordinary links inside
                    // the app instead of handing them to a browser.
                    view.loadUrl(url);
                    return true;
                }
            }
        }

    }
