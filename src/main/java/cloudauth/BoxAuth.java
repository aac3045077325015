/*
 * Signs the app in to Box through OAuth 2.0 on top of the CloudRail Box service, producing a map
 * of tokens either from a saved login state or from a fresh consent in the authentication
 * activity. loginWithSavedState reads both tokens from the saved JSON. If both are present it
 * calls refreshTokens. If not, and only when interactive, awaitAuthCode blocks until the activity
 * reports a code, and exchangeCodeForTokens trades that code at the token endpoint. awaitAuthCode
 * coordinates with the activity through the static flag and result reference of AwaitCodeRedirect.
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
import com.cloudrail.si.services.Box;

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

public class BoxAuth extends Box implements TokenCloudStorage {
	/**
	 * These hold the constructor arguments that are also passed to the Box superclass, because the
	 * OAuth helpers below build their own requests from them.
	 */
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String redirectUri;

	public BoxAuth(Context context, String clientId, String clientSecret, String redirectUri, String state) {
		super(context, clientId, clientSecret, redirectUri, state);
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
	}

	private String buildAuthUrl() {
		// The redirect URI is URL-encoded; clientId is given URL-safe.
		return "https://account.box.com/api/oauth2/authorize?client_id=" + this.clientId + "&redirect_uri=" + Uri.encode(this.redirectUri) + "&response_type=code";
	}

	private String getTokenUrl() {
		return "https://api.box.com/oauth2/token";
	}

	/**
	 * Returns null when the saved state lacks usable tokens and interactive is false, or when a
	 * token reply cannot be parsed. The refresh path needs both tokens in the saved state, so a
	 * state holding only a refresh token goes through full consent. For example, a state with
	 * code, refresh_token and access_token gives a map with the saved code, the two new tokens and
	 * expires_in, which is fixed at 3600 and not taken from the reply.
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
		refreshToken = (String) tokens.get("refresh_token");
		accessToken = (String) tokens.get("access_token");

		returnValue.put("refresh_token", refreshToken);
		returnValue.put("access_token", accessToken);
		returnValue.put("expires_in", 3600);
		return returnValue;
	}

	/**
	 * Reads "code" from the first JSON object of the saved state, so a refresh keeps reporting the
	 * code from the original consent.
	 */
	public String extractCode(String savedState) {
		HashMap loginInfo = CloudRailHandler.parseFirstJsonObject(savedState);
		return (String) loginInfo.get("code");
	}

	//OAUTH
	public String awaitAuthCode() {
		// Asks the activity to capture the query key code on redirect to redirectUri. This method
		// must not run on the main thread, because it waits while the activity start is queued on
		// the main looper, and blocking that looper would stop the start from ever running.
		ArrayList queryKeys = new ArrayList();
		queryKeys.add("code");
		Intent authIntent = new Intent(this.context, AuthenticationActivity.class);
		authIntent.putExtra("authorizationURL", this.buildAuthUrl());
		authIntent.putExtra("queryKeys", queryKeys);
		authIntent.putExtra("authDialogText", "Redirect to Box...");
		authIntent.putExtra("redirectUri", this.redirectUri);
		// Starting an activity from a context that is not an Activity, such as an application
		// context, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(this.context instanceof Activity)) {
			authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		AtomicReference webviewIsOpen = AwaitCodeRedirect.isWebViewOpened;
		synchronized (webviewIsOpen) {
			//means webview is opened
			webviewIsOpen.set(true);
			// The flag is set to true before the start is posted, so the wait loop cannot see a
			// stale false and return at once.
			Handler callLoginDialog = new Handler(context.getMainLooper());
			callLoginDialog.post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(authIntent);
				}
			});

			// wait releases the monitor so another thread can clear the flag and notify on this
			// same object. The loop re-checks the flag, so interrupts and spurious wakeups just
			// wait again.
			while (AwaitCodeRedirect.isWebViewOpened.get().booleanValue()) {
				try {
					AwaitCodeRedirect.isWebViewOpened.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A null result map counts as cancellation and is thrown rather than returned as a
			// null code.
			Map queryValues = (Map) AwaitCodeRedirect.queryKeyValuesReference.get();
			if (queryValues != null) {
				return (String) queryValues.get("code");
			} else {
				throw new RuntimeException("Authentication was cancelled");
			}
		}
	}


	/**
	 * Posts a refresh_token grant with the client credentials. JSONObject.get throws on a missing
	 * key, so a reply that lacks either token or is not JSON yields null.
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
			e.printStackTrace();
			return null;
		}
		if (Launcher.debugEnabled) {
			LogWriter.log("CloudRail", "access_token received");
			LogWriter.log("CloudRail", "refresh_token received");
		}
		HashMap returnValue = new HashMap();
		returnValue.put("access_token", accessToken);
		returnValue.put("refresh_token", refreshToken);
		return returnValue;
	}

	/**
	 * redirect_uri must equal the one sent in buildAuthUrl, as OAuth 2.0 requires. Returns null on
	 * an unreadable reply or a missing token key.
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
			Log.d("CloudRail", "box login:" + (response != null ? "response received" : "no response"));
		}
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
	 * Null when the saved state gives no JSON object or has no such key, which sends
	 * loginWithSavedState to the consent flow.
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
