/*
 * Stand-in for Realm Java's io.realm.RealmResults: the live result of a query. After every commit
 * the query runs again and the change listeners are called, on the looper of the thread that
 * added them when it has one.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private volatile List<E> rows;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> listenerKeys = new CopyOnWriteArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.rows = query.evaluate();
        Realm.register(this);
    }

    void refresh() {
        rows = query.evaluate();
        for (Runnable listener : listeners) listener.run();
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Fixed true, while Realm's turns false once its Realm is closed.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Realm's async queries report false until loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        for (E e : new ArrayList<>(rows)) Realm.remove(e);
        return true;
    }

    private void add(Object key, Runnable call) {
        // Without a looper the listener runs on the thread calling refresh; Realm instead throws
        // IllegalStateException when registering there.
        Looper looper = Looper.myLooper();
        Handler handler = looper != null ? new Handler(looper) : null;
        listeners.add(() -> {
            if (handler != null) handler.post(call);
            else call.run();
        });
        listenerKeys.add(key);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        add(listener, () -> listener.onChange(this, new OrderedCollectionChangeSet()));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        add(listener, () -> listener.onChange(this));
    }

    public void removeChangeListener(Object listener) {
        int i = listenerKeys.indexOf(listener);
        if (i >= 0) {
            listenerKeys.remove(i);
            listeners.remove(i);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        listenerKeys.clear();
    }
}
