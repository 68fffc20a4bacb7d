/*
 * Lists the current user's favourite bracelets. It reads the user id from the "kullanici"
 * preferences written at registration and posts it as userId to the favourites service. Each entry
 * of the reply becomes an itemModel in the list behind the adapter. The queue is made in
 * onCreateView, used from onActivityCreated and stopped in onDestroyView.
 */
package com.quarorio.bracelet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarorio.bracelet.adapter.itemAdapter;
import com.quarorio.bracelet.model.itemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frFavorite extends Fragment {

    private RecyclerView rvViewFavorite;
    /**
     * The adapter holds this same list, so entries added here show after the notify.
     */
    private List<itemModel> list;
    private itemAdapter adapter;
    private String kullaniciId;
    private RequestQueue queue;

    private String URL_FAVORIGOSTER = Splash.servisURL("bracelet/favorileriGoster.php");


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_favorite, container, false);
        queue = Volley.newRequestQueue(getActivity());

        rvViewFavorite = view.findViewById(R.id.rcViewFavorite);
        list = new ArrayList<>();
        adapter = new itemAdapter(getActivity(), list);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        rvViewFavorite.setLayoutManager(manager);
        rvViewFavorite.setItemAnimator(new DefaultItemAnimator());
        rvViewFavorite.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences spKullanici = getActivity().getSharedPreferences("kullanici", Context.MODE_PRIVATE);
        // The id is "" when none is stored, and the request is still sent with that empty userId.
        kullaniciId = spKullanici.getString("id", "");


        // kullaniciId must be set before this call, because getParams reads it when the request is
        // sent.
        FavorileriGoster();
    }

    private void FavorileriGoster() {

        // Uses the same service as the detail screen, but here each entry must also carry
        // kucuk_resim and referans_resim.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FAVORIGOSTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray dizi = obj.getJSONArray("favoriler");


                    for (int i = 0; i < dizi.length(); i++) {

                        JSONObject bileklik = dizi.getJSONObject(i);

                        itemModel modelItem = new itemModel();
                        // The item id is bileklik_id read as an int; a non-numeric value throws
                        // JSONException and ends the loop.
                        modelItem.setItemId(bileklik.getInt("bileklik_id"));
                        modelItem.setItemKucukResim(bileklik.getString("kucuk_resim"));
                        modelItem.setItemReferansResim(bileklik.getString("referans_resim"));

                        list.add(modelItem);


                    }
                } catch (JSONException e) {
                    // A parse error ends the loop; entries already added stay and are shown by the
                    // notify below.
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the list keeps whatever it held, so a first load leaves it empty.
                Toast.makeText(rvViewFavorite.getContext(), "OPPS. Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", kullaniciId);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
