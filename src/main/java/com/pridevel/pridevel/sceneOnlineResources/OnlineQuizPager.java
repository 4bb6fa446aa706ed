package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pridevel.pridevel.listeners.DataObserver;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;

/**
 * Finds all resources from server and populates the list view. Allows the user to page through the
 * resources.
 *
 */

public class OnlineQuizPager extends EndlessScrollListener implements MediaCallback, DataObserver{

    private ResourceRepository fetcher; //responsibe for fetching data from the data source
    /**
     * -1 means no page has arrived since the last reset, so loadMore skips the end-of-data check.
     */
    private int pageSize = -1; //number of elements on each page
    private int totalCount = -1; //total elements
    private Boolean isPublic; //passed on to the fetcher, when false a current player is required
    private View view; //view whose context is used for fetching
    private Cursor cursor; // Result of reading data from the database
    private String searchQuery; //query of the user
    private View footerView; //loading circle shown at the bottom of the list view
    private ListView listView; //list view in which the new resources will be shown
    private QuizListAdapter adapter; //contains all the resources as an array

    OnlineQuizPager(ResourceRepository fetcher, Boolean isPublic, View view, QuizListAdapter adapter, ListView listView){
        // The next page is requested once the end of the list is within 10 rows.
        super(10);
        // Registration keeps the player cursor current. release() must be called to unregister and
        // to close the cursor.
        ObserverRegistry.addListener(this);
        this.cursor = PlayerStore.getCurrentPlayerCursor();
        this.fetcher = fetcher;
        this.isPublic = isPublic;
        this.view = view;
        this.adapter = adapter;
        this.listView = listView;

        LayoutInflater layoutInflater = (LayoutInflater) this.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // If no inflater is available, footerView stays null and the footer is never added or
            // removed.
            this.footerView = layoutInflater.inflate(R.layout.loading_progress_bar, null);
        }
    }

    private void resetPaging() {
        this.reset();
        this.pageSize = -1;
        this.totalCount = -1;
    }

    void setQuery(String query) {
        resetPaging();
        this.searchQuery = query;
    }

    void release() {
        ObserverRegistry.removeListener(this);
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public void onDataChanged() {
        // Re-read so that loadMore checks the current player after data changes.
        if (cursor != null) {
            cursor.close();
        }
        cursor = PlayerStore.getCurrentPlayerCursor();
    }

    /**
     * Load more resources from the server.
     *
     * @param page the page number to load
     * @param totalItemsCount total number of items in list view
     */
    @Override
    public void loadMore(int page, int totalItemsCount) {
        // Stops once every page is loaded. With 45 total and 10 per page, page 6 follows 50 >= 45
        // and no request is made, while page 5 follows 40 < 45 and the request goes ahead.
        if (pageSize == -1 || totalCount == -1 || !(totalCount <= pageSize * (page - 1))) {
            // When isPublic is false, a current player row must exist before anything is
            // fetched.
            if (isPublic || (cursor != null && cursor.moveToFirst())) {
                fetcher.loadResources(view.getContext(), this, String.valueOf(page), isPublic, searchQuery, view);
            }
        }
    }

    /**
     * Add a loading circle to the bottom of the list view
     *
     * @param isPublic not used
     * @param v not used
     */
    @Override
    public void onPageLoadStarted(Boolean isPublic, View v){
        // The loading footer is only added on API levels above 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(footerView != null){
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * Add the request resources to the list view and remove the loading circle from the bottom of
     * the listview.
     *
     * @param context context which the method has been called from
     * @param statusCode status code of the API response
     * @param quizzes list of quizzes to be added to the list view and the total number of resources
     *                and the number of resources per page.
     * @param isPublic not used
     * @param v not used
     */
    @Override
    public void onPageLoaded(Context context, int statusCode, QuizPage quizzes, Boolean isPublic, View v){

        // The footer goes whatever the answer. Only a 2xx response with a body changes the
        // totals and the list.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(footerView != null){ listView.removeFooterView(footerView); }
        }
        if (statusCode >= 200 && statusCode < 300) {
            if (quizzes != null) {
                // These values drive the stop check in loadMore.
                this.totalCount = quizzes.total;
                this.pageSize = quizzes.perPage;
                // New items are appended to those the adapter already holds.
                adapter.quizzes.addAll(quizzes.data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Not used
     */
    @Override
    public void onResourceFetched(Context context, int statusCode, Quiz quiz){}

    /**
     * Not used
     */
    @Override
    public void onResourceUploaded(Context context, int statusCode, Quiz quiz, String localId) {}
}
