/*
 * Shows the user's recorded trainings on a month calendar, with one marker per training whose
 * routine can be found, and opens a summary dialog when a day that has trainings is tapped. After
 * the view is created, the fragment builds its database helper and views, and then init loads all
 * trainings from the local manager. addEvents splits that list into same-day groups, and getEvents
 * turns each group into calendar events named after their routine. Tapping a day queries that
 * day's trainings again and hands them to showDayResume, which lists each one and sums time and
 * calories. Scrolling the month updates the header text.
 */
package com.peltarel.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peltarel.Home;
import com.peltarel.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.model.CalendarPreference;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import util.Utils;

/**
 * Hosts the calendar screen; created through newInstance and set up in onViewCreated.
 */
public class ResultsFragment extends Fragment {

    private TextView mDateText;
    private CompactCalendarView mCalendarView;
    /**
     * Trainings loaded in init; addEvents removes entries from this list as it places them, so it
     * is empty once the calendar is filled.
     */
    private List<Training> items;
    /**
     * Routine lookup used by getEvents and showDayResume; it must exist before init runs.
     */
    private DatabaseHelperExcel db;
    CalendarPreference calendarPreference;
    /**
     * Set from outside through setToolbar.
     */
    Toolbar mToolbar;
    private SharedPreferences mSettings;


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static ResultsFragment newInstance() {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the screen-view event only when the host activity is Home.
        if (getActivity() instanceof Home) {
            ((Home) getActivity()).sendScreenView(getActivity(), "Calendar");
        }
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before init because addEvents, through getEvents, reads routines from it.
        db = new DatabaseHelperExcel(this.getActivity(), Utils.getVersionCode(this.getActivity()));
        calendarPreference = new CalendarPreference(getActivity());
        mSettings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        mCalendarView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        mDateText = (TextView) view.findViewById(R.id.dateText);
        init();
    }


    /**
     * Formats the header as abbreviated month name plus four-digit year in the device locale; init
     * creates it and the month-scroll callback reuses it.
     */
    private SimpleDateFormat dateFormatForMonth;

