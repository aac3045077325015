/*
 * Receives the finished MigrateResult from MigrateTask on the UI thread.
 */
package app.prefs;

interface MigrateCallback {
    void onResult(MigrateResult migrateResult);

}
