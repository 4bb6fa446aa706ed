/*
 * Shows a two-page course dashboard, with offline courses first and online courses second, plus a
 * navigation drawer and an options menu that open other screens. onCreate builds the pager, the
 * tabs, the floating button and the drawer. Each page change calls updateFabForPage, which swaps
 * the button's icon, colour and click action. On the online page the button reloads courses
 * through CourseRepository, which answers through the CourseCallback methods; onCoursesLoaded then
 * re-enables the button and reports the result.
 */
package com.pridevel.pridevel.mainMenu;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.CoursePage;
import com.pridevel.pridevel.network.courses.CourseCallback;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.courses.list.CourseListAdapter;
import com.pridevel.pridevel.courses.list.CoursesFragment;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneMainMenu.MenuHeaderClickListener;
import com.pridevel.pridevel.sceneMainMenu.NavigationAdapter;
import com.pridevel.pridevel.sceneMainMenu.UserInfoViewBinder;
import com.pridevel.pridevel.sceneMisc.CreditsActivity;
import com.pridevel.pridevel.sceneMisc.FeedbackActivity;
import com.pridevel.pridevel.sceneMisc.FrequentlyAskedQuestionsActivity;
import com.pridevel.pridevel.sceneMisc.SettingsActivity;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.sceneReminders.ReminderActivity;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.MyCoursesFragment;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.NewCourseActivity;
import com.pridevel.pridevel.utils.DialogHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The main dashboard for the online and offline 
 * courses.
 * Hosts a view pager and tab view.
 */
public class CourseDashboardActivity extends BaseActivity implements CourseCallback
{


    /* The view pager used for swiping between course types. */
    private ViewPager viewPager;


    /* The tab layout used above the view pager to indicate course types. */
    private TabLayout tabLayout;

