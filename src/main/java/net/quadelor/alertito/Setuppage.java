/*
 * Shows setup.htm in a WebView, passing the saved search settings (buscar, tipodealarma, pais,
 * minutos, email) as query parameters, and handles the page's "intent:" links natively. Command
 * words before '?' open home, menu, Inputlicencia or an outside licence-request page carrying the
 * device id, or close the app. A "savesetup=1" link carries the edited form values. These are
 * validated, saved to default shared preferences under the same keys, and then buscadatos is
 * started. Each failed check shows its own toast and blocks the save, so several messages can
 * appear one after another.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.regex.Pattern;

public class Setuppage extends AppCompatActivity {
    /**
     * Device id appended to the licence-request page. If getDeviceId returns null, string
     * concatenation writes "null".
     */
    String elimei = "";
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile( "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+" );

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        elimei = telephonyManager.getDeviceId();

        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor   editor = preferences.edit();

        String lastfound = preferences.getString("lastfound", "");
        String licencia = preferences.getString("licencia", "");
        // Every key defaults to an empty string, so on first use the page receives empty fields.
        String buscar = preferences.getString("buscar", "");
        String tipodealarma = preferences.getString("tipodealarma", "");
        String pais = preferences.getString("pais", "");
        String minutos = preferences.getString("minutos", "");
        String email = preferences.getString("email", "");

        LinearLayout layout = new LinearLayout(this);

        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new Setuppage.CustomWebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        layout.addView(webView);

        setContentView(layout);
        // The parameter order here matches the order in which the save handler cuts values out of
        // the returned link. The trailing "&fin=1" marks the end of the email value.
        webView.loadUrl("file:///android_asset/setup.htm?buscar="+buscar+"&tipodealarma="+tipodealarma+"&pais="+pais+"&minutos="+minutos+"&email="+email+"&fin=1");

    }

    /**
     * Shows a message in a dialog whose OK button only dismisses it.
     */
    public void toast2ok(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(str);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }
    /**
     * Shows menu.htm inside a dialog. It uses the same client, so the menu's "intent:" links work
     * there; "X" only closes the dialog.
     */
    public void showmenu(){

        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/menu.htm");
        webView.setWebViewClient(new CustomWebViewClient());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(webView);
        dialog.setPositiveButton("X", null);
        dialog.show();
    }
    private boolean emailvalido(String pEmail){
        return EMAIL_ADDRESS_PATTERN.matcher(pEmail).matches();
    }
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.toLowerCase().startsWith("intent:")) {
                // Commands and outside links are looked for before the "?" only, so the values of
                // a saved setup start none.
                String orden = url.toLowerCase().split("\\?")[0];

                try {
                    // The checks are separate ifs, so a command containing several keywords runs
                    // each of them.
                    if (orden.contains("home")) {
                        startActivity(new Intent(getBaseContext(), home.class));
                    }
                    if (orden.contains("menu")) {
                        startActivity(new Intent(getBaseContext(), menu.class));
                    }
                    if (orden.contains("quierecomprarlicencia")) {
                        // Opens the browser with this device's id in the query string, then
                        // finishes this screen.
                        String urlx = "http://www.licencias.example/requestlicence.php?hash=hash_kdfgkjdhyuhkdsjhfkjsdhjhgjhgjhhfrdtretyktdjkkjdfg.1087683.glkdfjhlkfjhltrlykjlfkbjgf6e3147d07996727.36237ef23c3cb3792.72ce3247.07a96f27a36637.72.b2672.f2.c3.e3a37fa6de21f5.16ae6.96476.16d078566464566960070f59f5fc6a56ad3.36&id="+elimei+"&hash2=63.3da65a6cf5f95f070069665464665870d61.67469.6ea61.5f12ed6af73a3e.3c.2f.2762b.27.73663a72f69a70.7423ec27.2973bc3c32fe73263.72769970d7413e6fgjbkfljkylrtlhjfklhjfdklg.3867801.gfdjkkjdtkytertdrfhhjghjghjhdsjkfhjsdkhuyhdjkgfdk";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlx));
                        startActivity(intent);
                        finish();
                    }
                    if (orden.contains("meterlicencia")) {
                        startActivity(new Intent(getBaseContext(), Inputlicencia.class));
                    }
                    // Ends the task and process in every available way.
                    if (orden.contains("closeapp")) {
                        finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                        moveTaskToBack(true);
                        System.exit(0);
                    }
                    // Tested on the full URL, since the save data sits after '?'.
                    if (url.toLowerCase().contains("intent:?savesetup=1")) {
                        boolean trono =false;
                        // Each value is the text between its "name=" and the next parameter's
                        // "&name". The page must therefore send buscar, tipodealarma, pais,
                        // minutos, email and fin in that order. A missing marker makes indexOf
                        // return -1 and substring throw; the catch below logs it. For example,
                        // "...buscar=Casa&tipodealarma..." gives "casa".
                        String buscar = url.substring(url.indexOf("buscar=") + "buscar=".length(), url.indexOf("&tipodealarma"));
                        buscar = buscar.toLowerCase();
                        // trono collects whether any check failed, so every problem gets its toast
                        // before the save is skipped.
                        if (buscar==null||buscar.equals("")){

                            Toast.makeText(getBaseContext(), "Debe ingresar por lo menos una palabra del anuncio que le gustaria monitorear", Toast.LENGTH_LONG).show();
                            trono =true;

                        }
                        String tipodealarma = url.substring(url.indexOf("tipodealarma=") + "tipodealarma=".length(), url.indexOf("&pais"));
                        if (tipodealarma==null||tipodealarma.equals("")){
                            Toast.makeText(getBaseContext(), "Debe seleccionar que tipo de Alarma desea al detectar un anuncio con sus criterios de busqueda (vibrar o sonar alarma)", Toast.LENGTH_LONG).show();
                            trono =true;
                        }
                        String pais = url.substring(url.indexOf("pais=") + "pais=".length(), url.indexOf("&minutos"));
                        if (pais==null||pais.equals("")){
                            Toast.makeText(getBaseContext(), "Debe seleccionar un pais en el que ALERTITO se mantendra monitoreando anuncios hasta detectar uno que contanga las palabras buscadas por usted", Toast.LENGTH_LONG).show();
                            trono =true;
                        }
                        String minutos = url.substring(url.indexOf("minutos=") + "minutos=".length(), url.indexOf("&email"));
                        if (minutos==null||minutos.equals("")){
                            Toast.makeText(getBaseContext(), "Debe seleccionar cada cuanto tiempo desea usted que ALERTITO monitore el internet para detectar el tipo de anuncio que usted desea encontrar ", Toast.LENGTH_LONG).show();
                            trono =true;
                        }
                        String email = url.substring(url.indexOf("email=") + "email=".length(), url.indexOf("&fin")).toLowerCase();


                        // An empty email is allowed only when the alarm type is not "nada", so at
                        // least one way of notifying remains.
                        if (email==null||email.equals("")){
                            if (tipodealarma.equals("nada")){
                                Toast.makeText(getBaseContext(), "Debe ingresar algun Tipo de Notificacion: Seleccione una Alerta vibratoria, o una Alerta de alarma o ingrese un Email", Toast.LENGTH_LONG).show();
                                trono =true;
                            }

                        }else{
                            // Only the encoded '@' is decoded; any other percent escape stays and
                            // is then judged by the pattern.
                            email= email.replace("%40","@");
                            if (!emailvalido(email)) {
                                Toast.makeText(getBaseContext(), "El EMAIL ("+email+") es Invalido, si va a ingresar un Email, entonces debe ingresar un Email Valido, si no mejor deje ese campo vacio y sin espacios", Toast.LENGTH_LONG).show();
                                trono =true;
                            }
                        }

                        // Saves only when no check failed. Values are stored as taken from the
                        // URL, with buscar and email lowercased and '@' decoded in email.
                        if (!trono) {
                            SharedPreferences preferences;
                            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("buscar", buscar);
                            editor.putString("tipodealarma", tipodealarma);
                            editor.putString("pais", pais);
                            editor.putString("minutos", minutos);
                            editor.putString("email", email);
                            editor.apply();
                            startActivity(new Intent(getBaseContext(), buscadatos.class));

                        }

                    }
                    // The outside-link test uses orden, the part before '?', but the full URL
                    // minus "intent:" is what opens.
                    String s = url.replace("intent:", "");
                    int eslink = 0;
                    if (orden.contains("http:")||orden.contains("https:")||orden.contains("sms:")||orden.contains("tel:")||orden.contains("mailto:")  ){
                        eslink = 1;
                    }

                    if (eslink == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                        startActivity(intent);
                    }



                } catch (Exception e) {

                    // Any exception from cutting the values or starting an activity is logged and
                    // swallowed, and the method still returns true.
                    Log.d("JSLogs", "Webview Error:" +  e.getMessage());
                }
            }else{
                // Non-command URLs load in the same view.
                view.loadUrl(url);
            }
            return true;
        }
    }


}
