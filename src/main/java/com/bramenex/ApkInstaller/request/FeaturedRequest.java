/*
 * Asks the backend for featured content for a given mode and index, sending a JSON body with an
 * empty entry list. The parsed FeaturedResponse goes to showFeatured and a VolleyError goes to
 * showError on the current listener. The backend URL comes from the "backend" string in the
 * "prefs" shared preferences, with a default when it is unset. Requests carry this object's tag,
 * so cancel() drops any still pending under it. A listener left null, or cleared before delivery,
 * means the result is ignored.
 */
package com.bramenex.ApkInstaller.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.bean.FeaturedResponse;
import com.bramenex.ApkInstaller.bean.RequestEntity;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.json.GsonRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FeaturedRequest {
	Context context;
	String tag;

	FeaturedListener listener = null;

	private final Response.Listener<FeaturedResponse> successListener = new Response.Listener<FeaturedResponse>() {

		@Override
		public void onResponse(FeaturedResponse response) {
			// Read into a local so the null check and the call see the same listener.
			FeaturedListener l = listener;
			if (l != null) {
				l.showFeatured(response);
			}
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			FeaturedListener l = listener;
			if (l != null) {
				l.showError(error);
			}
		}
	};

	public FeaturedRequest(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	public void cancel() {
		App.getInstance().cancelRequests(this.tag);
	}

	public void setListener(FeaturedListener listener) {
		this.listener = listener;
	}

	public void requestFeatured(String mode, int index) {
		RequestEntity body = new RequestEntity();
		body.action = "featured";
		body.index = index;
		body.mode = mode;
		// An empty list rather than null, so Gson writes an entries array into the body instead of
		// leaving the field out.
		body.entries = new ArrayList<>();

		GsonRequest<FeaturedResponse> request = new GsonRequest<FeaturedResponse>(
				this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("backend", "https://backend.example/api"),
				FeaturedResponse.class,
				new Gson().toJson(body), 
				this.successListener,
				this.errorListener,
				InstallerUtils.getDeviceInfo(this.context));

		// Queued under the tag so that cancel() can remove it.
		App.getInstance().addToRequestQueue(request, this.tag);
	}

	public static interface FeaturedListener {
		public abstract void showError(VolleyError error);
		public abstract void showFeatured(FeaturedResponse response);
	}
}
