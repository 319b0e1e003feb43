package fr.valretro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.adapter.ListAdapterItemDrawer;
import fr.valretro.model.entity.ItemDrawer;
import fr.valretro.utility.WingitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu listing the main sections. A tap closes the drawer and hands the position to the
 * hosting activity, which shows the fragment of that item.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activities hosting the drawer or the blocks that switch sections.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item of the drawer is selected; position indexes getListItemDrawer().
		 */
		void onNavigationDrawerItemSelected(int position);

		void showNewFragment(Class fragmentClass);
	}

	private NavigationDrawerCallbacks mCallbacks;

	private List<ItemDrawer> listItemDrawer;

	private ListView mDrawerListView;

	private View mFragmentContainerView;

	private DrawerLayout mDrawerLayout;

	private TextView textViewActionBarTitle;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mCallbacks = (NavigationDrawerCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Wingit entry is listed only when Wingit is enabled, like its deep link.
		listItemDrawer = new ArrayList<>();
		listItemDrawer.add(new ItemDrawer(HomeFragment.class, "Accueil", getString(R.string.app_name),
				android.R.drawable.ic_menu_myplaces, R.color.Purple, android.R.drawable.ic_media_play));
		listItemDrawer.add(new ItemDrawer(ReservationFragment.class, "Je réserve", "JE RÉSERVE",
				android.R.drawable.ic_menu_my_calendar, R.color.Purple, android.R.drawable.ic_media_play));
		listItemDrawer.add(new ItemDrawer(MBilletsFragment.class, "Mes billets", "MES BILLETS",
				android.R.drawable.ic_menu_agenda, R.color.Purple, android.R.drawable.ic_media_play));
		listItemDrawer.add(new ItemDrawer(AccountFragment.class, "Mon compte", getString(R.string.title_actionbar4),
				android.R.drawable.ic_menu_manage, R.color.Purple, android.R.drawable.ic_media_play));
		listItemDrawer.add(new ItemDrawer(DiscoverFragment.class, "Découvrir", "DÉCOUVRIR",
				android.R.drawable.ic_menu_gallery, R.color.Purple, android.R.drawable.ic_media_play));
		if (WingitUtils.isEnabled) {
			listItemDrawer.add(new ItemDrawer(DestinationFragment.class, "Mes sorties", "MES SORTIES",
					android.R.drawable.ic_menu_mapmode, R.color.Purple, android.R.drawable.ic_media_play));
		}
		listItemDrawer.add(new ItemDrawer(HelpFragment.class, "Aide", "AIDE",
				android.R.drawable.ic_menu_help, R.color.Purple, android.R.drawable.ic_media_play));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundResource(R.color.White);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setAdapter(new ListAdapterItemDrawer(getActivity(), listItemDrawer));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Wires the drawer: while it is open the title bar shows the app name, and closing it lets
	 * the activity restore its own title.
	 *
	 * @param fragmentId   id of this fragment in the activity layout
	 * @param drawerLayout the DrawerLayout holding it
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (textViewActionBarTitle != null) {
					textViewActionBarTitle.setText(R.string.app_name);
				}
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActivity().supportInvalidateOptionsMenu();
			}
		});
	}

	private void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null && mFragmentContainerView != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public List<ItemDrawer> getListItemDrawer() {
		return listItemDrawer;
	}

	/**
	 * @return the item showing this fragment class, or null
	 */
	public ItemDrawer getItemDrawer(Class fragmentClass) {
		for (ItemDrawer itemDrawer : listItemDrawer) {
			if (fragmentClass.equals(itemDrawer.getFragmentClass())) {
				return itemDrawer;
			}
		}
		return null;
	}

	public void setTextViewActionBarTitle(TextView textViewActionBarTitle) {
		this.textViewActionBarTitle = textViewActionBarTitle;
	}
}
