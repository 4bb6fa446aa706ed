/*
 * Hosts the main menu: a navigation drawer of destinations, a floating button that starts a new
 * quiz, and a list of stored quizzes. onCreate wires up the drawer, first with populateNavList and
 * then with setupDrawer, and creates a UserInfoViewBinder that keeps the header's player details
 * current until onDestroy unregisters it. Each onStart closes the previous quiz cursor, loads a
 * new one, sets a hint text from the counts of quizzes, questions and players, and attaches a
 * QuizListAdapter. Tapping a row opens a play/edit dialog that passes the row's database id as the
 * "dBRowSelected" extra; play is refused with a toast when that quiz has no questions.
 */
package com.pridevel.pridevel.sceneMainMenu;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.sceneMisc.CreditsActivity;
import com.pridevel.pridevel.sceneMisc.FeedbackActivity;
import com.pridevel.pridevel.sceneMisc.FrequentlyAskedQuestionsActivity;
import com.pridevel.pridevel.sceneMisc.SettingsActivity;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.sceneReminders.ReminderActivity;
import com.pridevel.pridevel.utils.DialogHelper;

public class MainMenuActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private LinearLayout navContainer;
    private ListView navList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Activity title captured in onCreate, put back on the action bar each time the drawer closes.
     */
    private String title;

    /**
     * Owned by this activity: it is closed and replaced in every onStart and closed again in
     * onDestroy, so at most one quiz cursor is open at a time.
     */
    private Cursor quizCursor;
    private ArrayAdapter<String> navAdapter;
    /**
     * Database _id of the last tapped quiz. It comes from the row view's id, which
     * QuizListAdapter.bindView sets to the row's _id column.
     */
    private int selectedRowId;
    /**
     * Set to null when the contextual action mode ends.
     */
    private ActionMode actionMode;
    private QuizListAdapter quizAdapter;
    /**
     * Keeps the drawer header's name and email up to date; registered in onCreate and unregistered
     * in onDestroy.
     */
    private UserInfoViewBinder userInfoBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bind view of this activity using layout file via XML
        setContentView(R.layout.activity_main_menu);

        // getSupportActionBar() can be null, for example under a theme with no action bar, so both
        // calls are guarded. Enabling the home button lets the drawer toggle receive taps on the
        // icon.
        ActionBar appActionBar = getSupportActionBar();
        if (appActionBar != null) {
            appActionBar.setDisplayShowHomeEnabled(true);
            appActionBar.setHomeButtonEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navContainer = (LinearLayout) findViewById(R.id.navContainerLL);
        // A tap on the drawer header opens the account dialog through MenuHeaderClickListener.
        findViewById(R.id.headerContainerLL).setOnClickListener(new MenuHeaderClickListener(this));

        //Typically, on main activity onCreate store the activity title for later use
        title = getTitle().toString();

        // drawerLayout and navContainer must be looked up before this point: the item click
        // listener closes navContainer inside drawerLayout, and setupDrawer attaches the toggle to
        // drawerLayout.
        navList = (ListView) findViewById(R.id.navList);
        populateNavList();
        // setupDrawer creates drawerToggle, which onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected use, so it has to run here in onCreate.
        setupDrawer();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_new_quiz);

        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NewQuizActivity.class);
                // The "isQuiz" extra is sent, as false, only when feature three is on; otherwise
                // NewQuizActivity gets no extra.
                if(AppState.isFeatureThree()){
                    intent.putExtra("isQuiz", false);
                }
                startActivity(intent);
            }
        });

        // The constructor fills the header right away; register() then subscribes it to later data
        // changes.
        userInfoBinder = new UserInfoViewBinder(navContainer);
        userInfoBinder.register();
    }

    private void populateNavList(){
        // Titles and icons are paired by index and both arrays hold eleven entries. The last title
        // must be exactly "Version", because NavigationAdapter matches that string to draw the
        // version footer in place of a normal row.
        String[] navTitles = {getString(R.string.build_and_play)
                ,getString(R.string.upload_resources)
                ,getString(R.string.Download_Resources)
                ,getString(R.string.Reminders)
                ,getString(R.string.share_topgrade)
                ,getString(R.string.upgrade)
                ,getString(R.string.title_activity_settings)
                ,getString(R.string.FAQs)
                ,getString(R.string.title_activity_feedback)
                ,getString(R.string.title_activity_credits)
                ,"Version"
        };

        // The eleventh icon is never drawn, because the "Version" row uses the footer layout,
        // which shows no icon.
        final Integer[] navIcons = new Integer[]{
                R.drawable.ic_school_24dp,
                R.drawable.ic_cloud_upload_24dp,
                R.drawable.ic_cloud_download_24dp,
                R.drawable.ic_notifications_app_24dp,
                R.drawable.ic_favorite_24dp,
                R.drawable.ic_thumb_up_24dp,
                R.drawable.ic_settings_24dp,
                R.drawable.ic_live_help_black_24dp,
                R.drawable.ic_email_24dp,
                R.drawable.ic_movie_24dp,
                R.drawable.ic_movie_24dp
        };


        navAdapter = new NavigationAdapter(this, navTitles, navIcons);

        navList.setAdapter(navAdapter);
        final Activity activity = this;
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 (build and play) and 10 (version footer) match no branch, so
                    // tapping them only closes the drawer. Upload and Download both open
                    // OnlineResourcesActivity; Download also adds showDownloadTab=true.
                    if(position == 1){
                        //Upload Resources
                        Intent intent = new Intent(getApplicationContext(), OnlineResourcesActivity.class);
                        startActivity(intent);

                    }else if (position == 2) {
                        //Download Resources
                        Intent intent = new Intent(getApplicationContext(), OnlineResourcesActivity.class);
                        intent.putExtra("showDownloadTab", true);
                        startActivity(intent);

                    }else if(position == 3){
                        //Reminders
                        Intent intent = new Intent(getApplicationContext(), ReminderActivity.class);
                        startActivity(intent);
                    }else if(position == 4){
                        //share
                        DialogHelper.showShareAppDialog(activity);

                    }else if(position == 5){ //Upgrade
                        Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                        startActivity(intent);
                    }else if(position == 6){ //Settings
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                    }else if(position == 7){ //FAQ
                        Intent intent = new Intent(getApplicationContext(), FrequentlyAskedQuestionsActivity.class);
                        startActivity(intent);
                    }else if (position == 8) { //Feedback
                        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                        startActivity(intent);
                    }else if (position == 9){ //Credits
                        Intent intent = new Intent(getApplicationContext(), CreditsActivity.class);
                        startActivity(intent);
                    }
                    // Runs after every branch, so the drawer closes after any tap, including
                    // positions that start nothing.
                    drawerLayout.closeDrawer(navContainer);
            }
        });
    }

    private void setupDrawer(){
        // The toggle is subclassed so that opening or closing the drawer rebuilds the options
        // menu, and closing also restores the stored title to the action bar.
        drawerToggle  = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); //call onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
                ActionBar appActioBar = getSupportActionBar();
                if (appActioBar != null) {
                    appActioBar.setTitle(title);
                }
                invalidateOptionsMenu();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener lets it follow the drawer's open, close
        // and slide events and update the indicator.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Forwarding configuration changes keeps the toggle's indicator in step with the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering removes the binder from ObserverRegistry so it gets no more change
        // notifications after the activity is destroyed.
        userInfoBinder.unregister();
        if (quizCursor != null) quizCursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //pass menu item to the drawer toggle. it will open or
        // close the drawer on icon click
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        //Handling other menu clicks
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        }else if(id == R.id.action_give_feedback){
            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
            startActivity(intent);
        }else if(id == R.id.action_reminder){
            Intent intent = new Intent(getApplicationContext(), ReminderActivity.class);
            startActivity(intent);
        }
        // Every item, including the three handled above, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        // The cursor is reloaded each time the screen becomes visible, so quizzes changed in other
        // screens show on return; the one it replaces is closed.
        super.onStart();
        // The old cursor must be closed before the field is overwritten, or it would leak on each
        // return to this screen.
        if (quizCursor != null) quizCursor.close();
        //Initialize CursorAdapter and assign it to the ListView
        quizCursor = QuizEntryStore.getAllEntries();
         //Refer to your ListView instance
        final ListView listViewItems = (ListView) findViewById(R.id.lvItems);
        final TextView warningText = (TextView) findViewById(R.id.noQuizzesWarningText);
        // Visibility is reset on every start, because the previous visit may have left the list
        // hidden or the hint showing.
        warningText.setVisibility(View.GONE);
        listViewItems.setVisibility(View.VISIBLE);
        // Exactly one quiz: the hint first asks the user to edit it. If any question exists at all
        // (queryAllQuestions is not filtered by quiz), the hint asks them to play instead, and if
        // any player also exists the hint is hidden. For example, 1 quiz, 3 questions and 0
        // players shows the "play" hint, while 1 quiz, 3 questions and 2 players shows no hint.
        if(quizCursor.getCount() == 1){
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(getResources().getText(R.string.now_click_the_deck_above_to_edit_the_flashcard));
            Cursor questionCursor = QuestionDao.queryAllQuestions();
            if(questionCursor != null && questionCursor.getCount() > 0){
                warningText.setText(R.string.tell_user_to_play);
                int playerCount = PlayerStore.getPlayerCount();
                if(playerCount > 0){
                    warningText.setVisibility(View.GONE);
                }
            }
            if(questionCursor != null) questionCursor.close();
        }
        // With no quizzes the list is hidden and the no-quizzes text replaces any hint set above;
        // no adapter is attached in this case.
        if(quizCursor.getCount() == 0){
            listViewItems.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(getResources().getText(R.string.no_quizzes_yet));
        } else {
            // A new adapter is built on every start from the fresh cursor. Its third argument is
            // the id to highlight, passed here as 0.
            quizAdapter = new QuizListAdapter(getApplicationContext(), quizCursor, 0);
            listViewItems.setAdapter(quizAdapter);
            listViewItems.setSelector(R.drawable.selector);
            // Single-choice mode lets setItemChecked in the click handler mark only the tapped
            // row.
            listViewItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    //Display AlertDialog allowing user to play or edit
                    String title = ((TextView) view.findViewById(R.id.quizTitle)).getText().toString();
                    ListView listView = (ListView) findViewById(R.id.lvItems);
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);
                    // The row view's id is the quiz's _id from the adapter, not the list position,
                    // so it can be passed straight to the edit and play screens.
                    selectedRowId = view.getId();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
                    builder.setTitle(title);

                    // Edit is the negative button and Play the neutral one; both read
                    // selectedRowId when clicked, not when the dialog is built.
                    builder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getApplicationContext(), QuizSelectedActivity.class);
                            intent.putExtra("dBRowSelected", selectedRowId);
                            startActivity(intent);
                        }
                    });
                    builder.setNeutralButton(R.string.play, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Launch PlayersActivity if the quiz has any questions
                            SQLiteDatabase db = MainApplication.dataManager.getReadableDatabase();
                            String TABLE_NAME = "questionTable";
                            Cursor questionCursor = db.query(true, TABLE_NAME,
                                    new String[]{
                                            "_id",
                                            "question_title",
                                            "question_corresponding_quiz",
                                            "type"
                                    },
                                    "question_corresponding_quiz=" + selectedRowId, null,
                                    null, null, null, null);
                            if (questionCursor != null && questionCursor.getCount() == 0) {
                                Toast.makeText(MainMenuActivity.this, R.string.no_questions_to_play_click_Edit_instead, Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), PlayersActivity.class);
                                intent.putExtra("dBRowSelected", selectedRowId);
                                startActivity(intent);
                            }
                            if (questionCursor != null) questionCursor.close();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The dismiss listener unchecks the row however the dialog ends, whether by
                    // Edit, Play, Back or an outside tap.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            ListView listView = (ListView) findViewById(R.id.lvItems);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Contextual action mode offering the same edit and play actions as the dialog, both for
     * selectedRowId.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.quiz_selected_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            ActionBar appActionBar = getSupportActionBar();
            // Both handled actions show the action bar again before ending the mode; unknown items
            // return false so the framework can handle them.
            switch (item.getItemId()) {
                case R.id.action_edit:
                    Intent intent = new Intent(getApplicationContext(), QuizSelectedActivity.class);
                    intent.putExtra("dBRowSelected", selectedRowId);
                    startActivity(intent);
                    if (appActionBar != null) {
                        appActionBar.show();
                    }
                    mode.finish();
                    return true;
                case R.id.action_play:
                    //Check that there is at least one question
                    SQLiteDatabase db = MainApplication.dataManager.getReadableDatabase();
                    String TABLE_NAME = "questionTable";
                    Cursor questionCursor = db.query(true, TABLE_NAME,
                            new String[]{
                                    "_id",
                                    "question_title",
                                    "question_corresponding_quiz",
                                    "type"
                            },
                            "question_corresponding_quiz=" + selectedRowId, null,
                            null, null, null, null);
                    // When the quiz has no questions the toast is shown and the mode is left open;
                    // only a successful play start finishes it.
                    if (questionCursor != null && questionCursor.getCount() == 0) {
                        Toast.makeText(MainMenuActivity.this, R.string.no_questions_to_play_click_Edit_instead, Toast.LENGTH_LONG).show();
                    } else {
                        Intent playIntent = new Intent(getApplicationContext(), PlayersActivity.class);
                        playIntent.putExtra("dBRowSelected", selectedRowId);
                        startActivity(playIntent);
                        if (appActionBar != null) {
                            appActionBar.show();
                        }
                        mode.finish();
                    }
                    if (questionCursor != null) questionCursor.close();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference and the list's checked state, then notifying the adapter,
            // redraws the rows without the selection highlight.
            actionMode = null;
            ListView listViewItems = (ListView) findViewById(R.id.lvItems);
            listViewItems.clearChoices();
            listViewItems.requestLayout();
            quizAdapter.notifyDataSetChanged();
        }
    };
}
