/*
 * A static helper for the whole process; getDataBaseLocal returns null before initializeInstance.
 */
package com.fentaza.exercises.db;

/**
 * Holds the one local store of the process, set up by the application.
 */
public class DataBaseManagerLocal {

    private static DatabaseHelperLocal instance;

    public static synchronized void initializeInstance(DatabaseHelperLocal helper) {
        // A different helper closes the old one; passing the same one again is a no-op.
        if (instance != null && instance != helper) {
            instance.close();
        }
        instance = helper;
    }

    public static synchronized DatabaseHelperLocal getDataBaseLocal() {
        return instance;
    }
}
