/*
 * Shows a dialog that cannot be dismissed by tapping outside it, where the user types a membership
 * code. The code is checked against this device's numeric id and the current time. On success the
 * code and its expiry date go to default shared preferences and home is started. onCreate first
 * builds elimei, then the OK handler does the rest: it turns the letters into digits, splits the
 * result on '-' into three numbers and tests each one. Each failed test plays the error sound and
 * shows a toast. Cancel goes back to MainActivity.
 */
package net.quadelor.alertito;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Inputlicencia extends AppCompatActivity {
    /**
     * Numeric device id that a code must match. It is set in onCreate before the dialog exists, so
     * the OK handler always sees it filled.
     */
    String elimei = "";
    private MediaPlayer laRola;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
    elimei = telephonyManager.getDeviceId();
    if((elimei==null)||(elimei.equals(""))){
        // Used when the phone reports no device id. It takes ANDROID_ID and appends the last digit
        // of the Build.ID length and of the manufacturer-name length. For example, a 12-character
        // Build.ID adds "2". Every non-digit is then dropped so the value can be compared with a
        // decoded number.
        elimei=android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID) + Build.ID.length()%10 +Build.MANUFACTURER.length()%10;
        elimei = elimei.replaceAll("[^0-9]", "");

        // When nothing numeric is left, no licence can be tied to the device, so the app finishes,
        // kills its process and exits.
        if((elimei==null)||(elimei.equals(""))) {
            Toast.makeText(getBaseContext(), "ESTA APP SOLO FUNCIONA EN CELULARES QUE TENGAN IMEI O EN TABLETAS QUE TENGAN NUMERO DE ANDROID ID, MEJOR INTENTE INSTALAR ESTA APP EN OTRO CELULAR ANDROID. ", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= 16)
                finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            moveTaskToBack(true);
            System.exit(0);
        }
    }
    // Strips leading zeros but keeps at least one digit. The id decoded from a code goes through
    // Long.parseLong and String.valueOf, which never keep leading zeros, so "00912" must become
    // "912" for the string comparison to succeed.
    while(elimei.substring(0,1).equals("0")&&elimei.length()>1) {
        elimei = elimei.substring(1,elimei.length());
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(Inputlicencia.this,android.R.style.Theme_Material_Light_Dialog_Alert);
    // The user must press OK or Cancel; the dialog cannot be dismissed any other way.
    builder.setCancelable(false);
    builder.setTitle("Ingrese Aquí el Código de su Membresía:");
// Set up the input
    final EditText input = new EditText(this);
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    builder.setView(input);
// Set up the buttons
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String dato1 = input.getText().toString();
            // An empty entry restarts the activity so the dialog appears again.
            if(dato1.equals("")){
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
            if(!dato1.equals("")){
                dato1 = dato1.trim();
                dato1 = dato1.replace(" ","");
                String dato1letras =dato1;
                String verifica =dato1;
                // Keeps only the code alphabet: the ten letters below, '.' and '-'. If this
                // removes anything, the input contained a foreign character and is rejected.
                dato1 = dato1.replaceAll("[^tamoybueli.-]","");
                if(!dato1.equals(verifica)){
                    laRola = MediaPlayer.create(getBaseContext(), R.raw.error);
                    laRola.start();
                    Toast.makeText(getBaseContext(), "El codigo de Membresia Ingresado es Invalido !!   ", Toast.LENGTH_LONG).show();
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                }

                if(dato1.equals(verifica)){

//traduce lo escrito en lenguge humano en lenguaje de maquina.
                    dato1 = dato1.replace("l","0");
                    dato1 = dato1.replace("i","1");
                    dato1 = dato1.replace("a","2");
                    dato1 = dato1.replace("m","3");
                    dato1 = dato1.replace("y","4");
                    dato1 = dato1.replace("t","5");
                    dato1 = dato1.replace("o","6");
                    dato1 = dato1.replace("b","7");
                    dato1 = dato1.replace("u","8");
                    dato1 = dato1.replace("e","9");

                    // partes del codigo: imei, fecha de vencimiento y valor de control
                    List<String> list = Arrays.asList(dato1.split("\\-"));

                    // The first three characters of the first part are skipped. The rest, divided
                    // by 1949 with integer division, is the device id. For example, a remainder of
                    // 3898 gives 3898/1949 = 2.
                    String imeis =list.get(0).substring(3,list.get(0).length());
                    String venceunixs =list.get(1);
                    String latests =list.get(2);
                    long imei =Long.parseLong(imeis)/1949;
                    imeis = String.valueOf(imei);
                    // The second part divided by 1977 is the expiry time in Unix seconds.
                    long venceunix =Long.parseLong(venceunixs)/1977;

                    Long hoyunix = System.currentTimeMillis()/1000;
                    String elunix = hoyunix.toString();
                    long latest =Long.parseLong(latests);
                    // Ties the third part to the other two. Subtracting the expiry and dividing by
                    // 2007 must give the same id. For example, with expiry 1000 and id 2, a third
                    // part of 5014 gives (5014-1000)/2007 = 2.
                    latest =(latest-venceunix)/2007;



                    // A code counts as expired only when now is strictly later, so a code whose
                    // expiry equals the current second still passes.
                    if(hoyunix>venceunix) {
                        laRola = MediaPlayer.create(getBaseContext(), R.raw.error);
                        laRola.start();
                        Toast.makeText(getBaseContext(), "La Licencia ingresada vencio el " + unixtime2fecha(venceunix) + " Para poder seguir usando esta APP, debe aquirir una nueva licencia.", Toast.LENGTH_LONG).show();

                    }
                    if(hoyunix<=venceunix) {

                        // This is a string comparison, which is why elimei had its leading zeros
                        // removed.
                        if (elimei.equals(imeis)) {
                            if (latest == imei) {
                                String lafecha = unixtime2fecha(venceunix);
                                SharedPreferences preferences;
                                preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                // Stores the code as typed with spaces removed, in letter form
                                // rather than digits, together with the readable expiry date.
                                editor.putString("licencia", dato1letras);
                                editor.putString("fechavence",lafecha);
                                editor.apply();
                                startActivity(new Intent(getBaseContext(), home.class));

                            }
                            if (latest != imei) {
                                laRola = MediaPlayer.create(getBaseContext(), R.raw.error);
                                laRola.start();
                                Toast.makeText(getBaseContext(), "La licencia NO es válida ", Toast.LENGTH_LONG).show();

                            }
                        }

                        if (!elimei.equals(imeis)) {
                            laRola = MediaPlayer.create(getBaseContext(), R.raw.error);
                            laRola.start();
                            Toast.makeText(getBaseContext(), "Licencia Invalida !! La licencia ingresada pertenece a otro teléfono, debe adquirir una licencia válida para este teléfono", Toast.LENGTH_LONG).show();

                        }
                    }
                }
                // Runs after any code that passed the alphabet check, whatever the outcome; on
                // success home has already been started.
                finish();

            }
        }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel closes the dialog and opens MainActivity.
            dialog.cancel();
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }
    });
    builder.show();


}

    /**
     * Turns Unix seconds into "day/month/year" with a Spanish month name, using the device's
     * default time zone.
     */
    private String unixtime2fecha(long venceunix) {
        Long unixdate = venceunix;
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        // unixdate is a Long, so 1000*unixdate is computed in long arithmetic before being passed
        // as milliseconds.
        calendar.setTimeInMillis(1000*unixdate);//Convert Unix Timestamp
        String MyDate = sdf.format(calendar.getTime()); // Format it to d/MM/yyyy

        // The pattern "d/MM/yyyy" puts the month between the two slashes, so "5/03/2024" becomes
        // "5/marzo/2024". The day and year never sit between slashes, so they are not replaced.
        MyDate = MyDate.replace("/01/","/enero/");
        MyDate = MyDate.replace("/1/","/enero/");
        MyDate = MyDate.replace("/02/","/febrero/");
        MyDate = MyDate.replace("/2/","/febrero/");
        MyDate = MyDate.replace("/03/","/marzo/");
        MyDate = MyDate.replace("/3/","/marzo/");
        MyDate = MyDate.replace("/04/","/abril/");
        MyDate = MyDate.replace("/4/","/abril/");
        MyDate = MyDate.replace("/05/","/mayo/");
        MyDate = MyDate.replace("/5/","/mayo/");
        MyDate = MyDate.replace("/06/","/junio/");
        MyDate = MyDate.replace("/6/","/junio/");
        MyDate = MyDate.replace("/07/","/julio/");
        MyDate = MyDate.replace("/7/","/julio/");
        MyDate = MyDate.replace("/08/","/agosto/");
        MyDate = MyDate.replace("/8/","/agosto/");
        MyDate = MyDate.replace("/09/","/septiembre/");
        MyDate = MyDate.replace("/9/","/septiembre/");
        MyDate = MyDate.replace("/10/","/octubre/");
        MyDate = MyDate.replace("/11/","/noviembre/");
        MyDate = MyDate.replace("/12/","/diciembre/");


        return MyDate;
    }
}
