/*
 * Shows a dialog saying the stored membership has expired and offers to buy a new one in the
 * browser or to enter a code. On create it reads the saved expiry date from the default shared
 * preferences, takes the device ID from the telephony service and trims it, then builds and shows
 * the dialog. The buy button sends that ID in the request URL.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

public class vencido extends AppCompatActivity {

    /**
     * Device ID with leading zeros removed; it is set in onCreate before either button can be
     * pressed and is read by the buy button's URL.
     */
    String elimei="";
    private MediaPlayer laRola;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            SharedPreferences   loPreferencias    =   PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            loPreferencias.edit();
            // Empty when no date was saved, so the message then shows no date.
            String fechaixcamic = loPreferencias.getString("fechaixcamic","");
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            elimei = mTelephonyManager.getDeviceId();
            // getDeviceId may return null when no ID is available; an empty string keeps the
            // trimming loop and the URL concatenation from failing.
            if (elimei == null) {
                elimei = "";
            }
            // Strip leading zeros, keeping at least one character
            while (elimei.length() >1 && elimei.substring(0,1).equals("0")) {
                elimei = elimei.substring(1, elimei.length());
            }

            AlertDialog.Builder builder;
            // The Material alert theme exists only from Lollipop on, so older versions fall back
            // to the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else{
                builder = new AlertDialog.Builder(this);

            }
            builder.setMessage("Su Membresia vencio el "+fechaixcamic+" Para poder seguir usando esta APP, debe aquirir una nueva membresia.")
                    .setTitle("");

            builder.create();
            builder.setPositiveButton("ADQUIRIR UNA NUEVA MEMBRESIA", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The trimmed ID goes between the two fixed hash parameters as the id value.
                    String urlx="http://membresias.example/requestlicence.php?hash=hash_kdfgkjdhyuhkdsjhfkjsdhjhgjhgjhhfrdtretyktdjkkjdfg.1087683.glkdfjhlkfjhltrlykjlfkbjgf6e3147d07996727.36237ef23c3cb3792.72ce3247.07a96f27a36637.72.b2672.f2.c3.e3a37fa6de21f5.16ae6.96476.16d078566464566960070f59f5fc6a56ad3.36&id="+elimei+"&hash2=63.3da65a6cf5f95f070069665464665870d61.67469.6ea61.5f12ed6af73a3e.3c.2f.2762b.27.73663a72f69a70.7423ec27.2973bc3c32fe73263.72769970d7413e6fgjbkfljkylrtlhjfklhjfdklg.3867801.gfdjkkjdtkytertdrfhhjghjghjhdsjkfhjsdkhuyhdjkgfdk";
		    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlx));
		    		startActivity(i);
                    // Closes this screen once the browser has been launched.
                    finish();


                }
            });
            builder.setNegativeButton("INGRESAR CODIGO DE MEMBRESIA", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
           
		    		// Unlike the buy button, this leaves this activity open beneath the code entry
		    		// screen.
		    		startActivity(new Intent(getBaseContext(), Inputlicencia.class));

            }
            });
            // Create and show the AlertDialog
            builder.show();

		}
	}
