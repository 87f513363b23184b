/*
 * Shows a grid of tests for one tab, filled either with every test or with the tests of a single
 * theme. The tab and theme id are stored in the fragment arguments by the constructors and read
 * back in onCreateView. That method then asks the shared TestsManager for test positions and hands
 * them, with the tab, to a GridAdapter.
 */
package com.garsazo.lovetest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.online.GridAdapter;
import com.garsazo.lovetest.online.R;
import com.garsazo.lovetest.test.TestsManager;

public class ListTestsFragment extends Fragment {

	/**
	 * Fetched again from the application context each time the view is created.
	 */
	TestsManager testManager;

	/**
	 * Delegates to the two-argument constructor with themeId 0, so the grid shows the tests of
	 * theme 0 rather than every test.
	 */
	public static ListTestsFragment newInstance(int tab) {

		ListTestsFragment f = new ListTestsFragment(tab);

		return f;
	}

	public static ListTestsFragment newInstance(int tab, int themeId) {

		ListTestsFragment f = new ListTestsFragment(tab, themeId);

		return f;
	}

	private int tab;
	private int themeId;

	/**
	 * The system calls this empty constructor when it re-creates the fragment, and restores the
	 * saved arguments afterwards.
	 */
	public ListTestsFragment() {
	}

	public ListTestsFragment(int tab) {
		this(tab, 0);
	}

	/**
	 * Both values go into the arguments, which the system keeps when it re-creates this fragment.
	 */
	public ListTestsFragment(int tab, int themeId) {
		Bundle arguments = new Bundle();
		arguments.putInt("tab", tab);
		arguments.putInt("themeId", themeId);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		tab = getArguments().getInt("tab");
		themeId = getArguments().getInt("themeId");
		testManager = TestsManager.getInstance(getActivity()
				.getApplicationContext());

		View root = inflater.inflate(R.layout.fragment_normal_menu, container,
				false);
		GridView grid = (GridView) root.findViewById(R.id.test_list_grid);

		// themeId = -1 displays all tests
		if (themeId == -1) {
			// Builds the identity list 0..n-1 (for example size 3 gives {0, 1, 2}), so the adapter
			// gets every entry in testDetailsDB.
			int[] index = new int[testManager.testDetailsDB.size()];

			for (int i = 0; i < index.length; i++)
				index[i] = i;

			GridAdapter adapter = new GridAdapter(root.getContext(), tab, index);
			grid.setAdapter(adapter);

		} else {
			// If there is no distribution, or the chosen theme lists no tests, no adapter is set
			// and the grid stays empty.
			if (testManager.categoryDistribution != null
					&& testManager.categoryDistribution.length > 0
					&& testManager.categoryDistribution[themeId].length > 0) {
				GridAdapter adapter = new GridAdapter(root.getContext(), tab,
						testManager.categoryDistribution[themeId]);
				grid.setAdapter(adapter);
			}
		}

		Utility.setFont(root.getContext(),
				(ViewGroup) root.findViewById(R.id.test_list));

		return root;
	}
}
