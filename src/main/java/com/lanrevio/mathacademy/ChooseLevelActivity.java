/*
 * Screen that lets the player pick a pack and then a level, and launches the game for the choice.
 * On first creation it places the pack fragment in the fragment container; either selection
 * callback starts GameActivity with the pack and a zero-based level index and waits for a result.
 * The pack sent back by the game is handed to the level fragment if one is attached, and after
 * progression is fetched both attached fragments are told to init or restart their loaders. The
 * back button pops the fragment back stack before it ever closes the screen.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanrevio.mathacademy.fragment.LevelFragment;
import com.lanrevio.mathacademy.fragment.PackFragment;
import com.lanrevio.mathacademy.interfaces.HeaderCallback;
import com.lanrevio.mathacademy.interfaces.OnLevelSelectedListener;
import com.lanrevio.mathacademy.interfaces.OnPackSelectedListener;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;

public class ChooseLevelActivity extends BaseActivity implements OnPackSelectedListener, OnLevelSelectedListener, HeaderCallback {
	private static final String TAG_PACK_FRAGMENT = "pack_fragment";
	private static final String TAG_LEVEL_FRAGMENT = "level_fragment";

	private View mHeaderFl;

	private TextView mHeaderTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_level);
		mHeaderFl = findViewById(R.id.header_fl);
		mHeaderTitleTextView = (TextView) findViewById(R.id.title_header_tv);

		// A null state means first creation; on recreation the fragment manager restores the added
		// fragment itself, so adding it again would stack a duplicate. Layouts without the
		// container skip this.
		if (savedInstanceState == null && findViewById(R.id.fragment_fl) != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			PackFragment fragment = (PackFragment) fragmentManager.findFragmentByTag(TAG_PACK_FRAGMENT);
			if (fragment == null) {
				fragment = new PackFragment();
				// The pack fragment receives this activity's own launch extras as its arguments.
				fragment.setArguments(getIntent().getExtras());
			}

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // Begin Fragment transaction
			fragmentTransaction.add(R.id.fragment_fl, fragment, TAG_PACK_FRAGMENT); // add the pack fragment
			// Unlike commit, this does not throw if the activity state was already saved, at the
			// cost of the change possibly being lost.
			fragmentTransaction.commitAllowingStateLoss(); // commit the change
		}
	}

	@Override
	public void onPackSelected(Pack pack, Level level) {
		// Pack selection checks the pack's availability, while level selection below checks the
		// level's; nothing happens if the check fails.
		if (pack.isAvailable()) {
			Intent iGame = new Intent(ChooseLevelActivity.this, GameActivity.class);
			iGame.putExtra("pack", pack);
			// Positions are one-based on screen and the game takes a zero-based index: position 1
			// is sent as 0.
			iGame.putExtra("num_level", level.getPosition() - 1); // -1 non visible par l'utilisateur
			// This request code is shared by both launch paths and is what onActivityResult
			// matches on.
			startActivityForResult(iGame, CHOOSE_LEVEL_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void onLevelSelected(Level level, Pack pack) {
		if (level.isAvailable()) {
			Intent iGame = new Intent(ChooseLevelActivity.this, GameActivity.class);
			iGame.putExtra("pack", pack);
			iGame.putExtra("num_level", level.getPosition() - 1); // -1 non visible par l'utilisateur
			startActivityForResult(iGame, CHOOSE_LEVEL_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void updateHeader(String title) {
		mHeaderTitleTextView.setText(title);
	}

	@Override
	protected void updateUIAfterFecthProgression() {
		// The base class update runs first, then each attached fragment is asked to init or
		// restart its loader.
		super.updateUIAfterFecthProgression();

		FragmentManager fragmentManager = getSupportFragmentManager();

		PackFragment packFragment = (PackFragment) fragmentManager.findFragmentByTag(TAG_PACK_FRAGMENT);
		if (packFragment != null) {
			packFragment.initOrRestartLoader();
		}

		LevelFragment levelFragment = (LevelFragment) fragmentManager.findFragmentByTag(TAG_LEVEL_FRAGMENT);
		if (levelFragment != null) {
			levelFragment.initOrRestartLoader();
		}
	}

	/**
	 * Hands the pack returned by the game to the level fragment, if shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Data is null when the game finishes without a result intent, and then the level fragment
		// keeps its current pack.
		if (requestCode == CHOOSE_LEVEL_ACTIVITY_REQUEST_CODE) {
			if (data != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				LevelFragment levelFragment = (LevelFragment) fragmentManager.findFragmentByTag(TAG_LEVEL_FRAGMENT);
				if (levelFragment != null) {
					// The game returns the pack under "arg_pack", not the "pack" key used when
					// launching it.
					Pack pack = data.getParcelableExtra("arg_pack");
					levelFragment.setPack(pack);
				}
			}
		}
	}

	public void backOnClick(View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With fragments on the back stack, back returns to the previous fragment; only with an
		// empty stack does it close the activity.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		}
		else {
			finish();
		}
	}
}
