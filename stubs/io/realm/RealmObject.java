/*
 * Stand-in for Realm Java's io.realm.RealmObject: base of stored classes; deleteFromRealm drops the
 * object from the in-memory store (see Realm).
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    public final boolean isValid() {
        return Realm.contains(this);
    }

    public boolean isManaged() {
        return Realm.contains(this);
    }
}
