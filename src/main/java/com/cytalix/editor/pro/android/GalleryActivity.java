/*
 * Shows a two-tab photo picker: a ViewPager linked to a TabLayout, with MyAlbumFragment on tab 0
 * and AllAlbumFragment on tab 1, where fragments the FragmentManager restored are reused instead
 * of created again. The launch intent's "extra_type" value is stored in the static mType, and the
 * grouped adapter's thumbnail click reads it to open SlimActivity, SexyActivity or TallerActivity
 * with the tapped photo. TabPagerAdapter keeps pages alive by showing and hiding fragments instead
 * of removing them, and the back key on tab 1 goes to AllAlbumFragment first. Two nested adapters
 * draw folder sections with four thumbnails per row and a flat three-per-row album grid whose
 * clicks go to a listener.
 */
package com.cytalix.editor.pro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytalix.editor.pro.android.photo.fragment.AllAlbumFragment;
import com.cytalix.editor.pro.android.photo.fragment.MyAlbumFragment;
import com.cytalix.editor.pro.android.photo.bean.AllBean;
import com.cytalix.editor.pro.android.utils.AdHelper;
import com.cytalix.editor.pro.android.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate depends on a fixed order: the layout is inflated, then the views are looked up, then
 * mType is read, then the pages are built, because setupPages uses the viewPager and tabLayout
 * that initViews fills in.
 */
