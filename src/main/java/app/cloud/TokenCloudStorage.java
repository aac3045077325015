package app.cloud;

import java.util.HashMap;

/**
 * A cloud service that logs in with its own OAuth tokens, kept in a saved-state string.
 */
public interface TokenCloudStorage {
    /**
     * @return the tokens of the login, or null when nothing is saved and interactive is false, or
     *         when the token response could not be read
     */
    HashMap<String, Object> loginWithSavedState(String savedState, boolean interactive);
}
