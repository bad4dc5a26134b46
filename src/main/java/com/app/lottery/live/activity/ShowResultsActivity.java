package com.app.lottery.live.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.lottery.live.R;
import com.app.lottery.live.fragment.HomeFragment;

/**
 * Shows one lottery's results in a HomeFragment, with a back button that only closes this screen.
 */
public class ShowResultsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_past_results);
		loadAdd();

		findViewById(R.id.back).setOnClickListener(this);
        Fragment fragment=new HomeFragment();
        // The launching intent's extras become the fragment's arguments, so the fragment receives
        // whatever bundle MenuActivity passed in.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content,fragment,HomeFragment.class.getName()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
