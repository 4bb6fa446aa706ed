/*
 * Reloads the resource list with no page and no search query when the search view is closed, and
 * sends the result to the given callback. Returning false lets SearchView carry out its default
 * close behaviour.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;

public class SearchCloseListener implements SearchView.OnCloseListener{

    private ResourceRepository downloader;
    private MediaCallback callback;
    private Boolean isPublic;
    private View view;

    SearchCloseListener(ResourceRepository downloader, MediaCallback callback, Boolean isPublic, View view){
        this.downloader = downloader;
        this.callback = callback;
        this.isPublic = isPublic;
        this.view = view;
    }

    @Override
    public boolean onClose() {
        // A null page and a null query ask for the unfiltered list.
        downloader.loadResources(view.getContext(), callback, null, isPublic, null, view);
        return false;
    }
}
