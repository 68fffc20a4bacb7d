/*
 * Shows one bracelet's small and reference images and lets the user mark or unmark it as a
 * favourite through the web service. onCreate reads the image URLs and the bracelet id from the
 * intent extras and the user id from the "kullanici" preferences. It then asks the service for the
 * user's favourites so that the heart icon and ivcheck match the stored state. Each tap on the
 * heart posts an add or a remove depending on ivcheck, and a successful reply flips ivcheck and
 * the icon. Every request goes through one Volley queue that lives as long as the activity, next
 * to a dim-screen wake lock, and onDestroy releases both.
 */
package com.quarorio.bracelet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetayResim extends AppCompatActivity {

    private AdView mAdView;
    private ImageView ivFavorite, ivKucukResim, ivReferansResim;
    /**
     * kullaniciId comes from preferences and is "" when none is stored. id is the bracelet id kept
     * as a string, and it is compared with the bileklik_id strings the service returns.
     */
    private String kullaniciId, id, kucukResimURL, referansResimURL;
    /**
     * Collects the bileklik_id values from the favourites reply; it is only used for the
     * membership test in favoriGoster.
     */
    private List<String> favoriList;
    private RequestQueue queue;
    /**
     * Tracks whether this bracelet is a favourite and decides whether a tap adds or removes it. It
     * starts false, and favoriGoster sets it when the bracelet is among the user's favourites.
     */
    Boolean ivcheck;

    private String URL_FAVORIGOSTER = Splash.servisURL("bracelet/favorileriGoster.php");
    private String URL_FAVORIEKLE = Splash.servisURL("bracelet/favorilereEkle.php");
    private String URL_FAVORIKALDIR = Splash.servisURL("bracelet/favorilerdenKaldir.php");

    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detay_resim);


        // The ads SDK is started with an empty completion listener, and the banner load below does
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        favoriList = new ArrayList<>();
        ivcheck = false;

        ivFavorite = findViewById(R.id.ivFavorite);
        ivKucukResim = findViewById(R.id.ivKucukResim);
        ivReferansResim = findViewById(R.id.ivRefensResim);

        // The launching intent must supply extras; kucuk_resim, referans_resim and id are each
        // read as strings.
        Bundle veri = getIntent().getExtras();

        kucukResimURL = veri.getString("kucuk_resim");
        referansResimURL = veri.getString("referans_resim");
        id = veri.getString("id");


        SharedPreferences spKullanici = getSharedPreferences("kullanici", MODE_PRIVATE);
        kullaniciId = spKullanici.getString("id", "");
        // One queue carries all three favourite requests; onDestroy stops it.
        queue = Volley.newRequestQueue(DetayResim.this);
        // getParams reads kullaniciId on Volley's thread when the request is sent, so it is set
        // before this call.
        favoriGoster();

        //Cihaz hareketsizlikten dolayı uykuya gitmesin
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while the detail is shown; onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Lock");
        wakeLock.acquire();

        // Picasso loads each image asynchronously into its ImageView.
        Picasso.with(this).load(kucukResimURL).into(ivKucukResim);
        Picasso.with(this).load(referansResimURL).into(ivReferansResim);

        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true sends a remove, false sends an add. ivcheck only flips when the server
                // replies, so a second tap before then sends the same kind of request again.
                if (ivcheck) {

                    favorilerdenKaldir();

                } else {

                    favorilereEkle();

                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The release pairs with the acquire in onCreate, and stop halts the queue's dispatch
        // threads.
        wakeLock.release();
        queue.stop();
    }

    private void favorilerdenKaldir() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FAVORIKALDIR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any reply other than the exact text "opps" counts as success, an empty body
                // included.
                if (!response.equals("opps")) {

                    ivcheck = false;
                    ivFavorite.setImageResource(R.drawable.ic_favorite);

                    // After a successful removal MainActivity is started on top of this activity.
                    Intent i = new Intent(DetayResim.this, MainActivity.class);
                    startActivity(i);


                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DetayResim.this, "OPPS. Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both favourite writes send the same pair: kullaniciId for the user and
                // bileklikId for this bracelet.
                params.put("kullaniciId", kullaniciId);
                params.put("bileklikId", id);
                return params;
            }
        };

        queue.add(stringRequest);
    }

    private void favorilereEkle() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FAVORIEKLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Uses the same success rule as removal, but on success only the flag and the icon
                // change and no screen opens.
                if (!response.equals("opps")) {

                    ivcheck = true;
                    ivFavorite.setImageResource(R.drawable.ic_favorite_checked);


                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the flag and the icon stay as they were.
                Toast.makeText(DetayResim.this, "OPPS. Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kullaniciId", kullaniciId);
                params.put("bileklikId", id);
                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Loads the user's favourites and sets the heart from them; the reply is read as an object
     * whose "favoriler" array holds entries with a bileklik_id.
     */
    private void favoriGoster() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FAVORIGOSTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray dizi = obj.getJSONArray("favoriler");


                    // Trace for favourites "3" and "7" with id "7": after "3" the icon is plain,
                    // after "7" it is checked and ivcheck is true. Once id is in the list, every
                    // later pass keeps it checked. With an empty array the icon keeps its layout
                    // default and ivcheck stays false.
                    for (int i = 0; i < dizi.length(); i++) {

                        JSONObject favorite = dizi.getJSONObject(i);

                        favoriList.add(favorite.getString("bileklik_id"));
                        if (favoriList.contains(id)) {
                            ivFavorite.setImageResource(R.drawable.ic_favorite_checked);
                            ivcheck = true;

                        } else {
                            ivFavorite.setImageResource(R.drawable.ic_favorite);
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and ids read before the error stay in
                    // favoriList.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Failure is silent: the heart keeps its initial state and ivcheck stays false, so a
            // tap will try to add.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This service takes the user as "userId", unlike the "kullaniciId" key that add
                // and remove send.
                params.put("userId", kullaniciId);
                return params;
            }
        };

        queue.add(stringRequest);

    }
}
