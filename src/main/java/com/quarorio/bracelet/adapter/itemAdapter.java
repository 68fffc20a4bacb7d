/*
 * Shows a list of item models as rows of a RecyclerView, each row inflated from item_bracelet and
 * showing an image that Picasso loads from the model's kucuk resim string. Tapping a row opens
 * DetayResim and passes the item's id and both of its image strings as extras. The adapter keeps
 * the list it is given rather than a copy.
 */
package com.quarorio.bracelet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarorio.bracelet.DetayResim;
import com.quarorio.bracelet.R;
import com.quarorio.bracelet.model.itemModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class itemAdapter extends RecyclerView.Adapter<itemAdapter.MyViewHolder>{

    private List<itemModel> list;
    private Context context;

    public itemAdapter(Context context, List<itemModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public itemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot is needed because RecyclerView attaches the row view
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_bracelet, parent, false);

        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(itemAdapter.MyViewHolder holder, int position) {

                // The model is final so the click listener below can capture it. The listener is
                // set again on every bind, so a recycled holder opens the item now at this
                // position.
                final itemModel model = list.get(position);

                Picasso.with(context).load(model.getItemKucukResim()).into(holder.ivKucukResim);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DetayResim.class);
                        // The int id is sent as a String, so DetayResim has to read it as a string
                        // extra.
                        intent.putExtra("id", String.valueOf( model.getItemId()));
                        intent.putExtra("kucuk_resim", model.getItemKucukResim());
                        intent.putExtra("referans_resim", model.getItemReferansResim());

                        context.startActivity(intent);
                    }
                });




    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivKucukResim;
        public MyViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder and reused each time the holder is
            // bound.
            ivKucukResim = itemView.findViewById(R.id.ivKucukResim);
        }
    }
}
