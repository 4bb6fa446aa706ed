/*
 * Connects SearchView events to resource loading. Each change to the text resets the pager's
 * paging state and records the new query, so later scroll-driven page loads use that query.
 * Submitting loads the matching resources through the callback, and both handlers return false so
 * SearchView still applies its default handling.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private ResourceRepository downloader;
    private MediaCallback callback;
    private Boolean isPublic;
    private View view;
    private OnlineQuizPager pager;

    SearchQueryListener(ResourceRepository downloader, MediaCallback callback, Boolean isPublic, View view, OnlineQuizPager pager){
        this.downloader = downloader;
        this.callback = callback;
        this.isPublic = isPublic;
        this.view = view;
        this.pager = pager;
    }

    /**
     * Restart the paging with the new query
     */
    @Override
    public boolean onQueryTextChange(String s) {
        // setQuery sets the page to 1 and pageSize and totalCount to -1. Because of this, loadMore
        // does not stop early until a response gives new totals.
        pager.setQuery(s);
        return false;
    }

    /**
     * Load the resources matching the query
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        // The page is null here, so the request is not tied to the pager's current page count.
        downloader.loadResources(view.getContext(), callback, null, isPublic, s, view);
        return false;
    }
}