    /**
     * Fills the calendar: sets the header to the current month, registers the tap and scroll
     * callbacks, applies highlight colours, adds one event per training, then redraws.
     */
    private void init() {

        items = DataBaseManagerLocal.getDataBaseLocal().getTrainingByDate();

        dateFormatForMonth = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

        // set the date text to the current month
        Date dateActual = new Date();
        mDateText.setText(capitalizeFirstLetter(dateFormatForMonth.format(dateActual)));
        mCalendarView.setLocale(TimeZone.getDefault(), Locale.getDefault());
        mCalendarView.setUseThreeLetterAbbreviation(true);
        mCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateClicked);
                // Loads the trainings of the tapped day only; tapping an empty day does nothing.
                List<Training> trainings = DataBaseManagerLocal.getDataBaseLocal().getTrainingByDate(calendar);
                if (!trainings.isEmpty()) {
                    showDayResume(trainings);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                mDateText.setText(capitalizeFirstLetter(dateFormatForMonth.format(firstDayOfNewMonth)));

            }
        });

        mCalendarView.setCurrentDayBackgroundColor(getResources().getColor(R.color.colorAccentAlpha));
        mCalendarView.setCurrentSelectedDayBackgroundColor(getResources().getColor(R.color.colorPrimaryAlpha));

        addEvents(items);

        mCalendarView.invalidate();
        mCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);


    }

    /**
     * Adds events one calendar day at a time, recursing on what is left. The first item fixes the
     * day. Every item with the same year, month and day is gathered, removed from the list, and
     * added. For example, three trainings where two share a day and one falls on another: the
     * first call adds the pair, leaves one item, and a second call adds that one. The call depth
     * equals the number of distinct days. The method empties the list it is given, and an empty
     * list adds nothing.
     */
    public void addEvents(List<Training> items) {

        ArrayList<Training> subList = new ArrayList<>();
        if (!items.isEmpty()) {
            Calendar calendarMain = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            try {
                // If the date does not parse, the stack trace is printed and calendarMain keeps
                // the current time, so the group becomes today.
                calendarMain.setTime(sdf2.parse(items.get(0).getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The first item is moved into the group first, so the loop below compares only the
            // remaining items against it.
            subList.add(items.get(0));
            items.remove(0);
            if (!items.isEmpty()) {
                for (Training t : items) {
                    Calendar calendarParcial = Calendar.getInstance();
                    try {
                        calendarParcial.setTime(sdf2.parse(t.getDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (calendarMain.get(Calendar.YEAR) == calendarParcial.get(Calendar.YEAR) &&
                            calendarMain.get(Calendar.MONTH) == calendarParcial.get(Calendar.MONTH) &&
                            calendarMain.get(Calendar.DAY_OF_MONTH) == calendarParcial.get(Calendar.DAY_OF_MONTH)) {
                        subList.add(t);
                    }
                }
            }
            // Removal happens after the loop because removing inside the for-each would break the
            // iteration.
            for (Training ts : subList) {
                items.remove(ts);
            }

            mCalendarView.addEvents(getEvents(subList));
            if (!items.isEmpty()) {
                addEvents(items);
            }
        }
    }

    /**
     * Builds one event per training at its parsed time, coloured with the accent colour and
     * carrying the routine name. The routine is looked up in the database helper first and then in
     * the local manager. A training whose routine is found in neither gets no event.
     */
    private List<Event> getEvents(List<Training> items) {
        List<Event> events = new ArrayList<>();
        for (Training training : items) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            try {
                calendar.setTime(sdf2.parse(training.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Rutina rutina = db.getRutina(training.getUuidRutina());
            if (rutina == null) {
                rutina = DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(training.getUuidRutina());
            }
            if (rutina != null) {
                events.add(new Event(ExerciseConstants.getAccentColor(getActivity()), calendar.getTimeInMillis(), rutina.getName()));
            }
        }
        return events;
    }



    /**
     * Builds a dialog with one row per training of the day, then shows the summed duration and
     * calories. If no routine is found for a training, its row keeps the layout's default title.
     */
    public void showDayResume(List<Training> listDay) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summary_day_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView total = (TextView) dialog.findViewById(R.id.tvTotal);
        TextView kCalTotal = (TextView) dialog.findViewById(R.id.tvCalories);
        LinearLayout dayContent = (LinearLayout) dialog.findViewById(R.id.contentCalendarItem);

        int totalTime = 0;
        int totalCalories = 0;
        for (Training training : listDay) {
            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.item_calendar, null);
            TextView title = (TextView) mView.findViewById(R.id.name);
            TextView kCalText = (TextView) mView.findViewById(R.id.kCal);
            TextView durationTraining = (TextView) mView.findViewById(R.id.duration);
            Rutina rutina = db.getRutina(training.getUuidRutina());
            if (rutina == null) {
                rutina = DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(training.getUuidRutina());
            }
            if (rutina != null) {
                title.setText(rutina.getName());
            }
            // Minutes and seconds are derived from the time. For example, 3725 gives 62 and 5, shown
            // as "62:05 min.".
            int min = training.getTime() / 60;
            int sec = training.getTime() % 60;
            // Seconds from 1 to 9 get a leading zero; zero becomes "00".
            if (sec >= 10) {
                durationTraining.setText(min + ":" + sec + " min.");
            } else if (sec == 0) {
                durationTraining.setText(min + ":00 min.");
            } else {
                durationTraining.setText(min + ":0" + sec + " min.");
            }
            kCalText.setText(String.valueOf(training.getCalories()) + " kCal.");
            dayContent.addView(mView);
            totalTime = totalTime + training.getTime();
            totalCalories = totalCalories + training.getCalories();
        }

        // The day total uses the same formatting. For example, times of 90 and 95 seconds sum to
        // 185, which gives 3 and 5 and is shown as "3:05 min.".
        int min = totalTime / 60;
        int sec = totalTime % 60;
        if (sec >= 10) {
            total.setText(min + ":" + sec + " min.");
        } else if (sec == 0) {
            total.setText(min + ":00 min.");
        } else {
            total.setText(min + ":0" + sec + " min.");
        }
        kCalTotal.setText(String.valueOf(totalCalories) + " kCal.");
        dialog.show();

    }


    /**
     * Uppercases only the first character, using the default locale, so "mar" becomes "Mar". A
     * null or empty string is returned unchanged.
     */
    public String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
}
