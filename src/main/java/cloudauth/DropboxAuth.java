/*
 * Signs the app in to Dropbox through OAuth 2.0 on top of the CloudRail Dropbox service.
 * loginWithSavedState looks for both tokens in the saved state. With both present,
 * refreshAccessToken fetches a new access token. Otherwise, only when interactive, awaitAuthCode
 * opens the authentication activity and blocks for a code, which exchangeCodeForTokens trades for
 * a refresh token and an access token. The two paths return different maps: the refresh path holds
 * only access_token.
 */
package cloudauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cloudrail.si.servicecode.commands.AwaitCodeRedirect;
import com.cloudrail.si.servicecode.commands.awaitCodeRedirect.AuthenticationActivity;
import com.cloudrail.si.services.Dropbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import name.markus.droesser.tapeatalk.Launcher;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.HttpRequest;

import app.cloud.CloudRailHandler;
import app.cloud.TokenCloudStorage;

import name.markus.droesser.tapeatalk.LogWriter;

public class DropboxAuth extends Dropbox implements TokenCloudStorage {
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String redirectUri;


	public DropboxAuth(Context context, String clientId, String clientSecret, String redirectUri, String state) {
		super(context, clientId, clientSecret, redirectUri, state);
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
	}

	private String buildAuthUrl() {
		// token_access_type=offline asks Dropbox to issue a refresh token along with the access
		// token, and refreshAccessToken relies on that token later.
		return "https://www.dropbox.com/oauth2/authorize?client_id=" + this.clientId + "&redirect_uri=" + Uri.encode(this.redirectUri) + "&response_type=code&token_access_type=offline";
	}

	private String getTokenUrl() {
		return "https://api.dropbox.com/oauth2/token";
	}

	/**
	 * Returns null when no usable tokens are saved and interactive is false, or when parsing
	 * fails. For example, a saved state with both tokens returns just {access_token}, while a
	 * consent returns {refresh_token, access_token}, and neither map carries a code or an expiry.
	 */
	@Override
	public HashMap<String, Object> loginWithSavedState(String savedState, boolean interactive) {
		String refreshToken = null;
		String accessToken = null;
		if (savedState != null) {
			refreshToken = this.getRefreshToken(savedState);
			accessToken = this.getAccessToken(savedState);
		}
		if (refreshToken != null && accessToken != null) {

			return this.refreshAccessToken(refreshToken);

		} else if (interactive) {
			//OAuth
			String authCode = this.awaitAuthCode();
			HashMap tokens = this.exchangeCodeForTokens(authCode);
			if (Launcher.debugEnabled && tokens != null) {
				Log.d("CloudRail", "added tokens in Dropbox.updateTokens(): " + tokens.keySet());
			}
			return tokens;
		}
		return null;
	}

	/**
	 * Requests a new access token from Dropbox.
	 *
	 * @param refreshToken the stored refresh token
	 * @return map holding the new access_token, or null if the response could not be parsed
	 */
	public HashMap<String, Object> refreshAccessToken(String refreshToken) {
		// The reply's refresh_token is never read. A reply without access_token makes
		// JSONObject.get throw, and the method returns null.
		HashMap returnValue = new HashMap();
		HashMap params = new HashMap();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		String response = HttpRequest.request(getTokenUrl(), "POST", params);
		String accessToken = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			accessToken = (String) jsonObject.get("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		if (Launcher.debugEnabled) {
			LogWriter.log("Cloudrail", "access_token received");
		}
		returnValue.put("access_token", accessToken);
		return returnValue;
	}


	//OAUTH
	public String awaitAuthCode() {
		// The consent flow blocks the caller until the activity clears the shared flag. It must
		// not run on the main thread, because the activity start is queued on the main looper that
		// the wait would block.
		ArrayList queryKeys = new ArrayList();
		queryKeys.add("code");
		Intent authIntent = new Intent(this.context, AuthenticationActivity.class);
		authIntent.putExtra("authorizationURL", this.buildAuthUrl());
		authIntent.putExtra("queryKeys", queryKeys);
		authIntent.putExtra("authDialogText", "Redirect to Dropbox...");
		authIntent.putExtra("redirectUri", this.redirectUri);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the activity.
		if (!(this.context instanceof Activity)) {
			authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		AtomicReference webviewIsOpen = AwaitCodeRedirect.isWebViewOpened;
		synchronized (webviewIsOpen) {
			//means webview is opened
			webviewIsOpen.set(true);
			Handler callLoginDialog = new Handler(context.getMainLooper());
			callLoginDialog.post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(authIntent);
				}
			});

			// wait releases the monitor so another thread can clear the flag and notify.
			// Re-checking the flag makes interrupts and spurious wakeups wait again.
			while (AwaitCodeRedirect.isWebViewOpened.get().booleanValue()) {
				try {
					AwaitCodeRedirect.isWebViewOpened.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A null result map means the consent was cancelled, and this is reported by throwing.
			Map queryValues = (Map) AwaitCodeRedirect.queryKeyValuesReference.get();
			if (queryValues != null) {
				return (String) queryValues.get("code");
			} else {
				throw new RuntimeException("Authentication was cancelled");
			}
		}
	}

	/**
	 * Completes the authorization-code grant with the same redirect_uri as buildAuthUrl. Returns
	 * null if the reply is not JSON or lacks either token.
	 */
	public HashMap<String, Object> exchangeCodeForTokens(String authCode) {
		HashMap params = new HashMap();
		params.put("code", authCode);
		params.put("grant_type", "authorization_code");
		params.put("client_id", this.clientId);
		params.put("client_secret", this.clientSecret);
		params.put("redirect_uri", this.redirectUri);
		String response = HttpRequest.request(this.getTokenUrl(), "POST", params);
		String refreshToken = null;
		String accessToken = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			refreshToken = (String) jsonObject.get("refresh_token");
			accessToken = (String) jsonObject.get("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		if (Launcher.debugEnabled) {
			LogWriter.log("Cloudrail", "refresh_token received");
			LogWriter.log("Cloudrail", "access_token received");
		}
		HashMap returnValue = new HashMap();
		returnValue.put("refresh_token", refreshToken);
		returnValue.put("access_token", accessToken);
		return returnValue;
	}

	/**
	 * Null when the saved state parses to no object or lacks the key, which makes
	 * loginWithSavedState skip the refresh path.
	 */
	public String getRefreshToken(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return loginInfo == null ? null : (String) loginInfo.get("refresh_token");
	}

	public String getAccessToken(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return loginInfo == null ? null : (String) loginInfo.get("access_token");
	}
}
