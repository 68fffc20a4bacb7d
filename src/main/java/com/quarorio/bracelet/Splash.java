/*
 * Runs the startup screen: it checks the connection, compares the installed version code with the
 * one the service returns, then either sends a registered user on to MainActivity or shows a name
 * field so a new user can register. The chain runs internetKontrol, then versiyonKontrol, then
 * bilgiKontrol, and its error dialogs restart from internetKontrol. Registration builds a random
 * id in UniqIdOlustur, posts it with the entered name in KullaniciKayit and stores the returned
 * id, uniqId and name in the "kullanici" preferences that the other screens read. servisURL builds
 * the service addresses these screens use.
 */
package com.quarorio.bracelet;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    private EditText etIsim;
    private ImageView ivTamam;


    /**
     * Numeric parts of the generated id; block2 and block4 hold its letter parts.
     */
    private int block1, block3, block5;
    private String block2 = "", block4 = "";
    private String idRandom;
    /**
     * 24 letters for the letter blocks, so nextInt(alph.length) picks an index from 0 to 23.
     */
    private String[] alph = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "R", "S", "T", "U", "V", "W", "Y", "Z"};

    private String URL_PROFIL_OLUSTUR = servisURL("bracelet/profilOlustur.php");
    String URL_VERSION = servisURL("shared/v1/version.php");

    ConnectionDetector cd;
    /**
     * appVersionCode stays 0 if the package lookup fails.
     */
    int versiyonCodeAPI, appVersionCode;
    private String packageName;

    /**
     * The web service's address for a path: the system property bracelet.service, or the real
     * address, read anew for each screen.
     */
    static String servisURL(String yol) {
        return System.getProperty("bracelet.service", "https://www.bracelet-service.example/webservices/") + yol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        cd = new ConnectionDetector(Splash.this);

        internetKontrol();

        etIsim = findViewById(R.id.etIsim);
        ivTamam = findViewById(R.id.ivTamam);

        // Both stay hidden until bilgiKontrol finds no stored uniqId.
        etIsim.setVisibility(View.INVISIBLE);
        ivTamam.setVisibility(View.INVISIBLE);


        ivTamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap generates a fresh id and sends a new registration request.
                UniqIdOlustur();

            }
        });
    }

    private void versiyonKontrol() {

        //Uygulama versiyonunu bul
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // On NameNotFoundException both keep their defaults, 0 and null, and the version
            // request is still sent.
            appVersionCode = pInfo.versionCode;
            packageName = pInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call makes a new queue, so every retry from hataGoster creates another one.
        RequestQueue queue = Volley.newRequestQueue(Splash.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_VERSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("RESPONSE", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray dizi = obj.getJSONArray("versiyon");

                    // Each element of "versiyon" is checked on its own. With one entry there is
                    // one decision. With none, nothing happens and the inputs stay hidden. With
                    // several, each can navigate or show a dialog.
                    for (int i = 0; i < dizi.length(); i++) {

                        final JSONObject version = dizi.getJSONObject(i);

                        //API de belirtilen versiyon
                        versiyonCodeAPI = version.getInt("version_code");

                        // Only an exact match goes on; any other value, higher or lower, shows the
                        // update dialog.
                        if (versiyonCodeAPI == appVersionCode) {


                            bilgiKontrol();

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setTitle("Warning");
                            // The dialog can't be cancelled and has no other button, so the only
                            // way off it is the update link.
                            builder.setCancelable(false);
                            builder.setMessage("I have a new version. Please update me :)");
                            builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // The market: address opens the store app, and if no
                                        // activity handles it the same listing opens through the
                                        // https address.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException anfe) {

                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));

                                    }

                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();


                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors end in the same retry dialog as network errors.
                    hataGoster();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hataGoster();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app", "bracelet");
                return params;
            }
        };

        queue.add(stringRequest);

    }

    private void bilgiKontrol() {
        SharedPreferences spKullanici = getSharedPreferences("kullanici", MODE_PRIVATE);
        // "bos" is the default when no uniqId is stored and marks a first run; any stored value,
        // even an empty one, counts as registered.
        String uniqKontrol = spKullanici.getString("uniqId", "bos");

        if (uniqKontrol.equals("bos")) {


            etIsim.setVisibility(View.VISIBLE);
            ivTamam.setVisibility(View.VISIBLE);


        } else {

            Intent i = new Intent(Splash.this, MainActivity.class);
            startActivity(i);

        }
    }

    private void internetKontrol() {
        // When connected, the version check runs. Otherwise the TRY AGAIN dialog calls this method
        // again, repeating until a connection is found.
        if (cd.isConnected()) {
            versiyonKontrol();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Error");
            builder.setMessage("Please check your internet");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    internetKontrol();


                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();


        }

    }

    /**
     * Shown when the version check fails. TRY AGAIN starts over from the connection check.
     */
    private void hataGoster() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Error");
        builder.setMessage("Opps! Try again.");
        builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                internetKontrol();
            }
        });
        builder.create().show();
    }

    private void UniqIdOlustur() {
        Random rm = new SecureRandom();
        // nextInt(8999) gives 0 to 8998. A draw below 1000 is redrawn once, and the second draw is
        // kept whatever it is, so a block can still have fewer than four digits, for example 42.
        block1 = rm.nextInt(8999);
        if (block1 < 1000) {
            block1 = rm.nextInt(8999);
        }
        block3 = rm.nextInt(8999);
        if (block3 < 1000) {
            block3 = rm.nextInt(8999);
        }

        block5 = rm.nextInt(8999);
        if (block5 < 1000) {
            block5 = rm.nextInt(8999);
        }

        // Start the letter blocks empty so a retry does not append to the previous id
        block2 = "";
        block4 = "";
        // block2 gets five letters and block4 gets four.
        for (int i = 0; i < 5; i++) {
            block2 += alph[rm.nextInt(alph.length)];
        }

        for (int i = 0; i < 4; i++) {
            block4 += alph[rm.nextInt(alph.length)];
        }

        // Gives a shape such as 4821-KTRBA-1093-ZMYE-7710: number, five letters, number, four
        // letters, number.
        idRandom = block1 + "-" + block2 + "-" + block3 + "-" + block4 + "-" + block5;
        Log.d("UNIQID", idRandom);

        KullaniciKayit();

    }

    private void KullaniciKayit() {
        // The name is read at tap time, trimmed and sent as it is, even when it is empty.
        final String isim = etIsim.getText().toString().trim();

        RequestQueue queue = Volley.newRequestQueue(Splash.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_PROFIL_OLUSTUR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //getting the whole json object from the response
                    JSONObject obj = new JSONObject(response);


                    JSONArray dizi = obj.getJSONArray("kullanici");

                    for (int i = 0; i < dizi.length(); i++) {


                        JSONObject kullanici = dizi.getJSONObject(i);

                        // Each array element overwrites the same three keys, so the last element
                        // wins; apply writes them asynchronously.
                        SharedPreferences spKullanici = getSharedPreferences("kullanici", MODE_PRIVATE);
                        SharedPreferences.Editor editorKullanici = spKullanici.edit();
                        editorKullanici.putString("id", kullanici.getString("id"));
                        editorKullanici.putString("uniqId", kullanici.getString("uniqid"));
                        editorKullanici.putString("isim", kullanici.getString("isim"));
                        editorKullanici.apply();


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // finally runs after success and after a parse error alike, so MainActivity
                    // opens even when nothing was stored.
                    Intent i = new Intent(Splash.this, MainActivity.class);
                    startActivity(i);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP failure nothing is stored and the screen stays up for
                // another tap.
                Toast.makeText(Splash.this, "Opps! Try again.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqId", idRandom);
                params.put("isim", isim);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
