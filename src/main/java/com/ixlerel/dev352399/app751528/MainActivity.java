/*
 * A launcher screen lists the titles from one string array in a two-column grid and, on a tap,
 * starts the activity whose class name sits at the same index in a second array.
 */
package com.ixlerel.dev352399.app751528;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a grid of the app's screens by title; a tap opens that screen.
 */
public class MainActivity extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.launcher_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        // The two arrays are parallel: entry i of classes is the activity opened for title i, so
        // they must keep the same order and classes must be at least as long as titles.
        final String[] classes = getResources().getStringArray(R.array.launcher_classes);
        final String[] titles = getResources().getStringArray(R.array.launcher_titles);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View tile = LayoutInflater.from(parent.getContext()).inflate(R.layout.launcher_tile, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made to
                // hold the tile.
                return new RecyclerView.ViewHolder(tile) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when tapped, not when bound, so a recycled tile
                        // opens the screen it currently shows; each class entry must be a full
                        // class name in this app's package.
                        startActivity(new Intent().setClassName(MainActivity.this, classes[holder.getAdapterPosition()]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The grid's size comes from titles alone.
                return titles.length;
            }
        });
    }
}
