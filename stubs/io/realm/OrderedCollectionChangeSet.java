/*
 * Stand-in for Realm Java's io.realm.OrderedCollectionChangeSet: handed to listeners after a
 * commit; this store reports the change as a whole, without per-row ranges.
 */
package io.realm;

public class OrderedCollectionChangeSet {
}
