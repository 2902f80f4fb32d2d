/*
 * Switches the tab fragments of a subclass activity: a subclass names each tab's fragment class,
 * arguments and container, and calls switchPrimaryFragment. A fragment is looked up by its tag, so
 * after a restore the same instances are reused instead of being made again. Each switch runs its
 * transaction at once, so the tag lookup in the next switch sees it.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one primary fragment at a time in the stub container, one fragment per tab id. A tab's
 * fragment is made once, tagged with its class name, and attached again when the tab comes back,
 * so it gets onResume on every switch.
 */
public abstract class FragmentGroupActivity extends FragmentActivity {

	/** The fragment now in the stub, null before the first switch. */
	private Fragment mPrimaryFragment;
	/**
	 * Meaningful only while mPrimaryFragment is non-null; switchPrimaryFragment tests both before
	 * skipping.
	 */
	private int mPrimaryFragmentId;

	/**
	 * Shows the first tab. It runs after the subclass's onCreate, so its views and the stub exist.
	 */
	protected abstract void initPrimaryFragment();

	/**
	 * The fragment class of a tab id.
	 */
	protected abstract Class<?> getPrimaryFragmentClass(int fragmentId);

	/**
	 * The arguments of a tab's fragment when it is made, may be null.
	 */
	protected abstract Bundle getPrimaryFragmentArguments(int fragmentId);

	/**
	 * The id of the container the primary fragment goes in.
	 */
	protected abstract int getPrimaryFragmentStubId();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A recreated activity starts with this field null, so the first tab is shown again and
		// finds its restored fragment by tag.
		if (mPrimaryFragment == null) {
			initPrimaryFragment();
		}
	}

	/**
	 * Puts the tab's fragment in the stub in place of the shown one. Asking for the shown tab does
	 * nothing.
	 */
	protected void switchPrimaryFragment(int fragmentId) {
		// Without this check, switching to the shown tab would detach and reattach it and run its
		// lifecycle again.
		if (mPrimaryFragment != null && fragmentId == mPrimaryFragmentId) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		// Before the first switch, a fragment restored with the activity may still be in the stub.
		Fragment shown = mPrimaryFragment != null ? mPrimaryFragment : manager
				.findFragmentById(getPrimaryFragmentStubId());
		// The tag is the class name, so two tab ids with the same fragment class share one
		// instance and the arguments it was first made with.
		String tag = getPrimaryFragmentClass(fragmentId).getName();
		Fragment fragment = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		if (shown != null) {
			transaction.detach(shown);
		}
		if (fragment == null) {
			// Arguments are read only here, when the fragment is first made; a reattached fragment
			// keeps its old ones.
			fragment = Fragment.instantiate(this, tag, getPrimaryFragmentArguments(fragmentId));
			transaction.add(getPrimaryFragmentStubId(), fragment, tag);
		} else {
			transaction.attach(fragment);
		}
		// Allows a switch after the state is saved; such a switch may be lost if the activity is
		// then restored.
		transaction.commitAllowingStateLoss();
		// Run now, so the next switch finds a fragment added here by its tag.
		manager.executePendingTransactions();
		// Set only after the transaction has run, so the fields always describe the fragment
		// actually in the stub.
		mPrimaryFragment = fragment;
		mPrimaryFragmentId = fragmentId;
	}
}
