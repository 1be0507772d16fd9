/*
 * Builds the home cards each time the fragment resumes and routes card taps by list position.
 * Signed-out users are sent to login for the features that need an account. Premium status is read
 * once, in onViewCreated, and it decides whether an ad is loaded and whether the remove-ads card
 * is added. Toolbar setup, list padding and card spacing happen once per view in init, while the
 * card list, adapter and scroll listener are rebuilt on every resume and configuration change.
 */
package com.peltarel.fragments;

import ads.MyRewardVideoAd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.ActivityFragment;
import com.peltarel.ExerciseDetailActivity;
import com.peltarel.Home;
import com.peltarel.NewLoginActivity;
import com.peltarel.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.adapter.RecyclerAdapter;
import com.fentaza.exercises.base.BaseMyBodyActivity;
import com.fentaza.exercises.base.BaseWeightControlActivity;
import com.fentaza.exercises.objects.CardControlPeso;
import com.fentaza.exercises.objects.CardHome;
import com.fentaza.exercises.objects.CardMiCuerpo;
import com.fentaza.exercises.objects.HidingScrollListener;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.objects.SpacesItemDecoration;
import com.fentaza.exercises.objects.Utils;

import java.util.ArrayList;

/**
 * Home screen showing a list of cards. Tapping a card opens workouts, weight control,
 * exercises, body, warm-up, stretching or, without premium, remove ads, and the toolbar hides
 * as the list scrolls.
 */
public class HomeFragment extends Fragment {
	private SharedPreferences mPreferencesManager;
	RecyclerView recyclerView;
	private ArrayList<Object> itemsHome;
	Toolbar toolbar;
    private PreferenceExerciseManager preferenceExerciseManager;
	private View shadowView;
	private int mToolbarHeight;
	View lytFrgMain;

