/*
 * Stand-in for Realm 1.x (io.realm.annotations.RealmClass), written for this project: a marker
 * only, the in-memory object store treats every RealmObject subclass as a model.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
