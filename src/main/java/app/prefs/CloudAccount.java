package app.prefs;

/**
 * Holds one account's keys, refresh token, profile data and their expiry times, plus a status that
 * can be changed later.
 */
public class CloudAccount {
    private String accessKey;
    private String accessSecret;
    private long expiresAt;
    private String refreshToken;
    private long refreshExpiresAt;
    private String userName;
    private long nameExpiresAt;
    private String email;
    private long emailExpiresAt;
    private int status;
    private String avatarUrl;

    public CloudAccount(String accessKey, String accessSecret, long expiresAt, String refreshToken, long refreshExpiresAt, String userName, long nameExpiresAt, String email, long emailExpiresAt, String avatarUrl, int status) {
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.expiresAt = expiresAt;
        this.refreshToken = refreshToken;
        this.refreshExpiresAt = refreshExpiresAt;
        this.userName = userName;
        this.nameExpiresAt = nameExpiresAt;
        this.email = email;
        this.emailExpiresAt = emailExpiresAt;
        this.avatarUrl = avatarUrl;
        this.status = status;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshExpiresAt() {
        return refreshExpiresAt;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public long getNameExpiresAt() {
        return nameExpiresAt;
    }

    public String getEmail() {
        return email;
    }

    public long getEmailExpiresAt() {
        return emailExpiresAt;
    }

    /**
     * True only when key, secret, refresh token, user name and email are all non-empty. A null in
     * any of them throws a NullPointerException. The avatar URL is not required.
     */
    public boolean isComplete() {
        return !getAccessKey().isEmpty() && !getAccessSecret().isEmpty() && !getRefreshToken().isEmpty() && !getUserName().isEmpty() && !getEmail().isEmpty();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Joins key, secret, refresh token, name, email and avatar URL with "." in that order. A
        // value that contains a dot cannot be split back apart reliably.
        return getAccessKey() + "." + getAccessSecret() + "." + getRefreshToken() + "." + getUserName() + "." + getEmail() + "." + getAvatarUrl();
    }
}
