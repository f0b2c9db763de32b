/*
 * Stand-in for Realm 1.x (io.realm.annotations.PrimaryKey), written for this project: marks the
 * field the in-memory object store matches rows by.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field whose value identifies a row; copyToRealmOrUpdate and the JSON upserts update the row
 * holding the same value in place.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
