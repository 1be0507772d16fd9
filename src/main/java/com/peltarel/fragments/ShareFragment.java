/*
 * Wraps another fragment under a titled toolbar and puts it into the activity's share container.
 * The wrapped fragment must be given through setFragment before the view is created. If none was
 * given, the fragment instead starts Home again and finishes the current activity. It also shows
 * an ad unless either premium flag is set.
 */
package com.peltarel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltarel.Home;
import com.peltarel.R;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.facebook.FacebookSdk;

public class ShareFragment extends Fragment {

    /**
     * Holds the instance most recently made by newInstance, which getInstance returns.
     */
    private static ShareFragment fragment;
    private Fragment mFragment;
    Toolbar mToolbar;
    private boolean isPremium = false;
    private PreferenceExerciseManager pem;

    private String title;

    /**
     * Stores the toolbar title under the "TITLE" argument key; onViewCreated reads it back.
     */
    public static ShareFragment newInstance(String title) {
        fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareFragment getInstance() {
        return fragment;
    }


    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Premium flags are read after init, so the wrapped fragment is placed before the ad
        // decision.
        pem = new PreferenceExerciseManager(FacebookSdk.getApplicationContext());
        mToolbar = (Toolbar) view.findViewById(R.id.toolbarLollipop);
        if (getArguments() != null) {
            // With no arguments, the title stays null.
            title = getArguments().getString("TITLE");
        }
        if (getActivity() instanceof Home) {
            ((Home) getActivity()).sendScreenView(getActivity(), "Alarm");
        }
        init();
        if (pem.getPremium() || pem.getPremiumFirebase()) {
            isPremium = true;
        } else {
            ((Home) getActivity()).loadAd((LinearLayout) view.findViewById(R.id.lytFrgMain));
        }
    }


    /**
     * Hands the toolbar to a wrapped ResultsFragment before the transaction, configures it through
     * Home, then replaces the containerShare content using the activity's fragment manager.
     */
    private void init() {
        if (mFragment instanceof ResultsFragment)
            ((ResultsFragment) mFragment).setToolbar(mToolbar);

        ((Home) getActivity()).configureToolbar(mToolbar);
        getActivity().supportInvalidateOptionsMenu();
        mToolbar.setTitle(title);
        if (mFragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.containerShare, mFragment).commit();
        } else {
            getActivity().startActivity(new Intent(getActivity(), Home.class));
            getActivity().finish();
        }
    }

}
