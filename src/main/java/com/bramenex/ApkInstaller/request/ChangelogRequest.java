/*
 * Sends a changelog request for a list of package names to the backend as a JSON body through the
 * app-wide Volley queue. The parsed UpdaterResponse or VolleyError then goes to a single listener.
 * The backend URL comes from the "backend" string in the "prefs" shared preferences, with a
 * built-in default when it is unset. Each request carries this object's tag, and the listener is
 * read when the result arrives, so a listener set to null by then means the result is dropped.
 */
package com.bramenex.ApkInstaller.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.bean.RequestEntity;
import com.bramenex.ApkInstaller.bean.UpdaterResponse;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.json.GsonRequest;
import com.google.gson.Gson;

import java.util.List;

public class ChangelogRequest {

	Context context;
	String tag;
	ChangelogListener listener = null;

	private final Response.Listener<UpdaterResponse> successListener = new Response.Listener<UpdaterResponse>() {

		@Override
		public void onResponse(UpdaterResponse response) {
			// Copied into a local so the null check and the call use the same reference.
			ChangelogListener cl = ChangelogRequest.this.listener;
			if (cl != null)
				cl.onResponse(response);
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ChangelogListener cl = ChangelogRequest.this.listener;
			if (cl != null)
				cl.onError(error);
		}
	};

	public ChangelogRequest(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	/**
	 * Cancellation goes by tag, not by request, so it covers every queued request sent with this
	 * tag.
	 */
	public void cancel() {
		App.getInstance().cancelRequests(this.tag);
	}

	public void setListener(ChangelogListener listener) {
		this.listener = listener;
	}

	public void requestChangelog(List<String> packages) {
		RequestEntity body = new RequestEntity();
		body.action = "changelog";
		// Index and mode are fixed at -1 and empty; only the package list varies between calls.
		body.index = -1;
		body.mode = "";
		body.entries = packages;
		GsonRequest<UpdaterResponse> request = new GsonRequest<UpdaterResponse>( 
				this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("backend", "https://backend.example/api"),
				UpdaterResponse.class,
				new Gson().toJson(body), 
				this.successListener,
				this.errorListener,
				InstallerUtils.getDeviceInfo(this.context));

		// Queued under the tag so that cancel() can find it later.
		App.getInstance().addToRequestQueue(request, this.tag);
	}

	public static interface ChangelogListener {
		public abstract void onError(VolleyError error);
		public abstract void onResponse(UpdaterResponse response);
	}
}
