/*
 * Stand-in for Realm 1.x (io.realm.exceptions.RealmException), written for this project: the error
 * the in-memory object store throws when a write or a JSON mapping fails.
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