public class GalleryActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance and by the nested adapters; each onCreate
     * overwrites it, so the most recently created gallery decides what a thumbnail click opens.
     */
    public static int mType;
    /**
     * Values carried under the "extra_type" key; in the click handler only 1 and 2 are tested, so
     * 3 or any other value, 7 for example, falls through to TallerActivity.
     */
    public static final int TYPE_TO_SLIM = 1;
    public static final int TYPE_TO_SEXY = 2;
    public static final int TYPE_TO_TALLER = 3;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel to pageFragments: the title at index i labels the fragment at index i, because
     * getPageTitle and getItem index the two lists by the same position.
     */
    private List<String> pageTitles;
    /**
     * Holds the page fragments in tab order; getItem returns entries as Fragment, so each item is
     * a Fragment. setupPages appends to this list, so it must run only once per activity instance
     * or the tabs would be duplicated.
     */
    private List<AllUtils.AlbumAdapters.AlbumAdapterItem> pageFragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    /**
     * Either a fragment restored by the FragmentManager or a new one made in setupPages; onKeyUp
     * also reads it to hand the back key to the second tab.
     */
    private AllAlbumFragment allAlbumFragment;
    private MyAlbumFragment myAlbumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Must come before initViews, since findViewById returns null until the layout is set.
        setContentView(R.layout.activity_gallery);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        initViews();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Falls back to TYPE_TO_SLIM when the intent has no "extra_type" extra, for example when
        // the activity is started without startGalleryActivity.
        mType = getIntent().getIntExtra("extra_type", TYPE_TO_SLIM);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        setupPages();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Starts loading an interstitial ad with this activity as its context once the pages are
        // set up.
        AdHelper.Holder.getInstance().loadInterstitialAd(this);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
    }

    /**
     * Builds the two tabs in a fixed order, my-album then all-album, adding each title and
     * fragment together, then attaches the adapter and the tabs. After a configuration change,
     * FragmentPagerAdapter finds existing pages by tag and does not call getItem again. So the
     * fields must point at the restored instances, or setActivity and the back-key handling would
     * act on fragments that are never shown.
     */
    private void setupPages() {
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Empty on first launch, so the loop does nothing and both fields stay null until the
        // checks below create them.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Reuse fragments restored by the fragment manager
        for (Fragment fragment : fragments) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            // The list returned by the fragment manager can hold null slots, so those are skipped
            // before the type checks.
            if (fragment != null) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                if (fragment instanceof MyAlbumFragment) {
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    myAlbumFragment = (MyAlbumFragment) fragment;
                } else if (fragment instanceof AllAlbumFragment) {
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    allAlbumFragment = (AllAlbumFragment) fragment;
                }
            }
        }
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // A new list is made here but pageFragments is not cleared, which is one more reason this
        // method runs once per instance.
        pageTitles = new ArrayList<>();

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Titles are read from the application's resources and copied as plain strings.
        pageTitles.add(MyApplication.getApplication().getText(R.string.my_album).toString());

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // True on a fresh start or when no restored MyAlbumFragment was found.
        if (myAlbumFragment == null) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            myAlbumFragment = new MyAlbumFragment();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
        }

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Called for both restored and new fragments, so a restored fragment is given this
        // activity instance and not the one that was destroyed.
        myAlbumFragment.setActivity(this);

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Added first, so it is position 0; onKeyUp treats position 0 as the tab where back leaves
        // the activity directly.
        pageFragments.add(myAlbumFragment);

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        pageTitles.add(MyApplication.getApplication().getText(R.string.all_album).toString());

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Same reuse rule as for the first tab: a new fragment is made only when none was
        // restored.
        if (allAlbumFragment == null) {
            allAlbumFragment = new AllAlbumFragment();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
        }

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Same reason as for the first tab: a restored AllAlbumFragment has to be pointed at this
        // activity instance.
        allAlbumFragment.setActivity(this);

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        // Position 1, the tab whose fragment onKeyUp asks to handle back first.
        pageFragments.add(allAlbumFragment);

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // The adapter is handed these same list objects, not copies, so it sees them exactly as
        // they are filled here.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), pageFragments, pageTitles);

        // The adapter must be set before setupWithViewPager, which builds one tab per page from
        // getPageTitle.
        viewPager.setAdapter(pagerAdapter);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // Links the tabs to the pager so that a tap on a tab and a swipe of the pager keep each
        // other in step.
        tabLayout.setupWithViewPager(viewPager);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
    }

    /**
     * Looks up the tab strip and pager used later by setupPages and onKeyUp, and wires the
     * on-screen back button.
     */
    private void initViews() {
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        tabLayout = findViewById(R.id.tab_gall);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        viewPager = findViewById(R.id.vp_gall);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // The on-screen back button always closes the gallery; unlike the hardware back key, it
        // does not let AllAlbumFragment handle it first.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                finish();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
            }
        });
    }

    /**
     * Back-key cases: on tab 0, the default handling runs and the method returns true. On tab 1,
     * if AllAlbumFragment handles it, the method returns true at once. If it does not, the default
     * handling runs and the method returns true. On tab 1 with no AllAlbumFragment, nothing runs
     * and the method still returns true. Other keys return whatever the default onKeyUp returns.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();

            // Position 0 is the my-album tab, so back there is not offered to either fragment.
            if (viewPager.getCurrentItem() == 0) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // The default key-up handling for back runs onBackPressed when the press was
                // tracked from key-down; its return value is ignored because the method returns
                // true at the end.
                super.onKeyUp(keyCode, event);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
            } else {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // If the field is null, neither the fragment nor the default handling sees this
                // back press.
                if (allAlbumFragment != null) {
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    // On the second tab the fragment gets the back key first
                    if (allAlbumFragment.handleBackPressed()) {
                        MyApplication.noUseMethod22();
                        MyApplication.noUseMethod22();
                        MyApplication.noUseMethod22();
                        MyApplication.noUseMethod22();
                        MyApplication.noUseMethod22();
                        MyApplication.noUseMethod22();
                        // The fragment consumed the press, so the activity stays open and the
                        // default handling is skipped.
                        return true;
                    }
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    // The fragment did not use the press, so it falls through to the default back
                    // behaviour as on the first tab.
                    super.onKeyUp(keyCode, event);
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                }
            }
        }

        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        // A back key was handled above, so it is not passed on a second time.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    /**
     * The parameter shadows the static field, but it only sets the intent extra; the static value
     * changes when the new activity's onCreate reads that extra under the same "extra_type" key.
     */
    public static void startGalleryActivity(Activity activity, int mType) {
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        Intent intent = new Intent(activity, GalleryActivity.class);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        intent.putExtra("extra_type", mType);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        activity.startActivity(intent);
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
        MyApplication.noUseMethod22();
    }

    /**
     * A FragmentPagerAdapter whose instantiateItem and destroyItem make pages visible and
     * invisible with show and hide, so page fragments are not removed when the pager drops a page.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        private List<AllUtils.AlbumAdapters.AlbumAdapterItem> pageFragments;
        private List<String> pageTitles;
        /**
         * Kept so the show and hide transactions run on the same manager the superclass uses to
         * add and find the page fragments.
         */
        private FragmentManager fragmentManager;

        /**
         * Stores the given list references unchanged, so the adapter and the activity share the
         * same page and title lists.
         */
        public TabPagerAdapter(FragmentManager fm, List<AllUtils.AlbumAdapters.AlbumAdapterItem> pageFragments, List<String> pageTitles) {
            super(fm);
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            this.pageFragments = pageFragments;
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            this.pageTitles = pageTitles;
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            fragmentManager = fm;
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
        }

        /**
         * Called by the superclass only when no fragment with this page's tag exists yet; it
         * returns the shared list entry, so pos must be below getCount or get throws
         * IndexOutOfBoundsException.
         */
        @Override
        public Fragment getItem(int pos) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            return pageFragments.get(pos);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            return pageTitles.get(position);
        }

        /**
         * A null list gives zero pages instead of a NullPointerException; setupPages always passes
         * a list of two.
         */
        @Override
        public int getCount() {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            return pageFragments == null ? 0 : pageFragments.size();
        }

        /**
         * The superclass either reattaches the fragment it already holds for this position or adds
         * the one from getItem, each in its own transaction. The extra show makes a page visible
         * again if destroyItem hid it earlier.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            // commitAllowingStateLoss avoids the exception that commit throws after the activity's
            // state is saved, but a show made at that point may be lost on restore.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            return fragment;
        }

        // Pages are hidden rather than destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            // Takes the fragment by position from the shared list instead of the object argument;
            // the two match only because setupPages put the restored instances into that list.
            Fragment fragment = pageFragments.get(position);
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            // Only hides the fragment and does not call the superclass, so the fragment stays
            // attached with its view and state, and instantiateItem later just shows it again.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
        }

         /**
          * A sectioned list in which each group is a photo folder, shown with a header, and each
          * child is one of that folder's photos, shown as a thumbnail. Thumbnail clicks start an
          * editing screen chosen by the static mType.
          */
         public static class GroupedAlbumAdapter extends AllUtils.AlbumAdapters.SectionedAdapter {

            private ArrayList<AllBean.PhotoFolder> groups;
            /**
             * Used both as the context for binding and as the activity that launches the editing
             * screen from a click.
             */
            private GalleryActivity galleryActivity;

            /**
             * The context must be a GalleryActivity, or the cast below throws ClassCastException;
             * the list reference is stored as given.
             */
            public GroupedAlbumAdapter(ArrayList<AllBean.PhotoFolder> groupList, Context context) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                galleryActivity = (GalleryActivity) context;
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                groups = groupList;
                MyApplication.noUseMethod22();
            }

             /**
              * Replaces the whole folder list and redraws every row, so a partial change still
              * rebinds everything.
              */
             public void setGroups(ArrayList<AllBean.PhotoFolder> groups) {
                 this.groups = groups;
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 notifyDataSetChanged();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
             }

            @Override
            public int getGroupCount() {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // A null list gives zero groups.
                return groups == null ? 0 : groups.size();
            }

            @Override
            public int getChildCount(int groupPos) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // A null folder counts as having no photos; a non-null folder must return a
                // non-null photo list from getPhotos.
                return groups.get(groupPos) == null ? 0 : groups.get(groupPos).getPhotos().size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // The header row is inflated with attachToRoot false, because the RecyclerView
                // adds the view itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bum_list_header_item, parent, false);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                return new AllUtils.AlbumViewHolder.HeaderViewHolder(v);
            }

            @Override
            public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bum_list_content_item, parent, false);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // The thumbnail view is resized here, once per created holder, and not again on
                // each bind.
                ImageView imageView = v.findViewById(R.id.iv_gall);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // Four square thumbnails per row
                float screenWidth = AllUtils.ScreenSize.width;
                // Rounds a quarter of the screen width to whole pixels, so a width of 1080 gives
                // 270 and 1081 gives round(270.25) = 270.
                int width = Math.round(screenWidth / 4.0f);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // Width and height are equal, so each cell is square; the RelativeLayout params
                // type assumes iv_gall sits directly in a RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                imageView.setLayoutParams(params);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                return new AllUtils.AlbumViewHolder.PhotoViewHolder(v);
            }

            /**
             * The holder must be the HeaderViewHolder made by onCreateGroupViewHolder; the folder
             * is passed to bind as is, even when it is null.
             */
            @Override
            public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPos) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                if (groups.get(groupPos) != null) {
                    MyApplication.noUseMethod22();
                }
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                AllUtils.AlbumViewHolder.HeaderViewHolder headerViewHolder = (AllUtils.AlbumViewHolder.HeaderViewHolder) holder;
                headerViewHolder.bind(galleryActivity, groupPos, groups.get(groupPos));
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
            }

            /**
             * Null entries are not bound.
             */
            @Override
            public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPos, int childPos) {
                // The folder at groupPos must be non-null here, because getPhotos is called on it
                // before any check; only the photo entry itself is checked.
                final AllBean.GalleryPhotoBean photoInfo = groups.get(groupPos).getPhotos().get(childPos);
                if (photoInfo != null) {
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    AllUtils.AlbumViewHolder.PhotoViewHolder photoViewHolder = (AllUtils.AlbumViewHolder.PhotoViewHolder) holder;
                    photoViewHolder.bind(galleryActivity, photoInfo);
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    MyApplication.noUseMethod22();
                    // A new listener is set on each bind, replacing the one from a recycled
                    // holder, so a click always uses the photo bound last.
                    photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MyApplication.noUseMethod22();
                            MyApplication.noUseMethod22();
                            MyApplication.noUseMethod22();
                            MyApplication.noUseMethod22();
                            MyApplication.noUseMethod22();
                            MyApplication.noUseMethod22();
                            // mType is read when the user taps, not when the row is bound, so it
                            // follows the value set by the most recent gallery onCreate.
                            if (mType == TYPE_TO_SLIM) {
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                SlimActivity.startSlimActivity(galleryActivity, photoInfo);
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                            } else if (mType == TYPE_TO_SEXY) {
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                SexyActivity.startSexyActivity(galleryActivity, photoInfo);
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                            } else {
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                TallerActivity.startTallerActivity(galleryActivity, photoInfo);
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                            }
                        }
                    });
                }
            }
        }

         /**
          * A flat grid of AlbumInfo entries, three square cells per row; taps on the image go to
          * an optional listener instead of starting an activity directly.
          */
         public static class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /**
             * Null until setItemClickListener is called; image taps are ignored until then.
             */
            private AllAlbumFragment.OnItemClickListener itemClickListener;
            private ArrayList<AllBean.AlbumInfo> photos;
            private Context context;

            /**
             * Stores the list and context as given; the context is only passed on to the view
             * holder's bind.
             */
            public PhotoGridAdapter(Context context, ArrayList<AllBean.AlbumInfo> items) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                this.photos = items;
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                this.context = context;
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
            }

             /**
              * May be called before or after rows are bound, because the click handler reads the
              * field when the tap happens.
              */
             public void setItemClickListener(AllAlbumFragment.OnItemClickListener itemClickListener) {
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 this.itemClickListener = itemClickListener;
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
             }

             /**
              * Replaces the list reference and rebinds every row; passing null leaves the grid
              * with zero items.
              */
             public void setPhotos(ArrayList<AllBean.AlbumInfo> photos) {
                 this.photos = photos;
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 notifyDataSetChanged();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
                 MyApplication.noUseMethod22();
             }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_list_item, parent, false);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                ImageView imageView = v.findViewById(R.id.iv_gall);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // Three square thumbnails per row
                float screenWidth = AllUtils.ScreenSize.width;
                int width = Math.round(screenWidth / 3.0f);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                imageView.setLayoutParams(params);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // Returns the base AlbumViewHolder itself, which is the exact type
                // onBindViewHolder casts to.
                return new AllUtils.AlbumViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // pos lies between 0 and getItemCount minus 1, so photos is non-null whenever a
                // row is bound.
                final AllBean.AlbumInfo itemInfo = photos.get(pos);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                AllUtils.AlbumViewHolder albumViewHolder = (AllUtils.AlbumViewHolder) holder;
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                albumViewHolder.bind(context, itemInfo);
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // Only the image view is clickable, not the whole row; the listener is replaced on
                // each bind so a recycled cell reports its current item.
                albumViewHolder.itemView.findViewById(R.id.iv_gall)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                MyApplication.noUseMethod22();
                                if (itemClickListener != null) {
                                    MyApplication.noUseMethod22();
                                    MyApplication.noUseMethod22();
                                    MyApplication.noUseMethod22();
                                    // Passes the AlbumInfo captured at bind time, which is the
                                    // entry at this position when the row was last bound.
                                    itemClickListener.onItemClick(itemInfo);
                                    MyApplication.noUseMethod22();
                                    MyApplication.noUseMethod22();
                                    MyApplication.noUseMethod22();
                                }
                            }
                        });
            }

            @Override
            public int getItemCount() {
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                MyApplication.noUseMethod22();
                // A null list gives an empty grid instead of a NullPointerException.
                return photos == null ? 0 : photos.size();
            }
        }

    }
}
