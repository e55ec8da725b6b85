/*
 * A RecyclerView adapter that owns a list of items and leaves view creation and binding to
 * subclasses. Each holder's row view gets a click listener when it is created. At click time the
 * listener asks for the holder's current position and sends it to onItemClick. Every change to the
 * list goes through the setData or addData methods or removeItem, and each one calls
 * notifyDataSetChanged, so the whole list is redrawn.
 */
package com.zenvatro.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a copy of the data it is given: subclasses make the row view and bind an item to it; a tap on
 * a row comes to {@link #onItemClick} with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> implements AdapterView.OnItemClickListener {

    /**
     * getData hands out this same list, so a change made through it shows only after the next
     * notify call.
     */
    protected final List<T> items = new ArrayList<>();

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    public abstract void onBindItem(RecyclerHolder holder, T item, int position);

    /**
     * Does nothing by default; subclasses override it. Its parent argument is always null when it
     * is called by this adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerHolder holder = new RecyclerHolder(onCreateItemView(parent, viewType));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so it is correct after items
            // move; it is NO_POSITION while the row is being removed or the data change is still
            // pending.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // getItemId is the Adapter default unless a subclass overrides it.
                onItemClick(null, v, position, getItemId(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        onBindItem(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /** The item at a position, or null where a subclass shows more rows than it holds items. */
    public T getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getData() {
        return items;
    }

    public void setData(Collection<? extends T> items) {
        setData(items, false);
    }

    @SafeVarargs
    public final void setData(T... items) {
        setData(Arrays.asList(items), false);
    }

    /** Replaces the items, or appends them when append is true. */
    public void setData(Collection<? extends T> items, boolean append) {
        // Passing null with append false just clears the list.
        if (!append) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        setData(items, true);
    }

    public void addData(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from the List.
        items.remove(position);
        notifyDataSetChanged();
    }
}