	private RecyclerAdapter recyclerAdapter;
	public boolean isKg;
	private float LIBRA= (float) 2.20462;
	private float fWeight;
	private float prevfWeight;
	private boolean prevIsKg;
	private boolean change=false;
	private boolean isPremium=false;
	
	
	/**
	 * The arguments bundle is empty because the fragment takes no parameters.
	 */
	public static HomeFragment newInstance() {
		Bundle args = new Bundle();
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPreferencesManager = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		preferenceExerciseManager = new PreferenceExerciseManager(getActivity());
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		toolbar = (Toolbar) view.findViewById(R.id.toolbarLollipop);
		shadowView = view.findViewById(R.id.shadowView);
        lytFrgMain= view.findViewById(R.id.lytFrgMain);

		// The screen view is reported only when the host is Home.
		if (getActivity() instanceof Home) {
			((Home) getActivity()).sendScreenView(getActivity(), "Home");
		}

        // Either the local or the Firebase premium flag counts as premium. This must run before
        // onResume builds the list, since the remove-ads card depends on isPremium. Non-premium
        // users get an ad loaded into the root layout, which casts the host to Home.
        if (preferenceExerciseManager.getPremium() || preferenceExerciseManager.getPremiumFirebase()) {
            isPremium = true;
        } else {
            ((Home) getActivity()).loadAd((LinearLayout) lytFrgMain);
        }


		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		initRecyclerView();
		if (recyclerAdapter!=null) {
			recyclerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs once per created view. The toolbar height becomes the list's top padding so the first
	 * card starts below the toolbar, with 160 px at the bottom. The spacing decoration is added
	 * here and not in initRecyclerView, because adding it on every rebuild would stack the
	 * spacing.
	 */
	private void init() {
		((Home) getActivity()).configureToolbar(toolbar);
		getActivity().supportInvalidateOptionsMenu();
		mToolbarHeight= Utils.getToolbarHeight(getActivity());
		recyclerView.setPadding(recyclerView.getPaddingLeft(), mToolbarHeight,
				recyclerView.getPaddingRight(), 160);
		int horizontalSpacing = getResources().getDimensionPixelSize(
				R.dimen.defaultMiddlePadding);
		recyclerView.addItemDecoration(new SpacesItemDecoration(
				horizontalSpacing));
	}



	/**
	 * Called from onResume and onConfigurationChanged. Each call creates a new card list, adapter
	 * and scroll listener.
	 */
	private void initRecyclerView() {
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, getResources().getDisplayMetrics());

			itemsHome = new ArrayList<Object>();
		// Card order fixes the positions the tap handler checks: 0 workouts, 1 weight control, 2
		// exercises, 3 body, 4 warm-up, 5 stretching, 6 remove ads (only without premium). Keep
		// both in step when adding or moving cards.
		itemsHome.add(new CardHome(getResources().getDrawable(R.drawable.card_rutinas), getResources().getString(R.string.title_workouts)));
		itemsHome.add(new CardControlPeso());
		itemsHome.add(new CardHome(getResources().getDrawable(R.drawable.card_ejercicios), getResources().getString(R.string.title_exercises)));
		itemsHome.add(new CardMiCuerpo());
		itemsHome.add(new CardHome(getResources().getDrawable(R.drawable.card_calentamiento), getResources().getString(R.string.title_section_warmup)));
		itemsHome.add(new CardHome(getResources().getDrawable(R.drawable.card_estiramiento), getResources().getString(R.string.title_stretch)));
		// Without premium a seventh card is added, at position 6.
		if (!isPremium) {
			itemsHome.add(new CardHome(getResources().getDrawable(R.drawable.card_remove_ads), getResources().getString(R.string.remove_publicity_tittle)));
		}
			recyclerView.setLayoutManager(new LinearLayoutManager(
					getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerAdapter = new RecyclerAdapter(getActivity(), itemsHome,
				(item, position) -> {
					if (position==0) {
						Intent routinesIntent = new Intent(getActivity(), ActivityFragment.class);
						routinesIntent.putExtra("TITLE", getString(R.string.title_workouts));
						routinesIntent.putExtra("TYPE", 2);
						routinesIntent.putExtra("HIDE",false);
						startActivity(routinesIntent);

					} else if (position==2) {
						Intent routinesIntent = new Intent(getActivity(), ActivityFragment.class);
						routinesIntent.putExtra("TITLE", getString(R.string.title_exercises));
						routinesIntent.putExtra("TYPE", 1);
						// Only the exercises card also passes the detail activity class and
						// OWN_ROUTINE set to true.
						routinesIntent.putExtra("EXERCISE_CLASS", ExerciseDetailActivity.class);
						routinesIntent.putExtra("OWN_ROUTINE", true);
						startActivity(routinesIntent);
					} else if (position == 4) {
						Intent routinesIntent = new Intent(getActivity(), ActivityFragment.class);
						routinesIntent.putExtra("TITLE", getString(R.string.title_section_warmup));
						routinesIntent.putExtra("TYPE", 4);
						startActivity(routinesIntent);
					} else if (position == 5) {
						Intent routinesIntent = new Intent(getActivity(), ActivityFragment.class);
						routinesIntent.putExtra("TITLE", getString(R.string.title_stretch));
						routinesIntent.putExtra("TYPE", 3);
						startActivity(routinesIntent);
					} else if (position == 6) {
						final Context context = getContext();

						// Removing ads needs an account. Signed-in users get a dialog whose
						// message includes the reward amount from MyRewardVideoAd, and signed-out
						// users are sent to login.
						if (preferenceExerciseManager.isAuthenticated()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle(context.getString(R.string.remove_publicity_tittle));

							builder.setCancelable(true);
							builder.setMessage(context.getString(R.string.remove_publicity_msg, MyRewardVideoAd.getmRecompense()));

							// Set up the buttons
							builder.setPositiveButton(context.getString(R.string.button_one_year), (dialog, which) -> {
								dialog.dismiss();
								// Start Payment Activity

									if (getActivity() instanceof Home) {
										try {
											// The payment screen is looked up by name under the
											// app's package name. It is started from the activity,
											// so request code 452 comes back to the activity's
											// result handler, not this fragment's. If the class is
											// missing, only the stack trace is printed and nothing
											// opens.
											Class<?> miClase = Class.forName(getActivity().getPackageName() + ".PaymentsActivity");
											Intent returnIntent = new Intent(getActivity(), miClase);
											getActivity().startActivityForResult(returnIntent, 452);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
							});

							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						} else {
							try {
								// Login is started from the fragment with request code 3211, so
								// its result returns to this fragment.
								Class<?> miClase = Class.forName(getActivity().getPackageName() + ".NewLoginActivity");
								Intent returnIntent = new Intent(getActivity(), miClase);
								startActivityForResult(returnIntent, 3211);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else if (position ==1) {
						// Weight control here, and the body screen below, open only for signed-in
						// users; anyone else gets the login screen instead.
						if (preferenceExerciseManager.isAuthenticated()) {
							startActivity(new Intent(getActivity(), BaseWeightControlActivity.class));
						} else {
							startActivity(new Intent(getActivity(), NewLoginActivity.class));
						}
					} else if (position ==3) {
						if (preferenceExerciseManager.isAuthenticated()) {
							startActivity(new Intent(getActivity(), BaseMyBodyActivity.class));
						} else {
							startActivity(new Intent(getActivity(), NewLoginActivity.class));
						}
					}
				});
		recyclerView.setAdapter(recyclerAdapter);
		// Each rebuild replaces the previous rebuild's listener, so one offset moves the toolbar.
		recyclerView.clearOnScrollListeners();
		// onMoved shifts the toolbar and shadow up by the scrolled distance so they follow the
		// finger. onShow and onHide animate them fully back to zero or fully up by the toolbar
		// height.
		recyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {
					@Override
					public void onMoved(int distance) {
						toolbar.setTranslationY(-distance);
						// The shadow view may be absent from the layout, hence the null checks
						// here and below.
						if (shadowView != null) {
							shadowView.setTranslationY(-distance);
						}
					}

					@Override
					public void onShow() {
						toolbar.animate().translationY(0)
								.setInterpolator(new DecelerateInterpolator(2))
								.start();
						if (shadowView != null) {
							shadowView.animate().translationY(0)
									.setInterpolator(new DecelerateInterpolator(2))
									.start();
						}
					}

					@Override
					public void onHide() {
						toolbar.animate().translationY(-mToolbarHeight)
								.setInterpolator(new AccelerateInterpolator(2))
								.start();
						if (shadowView != null) {
							shadowView.animate().translationY(-mToolbarHeight)
									.setInterpolator(new AccelerateInterpolator(2))
									.start();
						}
					}
				});
	}

	/**
	 * When the host handles a configuration change itself, this rebuilds the cards, adapter and
	 * scroll listener for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initRecyclerView();
	}
}
