/*
 * Moves quizzes between the device and an online store through two pager tabs: tab 0 lists local
 * quiz entries for upload, and tab 1 shows community and user quiz lists loaded through a
 * ResourceRepository. One ResourcesFragment class builds either tab from its section_number
 * argument. The activity and the static fragment share static fields (both list adapters, the
 * framework FragmentManager and the repository), so onCreate fills them before the pager builds
 * fragments. The fragment hands the activity to the repository as MediaCallback, and
 * onPageLoadStarted and onPageLoaded switch each list between spinner, list and empty warning.
 * Login and quiz-change observers refresh the label and both lists.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.listeners.DataObserver;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.listeners.QuizChangeNotifier;
import com.pridevel.pridevel.listeners.QuizCursorListener;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.user.api.UserRepository;
import com.pridevel.pridevel.sceneOnlineResources.downloadByLink.DownloadByLinkDialog;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogPresenter;
import com.pridevel.pridevel.utils.DialogHelper;

import java.util.ArrayList;

public class OnlineResourcesActivity extends BaseActivity implements DataObserver, MediaCallback, QuizCursorListener {
	/**
	 * Static so the nested static ResourcesFragment can bind its ListViews to the same adapters
	 * that onPageLoaded and onQuizzesChanged update; both are replaced on every activity onCreate.
	 */
	private static QuizListAdapter communityQuizAdapter;
	private static QuizListAdapter userQuizAdapter;
	/**
	 * Framework FragmentManager, not the support one the pager uses; set in onCreate and handed to
	 * every AccountDialogPresenter built in this file.
	 */
	private static FragmentManager manager;
	/**
	 * Built once and reused by later activity instances, because onCreate creates it only while it
	 * is still null.
	 */
	private static ResourceRepository resourceSyncer;

	/**
	 * Asks for the profile only when the player store has a current player row, passing the stored
	 * access token; a null cursor returns early with nothing to close.
	 */
	private void fetchPlayerProfile () {
		Cursor cursor = PlayerStore.getCurrentPlayerCursor();

		if (cursor == null) {
			return;
		}

		if (cursor.moveToFirst()) {
			new UserRepository(getApplicationContext())
					.fetchProfile(getApplicationContext(), null, null, AuthDao.accessToken);
		}
		cursor.close();
	}

	/**
	 * The add-quiz button, the login label and the fragment's private button all lead here or to
	 * the same dialog; it depends on manager having been set in onCreate.
	 */
	private void showLoginPrompt () {
		AccountDialogPresenter accountDialogPresenter = new AccountDialogPresenter(manager, getApplicationContext());
		accountDialogPresenter.showAccountDialog(OnlineResourcesActivity.this);
	}

	/**
	 * Registered with ObserverRegistry in onCreate and removed in onDestroy; redraws the login
	 * label.
	 */
	@Override
	public void onDataChanged () {
		updateLoginLabel();
	}

	/**
	 * Registered with QuizChangeNotifier; redraws both lists from whatever list each adapter holds
	 * at that moment.
	 */
	@Override
	public void onQuizzesChanged () {
		userQuizAdapter.notifyDataSetChanged();
		communityQuizAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (resourceSyncer == null) {
			resourceSyncer = new ResourceRepository(getApplicationContext());
		}

		setContentView(R.layout.activity_revision_quiz_maker);
		manager = getFragmentManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The status bar colour can only be set from Lollipop (API 21) on, hence the version
			// check.
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}

		// Both adapters start on one empty list. onPageLoaded and showUserEmptyState later give each
		// adapter its own list.
		ArrayList<Quiz> quizzes = new ArrayList<>();
		// The adapters must exist before the pager below builds its fragments, because
		// setupDownloadView binds the download tab's ListViews to these static fields.
		communityQuizAdapter = new QuizListAdapter(getApplicationContext(), quizzes);
		userQuizAdapter = new QuizListAdapter(getApplicationContext(), quizzes);

		// Both the floating button and the login label open the account dialog.
		findViewById(R.id.fab_new_quiz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				showLoginPrompt();
			}
		});

		findViewById(R.id.userCurrentlyLoggedIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				showLoginPrompt();
			}
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.online_resources);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// The pager uses the support FragmentManager; the framework one kept in manager is only
		// for dialogs.
		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = findViewById(R.id.container);
		viewPager.setAdapter(sectionsPagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged (int state) {

			}

			@Override
			public void onPageSelected (int position) {
				// Position 0 reloads the local quiz entries. Either tab's fragment may come first in
				// the support manager's list; refreshUploadView does nothing on the download one.
				if (position == 0) {
					for (Fragment fragment : getSupportFragmentManager().getFragments()) {
						if (fragment instanceof ResourcesFragment) {
							((ResourcesFragment) fragment).refreshUploadView();
						}
					}
				}
			}
		});

		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Joins both registries before the first label update and profile fetch; onDestroy leaves
		// them again.
		ObserverRegistry.addListener(this);
		QuizChangeNotifier.addListener(this);
		updateLoginLabel();
		fetchPlayerProfile();

		Intent intent = getIntent();

		if (intent != null) {
			// A caller can open straight on the download tab by passing showDownloadTab=true;
			// index 1 matches the download position in SectionsPagerAdapter.
			boolean showDownloadTab = intent.getBooleanExtra("showDownloadTab", false);

			if (showDownloadTab) {
				TabLayout.Tab tab = tabLayout.getTabAt(1); // "Download" tab
				if (tab != null) {
					tab.select();
				}
			}
		}
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		ObserverRegistry.removeListener(this);
		QuizChangeNotifier.removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();

		// The toolbar home button acts as back; other items go to the superclass.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Falls back to the not-logged-in text when the cursor is null or has no row; otherwise the
	 * logged-in prefix is joined directly to the player_name column of the first row.
	 */
	public void updateLoginLabel () {
		String loginStateText = getString(R.string.not_logged_in);
		TextView userCurrentlyLoggedIn = findViewById(R.id.userCurrentlyLoggedIn);
		Cursor cursor = PlayerStore.getCurrentPlayerCursor();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String playerName = cursor.getString(cursor.getColumnIndex("player_name"));
				loginStateText = getString(R.string.logged_in_as_colon) + playerName;
			}

			cursor.close();
		}

		userCurrentlyLoggedIn.setText(loginStateText);
	}

	/**
	 * Does nothing without a view; otherwise the flag picks the community or user IDs inside
	 * customView, and the list shows only its spinner while loading.
	 */
	@Override
	public void onPageLoadStarted (Boolean communityQuizzes, View customView) {

		if (customView != null) {
			if (communityQuizzes) {
				View loadingProgressBarView = customView.findViewById(R.id.communityLoadingProgressBar);
				View listView = customView.findViewById(R.id.communityListView);
				View warningText = customView.findViewById(R.id.communityWarningTextLL);
				setLoadingState(true, loadingProgressBarView, warningText, listView);
			} else {
				View loadingProgressBarView = customView.findViewById(R.id.userLoadingProgressBar);
				View listView = customView.findViewById(R.id.userListView);
				View warningText = customView.findViewById(R.id.userWarningTextLL);
				setLoadingState(true, loadingProgressBarView, warningText, listView);
			}
		}
	}

	/**
	 * A null page or null data yields an empty list and total 0, which leaves the empty warning
	 * showing. Each branch replaces its adapter's list reference, so after the first load the two
	 * adapters no longer share the list from onCreate. The status code is checked after the views
	 * update: -1 opens the cloud dialog, any code outside 200–299 (say 404 or 500) opens the
	 * contact dialog, and 200 opens none.
	 */
	@Override
	public void onPageLoaded (Context context, int statusCode, QuizPage quizPage, Boolean communityQuizzes, View customView) {
		ArrayList<Quiz> quizzes;
		int total = 0;

		if (quizPage != null && quizPage.data != null) {
			quizzes = quizPage.data;
			total = quizPage.total;
		} else {
			quizzes = new ArrayList<>();
		}

		if (communityQuizzes) {
			communityQuizAdapter.quizzes = quizzes;
			communityQuizAdapter.notifyDataSetChanged();

			if (customView != null) {
				View loadingProgressBarView = customView.findViewById(R.id.communityLoadingProgressBar);
				View listView = customView.findViewById(R.id.communityListView);
				View warningText = customView.findViewById(R.id.communityWarningTextLL);
				setLoadingState(false, loadingProgressBarView, warningText, listView);
				// Must follow setLoadingState, which always makes the warning visible; with total
				// 12 this hides it again, with total 0 it stays visible.
				setWarningVisibility(total, warningText);
			}
		} else {
			userQuizAdapter.quizzes = quizzes;
			userQuizAdapter.notifyDataSetChanged();

			if (customView != null) {
				View loadingProgressBarView = customView.findViewById(R.id.userLoadingProgressBar);
				View listView = customView.findViewById(R.id.userListView);
				View warningText = customView.findViewById(R.id.userWarningTextLL);
				setLoadingState(false, loadingProgressBarView, warningText, listView);
				setWarningVisibility(total, warningText);
			}
		}

		if (statusCode == -1) {
			DialogHelper.showCloudDialog(
					this,
					getString(R.string.sync_failed),
					getString(R.string.unable_to_sync_resources));

		} else if (statusCode < 200 || statusCode >= 300) {
			DialogHelper.showContactDialog(
					this,
					getString(R.string.sync_failed),
					getString(R.string.unable_to_sync_resoruces));
		}
	}

	/**
	 * Loading shows only the spinner; not loading hides the spinner and shows both list and
	 * warning, leaving setWarningVisibility to settle the warning.
	 */
	private void setLoadingState (Boolean isLoading, View loadingProgressBarView, View warningText, View listView) {

		if (isLoading) {
			loadingProgressBarView.setVisibility(View.VISIBLE);
			warningText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			loadingProgressBarView.setVisibility(View.GONE);
			warningText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void setWarningVisibility (int total, View warningText) {

		if (total == 0) {
			warningText.setVisibility(View.VISIBLE);
		} else {
			warningText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResourceFetched (Context context, int statusCode, Quiz quiz) {

	}

	@Override
	public void onResourceUploaded (Context context, int statusCode, Quiz quiz, String localId) {

	}

	public void refresh () {

	}

	/**
	 * One class serves both tabs: onCreateView picks the layout from section_number, so each
	 * instance sets either uploadView and quizCursorAdapter or downloadView and the two scrollers,
	 * never both sets.
	 */
	public static class ResourcesFragment extends Fragment implements DataObserver {
		private View downloadView;
		private QuizRowAdapter quizCursorAdapter;
		private View uploadView;
		private OnlineQuizPager communityScroller;
		private OnlineQuizPager userScroller;

		/**
		 * Wires the download tab: starts both online loads, binds the two ListViews to the
		 * activity's static adapters with a pager as scroll listener, and connects search,
		 * sub-tab, refresh and download-by-link controls.
		 */
		private void setupDownloadView (final View rootView) {
			downloadView = rootView;

			final Button communityButton = rootView.findViewById(R.id.communityQuizzesButton);
			final Button privateButton = rootView.findViewById(R.id.privateQuizzesButton);
			final Button downloadByLinkBtn = rootView.findViewById(R.id.downloadByLinkBtn);
			final LinearLayout communityLL = rootView.findViewById(R.id.communityLL);
			final LinearLayout userLL = rootView.findViewById(R.id.userLL);
			final SearchView communityInputSearch = rootView.findViewById(R.id.communityInputSearch);
			final SearchView userInputSearch = rootView.findViewById(R.id.userInputSearch);
			// The cast throws ClassCastException if the host activity does not implement
			// MediaCallback.
			final MediaCallback mediaCallback = (MediaCallback) getActivity();

			// Before Lollipop the indeterminate spinners are tinted green with a colour filter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				ProgressBar userProgressBar = rootView.findViewById(R.id.userLoadingProgressBar);
				ProgressBar communityProgressBar = rootView.findViewById(R.id.communityLoadingProgressBar);
				userProgressBar.getIndeterminateDrawable().setColorFilter(userProgressBar.getContext().getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
				communityProgressBar.getIndeterminateDrawable().setColorFilter(communityProgressBar.getContext().getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
			}

			// Both lists start loading at once; the community list is the one shown first,
			// matching the button colours set just below.
			loadCommunityResources(rootView);
			loadUserResources(rootView);

			communityButton.setBackgroundColor(getResources().getColor(R.color.app_primary_pressed));
			privateButton.setBackgroundColor(getResources().getColor(R.color.topgrade_material_blue_grey_800));

			ListView communityListView = rootView.findViewById(R.id.communityListView);
			communityListView.setAdapter(communityQuizAdapter);
			communityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			communityListView.setOnItemClickListener(new QuizDownloadClickListener(getActivity()));
			// Each list gets its own pager tied to its adapter and view; the references are kept
			// so onDestroy can release them and onCreate can reset them.
			communityScroller = new OnlineQuizPager(resourceSyncer, true, rootView, communityQuizAdapter, communityListView);
			communityListView.setOnScrollListener(communityScroller);

			ListView userListView = rootView.findViewById(R.id.userListView);
			userListView.setAdapter(userQuizAdapter);
			userListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			userListView.setOnItemClickListener(new QuizDownloadClickListener(getActivity()));
			userScroller = new OnlineQuizPager(resourceSyncer, false, rootView, userQuizAdapter, userListView);
			userListView.setOnScrollListener(userScroller);

			// The boolean picks user (false) or community (true); only the query listeners receive
			// the matching pager.
			userInputSearch.setOnQueryTextListener(new SearchQueryListener(resourceSyncer, mediaCallback, false, rootView, userScroller));
			userInputSearch.setOnCloseListener(new SearchCloseListener(resourceSyncer, mediaCallback, false, rootView));

			communityInputSearch.setOnQueryTextListener(new SearchQueryListener(resourceSyncer, mediaCallback, true, rootView, communityScroller));
			communityInputSearch.setOnCloseListener(new SearchCloseListener(resourceSyncer, mediaCallback, true, rootView));

			// Listener for community button click
			communityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					setTabSelected(true, communityButton, privateButton, communityLL, userLL);
				}
			});

			// Listener for user button click
			privateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// The private list is shown even without a player; the account dialog is then
					// offered on top of it.
					setTabSelected(false, communityButton, privateButton, communityLL, userLL);

					Cursor cursor = PlayerStore.getCurrentPlayerCursor();
					boolean hasExistingPlayer = false;

					if (cursor != null) {
						// A cursor with a first row counts as an existing player.
						hasExistingPlayer = cursor.moveToFirst();
						cursor.close();
					}

					if (!hasExistingPlayer) {
						AccountDialogPresenter accountDialogPresenter = new AccountDialogPresenter(manager, v.getContext());

						if (getActivity() != null) {
							accountDialogPresenter.showAccountDialog(getActivity());
						}
					}
				}
			});


			View userResourcesRefreshButton = rootView.findViewById(R.id.userResourcesRefreshButton);
			userResourcesRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Clears the query without submitting it, so only loadUserResources issues the
					// reload.
					userInputSearch.setQuery("", false);
					userInputSearch.clearFocus();
					loadUserResources(rootView);
				}
			});

			View communityResourcesRefreshButton = rootView.findViewById(R.id.communityResourcesRefreshButton);
			communityResourcesRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					communityInputSearch.setQuery("", false);
					communityInputSearch.clearFocus();
					loadCommunityResources(rootView);
				}
			});

			downloadByLinkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					DownloadByLinkDialog dialogFragment = DownloadByLinkDialog.newInstance();
					dialogFragment.show(getActivity().getFragmentManager(), "dialog");
				}
			});
		}

		/**
		 * Keeps the view so refreshUploadView can reload the list when tab 0 is selected again.
		 */
		private void setupUploadView (View rootView) {
			uploadView = rootView;
			loadUploadQuizzes(uploadView);
		}

		// Loads online content and shows it to the user
		private void loadCommunityResources (View rootView) {
			// Returns without loading when detached or when the host is not a MediaCallback; the
			// true argument asks for community quizzes.
			FragmentActivity activity = getActivity();
			if (activity == null || !(activity instanceof MediaCallback)) {
				return;
			}

			resourceSyncer.loadResources(getActivity(), (MediaCallback) activity, null, true, null, rootView);
		}

		/**
		 * User quizzes need a current player row; with no row or a null cursor the list is emptied
		 * and the warning shown instead. With a row but no MediaCallback activity, nothing
		 * changes.
		 */
		private void loadUserResources (View rootView) {
			Cursor cursor = PlayerStore.getCurrentPlayerCursor();

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					FragmentActivity activity = getActivity();
					if (activity != null && activity instanceof MediaCallback) {
						resourceSyncer.loadResources(activity, (MediaCallback) activity, null, false, null, rootView);
					}
				} else {
					showUserEmptyState(rootView);
				}

				cursor.close();

			} else { // No user's account set up yet
				showUserEmptyState(rootView);
			}
		}

		private void refreshUploadView () {
			if (uploadView != null) {
				loadUploadQuizzes(uploadView);
			}
		}

		/**
		 * Undoes onCreate's registration and lets go of the scroll pagers and the local-entries
		 * adapter; each is null-checked because only one kind of tab builds each of them.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			ObserverRegistry.removeListener(this);

			if (communityScroller != null) {
				communityScroller.release();
			}

			if (userScroller != null) {
				userScroller.release();
			}

			if (quizCursorAdapter != null) {
				quizCursorAdapter.unregisterObserver();
				quizCursorAdapter.changeCursor(null);
			}
		}

		@Override
		public void onCreate (Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ObserverRegistry.addListener(this);

			// The scrollers are assigned later, in onCreateView, so these resets act only on an
			// instance that has already built its download view.
			if (userScroller != null) {
				userScroller.reset();
			}

			if (communityScroller != null) {
				communityScroller.reset();
			}
		}

		/**
		 * Clears the user list through the static adapter; rootView may be null, as when
		 * onDataChanged runs in the upload-tab instance, and then only the adapter changes.
		 */
		private void showUserEmptyState (View rootView) {
			userQuizAdapter.quizzes = new ArrayList<>();
			userQuizAdapter.notifyDataSetChanged();

			if (rootView != null) {
				rootView.findViewById(R.id.userWarningTextLL).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.userLoadingProgressBar).setVisibility(View.GONE);
			}
		}

		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle arguments = getArguments();
			// Missing arguments count as section 0, the upload tab.
			int sectionNumber = arguments != null ? arguments.getInt("section_number") : 0;
			View rootView;

			switch (sectionNumber) {
				case 0:
					// upload tab on local file system quizzes
					rootView = inflater.inflate(R.layout.fragment_upload_resources, container, false);
					setupUploadView(rootView);
					break;
				// Any section other than 0 builds the download tab.
				case 1:
				default:
					// download online content
					rootView = inflater.inflate(R.layout.fragment_download_resources, container, false);
					setupDownloadView(rootView);
					break;
			}

			return rootView;
		}

		/**
		 * Re-queries all local entries on each call. With none, the warning shows and the cursor
		 * is closed here because no adapter will take it, and the list keeps whatever adapter it
		 * had. Otherwise a new QuizRowAdapter receives the cursor.
		 */
		private void loadUploadQuizzes (View rootView) {
			TextView warningText = rootView.findViewById(R.id.noQuizzesWarningText);

			Cursor localQuizEntries = QuizEntryStore.getAllEntries();

			if (localQuizEntries.getCount() == 0) {
				warningText.setVisibility(View.VISIBLE);
				localQuizEntries.close();
				return;
			} else {
				warningText.setVisibility(View.GONE);
			}

			ListView listView = rootView.findViewById(R.id.lvItems);
			// The adapter this one replaces stops listening and closes its cursor.
			if (quizCursorAdapter != null) {
				quizCursorAdapter.unregisterObserver();
				quizCursorAdapter.changeCursor(null);
			}
			quizCursorAdapter = new QuizRowAdapter(
					rootView.getContext(),
					localQuizEntries,
					0,
					listView);

			listView.setAdapter(quizCursorAdapter);
			listView.setSelector(R.drawable.selector);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// Each load installs a fresh click listener sharing the static repository.
			listView.setOnItemClickListener(new QuizUploadClickListener(getActivity(), resourceSyncer));
		}

		/**
		 * Highlights the chosen button, greys the other and shows only its list; true means
		 * community.
		 */
		private void setTabSelected (Boolean isCommunity, Button communityButton, Button privateButton, LinearLayout communityLL, LinearLayout userLL) {

			if (isCommunity) {
				communityButton.setBackgroundColor(getResources().getColor(R.color.app_primary_pressed));
				privateButton.setBackgroundColor(getResources().getColor(R.color.topgrade_material_blue_grey_800));
				communityLL.setVisibility(View.VISIBLE);
				userLL.setVisibility(View.GONE);
			} else {
				privateButton.setBackgroundColor(getResources().getColor(R.color.app_primary_pressed));
				communityButton.setBackgroundColor(getResources().getColor(R.color.topgrade_material_blue_grey_800));
				communityLL.setVisibility(View.GONE);
				userLL.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reloads the user list when the observed data changes, using downloadView, which stays
		 * null in the upload-tab instance.
		 */
		@Override
		public void onDataChanged () {
			loadUserResources(downloadView);
		}
	}

	/**
	 * Two fixed pages built from the same fragment class; position becomes section_number, and a
	 * position outside 0–1 gets a null fragment and a null title.
	 */
	private class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		SectionsPagerAdapter (androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem (int position) {
			Fragment fragment;
			Bundle args;

			switch (position) {
				case 0:
					fragment = new ResourcesFragment();
					args = new Bundle();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					return fragment;

				case 1:
					fragment = new ResourcesFragment();
					args = new Bundle();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					return fragment;
			}

			return null;
		}

		@Override
		public int getCount () {
			return 2;
		}

		@Override
		public CharSequence getPageTitle (int position) {
			switch (position) {
				case 0:
					return getString(R.string.upload);
				case 1:
					return getString(R.string.download);
			}
			return null;
		}
	}
}
