/*
 * Main screen with a toolbar, tabs and a two-page ViewPager: page 0 is the PropCalcFragment input
 * page and page 1 the HistoryFragment list. A HistoryDatabase opened in onCreate backs the screen.
 * Picking a history entry restores it on the input page and switches there, and Back from the
 * history page also returns to the input page. Toolbar button clicks are forwarded to the fragment
 * on the current page. The pager adapter keeps both fragments in an array, so the getters return
 * the instances the pager shows.
 */
package mbar.propcalc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import d.a.resources.ResourceHelper;
import mbar.platformx.ui.FragmentInteractionListener;
import mbar.platformx.ui.activities.MbarNoTitleBarActivity;
import mbar.platformx.ui.dialog.ReleaseNotes;
import mbar.platformx.ui.keyboard.KeyboardUtils;
import mbar.propcalc.history.HistoryDatabase;
import mbar.propcalc.history.HistoryRecord;

public class MainActivity extends MbarNoTitleBarActivity implements HistoryFragment.OnEntrySelectedListener,
                                                                        FragmentInteractionListener
{
	Toolbar toolbar;
	ViewPager viewPager;
	/**
	 * Opened in onCreate before the pager is set up; the history adapter and fragment read it
	 * directly.
	 */
	HistoryDatabase database;
	
	/**
	 * Returns the page at index 1 if it is a HistoryFragment, else null; getItem creates the
	 * fragment on first use, and instantiateItem keeps the one that is shown.
	 */
	public HistoryFragment getHistoryFragment()
	{
		if( viewPager != null )
		{
			PagerAdapter adapter = (PagerAdapter)viewPager.getAdapter();
			if( adapter != null )
			{
				Fragment fragment = adapter.getItem(1);
				if( fragment instanceof HistoryFragment )
				{
					return (HistoryFragment)fragment;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as getHistoryFragment, for page 0.
	 */
	public PropCalcFragment getInputFragment()
	{
		if( viewPager != null )
		{
			PagerAdapter adapter = (PagerAdapter)viewPager.getAdapter();
			if( adapter != null )
			{
				Fragment fragment = adapter.getItem(0);
				if( fragment instanceof PropCalcFragment )
				{
					return (PropCalcFragment)fragment;
				}
			}
		}
		return null;
	}

	@Override
	public void onEntrySelected(HistoryRecord record)
	{
		PropCalcFragment fragment = getInputFragment();
		if( fragment != null ) 
		{ 
			// The pager switches to the input page only after the record is restored; if the input
			// page can't be found, nothing happens.
			fragment.restoreState(record);
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onBackPressed() 
    { 
        // On the history page, Back returns to the input page instead of leaving the activity.
        if( viewPager.getCurrentItem() == 1)
        	viewPager.setCurrentItem(0);
        else super.onBackPressed();
	}
	
	@Override
	protected void initViews() {}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.activity_main);

		// Open the database
		database = new HistoryDatabase(this);

		// Set the toolbar and title
		toolbar = findViewById(R.id.toolbar);
		if( toolbar != null )
		{
			// If the title lookup fails, the failure is ignored and the toolbar keeps its default
			// title.
			try{ toolbar.setTitle(getString(R.string.app_name)); } catch( Exception ignored ) {}
		}
		
		// Create the adapter that will return a fragment for each of the primary sections
        // of the activity.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        if( viewPager != null )
        {
            viewPager.setAdapter(pagerAdapter);
            // With two pages, a limit of 1 keeps the hidden page alive, so both fragments and
            // their views persist while swiping.
            viewPager.setOffscreenPageLimit(1);

            // Hide the keyboard when the history page is shown.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
                {
                }

                @Override
                public void onPageScrollStateChanged(int state) 
                {
                }

                @Override
                public void onPageSelected(int position) 
                {
                	// Only arriving on the history page hides the soft keyboard; returning to page
                	// 0 leaves it as it is.
                	if (viewPager.getCurrentItem() == 1)
                		KeyboardUtils.setActivityKeyboardVisible(MainActivity.this, false);
                }
            });
        }
        
        TabLayout tabLayout = findViewById(R.id.tabs);
        if( tabLayout != null )
        {
        	// The tab titles come from PagerAdapter.getPageTitle.
        	tabLayout.setupWithViewPager(viewPager);
        }

        ImageButton deleteButton = findViewById(R.id.toolbar_button_delete);
        // Both toolbar icons are tinted with the theme's background colour.
        deleteButton.setColorFilter(ResourceHelper.getSrcAtopFilter(this, R.attr.theme_backColor));

        ImageButton themeButton = findViewById(R.id.toolbar_button_theme);
        themeButton.setColorFilter(ResourceHelper.getSrcAtopFilter(this, R.attr.theme_backColor));
	}

	@Override
    public void onFragmentInteraction(View buttonPressed)
    {	
        PagerAdapter pagerAdapter = (PagerAdapter)viewPager.getAdapter();
        if( pagerAdapter != null )
        {
	        // The click goes only to the fragment on the current page, and only if it implements
	        // FragmentInteractionListener; the instanceof test also excludes null.
	        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
	        if( (fragment != null) && (fragment instanceof FragmentInteractionListener) ) 
	        { 
	        	((FragmentInteractionListener)fragment).onFragmentInteraction(buttonPressed); 
	        }
        }
    }

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Runs after every resume and passes the release-notes text to ReleaseNotes.
		ReleaseNotes.create(this).showReleaseNotes(getString(R.string.app_release_notes));
	}

	/**
	 * A {@link PagerAdapter} that returns a fragment corresponding to
	 * one of the primary sections of the app.
	 */
	public class PagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Filled lazily by getItem and overwritten by instantiateItem; its length fixes the page
		 * count at 2.
		 */
		private final Fragment[] fragments = new Fragment[2];

		public PagerAdapter(androidx.fragment.app.FragmentManager fm) 
		{
			// Only the page being shown reaches the resumed state.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() 
		{
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			int index = position + 1;
			if( index < 1 ) { index = 1; }
			try{
				// Position 0 (or below) maps to page 1 and every later position to page 2, so
				// position 1 builds app_page_2_title. The name is looked up as a string resource,
				// and "?" is returned if that fails.
				int page = index == 1 ? 1 : 2;
				String titleName = String.format("app_page_%d_title", page);
				int resId = getResources().getIdentifier(titleName, "string", getPackageName());
				return getString(resId);
			} catch( Exception e ) { e.printStackTrace(); }
			return "?";
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Creates each page fragment once and returns the cached one afterwards.
			if( fragments[position] == null )
			{
				switch( position )
				{
					case 0: fragments[0] = new PropCalcFragment(); break;
					case 1: fragments[1] = new HistoryFragment(); break;
				}
			}
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the fragment manager hands back the restored page without calling
			// getItem, so the page that is shown is kept here in place of a new, unshown one.
			fragments[position] = (Fragment)super.instantiateItem(container, position);
			return fragments[position];
		}
	}
}
