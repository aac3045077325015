/*
 * Signs the app in to OneDrive through the OAuth 2.0 endpoints of the Microsoft identity platform,
 * on top of the CloudRail OneDrive service. Unlike the snake_case JSON replies, this class stores
 * tokens under camelCase keys: refreshToken, accessToken and expireIn. refreshTokens and
 * exchangeCodeForTokens convert the reply keys, and getRefreshToken and getAccessToken read the
 * saved state with those same keys. loginWithSavedState refreshes when both tokens are saved.
 * Otherwise, only when interactive, it runs the blocking consent flow of awaitAuthCode.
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
import com.cloudrail.si.services.OneDrive;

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

public class OneDriveAuth extends OneDrive implements TokenCloudStorage {
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String redirectUri;


	public OneDriveAuth(Context context, String clientId, String clientSecret, String redirectUri, String state) {
		super(context, clientId, clientSecret, redirectUri, state);
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
	}

	private String buildAuthUrl() {
		// offline_access is the scope that makes the service issue a refresh token. The scope and
		// the redirect URI are URL-encoded.
		return "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?" + "client_id=" + this.clientId + "&scope=" + Uri.encode("files.readwrite offline_access") + "&response_type=code&redirect_uri=" + Uri.encode(this.redirectUri);
	}

	private String getTokenUrl() {
		return "https://login.microsoftonline.com/common/oauth2/v2.0/token";
	}

	/**
	 * Returns null when tokens are missing and interactive is false, or when a token reply cannot
	 * be parsed. For example, a saved state {code, refreshToken, accessToken} gives {code: saved
	 * code, refreshToken: new, accessToken: new, expireIn: 3600}. The expiry is fixed and is not
	 * taken from the reply.
	 */
	@Override
	public HashMap<String, Object> loginWithSavedState(String savedState, boolean interactive) {
		String refreshToken = null;
		String accessToken = null;
		if (savedState != null) {
			refreshToken = this.getRefreshToken(savedState);
			accessToken = this.getAccessToken(savedState);
		}

		HashMap returnValue = new HashMap();
		HashMap tokens;
		if (refreshToken != null && accessToken != null) {
			returnValue.put("code", extractCode(savedState));
			tokens = this.refreshTokens(refreshToken);
		} else {
			if (!interactive) {
				return null;
			}
			String returnedCode = this.awaitAuthCode();
			returnValue.put("code", returnedCode);
			tokens = this.exchangeCodeForTokens(returnedCode);
		}
		// A token response that could not be read ends the login without tokens.
		if (tokens == null) {
			return null;
		}
		// These keys must match the camelCase keys written by refreshTokens and
		// exchangeCodeForTokens. A snake_case key here would read null.
		refreshToken = (String) tokens.get("refreshToken");
		accessToken = (String) tokens.get("accessToken");

		returnValue.put("refreshToken", refreshToken);
		returnValue.put("accessToken", accessToken);
		returnValue.put("expireIn", 3600);
		return returnValue;
	}

	/**
	 * Takes "code" from the first JSON object of the saved state, so a refresh carries over the
	 * code from the first consent.
	 */
	public String extractCode(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return (String) loginInfo.get("code");
	}

	//OAUTH
	public String awaitAuthCode() {
		// The activity is told to capture the query key code on redirect to redirectUri. This
		// method must not run on the main thread, because it waits while the activity start is
		// queued on the main looper.
		ArrayList queryKeys = new ArrayList();
		queryKeys.add("code");
		Intent authIntent = new Intent(this.context, AuthenticationActivity.class);
		authIntent.putExtra("authorizationURL", this.buildAuthUrl());
		authIntent.putExtra("queryKeys", queryKeys);
		authIntent.putExtra("authDialogText", "Redirect to OneDrive...");
		authIntent.putExtra("redirectUri", this.redirectUri);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
		// an Activity.
		if (!(this.context instanceof Activity)) {
			authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		AtomicReference webviewIsOpen = AwaitCodeRedirect.isWebViewOpened;
		synchronized (webviewIsOpen) {
			//means webview is opened
			webviewIsOpen.set(true);
			// The flag is set before the start is posted, so the loop below waits instead of
			// seeing a stale false.
			Handler callLoginDialog = new Handler(context.getMainLooper());
			callLoginDialog.post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(authIntent);
				}
			});

			// wait releases the monitor so another thread can clear the flag and notify. The loop
			// re-checks the flag, so interrupts and spurious wakeups wait again.
			while (AwaitCodeRedirect.isWebViewOpened.get().booleanValue()) {
				try {
					AwaitCodeRedirect.isWebViewOpened.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A null result map is treated as cancellation and thrown.
			Map queryValues = (Map) AwaitCodeRedirect.queryKeyValuesReference.get();
			if (queryValues != null) {
				return (String) queryValues.get("code");
			} else {
				throw new RuntimeException("Authentication was cancelled");
			}
		}
	}


	/**
	 * Sends a refresh_token grant and maps the reply's access_token and refresh_token to
	 * accessToken and refreshToken. A reply that is not JSON, or that lacks either key, returns
	 * null.
	 */
	public HashMap<String, String> refreshTokens(String currentRefreshToken) {
		HashMap params = new HashMap();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", currentRefreshToken);
		params.put("client_id", this.clientId);
		params.put("client_secret", this.clientSecret);
		String response = HttpRequest.request(this.getTokenUrl(), "POST", params);
		String accessToken = null;
		String refreshToken = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			accessToken = (String) jsonObject.get("access_token");
			refreshToken = (String) jsonObject.get("refresh_token");
		} catch (JSONException e) {
			// The parse failure is printed only in debug mode, and in every mode the method
			// returns null.
			if (Launcher.debugEnabled) {
				e.printStackTrace();
			}
			return null;
		}
		if (Launcher.debugEnabled) {
			LogWriter.log("CloudRail", "access_token: " + accessToken.substring(1, 10));
			LogWriter.log("CloudRail", "refresh_token: " + refreshToken.substring(1, 10));
		}
		HashMap returnValue = new HashMap();
		returnValue.put("accessToken", accessToken);
		returnValue.put("refreshToken", refreshToken);
		return returnValue;
	}

	/**
	 * redirect_uri must match the value sent in buildAuthUrl. The tokens come back under camelCase
	 * keys, or null is returned if parsing fails.
	 */
	public HashMap<String, String> exchangeCodeForTokens(String authCode) {
		HashMap params = new HashMap();
		params.put("code", authCode);
		params.put("grant_type", "authorization_code");
		params.put("client_id", this.clientId);
		params.put("client_secret", this.clientSecret);
		params.put("redirect_uri", this.redirectUri);
		String response = HttpRequest.request(this.getTokenUrl(), "POST", params);
		if (Launcher.debugEnabled) {
			Log.d("CloudRail", "login:" + (response != null ? "response received" : "no response"));
		}
		String accessToken = null;
		String refreshToken = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			refreshToken = (String) jsonObject.get("refresh_token");
			accessToken = (String) jsonObject.get("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		if (Launcher.debugEnabled) {
			LogWriter.log("Cloudrail", "refresh_token" + refreshToken.substring(1, 10));
			LogWriter.log("Cloudrail", "access_token" + accessToken.substring(1, 10));
		}
		HashMap returnValue = new HashMap();
		returnValue.put("refreshToken", refreshToken);
		returnValue.put("accessToken", accessToken);
		return returnValue;
	}

	/**
	 * Reads the camelCase key. It returns null when the saved state parses to no object or lacks
	 * the key.
	 */
	public String getRefreshToken(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return loginInfo == null ? null : (String) loginInfo.get("refreshToken");
	}

	public String getAccessToken(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return loginInfo == null ? null : (String) loginInfo.get("accessToken");
	}
}
