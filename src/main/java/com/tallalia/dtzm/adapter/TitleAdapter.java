/*
 * Renders a row of category titles in which one, the chosen index, is shown larger and bold. A tap
 * moves the choice, reports the position to OnItemClick and rebinds every row, so the previous
 * choice returns to the normal style.
 */
package com.tallalia.dtzm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.inter.OnItemClick;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {
    private Context context;
    private ArrayList<String> arrayList;
    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    private int chosen = 0;
    private OnItemClick onItemClick;


    public TitleAdapter(Context context, ArrayList<String> arrayList, OnItemClick onItemClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_title, parent, false);
        return new TitleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleHolder holder, int position) {
        holder.textView.setText(arrayList.get(position));
        if (position == chosen) {
            // Sizes are in sp: 20 and bold for the chosen title, 16 and plain for the others; both
            // branches set them because views are recycled.
            holder.textView.setTextSize(20);
            holder.textView.getPaint().setFakeBoldText(true);
        } else {
            holder.textView.setTextSize(16);
            holder.textView.getPaint().setFakeBoldText(false);
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, and the callback runs before the
                // rebind.
                chosen = position;
                onItemClick.onItemClick(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class TitleHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root must be a TextView for this cast to hold.
            textView = (TextView) itemView;
        }
    }
}
