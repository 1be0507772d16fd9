/*
 * Displays a single help string, passed in through newInstance's arguments, in one TextView.
 */
package com.fentaza.exercises.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltarel.R;

/**
 * Shows the help text it was created with.
 */
public class HelpFragment extends Fragment {

	public static HelpFragment newInstance(String text) {
		HelpFragment fragment = new HelpFragment();
		Bundle args = new Bundle();
		// Stored in the arguments Bundle so the text is still there when the system recreates the
		// fragment.
		args.putString("TEXT", text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		((TextView) view.findViewById(R.id.helpText)).setText(getArguments().getString("TEXT"));
		return view;
	}
}
