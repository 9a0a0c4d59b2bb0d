package com.bramenex.ApkInstaller.request;

import android.content.Context;

import b.a.b.t;

import com.bramenex.ApkInstaller.App;
import com.bramenex.ApkInstaller.bean.FeaturedResponse;
import com.bramenex.ApkInstaller.bean.RequestEntity;
import com.bramenex.ApkInstaller.common.InstallerUtils;
import com.bramenex.ApkInstaller.common.json.GsonRequest;
import com.bramenex.ApkInstaller.ui.fragment.FeaturedFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FeaturedRequest {
	Context context;
	String tag;

	/**
	 * While null, replies are dropped without cancelling the request.
	 */
	FeaturedListener listener = null;

	/**
	 * Both callbacks cast the listener to FeaturedFragment, so any other FeaturedListener throws
	 * ClassCastException on reply.
	 */
	private final b.a.b.p.b_2<FeaturedResponse> successListener = new b.a.b.p.b_2<FeaturedResponse>() {

		@Override
		public void a(FeaturedResponse response) {
			// Read once into a local, so a setListener(null) between check and call cannot cause a
			// null call.
			FeaturedListener l = listener;
			if (l != null) {
				((FeaturedFragment) l).showFeatured(response);
			}
		}
	};

	private final b.a.b.p.a_2 errorListener = new b.a.b.p.a_2() {

		@Override
		public void a(t error) {
			FeaturedListener l = listener;
			if (l != null) {
				((FeaturedFragment) l).showError(error);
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
		RequestEntity dentry = new RequestEntity();
		dentry.action = "featured";
		dentry.index = index;
		dentry.mode = mode;
		// Gson skips null fields by default; an empty list makes entries serialize as [].
		dentry.entries = new ArrayList<>();

		GsonRequest<FeaturedResponse> jsonObjReq = new GsonRequest<FeaturedResponse>(
				"https://backend.example/api",
				FeaturedResponse.class,
				new Gson().toJson(dentry), 
				this.successListener,
				this.errorListener,
				InstallerUtils.getDeviceInfo(this.context));

		App.getInstance().addToRequestQueue(jsonObjReq, this.tag);
	}

	public static interface FeaturedListener {
	}
}
