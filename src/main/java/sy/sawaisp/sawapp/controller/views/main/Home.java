/*
 * Hosts the main screen: a navigation drawer whose entries depend on whether the subscriber is
 * validated, and a content frame that fragments replace. The toolbar title is driven by strings
 * that fragments post on the EventBus. onCreate builds the drawer list with a header, and
 * displayView maps a drawer position to a newly built fragment. The order items are added, the
 * list positions and the switch cases must stay in step. Back presses never pop the back stack;
 * they send the task to the background from MainList or swap in a parent screen.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.NavDrawerListAdapter;
import sy.sawaisp.sawapp.controller.views.custom.GifImageView;
import sy.sawaisp.sawapp.controller.views.main.sub_main.BanksFragment;
import sy.sawaisp.sawapp.controller.views.main.sub_main.NearestSalesPoints;
import sy.sawaisp.sawapp.controller.views.main.sub_main.RouterSettings;
import sy.sawaisp.sawapp.controller.views.main.sub_main.SearchSalesPoints;
import sy.sawaisp.sawapp.controller.views.slidingmenu.About;
import sy.sawaisp.sawapp.controller.views.slidingmenu.AboutUs;
import sy.sawaisp.sawapp.controller.views.slidingmenu.ContactUs;
import sy.sawaisp.sawapp.controller.views.slidingmenu.InActivation;
import sy.sawaisp.sawapp.controller.views.slidingmenu.Opinion;
import sy.sawaisp.sawapp.controller.views.slidingmenu.Setting;
import sy.sawaisp.sawapp.model.items.NavDrawerItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class Home extends AppCompatActivity implements
		MenuItem.OnMenuItemClickListener, Survey.OnFragmentInteractionListener, ADSLRegisterFragment.OnFragmentInteractionListener {
	private ArrayList<NavDrawerItem> navDrawerItems;
	private DrawerLayout mDrawerLayout;
	ListView lv;
	/**
	 * Loaded in onCreate and read statically by fragments, so it holds no font until a Home has
	 * been created.
	 */
	public static Typeface elham;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private NavDrawerListAdapter adapter;
	/**
	 * Read once in onCreate; it decides both which drawer items exist and which switch table
	 * displayView uses.
	 */
	private Boolean active;
	private View ivDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.left_drawer);
		// Draw the status bar background in the primary dark color
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		active = PreferencesHelper
				.get_validation_status(getApplicationContext());
		lv = findViewById(R.id.list_slidermenu);
		// Must be loaded before addHeader, which sets this font on the welcome text.
		elham = Typeface.createFromAsset(getAssets(), "fonts/Elham.ttf");
		// lv and mDrawerList both refer to list_slidermenu, so the header lands on the drawer
		// list; it is added before setAdapter is called on that list.
		addHeader();
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.list_slidermenu);
		ivDrawer = findViewById(R.id.iv_drawer);
		GifImageView header = findViewById(R.id.header);
		header.setGifImageResource(R.drawable.sawa_wave);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		NavDrawerItem nav_home = new NavDrawerItem(
				getString(R.string.nav_item_home), R.drawable.home,
				new MainList());
		int notificationNo = PreferencesHelper
				.get_notifications_no(getApplicationContext());
		NavDrawerItem nav_notification = new NavDrawerItem(
				getString(R.string.nav_item_notifications),
				R.drawable.notification_light, new AllNotifications());
		// The counter badge appears only for a positive stored count, e.g. 3 shows "3"; the entry
		// itself is added only for active subscribers.
		if (notificationNo > 0) {
			nav_notification.setCount("" + notificationNo);
			nav_notification.setIcon(R.drawable.notification_light);
			nav_notification.setCounterVisibility(true);
		}
		NavDrawerItem nav_contact = new NavDrawerItem(
				getString(R.string.nav_item_contact), R.drawable.contact_icon,
				new ContactUs());
		NavDrawerItem nav_setting = new NavDrawerItem(
				getString(R.string.nav_item_setting), R.drawable.settings,
				new Setting());
		NavDrawerItem nav_deactive = new NavDrawerItem(
				getString(R.string.nav_item_deactive), R.drawable.deactive_icon,
				new InActivation());
		NavDrawerItem nav_about = new NavDrawerItem(
				getString(R.string.about), R.drawable.about_us,
				new AboutUs());

		NavDrawerItem nav_opinion = new NavDrawerItem(
				getString(R.string.opinion), R.drawable.opinion,
				new Opinion());
		// Drawer items
		navDrawerItems.add(nav_home);
		// Order sets positions: for an active subscriber home 0, notifications 1, contact 2, about
		// 3, opinion 4, settings 5, deactivation 6; otherwise home 0, contact 1, about 2, opinion
		// 3. These match the switch cases in displayView.
		if (active) {
			navDrawerItems.add(nav_notification);
		}
		navDrawerItems.add(nav_contact);
		navDrawerItems.add(nav_about);
		navDrawerItems.add(nav_opinion);
		if (active) {
			navDrawerItems.add(nav_setting);
			navDrawerItems.add(nav_deactive);
		}
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.icon_drawer, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The custom drawer icon opens the drawer from the start edge.
		ivDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});
		// Only on first creation; after recreation the FragmentManager restores the frame's
		// content itself.
		if (savedInstanceState == null) {
			displayView(0);

		}
		// A "chat" extra replaces whatever displayView placed in the frame with OnlineSupport.
		if (getIntent().getStringExtra("chat") != null)
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_container, new OnlineSupport())
					.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	private class SlideMenuClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// the list has a header view, so list positions are shifted by one
			displayView(position - 1);
			// setSelectedItem receives the raw list position, which counts the header, unlike
			// displayView.
			adapter.setSelectedItem(position);
		}
	}

	private void displayView(int position) {
		// position indexes navDrawerItems directly, so it must lie between 0 and the list size
		// minus one.
		Fragment fragment = navDrawerItems.get(position).getHandler();
		// update the main content by replacing fragments
		if (navDrawerItems.get(position).getActivityHandler() != null) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerList);

		} else if (fragment != null) {

			Log.v("OPened navFragment", fragment.toString());
			Log.v("Position", String.valueOf(position));

			// Records the item's own handler fragment before the switch below replaces the local
			// variable with a new instance.
			MainList.currentFragment = fragment;

			FragmentManager fragmentManager = getSupportFragmentManager();
			// A new fragment is built on every selection. For example, the fourth drawer row gives
			// position 3, which means AboutUs for an active subscriber but Opinion for an inactive
			// one. Position 0 and any unlisted position fall back to MainList.
			if (active) {
				switch (position) {
				case 1:
					fragment = new AllNotifications();
					break;
				case 2:
					fragment = new ContactUs();
					break;
				case 3:
					fragment = new AboutUs();
					break;
				case 4:
					fragment = new Opinion();
					break;
				case 5:
					fragment = new Setting();
					break;
				case 6:
					fragment = new InActivation();
					break;
				default:
					fragment = new MainList();
					break;
				}
			} else {
				switch (position) {
				case 1:
					fragment = new ContactUs();
					break;
				case 2:
					fragment = new AboutUs();
					break;
				case 3:
					fragment = new Opinion();
					break;
				default:
					fragment = new MainList();
					break;
				}
			}
			// Replaced without adding to the back stack.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// Reached only when the item has neither an activity handler nor a handler fragment.
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator with the drawer state restored after onCreate.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void addHeader() {
		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(
				R.layout.left_drawer_header, lv, false);
		TextView msg = header.findViewById(R.id.welcom);
		msg.setTypeface(Home.elham);
		msg.setText(getResources().getString(R.string.welcome_msg)
				+ PreferencesHelper.get_user_name(getApplicationContext()));
		lv.addHeaderView(header, null, false);
	}

	@Override
	public void onBackPressed() {
		// The drawer is closed first on every back press.
		mDrawerLayout.closeDrawer(mDrawerList);
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.frame_container);
		// MainList sends the task to the background, and the sales point sub-screens return to
		// SalesPointsMethods. RouterSettings returns to Routers, and any other screen goes to
		// MainList. super is not called, so the back stack is never popped here.
		if (f instanceof MainList) {
			moveTaskToBack(true);
		} else if (f instanceof NearestSalesPoints
				|| f instanceof SearchSalesPoints
				|| f instanceof BanksFragment) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_container, new SalesPointsMethods())
					.commit();
		} else if (f instanceof RouterSettings) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new Routers()).commit();
		} else
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new MainList()).commit();
	}

	/**
	 * Receives the title strings fragments post: "MainList" in any case shows the logo and hides
	 * the title, and any other string becomes the title text.
	 */
	@Subscribe
	public void onEvent(String name) {

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setTypeface(MainList.elham);

		if (name.equalsIgnoreCase("MainList")) {

			findViewById(R.id.iv_logo).setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
			tvTitle.setText("");

		} else {

			findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(name);

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so titles posted while the activity is
		// stopped are not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		return false;
	}
}
