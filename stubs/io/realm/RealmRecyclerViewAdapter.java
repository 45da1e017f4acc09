/*
 * Stand-in for io.realm.RealmRecyclerViewAdapter (Realm's android-adapters library): a RecyclerView
 * adapter over an OrderedRealmCollection that, with autoUpdate, redraws after each change of live
 * results.
 */
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private OrderedRealmCollection<T> adapterData;
    private final boolean autoUpdate;
    /**
     * Full redraw; Realm's adapter notifies per changed item range.
     */
    private final RealmChangeListener<RealmResults<T>> listener = results -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
        // Subscribes at construction; Realm's adapter subscribes on attach to a RecyclerView and
        // unsubscribes on detach.
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return adapterData != null && index >= 0 && index < adapterData.size() ? adapterData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (autoUpdate && adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).removeChangeListener(listener);
        }
        adapterData = data;
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
        notifyDataSetChanged();
    }
}
