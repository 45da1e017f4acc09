/*
 * Stand-in for Realm Java's io.realm.RealmModel (marker of classes Realm stores).
 */
package io.realm;

public interface RealmModel {
}
