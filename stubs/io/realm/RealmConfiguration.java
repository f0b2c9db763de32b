/*
 * Stand-in for Realm 1.x (io.realm.RealmConfiguration), written for this project: names the
 * in-memory store a Realm opens, by the file path the real database would have used.
 */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Configuration of a Realm; instances opened with equal paths share one store.
 */
public class RealmConfiguration {

    /** Absolute path of the database file, the key of the store. */
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final File folder;
        private String name = "default.realm";

        /**
         * The store lives (by name) in the context's files directory.
         */
        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, name).getAbsolutePath());
        }
    }
}
