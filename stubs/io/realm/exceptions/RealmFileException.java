/*
 * Stand-in for Realm Java's io.realm.exceptions.RealmFileException (the in-memory store opens no
 * file, so it is never thrown here).
 */
package io.realm.exceptions;

public class RealmFileException extends RealmException {
    public RealmFileException(String detailMessage) {
        super(detailMessage);
    }
}
