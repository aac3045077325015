package app.prefs;

/**
 * This is the result of a migration, indicating for each voice recording file whether it could be
 * migrated to the new directory.
 */
class MigrateResult {
    /**
     * The same array passed to the task, with migrated set on each item.
     */
    public MigrationItem[] items;
}
