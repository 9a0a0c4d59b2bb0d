/*
 * Lists featured apps for one category fetched by a FeaturedRequest, and opens an app's Play Store
 * page when its row is tapped. newInstance stores the category number in the arguments, and
 * onCreate reads it back and builds the adapter and the request. onCreateView finds the views, and
 * onActivityCreated shows the progress bar, starts the banner ad and requests the category's list.
 * The request reports back through showFeatured or showError, and both hide the progress bar. A
 * pending request is cancelled before a new one starts and when the fragment is destroyed.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import apk.util.ApkUtils;

import com.android.volley.VolleyError;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.bean.FeaturedResponse;
import com.bramenex.ApkInstaller.bean.FeaturedResponseEntry;
import com.bramenex.ApkInstaller.model.FeaturedItem;
import com.bramenex.ApkInstaller.request.FeaturedRequest;
import com.bramenex.ApkInstaller.ui.Installer;
import com.bramenex.ApkInstaller.ui.adapter.NetworkIconAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * A fragment for featured screen content.
 */
public class FeaturedFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, FeaturedRequest.FeaturedListener {
    Context activityContext;
    int category;
    NetworkIconAdapter adapter;
    FeaturedRequest featuredRequest;
    ListView listView;
    TextView emptyView;
    AdView adView;
    ProgressBar progressBar;

    /**
     * On failure the banner is hidden with GONE, which frees its space in the layout instead of
     * leaving an empty slot.
     */
    AdListener adListener=new AdListener (){
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adView.setVisibility(View.GONE);
            super.onAdFailedToLoad(errorCode);
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        MobileAds.initialize(activityContext, "ca-app-pub-0000000000000000~0000000000");
        adView.setAdListener(adListener);
        ApkUtils.loadAd(adView);

        // Drops any request that is still running before the new one starts.
        cancelLoading();
        // Maps the page number to a category name. For example, page 3 asks for "game", while 0, 1
        // or any number outside 2 to 7 falls back to "more".
        String catName = "more";
        switch (category){
            case 2:
                catName="news";
                break;
            case 3:
                catName="game";
                break;
            case 4:
                catName="productivity";
                break;
            case 5:
                catName="media";
                break;
            case 6:
                catName="shopping";
                break;
            case 7:
                catName="travel";
                break;
            default:
                break;
        }

        featuredRequest.requestFeatured(catName, 0);
    }

    @Override
    public void onDestroy() {
        if (featuredRequest != null)
            featuredRequest.cancel();
        super.onDestroy();
    }

    private void cancelLoading() {
        if (featuredRequest != null)
            featuredRequest.cancel();
    }

    /**
     * Creates a new {@link FeaturedFragment}.
     */
    public static FeaturedFragment newInstance(int page) {
        // The page number is stored under the "fp" key, and onCreate reads it back under that same
        // key.
        FeaturedFragment f = new FeaturedFragment();

        Bundle b = new Bundle();
        b.putInt("fp", page);

        f.setArguments(b);
        return f;
    }

    @Override
    public void showError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        // Blanks the empty view's text, so a failed request shows neither the progress bar nor a
        // message.
        emptyView.setText("");
    }

    @Override
    public void showFeatured(FeaturedResponse response) {
        progressBar.setVisibility(View.GONE);
        adapter.clear();
        // The adapter is already cleared, so a status of zero or below leaves the list empty; only
        // a positive status fills it.
        if(response.status > 0) {
            Installer installer = null;
            // When the host is an Installer, entries whose package is in its packageNames set are
            // skipped in the loop below.
            if(getActivity() instanceof Installer)
                installer = (Installer) getActivity();

            if(response.entries.size() == 0) {
                emptyView.setText(R.string.no_items_to_show);
            } else {
                // Change notifications are turned off during the loop, so the list redraws once at
                // notifyDataSetChanged instead of after every add.
                adapter.setNotifyOnChange(false);
                for(FeaturedResponseEntry entry : response.entries) {
                    if (installer != null && installer.packageNames.contains(entry.p))
                        continue;
                    adapter.add(new FeaturedItem(entry.p, entry.t, entry.d, entry.s, entry.i));
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activityContext = getActivity();
        // If "fp" is absent, category keeps its default of 0, and the request then uses the key
        // "featured0" and the category "more".
        if(getArguments().containsKey("fp"))
            category = getArguments().getInt("fp", -1);

        adapter = new NetworkIconAdapter(activityContext, R.layout.featured_item);
        // The request is keyed by category, for example "featured3" for page 3.
        featuredRequest = new FeaturedRequest(activityContext, "featured" + category);
        featuredRequest.setListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pager_featured, container, false);
        emptyView = (TextView) root.findViewById(android.R.id.empty);
        adView=(AdView)root.findViewById(R.id.adView);
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        progressBar=root.findViewById(android.R.id.progress);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeaturedItem item = adapter.getItem(position);
        // Opens the store page for the package of the tapped row's item.
        ApkUtils.openPlayStore(view.getContext(), item.packageName);
    }
}
