/*
 * Shows a month calendar of the stored CalendarItem entries, adds each entry's time as an event in
 * the accent colour, and opens a summary dialog for a tapped day. onCreateView loads the entries
 * from CalendarPreference, sets the locale from the language_list preference, wires the day-click
 * and month-scroll listeners, and passes the list to addEvents, which groups it by day. The
 * toolbar title shows the month only if setToolbar was called before the view is created. Dates
 * are stored as text in yyyy/MM/dd HH:mm form and are parsed again wherever they are compared.
 */
package com.peltarel.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltarel.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.fentaza.exercises.model.CalendarPreference;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;
import com.fentaza.exercises.objects.CalendarItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends Fragment {

    private CompactCalendarView compactCalendarView;
    private CalendarPreference calendarPreference;
    /**
     * Loaded in onCreateView; addEvents removes entries from it as it groups them, so later
     * lookups reload from calendarPreference.
     */
    private ArrayList<CalendarItem> items;
    private TextView monthTextView;
    private Toolbar toolbar;

    public CalendarFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment CalendarFragment.
     */
    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * Must be set before onCreateView runs; with no toolbar, neither the first title nor later
     * month changes are shown.
     */
    public void setToolbar(Toolbar toolbar){
        this.toolbar = toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_calendar, container, false);


        calendarPreference = new CalendarPreference(this.getContext());

        items = calendarPreference.getCalendarItems();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final Configuration config = new Configuration(getResources().getConfiguration());
        // The language code falls back to the device language when the preference is unset, and it
        // drives the month names in both the title and the calendar view.
        config.locale = new Locale(settings.getString("language_list", Locale.getDefault().getLanguage()));

        final SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM yyyy", config.locale);

        // The colour resource is looked up by name in the app's package and is used to highlight
        // today.
        int colorSelected = this.getContext().getResources().getIdentifier("colorAccentAlpha", "color", this.getContext().getPackageName() );

        Date today = new Date();

        if(toolbar != null) {
            toolbar.setTitle(getString(R.string.calendar) + " - " + capitalizeFirstLetter(dateFormatForMonth.format(today)));
        }

        compactCalendarView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);

        compactCalendarView.setLocale(TimeZone.getDefault(), config.locale);
        compactCalendarView.setUseThreeLetterAbbreviation(true);

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(dateClicked);

                // Reloads the entries instead of using items, which addEvents has already drained.
                ArrayList<CalendarItem> events = getEventsDay(calendarPreference.getCalendarItems(), cal);

                if(!events.isEmpty()){
                    showDayResume(events);
                }

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {

                if(toolbar != null) {
                    // Keeps the title in step with the month the user pages to.
                    toolbar.setTitle(getString(R.string.calendar) + " - " + capitalizeFirstLetter(dateFormatForMonth.format(firstDayOfNewMonth)));
                }
            }
        });

        compactCalendarView.setCurrentDayBackgroundColor(getResources().getColor(colorSelected));

        addEvents(items);
        compactCalendarView.invalidate();

        return view;

    }

    /**
     * Groups entries by calendar day, adds each group to the view in one call, and recurses on
     * what is left. The first entry fixes the day, every entry sharing its year, month and day
     * joins the group, and all grouped entries leave the list. For dates A, B, A, the first pass
     * adds both A entries and the second adds B, so the recursion depth equals the number of
     * distinct days. The caller's list is modified.
     */
    public void addEvents(ArrayList<CalendarItem> items){

        ArrayList<CalendarItem> cItems = new ArrayList<CalendarItem>();

        if(!items.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                cal.setTime(sdf.parse(items.get(0).getFecha()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            cItems.add(items.get(0));
            // Removed before the loop so the first entry is not compared with itself and appears
            // in the group only once.
            items.remove(0);

            if(!items.isEmpty()) {

                for (CalendarItem item : items) {
                    Calendar calItem = Calendar.getInstance();
                    try {
                        calItem.setTime(sdf.parse(item.getFecha()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (cal.get(Calendar.YEAR) == calItem.get(Calendar.YEAR) &&
                            cal.get(Calendar.MONTH) == calItem.get(Calendar.MONTH) &&
                            cal.get(Calendar.DAY_OF_MONTH) == calItem.get(Calendar.DAY_OF_MONTH)) {
                        cItems.add(item);
                    }

                }
            }

            // Removal waits until after the loop because removing inside a for-each over items
            // would throw ConcurrentModificationException.
            for(CalendarItem calendarItem : cItems){
                items.remove(calendarItem);
            }

            compactCalendarView.addEvents(getEvents(cItems));

            // Each pass removes at least the first entry, so the recursion ends.
            if(!items.isEmpty()){
                addEvents(items);
            }
        }

    }


    /**
     * Returns the entries whose parsed date falls on the same year, month and day as calendar,
     * ignoring the time of day; an unparseable entry counts as now and so matches today.
     */
    private ArrayList<CalendarItem> getEventsDay(ArrayList<CalendarItem> items, Calendar calendar){
        ArrayList<CalendarItem> result = new ArrayList<CalendarItem>();

        for(CalendarItem item : items){
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                cal.setTime(sdf.parse(item.getFecha()));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {

                result.add(item);
            }
        }
        return result;
    }

    /**
     * Turns each entry into an Event carrying the accent colour, its timestamp in milliseconds and
     * its routine name; an unparseable date becomes the current time.
     */
    private List<Event> getEvents(ArrayList<CalendarItem> calendarItems){


        List<Event> result = new ArrayList<Event>();

        for(CalendarItem item : calendarItems){

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                cal.setTime(sdf.parse(item.getFecha()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            result.add(new Event(ExerciseConstants.getAccentColor(getActivity()), cal.getTimeInMillis(), item.getRoutineName()));
        }

        return result;
    }

    /**
     * Builds a dialog with one row per entry, name on the left and time on the right, and puts the
     * sum of all times in tvTotal.
     */
    public void showDayResume(ArrayList<CalendarItem> items){

        int total = 0;

        final Dialog dialog = new Dialog(this.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summary_day_dialog);
        Window window=dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        TextView tvTotal = (TextView) dialog.findViewById(R.id.tvTotal);
        LinearLayout lytContent = (LinearLayout) dialog.findViewById(R.id.contentCalendarItem);

        for(CalendarItem item : items){

            RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margin values are in pixels, so the 16 px gap between rows looks different across
            // screen densities.
            relativeParams.setMargins(0,16,0,0);
            relativeLayout.setLayoutParams(relativeParams);
            relativeLayout.requestLayout();

            RelativeLayout.LayoutParams paramsName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams paramsTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TextView tvName = new TextView(this.getContext());
            final TextView tvTime = new TextView(this.getContext());
            tvName.setLayoutParams(paramsName);
            // Entries with isOwnRoutine 0 get their name through resources and the language
            // string; others use the stored name as it is.
            if(item.getIsOwnRoutine() == 0) {
                tvName.setText(item.getRoutineName(getResources(), R.string.language));
            } else {
                tvName.setText(item.getRoutineName());
            }
            tvTime.setLayoutParams(paramsTime);
            tvTime.setText(String.valueOf(item.getTime()));

            relativeLayout.addView(tvName);
            relativeLayout.addView(tvTime);

            lytContent.addView(relativeLayout);

            // Sums the same values shown in each row: times 20 and 35 give 55.
            total += item.getTime();
        }


        tvTotal.setText(String.valueOf(total));

        dialog.show();

    }

    /**
     * Upper-cases only the first character under the default locale, so abc becomes Abc; null and
     * empty strings come back unchanged.
     */
    public String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
}
