/*
 * Lists every bracelet the service returns in a vertical RecyclerView. onCreateView sets up the
 * view, the Volley queue and an adapter over a list the fragment keeps. onActivityCreated then
 * requests the bracelets, and the reply's items are appended to that same list before the adapter
 * is notified. onDestroyView stops the queue.
 */
package com.quarorio.bracelet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frAnasayfa extends Fragment {

    private RequestQueue queue;

    private itemAdapter adapter;

    private RecyclerView rcView;

    /**
     * The adapter holds this same list, so responses add to it and then call notifyDataSetChanged.
     */
    private List<itemModel> list;

    private String URL_BRACELET = Splash.servisURL("bracelet/bileklikleriGoster.php");


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_anasayfa,container,false);
        // The queue is made here and stopped in onDestroyView, so its life follows the view's.
        queue = Volley.newRequestQueue(getActivity());

        rcView = view.findViewById(R.id.rcView);
        list = new ArrayList<>();
        adapter = new itemAdapter(getActivity(),list);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        rcView.setLayoutManager(manager);
        rcView.setItemAnimator(new DefaultItemAnimator());
        rcView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the queue, list and adapter exist when the request is
        // built.
        BileklikleriGoster();
    }

    private void BileklikleriGoster() {
        // There is no getParams override, so the POST carries no form parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_BRACELET, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray dizi = obj.getJSONArray("bileklikler");

                    // Items are appended to whatever the list already holds.
                    for (int i = 0; i < dizi.length(); i++) {

                        JSONObject bileklik = dizi.getJSONObject(i);

                        itemModel modelItem = new itemModel();
                        modelItem.setItemId(bileklik.getInt("id"));
                        modelItem.setItemKucukResim(bileklik.getString("kucuk_resim"));
                        modelItem.setItemReferansResim(bileklik.getString("referans_resim"));

                        list.add(modelItem);


                    }
                } catch (JSONException e) {
                    // A parse error is only logged; items read before it stay, and the notify
                    // below still runs.
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error toast takes its context from the RecyclerView.
                Toast.makeText(rcView.getContext(), "OPPS. Please try again", Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(stringRequest);
    }
}
