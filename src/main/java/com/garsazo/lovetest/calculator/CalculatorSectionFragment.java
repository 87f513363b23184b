package com.garsazo.lovetest.calculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsazo.lovetest.online.R;

public class CalculatorSectionFragment extends Fragment {

	/**
	 * Static, so it holds only the view from the most recent onCreateView call.
	 */
	public static View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_calculator, container);

		return root;
	}

}
