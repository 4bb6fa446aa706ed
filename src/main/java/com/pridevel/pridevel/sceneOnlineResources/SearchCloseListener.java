package com.pridevel.pridevel.sceneOnlineResources;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;

public class SearchCloseListener implements SearchView.OnCloseListener{

    private ResourceRepository downloader;
    private MediaCallback callback;
    private Boolean onlineOnly;
    private View view;

    SearchCloseListener(ResourceRepository downloader, MediaCallback callback, Boolean onlineOnly, View view){
        this.downloader = downloader;
        this.callback = callback;
        this.onlineOnly = onlineOnly;
        this.view = view;
    }

    @Override
    public boolean onClose() {
        // Fetches again with no page and no query, so results come back unfiltered.
        downloader.loadResources(view.getContext(), callback, null, onlineOnly, null, view);
        return false;
    }
}
