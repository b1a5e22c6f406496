/*
 * Runs one check of a classifieds search and then hands off to a waiting screen. onCreate reads
 * the saved setup from the default SharedPreferences and shows a bundled HTML page in a WebView.
 * It then fetches the search results page with Ion. The callback cuts out the first listing block
 * and compares it with the previous and queued blocks. If the block is new, it stores the block,
 * pulls link, photo, date, title and price out by text markers, and sounds or vibrates. If an
 * address is saved, it also emails an HTML summary through RetreiveFeedTask, which reads the
 * session and message fields that the callback sets just before starting it. CustomWebViewClient
 * turns the page's "intent:" links into navigation, license actions and setup saving.
 */
package net.quadelor.alertito;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Properties;
import java.util.Random;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class buscadatos extends AppCompatActivity {

    /**
     * Alarm player, null until a new item plays a sound; onDestroy releases it only when it is
     * set.
     */
    private MediaPlayer laRola;

    /**
     * Recipient, subject and HTML body, written by the Ion callback right before RetreiveFeedTask
     * starts and read by that task on its background thread.
     */
    String rec, subject, textMessage;
    TextView textResult;
    /**
     * Expiry text from preferences, used only in the email footer.
     */
    String fechavence = "";

    /**
     * For each new item, link through precio are reset to the placeholders "1" to "5" and then
     * overwritten by whatever markers match. A field whose markers are missing keeps its
     * placeholder, and that placeholder is saved and mailed as it stands.
     */
    String link = "";
    String foto = "";
    String fecha = "";
    String titulo = "";
    String precio = "";
    /**
     * "0" when neither listing marker is found, "1" or "2" for the layout matched; it picks the
     * extraction rules and the footer wording.
     */
    String modocurl = "";
    /**
     * Mail session, built only when a new item is to be emailed; RetreiveFeedTask builds its
     * message on it.
     */
    Session session = null;
    ProgressDialog pdialog = null;
    final Handler handler = new Handler();
    Context context = null;
    boolean hayinternet = false;
    /**
     * Starts as the raw response body, then becomes the lowercase first listing block. This value
     * is compared with earlier finds and stored as lastfound.
     */
    String s = "";
    String linkon = "";
    /**
     * lastfound holds the block saved by the previous new find, and encolados holds recent blocks
     * concatenated newest first; both come from preferences.
     */
    String lastfound = "";
    String email = "";
    String tipodealarma = "";
    String encolados = "";
    String fechaixcamic = "";
    String buscar = "";
    /**
     * Device id from preferences, placed in the email footer and in the license request.
     */
    String elimei = null;
    PowerManager.WakeLock wakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front, alongside the wake lock below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the search request is in flight, even if
        // the screen turns off. It is released when the check ends, or with the screen.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock"); // WakeLock
        wakeLock.acquire();
        handler.removeCallbacksAndMessages(null);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit();
        // Missing keys read as empty strings, so a first run sees empty history, setup and email.
        fechavence = prefs.getString("fechavence", "");
        elimei = prefs.getString("elimei", "");





        // With no connected network, a dialog asks the user to retry. The search block below is
        // skipped, so nothing is fetched on this visit.
        hayinternet = verificarinternet();
        if (hayinternet == false) {

            AlertDialog.Builder builder = new AlertDialog.Builder(buscadatos.this);
            builder.setTitle("");
            builder.setMessage("NO SE DETECTO SENAL DE INTERNET !!, PARA PODER UTILIZAR ESTA APP CONECTE SU TELEFONO A INTERNET Y CUANDO YA TENGA INTERNET PRESIONE ABAJO LA OPCION QUE DICE \"VOLVER A INTENTAR\"");

            builder.setPositiveButton("VOLVER A INTENTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retry opens MainActivity instead of rerunning this check.
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                }
            });

            AlertDialog alert1 = builder.create();
            alert1.show();
        }





        fechaixcamic = prefs.getString("fechaixcamic", "");
        lastfound = prefs.getString("lastfound", "");
        encolados = prefs.getString("encolados", "");
        buscar = prefs.getString("buscar", "");
        tipodealarma = prefs.getString("tipodealarma", "");
        String pais = prefs.getString("pais", "");
        prefs.getString("minutos", "");
        email = prefs.getString("email", "");

        // The layout is built in code: one vertical LinearLayout filled by a WebView that shows
        // the bundled monitoring page.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        // Link taps on the page go through CustomWebViewClient, so "intent:" URLs act as app
        // commands.
        webView.setWebViewClient(new CustomWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);


        layout.addView(webView);
        setContentView(layout);
        webView.loadUrl("file:///android_asset/monitoreando.htm");


        if (hayinternet) {


            // A random number from 0 to 9999 is added as the query string, so consecutive requests
            // for the same search use different URLs. For example, when aleatorio is 4821 the URL
            // ends in "?4821".
            Random r = new Random();
            int aleatorio = r.nextInt(10000);
            linkon = "https://www."+pais+"/nf/search/"+buscar+"?"+aleatorio;

            // Ion fetches the page asynchronously, and onCompleted gets either an exception or the
            // body. Only result is checked: a null or empty body counts as a failed fetch.
            Ion.with(getApplicationContext())
                    .load(linkon)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {



                          s = result;
                          if (s == null || s.equals("")) {
                          } else {


                              // modocurl 1 y 2: dos formatos distintos del listado de anuncios
                              modocurl = "0";
                              // Mode 1 splits on the marker and takes the piece after its first
                              // occurrence, cut at the first "</li>", then trims and lowercases
                              // it. For example, a body like "x<li class="show"> Bici Roja
                              // </li>..." gives "bici roja".
                              if (s.toLowerCase().contains("<li class=\"show\">")) {
                                  modocurl = "1";
                                  String marcador = "<li class=\"show\">";
                                  String bloque = s.split(marcador)[1];
                                  String[] bloque2 = bloque.split("</li>");
                                  bloque = bloque2[0];
                                  bloque = bloque.trim();
                                  bloque = bloque.toLowerCase();
                                  s = bloque;
                              }


                              // This test runs on s after any mode 1 cut. It matches when the
                              // whole page has the mode 2 marker, or when a mode 1 block holds it,
                              // and in that case the block is cut again and the mode becomes "2".
                              if (s.toLowerCase().contains("<li class=\"item \" >")) {
                                  modocurl = "2";
                                  String marcador = "<li class=\"item \" >";
                                  String bloque = s.split(marcador)[1];
                                  String[] bloque2 = bloque.split("</li>");
                                  bloque = bloque2[0];
                                  bloque = bloque.trim();
                                  bloque = bloque.toLowerCase();
                                  s = bloque;
                              }



                          }





                            // An empty or failed response restarts this activity with the same
                            // intent, which runs the search again, and ends this check here.
                            if (s == null || s.equals("")) {

                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                                return;

                                }

                            if (s == null || s.equals("")) {
                                s = "";
                            }
                            if (encolados.equals("") || encolados == null) {
                                encolados = "";
                            }

                            // An item counts as already seen when its trimmed text equals the last
                            // find, or when the queue contains it ignoring case. In mode "0" s is
                            // still the whole page, so the whole page is what gets compared and
                            // stored.
                            if (s.trim().equals(lastfound.trim())) {
                                //ERES EL MISMO DE SIEMPRE !!!
                            } else if (encolados.toLowerCase().contains(s.toLowerCase())) {
                                //ERES EL MISMO DE ENCOLADOS...
                            } else {

                                // anuncio nuevo: guardar, sonar o vibrar y enviar email
                                encolados = s + encolados;
                                // The queue keeps its newest blocks first. Past 4000 characters it
                                // is cut to the first 3998, so a 4100-character queue loses its
                                // oldest 102 characters, and an old block cut in half no longer
                                // matches.
                                if (encolados.length() > 4000) {
                                    encolados = encolados.substring(0, 3998);
                                }


                                if (lastfound.equals("") || lastfound == null) {
                                    lastfound = "";
                                }

                                lastfound = lastfound.toLowerCase();


                                // The queue and the new block are written, then lastfound is read
                                // back. apply updates the in-memory preferences at once, so the
                                // read returns s, and the extraction below parses that block.
                                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                fechaixcamic = prefs.getString("fechaixcamic", "");
                                editor.putString("encolados", encolados);
                                editor.putString("lastfound", s);
                                editor.apply();
                                lastfound = prefs.getString("lastfound", "");


                                link = "1";
                                foto = "2";
                                fecha = "3";
                                titulo = "4";
                                precio = "5";



                                if (modocurl.equals("1")) {


                                    if (lastfound.toLowerCase().contains("a href=\"") && lastfound.toLowerCase().contains("\" class=\"item-list\"")) {
                                        link = lastfound.substring(lastfound.indexOf("a href=\"") + "a href=\"".length(), lastfound.indexOf("\" class=\"item-list\""));
                                        link = "https:" + link;
                                    }

                                    if (lastfound.toLowerCase().contains("image:url(") && lastfound.toLowerCase().contains(");background-color")) {
                                        // The photo comes from the inline background image, so
                                        // "image:url(p.jpg);background-color" gives "p.jpg".
                                        foto = lastfound.substring(lastfound.indexOf("image:url(") + "image:url(".length(), lastfound.indexOf(");background-color"));
                                    }

                                    if (lastfound.toLowerCase().contains("datetime\">") && lastfound.toLowerCase().contains("</p>")) {
                                        // The date runs up to the first "</p>" anywhere in the
                                        // block.
                                        fecha = lastfound.substring(lastfound.indexOf("datetime\">") + "datetime\">".length(), lastfound.indexOf("</p>"));
                                    }

                                    // The title runs up to the first "</h2>" in the block.
                                    if (lastfound.toLowerCase().contains("title\">") && lastfound.toLowerCase().contains("</h2>")) {
                                        titulo = lastfound.substring(lastfound.indexOf("title\">") + "title\">".length(), lastfound.indexOf("</h2>"));
                                    }

                                    if (lastfound.toLowerCase().contains("price\">") && lastfound.toLowerCase().contains("</div>") && lastfound.indexOf("</div", lastfound.indexOf("price\"")) > -1 && lastfound.indexOf("</a") > lastfound.indexOf("</div", lastfound.indexOf("price\""))) {
                                        // The price block runs from "price\"" to the first "</a",
                                        // then is cut again from its first ">" to "</div"; both
                                        // ends must follow the price marker, "</div" first.
                                        precio = lastfound.substring(lastfound.indexOf("price\"") + "price\"".length(), lastfound.indexOf("</a"));
                                        precio = precio.substring(precio.indexOf(">") + ">".length(), precio.indexOf("</div"));
                                    }

                                }


                                // Mode 2 reads a different markup. Its link ends at the list-item
                                // attribute and its photo is the first img src.
                                if (modocurl.equals("2")) {


                                    if (lastfound.toLowerCase().contains("a href=\"") && lastfound.toLowerCase().contains("\" data-qa=\"list-item")) {
                                        link = lastfound.substring(lastfound.indexOf("a href=\"") + "a href=\"".length(), lastfound.indexOf("\" data-qa=\"list-item"));
                                        link = "https:" + link;
                                    }

                                    if (lastfound.toLowerCase().contains("<img src=\"") && lastfound.toLowerCase().contains("\" alt=")) {
                                        foto = lastfound.substring(lastfound.indexOf("<img src=\"") + "<img src=\"".length(), lastfound.indexOf("\" alt="));
                                    }

                                    if (lastfound.toLowerCase().contains("items-date\">") && lastfound.toLowerCase().contains("</p>") && lastfound.indexOf("</a>") > lastfound.indexOf("items-date\">")) {
                                        // The date block ends at the first "</a>", which must follow
                                        // the date marker; the leftover tags are stripped and the
                                        // text trimmed.
                                        fecha = lastfound.substring(lastfound.indexOf("items-date\">") + "items-date\">".length(), lastfound.indexOf("</a>"));
                                        fecha = fecha.replace("</a>", "");
                                        fecha = fecha.replace("</p>", "");
                                        fecha = fecha.replace("<br>", "");
                                        fecha = fecha.trim();
                                    }

                                    if (lastfound.toLowerCase().contains("title=\"") && lastfound.toLowerCase().contains("<figure") && lastfound.toLowerCase().contains("alt=\"") && lastfound.indexOf("</figure") > lastfound.indexOf("alt=\"")) {
                                        // The title is taken from the image alt text up to the
                                        // "</figure" that follows it, then the closing quote and
                                        // bracket are removed.
                                        titulo = lastfound.substring(lastfound.indexOf("alt=\"") + "alt=\"".length(), lastfound.indexOf("</figure"));
                                        titulo = titulo.replace("\">", "");
                                        titulo = titulo.trim();
                                    }

                                    // The price ends at the first "</p><!--", and the negotiable
                                    // label is removed from it.
                                    if (lastfound.toLowerCase().contains("items-price\">") && lastfound.toLowerCase().contains("</p><!--")) {
                                        precio = lastfound.substring(lastfound.indexOf("items-price\">") + "items-price\">".length(), lastfound.indexOf("</p><!--"));
                                        precio = precio.replace("<span class=\"price-type\">negociable</span>", "");
                                        precio = precio.trim();
                                    }

                                    // This repeats the label removal outside the marker test. When
                                    // no price was found, it leaves the placeholder as it is.
                                    precio = precio.replace("<span class=\"price-type\">negociable</span>", "");
                                    precio = precio.trim();


                                }




                                // The extracted fields and the mode are saved beside the block in
                                // the same editor.
                                editor.putString("link", link);
                                editor.putString("foto", foto);
                                editor.putString("fecha", fecha);
                                editor.putString("titulo", titulo);
                                editor.putString("precio", precio);
                                editor.putString("modocurl", modocurl);


                                editor.apply();

                                // "nada" stays silent, "vibrar" vibrates, and any other value,
                                // including an empty one, plays the bundled alarm sound.
                                if (tipodealarma.equals("nada")) {
                                } else { // ahora si voy a sonar o vibrar !!



                                    // A new MediaPlayer is created for each new item, and released
                                    // with the screen.
                                    if (!tipodealarma.equals("vibrar")){
                                        // A new player is created for each new item. Only the last
                                        // one created stays in laRola.
                                        laRola = MediaPlayer.create(getBaseContext(), R.raw.alarma1);
                                        laRola.start();
                                    }

                                    if (tipodealarma.equals("vibrar")){
                                        vibrar();
                                    }



                                }


                                // With no saved address, no message is built or sent.
                                if (email.equals("") || email == null) {
                                } else {

                                    // The price is upper-cased for the mail. An empty price
                                    // becomes a "not published" text, but a missing price still
                                    // shows as the placeholder "5".
                                    String precioman = precio.toUpperCase();
                                    if (precioman.equals("") || precioman == null) {
                                        precioman = "(Precio no publicado)";
                                    }


                                    context = getBaseContext();

                                    // The subject includes the saved search term.
                                    String sub = "Anuncio de OLX encontrado por ALERTITO (Busqueda:"+buscar+")";


                            // The title is stripped to ASCII letters, digits, space and the
                            // characters _-.,()+@, because it goes into the HTML body without
                            // htmlEncode. For example, "bici niño <b>" becomes "bici nio b".
                            titulo = titulo.replaceAll("[^a-zA-Z_0-9-.,()+@ ]","");

        // The footer wording follows the mode: "1" gives the phone text, "2" the tablet text, and
        // "0" an empty footer.
        String piedemensaje = "";

        if (modocurl.equals("1")){
        piedemensaje = "( Mensaje enviado desde Celular Adroid con IMEI:"+elimei+"<br>Su Membresia vence el: "+fechavence+"  )";
        }

        if (modocurl.equals("2")){
        piedemensaje = "( Mensaje enviado desde Tableta Adroid con ID:"+elimei+"<br>Su Membresia vence el: "+fechavence+"  )";
        }


     // The other fields are HTML-escaped before insertion, and the photo URL is placed in an img
     // tag so the mail shows the picture.
     String msg =

                                    "<b>ANUNCIO ENCONTRADO:</b>"+"<Br><br>"
                                    +"<b>TITULO: </b>"+titulo+"<Br><br>"
                                    +"<b>PRECIO: </b>"+TextUtils.htmlEncode(precioman)+"<Br><br>"
                                     +"<b>FECHA: </b>"+TextUtils.htmlEncode(fecha)+"<Br><br>"
                                     +"<b>FOTO:</b> "+"<br>"+"<img src=\""+TextUtils.htmlEncode(foto)+"\">"+"<Br><br>"
                                     +"<b>LINK: </b>"+TextUtils.htmlEncode(link)+"<Br><br>"
                                     +"<b>Servicio Provisto por AVISOS.EXAMPLE</b>"+"<Br>"
                                     +piedemensaje;


                                    // These copies are what RetreiveFeedTask reads, so they must
                                    // be set before execute below.
                                    rec = email;
                                    subject = sub;
                                    textMessage = msg;

                                    // The session uses SMTP over SSL on port 465 with
                                    // authentication. Session.getDefaultInstance creates the
                                    // shared default session on its first call and returns that
                                    // one afterwards.
                                    Properties properties = new Properties();
                                    properties.put("mail.smtp.host", "smtp.gmail.com");
                                    properties.put("mail.smtp.socketFactory.port", "465");
                                    properties.put("mail.smtp.socketFactory.class",
                                            "javax.net.ssl.SSLSocketFactory");
                                    properties.put("mail.smtp.auth", "true");
                                    properties.put("mail.smtp.port", "465");
                                    session = Session.getDefaultInstance(properties,
                                            new javax.mail.Authenticator() {
                                                protected PasswordAuthentication getPasswordAuthentication() {
                                                    return new PasswordAuthentication("alertas@correo.example", "YOUR_PASSWORD");
                                                }
                                            });

                                    // Sending is done in an AsyncTask because network I/O is not
                                    // allowed on the main thread. The callback does not wait for
                                    // the task to finish.
                                    RetreiveFeedTask task = new RetreiveFeedTask();
                                    task.execute();

                                }


                                //FIN DEL IF SI ARMO LAS PREFERENCIAS y DE PASO TOCO EL SOUND,EMAIL
                            }



                            // Every completed check but an empty one ends by opening the waiting
                            // screen, whether or not a new item was found.
                            wakeLock.release();
                            // The wake lock was released just above, and onDestroy checks isHeld
                            // before releasing it again. esperador starts without this activity
                            // being finished.
                            startActivity(new Intent(getBaseContext(), esperador.class));





                        }


                    });

        }



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback may already have released the lock, or never reached that point if no fetch
        // ran.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (laRola != null) {
            laRola.release();
        }
    }

    /**
     * Asks for a 1200 ms vibration and then a 600 ms one.
     */
    private void vibrar() {
        Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(1200);
        vibe.vibrate(600);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
     * when the service or the list is null, or when no network is connected.
     */
    public boolean verificarinternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] inf = connectivity.getAllNetworkInfo();
            if (inf != null) {
                for (int i = 0; i < inf.length; i++) {
                    if (inf[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Sends the prepared message with the values held in rec, subject and textMessage. Failures
     * are only logged, and the toast in onPostExecute shows only when the message was sent.
     */
    class RetreiveFeedTask extends AsyncTask<String, Void, String> {


        /**
         * Builds an HTML message in UTF-8 on the shared session. InternetAddress.parse accepts a
         * comma-separated list in rec. The task returns rec on success and null when any exception
         * is caught.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Message message = new MimeMessage(session);
                message.setFrom(new InternetAddress("alertas@correo.example"));
                message.setRecipients(Message.RecipientType.TO,
                        InternetAddress.parse(rec));
                message.setSubject(subject);

                message.setContent(textMessage, "text/html; charset=utf-8");

                Transport.send(message);
                return rec;


            } catch (MessagingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread and reads the current email field for the toast text.
         */
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), "EL ANUNCIO YA FUE ENVIADO POR EMAIL A: "+email, Toast.LENGTH_LONG);
            toast.show();
        }


    }


    /**
     * Handles every link loaded in the WebView. "intent:" URLs are treated as commands and any
     * other URL loads in the same view.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.equals("") || url == null) { url = ""; }
            // The checks below are not exclusive, so one URL can match several of them and start
            // several screens. Commands are looked for before the "?" only, so the values of a
            // saved setup start none.
            String orden = url.toLowerCase().split("\\?")[0];
            if (url.toLowerCase().startsWith("intent:")) {
                try {

                    // This test looks at the whole URL, unlike the tests on orden.
                    if (url.toLowerCase().contains("intent:setup")) {
                        startActivity(new Intent(getBaseContext(), Setuppage.class));
                    }

                    if (orden.contains("home")) {
                        startActivity(new Intent(getBaseContext(), home.class));
                    }

                    if (orden.contains("menu")) {
                        startActivity(new Intent(getBaseContext(), menu.class));
                    }


                    // Opens the license request in an external viewer with elimei in the id
                    // parameter, then closes this screen.
                    if (orden.contains("quierecomprarlicencia")) {

                        String urlx = "http://www.avisos.example/requestlicence.php?hash=hash_kdfgkjdhyuhkdsjhfkjsdhjhgjhgjhhfrdtretyktdjkkjdfg.1087683.glkdfjhlkfjhltrlykjlfkbjgf6e3147d07996727.36237ef23c3cb3792.72ce3247.07a96f27a36637.72.b2672.f2.c3.e3a37fa6de21f5.16ae6.96476.16d078566464566960070f59f5fc6a56ad3.36&id="+elimei+"&hash2=63.3da65a6cf5f95f070069665464665870d61.67469.6ea61.5f12ed6af73a3e.3c.2f.2762b.27.73663a72f69a70.7423ec27.2973bc3c32fe73263.72769970d7413e6fgjbkfljkylrtlhjfklhjfdklg.3867801.gfdjkkjdtkytertdrfhhjghjghjhdsjkfhjsdkhuyhdjkgfdk";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlx));
                        startActivity(intent);
                        finish();

                    }


                    if (orden.contains("meterlicencia")) {
                        startActivity(new Intent(getBaseContext(), Inputlicencia.class));
                    }

                    // Finishes every activity in the task and then ends this process.
                    if (orden.contains("closeapp")) {
                        finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        buscadatos.this.finish();
                        moveTaskToBack(true);
                        System.exit(0);
                    }

                    // Each value is the text between "name=" and the next parameter's "&name", so
                    // the parameters must come in the order buscar, tipodealarma, pais, minutos,
                    // fin. Values are not URL-decoded. For example,
                    // "intent:?savesetup=1&buscar=Bici&tipodealarma=vibrar&pais=p&minutos=5&fin"
                    // gives "bici", "vibrar", "p" and "5".
                    if (url.toLowerCase().contains("intent:?savesetup=1")) {

                        String buscar = "";
                        String tipodealarma = "";
                        String pais = "";
                        String minutos = "";
                        // Each empty value shows its own toast and sets trono to 1, so the user
                        // sees every missing field at once.
                        int trono = 0;


                        buscar = url.substring(url.indexOf("buscar=") + "buscar=".length(), url.indexOf("&tipodealarma"));
                        buscar =  buscar.toLowerCase();
                        if (buscar == null || buscar.equals("")) {
                            Toast toast = Toast.makeText(getBaseContext(),"Debe ingresar por lo menos una palabra del anuncio que le gustaria monitorear", Toast.LENGTH_LONG);
                            toast.show();
                            trono = 1;
                        }


                        tipodealarma = url.substring(url.indexOf("tipodealarma=") + "tipodealarma=".length(), url.indexOf("&pais"));
                        if (tipodealarma == null || tipodealarma.equals("")) {
                            Toast toast = Toast.makeText(getBaseContext(),"Debe seleccionar que tipo de Alarma desea al detectar un anuncio con sus criterios de busqueda (vibrar o sonar alarma)", Toast.LENGTH_LONG);
                            toast.show();
                            trono = 1;
                        }


                        pais = url.substring(url.indexOf("pais=") + "pais=".length(), url.indexOf("&minutos"));
                        if (pais == null || pais.equals("")) {
                            Toast toast = Toast.makeText(getBaseContext(),"Debe seleccionar un pais en el que ALERTITO se mantendra monitoreando anuncios hasta detectar uno que contanga las palabras buscadas por usted", Toast.LENGTH_LONG);
                            toast.show();
                            trono = 1;
                        }

                        minutos = url.substring(url.indexOf("minutos=") + "minutos=".length(), url.indexOf("&fin"));
                        if (minutos == null || minutos.equals("")) {
                            Toast toast = Toast.makeText(getBaseContext(),"Debe seleccionar cada cuanto tiempo desea usted que ALERTITO monitore el internet para detectar el tipo de anuncio que usted desea encontrar ", Toast.LENGTH_LONG);
                            toast.show();
                            trono = 1;
                        }



                        // Only a complete setup is stored, and only then does a new check start,
                        // with the new values.
                        if (trono == 0) { // estan OK los datos



                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("buscar", buscar);
                            editor.putString("tipodealarma", tipodealarma);
                            editor.putString("pais", pais);
                            editor.putString("minutos", minutos);
                            editor.apply();
                            startActivity(new Intent(getBaseContext(), buscadatos.class));



                        }










                    }



                    // After the command checks, the "intent:" prefix is removed. The rest opens
                    // with ACTION_VIEW when it contains http:, https:, sms:, tel: or mailto:
                    // anywhere, so "intent:tel:123" dials "tel:123".
                    url = url.replace("intent:", "");
                    int eslink = 0;
                    if (url.toLowerCase().contains("http:")) {
                        eslink = 1;
                    }
                    if (url.toLowerCase().contains("https:")) {
                        eslink = 1;
                    }
                    if (url.toLowerCase().contains("sms:")) {
                        eslink = 1;
                    }
                    if (url.toLowerCase().contains("tel:")) {
                        eslink = 1;
                    }
                    if (url.toLowerCase().contains("mailto:")) {
                        eslink = 1;
                    }
                    if (eslink == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Any failure while handling a command is only logged, and the URL still
                    // counts as handled.
                    Log.d("JSLogs", "Webview Error:" + e.getMessage());
                }
                return true;
            } else {
                // The view loads the URL itself, so returning true stops the WebView from loading
                // it a second time.
                view.loadUrl(url);
            }
            return true;
        }
    }











}
