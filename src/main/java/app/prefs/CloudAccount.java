package app.prefs;

/**
 * Holds one recording's list entry: its name, length, date, quality, size and path, plus a cloud
 * sync status that can be changed later.
 */
public class CloudAccount {
    private String name;
    private String length;
    private long modifiedAt;
    private String date;
    private long refreshExpiresAt;
    private String quality;
    private long nameExpiresAt;
    private String size;
    private long sizeInBytes;
    private int status;
    private String path;

    public CloudAccount(String name, String length, long modifiedAt, String date, long refreshExpiresAt, String quality, long nameExpiresAt, String size, long sizeInBytes, String path, int status) {
        this.name = name;
        this.length = length;
        this.modifiedAt = modifiedAt;
        this.date = date;
        this.refreshExpiresAt = refreshExpiresAt;
        this.quality = quality;
        this.nameExpiresAt = nameExpiresAt;
        this.size = size;
        this.sizeInBytes = sizeInBytes;
        this.path = path;
        this.status = status;
    }

    public String getLength() {
        return length;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public String getDate() {
        return date;
    }

    public long getRefreshExpiresAt() {
        return refreshExpiresAt;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getQuality() {
        return quality;
    }

    public long getNameExpiresAt() {
        return nameExpiresAt;
    }

    public String getSize() {
        return size;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * True only when name, length, date, quality and size are all non-empty. A null in any of them
     * throws a NullPointerException. The path is not required.
     */
    public boolean hasDetails() {
        return !getName().isEmpty() && !getLength().isEmpty() && !getDate().isEmpty() && !getQuality().isEmpty() && !getSize().isEmpty();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Joins name, length, date, quality, size and path with "." in that order. A
        // value that contains a dot cannot be split back apart reliably.
        return getName() + "." + getLength() + "." + getDate() + "." + getQuality() + "." + getSize() + "." + getPath();
    }
}
