package com.app.lottery.live.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.LeftMenuAdapter;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.LotteryLiveConstant;
import com.app.lottery.live.fragment.AddTicketFragment;
import com.app.lottery.live.fragment.BaseFragment;
import com.app.lottery.live.fragment.CurrentJackpotsFragment;
import com.app.lottery.live.fragment.HomeFragment;
import com.app.lottery.live.fragment.MyWalletFragment;
import com.app.lottery.live.fragment.PastResultsFragment;
import com.app.lottery.live.fragment.RandomSelectorFragment;
import com.app.lottery.live.fragment.SettingsFragment;
import com.app.lottery.live.fragment.StoreLocatorFragment;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.SystemBarTintManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.Locale;

/**
 * Hosts the sliding left menu and swaps the fragment for each menu entry. It also registers the
 * device for GCM and opens lottery results carried in a "data" bundle extra.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener,
		SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener, AppRequest,
		LotteryLiveConstant {
	private SlidingMenu mSlidingMenu;
	protected Dialog progressDialog;
	ImageButton optionMenuBtn;
	TextView title;
	ListView leftList;
	LeftMenuAdapter leftAdapter;
	String[] leftMenu;
	BaseFragment fragment = null;
	/**
	 * Index into R.array.left_menu, matching the cases in onitemSelected. It starts at 7, so the
	 * first screen shown is SettingsFragment.
	 */
	int menuItemSelected = 7;
	FrameLayout touchContainer;
    GoogleCloudMessaging gcm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarTint();
		setContentView(R.layout.activity_app_menu);
		loadAdd();

		optionMenuBtn = (ImageButton) findViewById(R.id.home);
		touchContainer = (FrameLayout) findViewById(R.id.touch_less_container);
		optionMenuBtn.setOnClickListener(this);
		optionMenuBtn.setSelected(false);
		initializeSlidingMenu();

        // With no stored registration id, register in the background. With a stored id, resend it
        // only until the server has accepted it once.
        if (checkPlayServices()){
            gcm = GoogleCloudMessaging.getInstance(this);
            String regid = AppPreferences.getPreferenceInstance(this).getRegistrationId();

            if (regid.isEmpty()) {
                registerInBackground();
            }
            else if(!AppPreferences.getPreferenceInstance(this).isGcmRegisteredOnServer()){
                sendRegistrationIdToBackend(regid);
            }
        } else {
            // Without Play Services, GCM is skipped, but the lottery list request below still
            // runs.
            Log.i("GCM", "No valid Google Play Services APK found.");
        }

		if (isConnected()) {
			RequestApi.getInstance().stateLotteryList(this, this);
		}

        // A cold start from a "result" bundle that also has "lottery" goes straight to the results
        // screen. onNewIntent asks first instead.
        if(getIntent().hasExtra("data")) {
            Bundle data=getIntent().getBundleExtra("data");
            if(data.containsKey("lottery") && data.containsKey("type")  && data.getString("type").equalsIgnoreCase("result")) {
                startActivityWithData(this, ShowResultsActivity.class,data);
            }
        }

	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("data")) {
            Bundle data=intent.getBundleExtra("data");
            // The activity is already running here, so a dialog lets the user choose whether to
            // leave the current screen.
            if(data.containsKey("lottery") && data.containsKey("type")  && data.getString("type").equalsIgnoreCase("result")) {
                showSuccessDialog(data);
            }
        }
    }

    /**
     * Ok opens ShowResultsActivity with the same bundle. Cancel only closes the dialog.
     */
    public void showSuccessDialog(final Bundle data) {
        final String message=data.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityWithData(MenuActivity.this,ShowResultsActivity.class,data);
                        dialog.cancel();
                    }
                });

        builder.setMessage(message).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setStatusBarTint() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.drawable.bg_top_bar_gradient);
    }

	/**
	 * Swiping is disabled, so the menu opens only through the home button. The final
	 * onitemSelected call loads the starting fragment.
	 */
	private void initializeSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mSlidingMenu.setMenu(R.layout.layout_left_menu);
		mSlidingMenu.setSlidingEnabled(false);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setBehindWidth((int) getResources().getDimension(
				R.dimen.sliding_menu_width));
		mSlidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		mSlidingMenu.setBehindScrollScale(1.0f);
		mSlidingMenu.setFadeDegree(0f);
		mSlidingMenu.setOnOpenListener(this);
		mSlidingMenu.setOnCloseListener(this);
		mSlidingMenu.setOnClosedListener(this);

		title = (TextView) findViewById(R.id.title);
		leftMenu = getResources().getStringArray(R.array.left_menu);
		leftList = (ListView) findViewById(R.id.list);
		leftAdapter = new LeftMenuAdapter(this);

		leftList.setAdapter(leftAdapter);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the entry that is already selected only closes the menu. The fragment is
				// not rebuilt.
				if (menuItemSelected != position) {
					leftAdapter.setselected(position);
					menuItemSelected = position;
					onitemSelected();
				} else {
					mSlidingMenu.showContent();
					optionMenuBtn.setSelected(false);
				}
			}
		});

		onitemSelected();
	}

	/**
	 * Entry 6 has "# " stripped from its array label. Entry 0 uses the app name, upper-cased with
	 * Locale.US so the result does not depend on the device locale. Every other entry uses its
	 * array label as is.
	 */
	public void setTitle() {
		if (menuItemSelected == 6) {
			title.setText(leftMenu[menuItemSelected].replace("# ", ""));
		} else if (menuItemSelected == 0) {
			title.setText(getString(R.string.app_name).toUpperCase(Locale.US));
		} else if (menuItemSelected == 1) {
			title.setText(getString(R.string.add_new_ticket));
		} else if (menuItemSelected == 4) {
			title.setText(getString(R.string.current_jackpot));
		} else {
			title.setText(leftMenu[menuItemSelected]);
		}
	}

	/**
	 * Each entry replaces the container without a back stack entry, so Back never steps through
	 * earlier menu choices. An index outside 0-7 keeps the current fragment and only updates the
	 * title.
	 */
	public void onitemSelected() {
		switch (menuItemSelected) {

		case 0:
			fragment = new HomeFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 1:
			fragment = new AddTicketFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 2:
			fragment = new MyWalletFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 3:
			fragment = new StoreLocatorFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 4:
			fragment = new CurrentJackpotsFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 5:
			fragment = new PastResultsFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 6:
			fragment = new RandomSelectorFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		case 7:
			fragment = new SettingsFragment();
			switchContent(fragment, false, false, fragment.getClass().getName());
			break;

		default:
			break;
		}
		
		setTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			if (!mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showMenu();
				optionMenuBtn.setSelected(true);
			} else {
				mSlidingMenu.showContent();
				optionMenuBtn.setSelected(false);
			}
			break;

		default:
			break;
		}
	}

    /**
     * The menu is closed and the home button deselected before the transaction. With add, the new
     * fragment is stacked over the old one instead of replacing it.
     */
    public void switchContent(Fragment fragment, boolean addToBackStack, boolean add, String fragmentTag) {

		optionMenuBtn.setSelected(false);
		mSlidingMenu.showContent();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (!add) {
			ft.replace(R.id.fragment_container, fragment, fragmentTag);
		} else {
			ft.add(R.id.fragment_container, fragment, fragmentTag);
		}
		if (addToBackStack) {
			ft.addToBackStack(fragmentTag);
		}
		ft.commit();
	}

	@Override
	public void onClosed() {
	}

	@Override
	public void onClose() {
		// The touch container is visible only while the menu is open.
		touchContainer.setVisibility(View.GONE);
	}

	@Override
	public void onOpen() {
		touchContainer.setVisibility(View.VISIBLE);
	}

    /**
     * Returns true only when Play Services is available. A recoverable problem shows the system
     * dialog with request code 9000. An unsupported device finishes this activity. In both failure
     * cases GCM setup is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // On IOException this stays empty, so onPostExecute sends nothing. Registration is
                // retried on the next onCreate because no id was stored.
                String registrationId = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MenuActivity.this);
                    }
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    registrationId = regid;

                    // Persist the regID - no need to register again.
                    AppPreferences.getPreferenceInstance(MenuActivity.this).storeRegistrationId(regid);
                } catch (IOException ex) {
                }
                return registrationId;
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // send regid to server
                if(!TextUtils.isEmpty(registrationId)){
                    // This runs on the UI thread after the id is already saved, so a failed
                    // backend call leaves only the server flag unset.
                    sendRegistrationIdToBackend(registrationId);
                }
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend(String regid){
        //register device on server.
        RequestApi.getInstance().deviceInfo(this, this);
    }

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {

        // Only the device_info response is handled here. Setting the flag on code 200 stops
        // onCreate from resending the id.
        if(task.getRequestTag().contentEquals(BASE_URL + "device_info/")) {
            if(MenuActivity.this == null) {
                return;
            }

            JsonModels.Status data = task.getStatus();
            if (data.code==200) {
                AppPreferences.getPreferenceInstance(MenuActivity.this).setGcmRegisteredOnServer(true);
            }
        }
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {

	}
}
