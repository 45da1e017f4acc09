/*
 * Stand-in for Realm Java's io.realm.OrderedRealmCollection.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
