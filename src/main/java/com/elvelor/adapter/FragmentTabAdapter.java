package com.elvelor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Bottom tab bar: checking the i-th radio button of the group shows the i-th fragment in the
 * container. A fragment is added the first time its tab is shown.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		rgs.setOnCheckedChangeListener(this);
		showTab(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				// hidden fragments get no lifecycle calls: pause the tab left, resume the tab shown again
				if (i != currentTab && getCurrentFragment().isAdded())
					getCurrentFragment().onPause();
				if (i != currentTab && fragments.get(i).isAdded())
					fragments.get(i).onResume();
				showTab(i);
				if (null != onRgsExtraCheckedChangedListener) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	/** Puts fragment at tab index in place of the one there; shown at once if that tab is current. */
	public void setFragments(Fragment fragment, int index) {
		Fragment old = fragments.get(index);
		fragments.set(index, fragment);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		if (old.isAdded())
			ft.remove(old);
		if (index == currentTab)
			ft.add(fragmentContentId, fragment);
		ft.commitAllowingStateLoss();
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	/** Checks the tab's radio button, which shows its fragment. */
	public void changeTab(int index) {
		RadioButton rb = (RadioButton) rgs.getChildAt(index);
		if (rb.isChecked())
			showTab(index);
		else
			rb.setChecked(true);
	}

	public void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == idx) {
				if (!fragment.isAdded())
					ft.add(fragmentContentId, fragment);
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
