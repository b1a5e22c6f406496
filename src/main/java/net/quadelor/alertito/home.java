/*
 * Works out a device id at startup and decides which screen comes next. onCreate reads the
 * telephony id; if that is missing it builds a digits-only id from ANDROID_ID plus two digits
 * derived from build strings, then strips leading zeros. With a stored licence it saves the id and
 * opens Setuppage when the search term or country is missing, buscadatos otherwise; with no
 * licence it shows liceninfo, a dialog offering the purchase link or code entry. Connectivity is
 * checked once in onCreate, and the dialog's buttons use that stored result.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

public class home extends AppCompatActivity {
    TextView textResult;
    String lastfound = "";
    /**
     * Set once in onCreate; liceninfo's buttons read this snapshot rather than checking the
     * network again.
     */
    boolean hayinternet = false;
    String elimei = null;
    /**
     * Plays the error sound in liceninfo when there is no connection.
     */
    private MediaPlayer laRola;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hayinternet = verificarinternet();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        elimei = telephonyManager.getDeviceId();
        if (elimei == null || elimei.equals("")) {
            // Each length modulo 10 adds one digit, e.g. ANDROID_ID "9a3f", a Build.ID of length 6
            // and a manufacturer name of length 7 give "9a3f67", which the next line reduces to
            // "9367".
            elimei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + String.valueOf(android.os.Build.ID.length() % 10) + String.valueOf(Build.MANUFACTURER.length() % 10);
            // A null ANDROID_ID is concatenated as the text "null", which this filter removes,
            // leaving only the two appended digits.
            elimei = elimei.replaceAll("[^0-9]", "");
            if (elimei == null || elimei.equals("")) {
                String erroryinfo = "ESTA APP SOLO FUNCIONA EN CELULARES QUE TENGAN IMEI O EN TABLETAS QUE TENGAN NUMERO DE ANDROID ID, MEJOR INTENTE INSTALAR ESTA APP EN OTRO CELULAR ANDROID. ";
                Toast.makeText(getBaseContext(), erroryinfo, Toast.LENGTH_LONG).show();
            }
        }
        // strip leading zeros from the device id
        if ( elimei != null && !elimei.equals(""))  {
            String vizcacha = "0";
            // The length check keeps at least one character, so "00715" becomes "715" and "000"
            // becomes "0".
            while (elimei.substring(0, 1).equals(vizcacha) && elimei.length() > 1) {
                elimei = elimei.substring(1, elimei.length());
            }
        }

        String licencia = preferences.getString("licencia", "");
        // Only the presence of a stored licence is checked here, not its contents.
        if (!licencia.equals("")) {
            editor.putString("elimei", elimei);
            editor.apply();
            String buscar = preferences.getString("buscar", "");
            String tipodealarma = preferences.getString("tipodealarma", "");
            String pais = preferences.getString("pais", "");
            String minutos = preferences.getString("minutos", "");
            // A missing search term or country sends the user to setup before any search can
            // start.
            if (buscar.equals("") || buscar == null || pais.equals("") || pais == null) {
                startActivity(new Intent(getBaseContext(), Setuppage.class));
            } else {
                startActivity(new Intent(getBaseContext(), buscadatos.class));
            }
        }
        if (licencia.equals("") || licencia == null) {
            liceninfo();
        }

    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK and returns true for the large and xlarge
     * size classes only.
     */
    public boolean estableta(Context context){
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Returns true at the first network reporting CONNECTED; a null manager or null array gives
     * false.
     */
    public boolean verificarinternet () {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo res[];
        if(connectivityManager != null){
            res = connectivityManager.getAllNetworkInfo();
            if(res != null){
                for(int i = 0; i < res.length; i++){
                    if(res[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the bundled page in a translucent dialog; the positive button leads to the purchase
     * link and the negative one to code entry in Inputlicencia.
     */
    public void liceninfo () {
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/liceninfo.htm");
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialogo1.setView(webView);
        dialogo1.setPositiveButton("ADQUIRIR MEMBRESIA GRATIS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // Restarting this activity with its own intent runs onCreate again, which checks
                // the network again and shows this dialog again while no licence is stored.
                if (!hayinternet) {
                    laRola = MediaPlayer.create(getBaseContext(), R.raw.error);
                    laRola.start();
                    String erroryinfo = "ERROR: este dispositivo NO tiene conexión a internet, para poder adquirir una licencia necesita conectarse a internet! ";
                    Toast.makeText(getBaseContext(), erroryinfo, Toast.LENGTH_LONG).show();
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
                if (hayinternet) {
                    String urlx = "http://licensing-host.example/requestlicence.php?hash=" +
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
                    // The browser opens the link and this screen finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlx));
                    startActivity(intent);
                    finish();
                }
            }
        });
        dialogo1.setNegativeButton("INGRESAR CODIGO DE MEMBRESIA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                startActivity(new Intent(getBaseContext(), Inputlicencia.class));
            }
        });
        dialogo1.show();
    }
}
