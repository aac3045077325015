package app.prefs;

/**
 * This class encapsulates a voice recording file that should be migrated to the new storage location
 */
class MigrationItem {
    public String sourcePath;
    public String destDir;
    public boolean migrated;

    @Override
    public boolean equals(Object o) {
        // Compares path, destination and the migrated flag, which matches the fields hashCode
        // uses.
        return o instanceof MigrationItem && sourcePath.equals(((MigrationItem) o).sourcePath) && destDir.equals(((MigrationItem) o).destDir) && migrated == ((MigrationItem) o).migrated;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return (sourcePath + destDir + migrated).hashCode();
    }
}
