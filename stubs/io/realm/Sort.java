/*
 * Stand-in for Realm 1.x (io.realm.Sort), written for this project: the sort orders of the
 * in-memory object store that replaces Realm's native database.
 */
package io.realm;

/**
 * Order of a sorted query.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