    /* The floating action button. */
    private FloatingActionButton fab;
    /**
     * Activity title captured in onCreate and put back on the action bar each time the drawer
     * closes.
     */
    private String title;
    private DrawerLayout drawerLayout;
    private ListView navList;
    private LinearLayout navContainer;
    private UserInfoViewBinder userInfoBinder;
    private ArrayAdapter<String> navAdapter;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Stays null until the first refresh click creates it; later clicks reuse the same instance.
     */
    private CourseRepository courseRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_course_dashboard);


        //setup action bar
        if (getSupportActionBar() != null)
        {
            // Lets the home area of the action bar take clicks, which the drawer toggle uses as
            // its indicator. The null check covers themes with no support action bar.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Read before the drawer toggle exists, so onDrawerClosed always has a title to restore.
        title = getTitle().toString();

        fab = (FloatingActionButton) findViewById(R.id.fab);


        //setup view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be attached before setupWithViewPager, so the tabs can take their
        // labels from getPageTitle.
        setupViewPager(viewPager);


        //setup tab layout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // onPageSelected is not called for the page shown at start, so the button is set up for
        // page 0 here. Without this call it would have no icon change or click action until the
        // user swipes.
        updateFabForPage(0);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Container for navigation
        navContainer = (LinearLayout) findViewById(R.id.navContainerLL);
        // The header above the navigation list gets its own listener, built with this activity.
        findViewById(R.id.headerContainerLL).setOnClickListener(new MenuHeaderClickListener(this));
        navList = (ListView) findViewById(R.id.navList);
        setupNavList();
        // Must run after drawerLayout is assigned, because the toggle binds to it when it is
        // built. onPostCreate, onConfigurationChanged and onOptionsItemSelected all use
        // drawerToggle without a null check.
        setupDrawerToggle();

       // Binds user info into the drawer container; this register call is paired with the
       // unregister call in onDestroy.
       userInfoBinder = new UserInfoViewBinder(navContainer);
       userInfoBinder.register();






    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the register call made in onCreate.
        userInfoBinder.unregister();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state has been restored, so the indicator matches whether the
        // drawer is actually open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its indicator is redrawn to match.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Allow activity toggle to toggle drawers also
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The item was the drawer indicator; reporting it as handled stops the menu checks
            // below from running.
            return true;
        }
        // Handle item selection
        int id = item.getItemId();

        // Each of these three branches starts its screen and then falls through, so the method
        // returns the superclass result even for handled items.
        if (id == R.id.action_settings)
        {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_give_feedback)
        {
            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_reminder)
        {
            Intent intent = new Intent(getApplicationContext(), ReminderActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page positions follow the order in setupViewPager: 0 is offline and 1 is online. Any other
     * position leaves the button unchanged. Each call replaces the click listener, so only the
     * action for the current page stays active.
     */
    private void updateFabForPage(int pagePosition) {


        switch (pagePosition)
        {
            case 0:
               // Offline page: school icon with green ripple and tint, and the click opens
               // NewCourseActivity.
               fab.setImageResource(R.drawable.ic_school_white_24dp); fab.setRippleColor(getResources().getColor(R.color.green_mid));    fab.setBackgroundTintList(ColorStateList.valueOf( getResources().getColor(R.color.green_mid)));

                fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View viewCurrent)
                    {
                        Intent intent = new Intent(getApplicationContext(), NewCourseActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 1:
                fab.setImageResource(R.drawable.ic_refresh_24dp); fab.setRippleColor(getResources().getColor(R.color.app_primary));    fab.setBackgroundTintList(ColorStateList.valueOf( getResources().getColor(R.color.app_primary)));

                // Inside the anonymous listener, this would refer to the listener, so the activity
                // is captured here to pass as the CourseCallback.
                final CourseDashboardActivity dashboard = this;
                fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View viewCurrent)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.refreshing), Toast.LENGTH_SHORT).show();
                        // Stays disabled until onCoursesLoaded re-enables it, so repeated taps
                        // cannot start overlapping reloads.
                        fab.setEnabled(false);
                        // Created lazily with the application context on the first refresh.
                        if (courseRepository == null)
                        {
                            courseRepository = new CourseRepository(getApplicationContext());
                        }

                        // Replaces the shared static course list with a new empty list before the
                        // reload starts.
                        CourseRepository.loadedCourses = new ArrayList<>();
                        // The dashboard is the callback, so the result arrives in onCoursesLoaded
                        // on this activity.
                        courseRepository.loadCourses(getBaseContext(), dashboard, null, true, null, null);
                    }
                });
                break;
        }
    }


    /**
     * Method to setup the view pager with the tabbed 'fragment' view.
     * Adds two fragment pages to the view pager; offline and online courses.
     *
     * @param viewPager fully created and ready view pager.
     */
    private void setupViewPager(ViewPager viewPager)
    {

        // The order of the addFragment calls sets the page positions, offline at 0 and online at
        // 1, and updateFabForPage depends on that order.
        CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyCoursesFragment(), getString(R.string.offline_courses));
        adapter.addFragment(new CoursesFragment(), getString(R.string.online_courses));
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the button's look and action in step with the page now showing.
                updateFabForPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }





    /**
     * Empty: nothing extra is shown when a load starts.
     */
    @Override
    public void getCoursesStart(View viewDialog)
    {
    }


    @Override
    public void onCoursesLoaded(Context context, int status, CoursePage page)
    {

        // Looks up the same button view held in the fab field and re-enables it whatever the
        // outcome, undoing the disable from the refresh click.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setEnabled(true);

        // Only HTTP 200 counts as success. Any other status, such as 404 or 500, opens the cloud
        // dialog instead of the toast.
        if (status == HttpURLConnection.HTTP_OK)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.refresh_successful), Toast.LENGTH_SHORT).show();

        } else
        {
            DialogHelper.showCloudDialog(this, getString(R.string.refresh_failed), getString(R.string.unable_to_sync_courses));
        }

    }

    /**
     * Single-course results are not used by the dashboard.
     */
    @Override
    public void onCourseLoaded(Context context, int status, Course course, CourseListAdapter.CourseViewHolder holder)
    {

    }


    /**
     * ViewPagerAdapter to store each view page as and when they are added.
     * Stores the tab name as a String, and the info tab view page as a Fragment.
     */
    class CoursePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * fragments and titles are parallel lists, and addFragment keeps index i of each
         * describing page i.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CoursePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // A position at or beyond getCount throws IndexOutOfBoundsException from the list.
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);

        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }
    private void setupNavList() {
        // The index of each entry is its drawer position in the click listener below, and there
        // are ten entries, positions 0 to 9.
        String[] navMenuTitles =  {
                getString(R.string.build_and_play),
                getString(R.string.online_resources),
                getString(R.string.Reminders),
                getString(R.string.share_topgrade),
                getString(R.string.upgrade),
                getString(R.string.title_activity_settings),
                getString(R.string.FAQs),
                getString(R.string.title_activity_feedback),
                getString(R.string.title_activity_credits),
                "Version"};
        // Icons are matched to titles by index, so both arrays must stay the same length and
        // order.
        Integer[] navMenuIcons = {R.drawable.ic_school_24dp,R.drawable.ic_cloud_24dp,R.drawable.ic_notifications_app_24dp,R.drawable.ic_favorite_24dp,R.drawable.ic_thumb_up_24dp,R.drawable.ic_settings_24dp, R.drawable.ic_live_help_black_24dp, R.drawable.ic_email_24dp,R.drawable.ic_movie_24dp,R.drawable.ic_movie_24dp};

        // The adapter pairs each title with its icon to build the drawer rows.
        navAdapter = new NavigationAdapter(this, navMenuTitles, navMenuIcons);
        navList.setAdapter(navAdapter);
        // Captured so the listener can hand the activity, not itself, to the share dialog.
        final CourseDashboardActivity dashboard = this;
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are indexes into navMenuTitles; reordering that array means changing
                // these branches too. Position 9 starts nothing and only reaches the drawer call
                // below.
                if (position==0){
                    Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                    startActivity(intent);
                } else if (position==1){
                    Intent intent = new Intent(getApplicationContext(), OnlineResourcesActivity.class);
                    startActivity(intent);
                } else if (position==2){
                    Intent intent = new Intent(getApplicationContext(), ReminderActivity.class);
                    startActivity(intent);
                } else if (position==3){
                    DialogHelper.showShareAppDialog(dashboard);
                } else if (position==4){

                    Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                    startActivity(intent);

                }else if (position==5){

                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);

                }else if (position==6){
                    Intent intent = new Intent(getApplicationContext(), FrequentlyAskedQuestionsActivity.class);
                    startActivity(intent); }
                else if (position==7){
                    Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                    startActivity(intent);

                }else if (position==8){
                    Intent intent = new Intent(getApplicationContext(), CreditsActivity.class);
                    startActivity(intent);

                }
                // Runs after every branch, so any tap closes the drawer panel held in
                // navContainer.
                drawerLayout.closeDrawer(navContainer);
            }
        });
    }

    private void setupDrawerToggle() {
        // Subclassed so the opened and closed callbacks also refresh the options menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Drawer state callback; refreshes the options menu. */
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }

            /** Drawer state callback; restores the activity title and refreshes the options menu. */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
                invalidateOptionsMenu();
            }
        };
        // Shows the drawer indicator in place of the plain home icon.
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registers the toggle as the drawer listener. Without it, the open and close callbacks
        // above would never run and the indicator would not track the drawer.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // action run.
        if (drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
        }
    }
}
