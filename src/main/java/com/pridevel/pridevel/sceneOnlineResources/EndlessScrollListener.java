package com.pridevel.pridevel.sceneOnlineResources;

import android.widget.AbsListView;

/**
* Scroll listener for pagination, which requests the next page of items when the user scrolls
 * close to the end of the list.
*/

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold; //number of items below the rendered current items in the list view
    /**
     * Starts at 0 with loading true, so the first page to arrive raises it to 1.
     */
    private int currentPage = 0; //current page load
    private int previousTotal = 0; //previous total number on list view
    private boolean loading = true; //whether the application is loading data

    public EndlessScrollListener(int visibleThreshold){
        this.visibleThreshold = visibleThreshold;
    }

    //reset paging, sets loading to false sets previousTotal to 0 and currentPage to 1
    public void reset(){
        // After a reset, the next scroll near the end asks for page 2, because loadMore gets
        // currentPage + 1.
        this.loading = false;
        previousTotal = 0;
        currentPage = 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //if current total is less than previous total then update previous total
        if(totalItemCount < previousTotal) {
            // A shrinking list becomes the new baseline. An empty list sets loading, so the next
            // items to arrive count as a loaded page.
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }
        //if it is still loading and totalItemCount is above previous total then increment page and set previousTotal to total
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }

        // With a threshold of 10, 30 items, 8 visible and first visible 12, 22 <= 22 so a page is
        // requested. Loading then stays true until the list grows, which stops repeat requests on
        // every scroll event.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            // if the end of the list is within the threshold then call the loadMore method with a new page
            loadMore(currentPage + 1, totalItemCount);
            loading = true;
        }

    }

    //abstract method, called when more items need to be loaded
    public abstract void loadMore(int page, int totalItemsCount);
}
