package com.jalmebex.api.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmebex.api.utils.Event;

/**
 * A fragment built from the layout that getLayoutResourceId names: initView finds its views in
 * mView, then initData fills them from the host activity's intent.
 */
public abstract class BaseFragment extends Fragment {
	protected View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(getLayoutResourceId(), container, false);
		initView();
		initData(getActivity().getIntent());
		return mView;
	}

	protected abstract int getLayoutResourceId();

	protected void initView() {
	}

	protected void initData(Intent data) {
	}

	/** Events of the app's event bus; there is no bus here, so none arrive. */
	public void onEventMainThread(Event event) {
	}
}
