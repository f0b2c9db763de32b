/*
 * Stand-in for Realm 1.x (io.realm.RealmObject), written for this project: base class of the
 * models kept by the in-memory object store that replaces Realm's native database.
 */
package io.realm;

/**
 * Base class of a model. An object held by a store (returned by createObject, copyToRealm or a
 * query) is managed: its fields are the row itself. Any other instance is a plain object.
 */
public abstract class RealmObject {

    /** Store holding this object as a row, or null when unmanaged or deleted. Not serialized. */
    transient Realm.Store store;

    /**
     * Removes this row from its store. Must be called inside a write transaction.
     */
    public void deleteFromRealm() {
        Realm.Store rowStore = store;
        if (rowStore == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted");
        }
        synchronized (rowStore) {
            rowStore.checkWrite();
            rowStore.delete(this);
        }
    }
}
