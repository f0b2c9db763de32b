/*
 * Stand-in for Realm 1.x (io.realm.RealmList), written for this project: a plain list of model
 * objects, used unmanaged or as a field of a row of the in-memory object store.
 */
package io.realm;

import java.util.ArrayList;

/**
 * List field of a model. The store copies its elements into rows when the owner is copied in.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {

    /**
     * Returns the first element; throws IndexOutOfBoundsException when the list is empty.
     */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty");
        }
        return get(0);
    }
}
