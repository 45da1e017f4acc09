/*
 * Stand-in for Realm Java (io.realm.Realm), whose storage engine is native only. Keeps the objects of
 * each RealmModel class in memory for the life of the process: queries, write transactions (one at
 * a time), primary keys, deletes, and live results that refresh after each commit and call their
 * change listeners. No thread confinement and no files.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** A block run inside a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    /** Objects per class; lists are replaced, never changed in place, so readers see whole states. */
    static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();

    private boolean inTransaction;
    private boolean closed;
    private Map<Class<?>, List<Object>> before;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != applicationContext) {
            // another application start: what an earlier one held in memory is gone (results still held stay live)
            store.clear();
        }
        applicationContext = app;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return new Realm();
    }

    /** Drops every stored object. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // This clears the store even while instances are still open, and it always returns true,
        // where Realm throws IllegalStateException if any instance of the configuration is still
        // open.
        synchronized (store) {
            store.clear();
        }
        refreshResults();
        return true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        // A second beginTransaction on the same thread passes this reentrant lock and overwrites
        // the snapshot, where Realm throws IllegalStateException because a write transaction is
        // already open.
        writeLock.lock();
        inTransaction = true;
        synchronized (store) {
            before = new HashMap<>(store);
        }
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a transaction.");
        inTransaction = false;
        before = null;
        writeLock.unlock();
        // Here results re-run and listeners fire on the committing thread before this returns,
        // where Realm delivers change notifications later, through the looper of each thread that
        // registered them.
        refreshResults();
    }

    /** Restores which objects are stored; field changes made in the block stay. */
    public void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a transaction.");
        synchronized (store) {
            store.clear();
            store.putAll(before);
        }
        inTransaction = false;
        before = null;
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void insert(RealmModel object) {
        checkInTransaction();
        synchronized (store) {
            List<Object> list = new ArrayList<>(listOf(object.getClass()));
            // A stored object with the same primary key is replaced, and the given object itself
            // is stored, so it counts as managed; Realm's insert throws
            // RealmPrimaryKeyConstraintException on a duplicate key and stores a copy, leaving the
            // given object unmanaged.
            Object key = primaryKeyOf(object);
            if (key != null) {
                for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
                    if (key.equals(primaryKeyOf(it.next()))) it.remove();
                }
            }
            list.add(object);
            store.put(object.getClass(), list);
        }
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) insert(object);
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (store) {
            store.clear();
        }
    }

    public void removeAllChangeListeners() {
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only the flag is set, and nothing here checks it, so queries and writes on a closed
        // instance still work, where Realm throws IllegalStateException.
        closed = true;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static List<Object> listOf(Class<?> clazz) {
        synchronized (store) {
            List<Object> list = store.get(clazz);
            return list != null ? list : new ArrayList<>();
        }
    }

    static void remove(Object object) {
        synchronized (store) {
            List<Object> list = new ArrayList<>(listOf(object.getClass()));
            list.removeIf(o -> o == object);
            store.put(object.getClass(), list);
        }
    }

    static boolean contains(Object object) {
        for (Object o : listOf(object.getClass())) {
            if (o == object) return true;
        }
        return false;
    }

    static void register(RealmResults<?> results) {
        synchronized (liveResults) {
            liveResults.add(new WeakReference<>(results));
        }
    }

    /** Re-runs the queries of all live results and tells their listeners. */
    static void refreshResults() {
        List<RealmResults<?>> current = new ArrayList<>();
        synchronized (liveResults) {
            for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) it.remove();
                else current.add(results);
            }
        }
        for (RealmResults<?> results : current) results.refresh();
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object value(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage());
        }
    }

    private static Object primaryKeyOf(Object object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    try {
                        return f.get(object);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
