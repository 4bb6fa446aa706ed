/*
 * Dialog that edits a new or stored reminder event and, on save, writes it through CalendarItemDao
 * and schedules a notification. onCreateDialog loads or creates the Event, builds the views and
 * attaches picker and spinner listeners that write straight into that Event. The start time is
 * kept as a Date.toString string, and every picker reparses it before changing it. The Save
 * button's handler is attached only once the dialog is shown, so an empty title keeps the dialog
 * open.
 */
package com.pridevel.pridevel.sceneReminders;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import com.pridevel.pridevel.database.CalendarItemDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.Event;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog for creating or editing one reminder. Which reminder it edits comes from the
 * reminderUuid argument set by newInstance, so a restored dialog edits the same one.
 */
public class ReminderDialogFragment extends DialogFragment {

    /**
     * Built in the same order as CalendarItemDao.repeatOptions, so a spinner position is also an
     * index into the DAO list.
     */
    List<RepeatOption> repeatOptions;
    /**
     * Kept as a field because the show listener and hideKeyboard both need it after onCreateDialog
     * returns.
     */
    AlertDialog dialog;
    /**
     * Every listener edits this one shared Event. Nothing is persisted until Save passes
     * validation.
     */
    Event reminder;
    EditText titleEdit;
    CardView timeCard, dateCard;
    TextView dateText, timeText, errorText;
    Spinner repeatSpinner;

    /**
     * A non-null uuid loads the stored event. A null uuid builds a new one that starts and ends
     * now, uses the DAO's repeat option at index 1, belongs to the current player and has type
     * "App_Reminder".
     */
    private void loadOrCreateReminder(String uuid) {
        if (uuid != null) {
            reminder = CalendarItemDao.findItemByUuid(uuid);
        } else {
            reminder = new Event();
            reminder.start = Calendar.getInstance().getTime().toString();
            reminder.end = reminder.start;
            reminder.repeatType = CalendarItemDao.repeatOptions.get(1);
            User user = new User();
            user.id = String.valueOf(PlayerStore.getCurrentPlayerRemoteId());
            reminder.owner = user;
            reminder.type = "App_Reminder";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before any view is filled, because every field below reads reminder. The
        // arguments come from newInstance.
        loadOrCreateReminder(getArguments().getString("reminderUuid"));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because AlertDialog supplies the container when setView is called.
        View reminderView = inflater.inflate(R.layout.reminder_dialog, null);
        titleEdit = reminderView.findViewById(R.id.titleET);
        dateText = reminderView.findViewById(R.id.currentDateTV);
        timeText = reminderView.findViewById(R.id.currentTimeTV);
        dateCard = reminderView.findViewById(R.id.currentDateCardView);
        timeCard = reminderView.findViewById(R.id.currentTimeCardView);
        errorText = reminderView.findViewById(R.id.errorTV);
        repeatSpinner = reminderView.findViewById(R.id.repeatTypesSpinner);

        // The positive button gets a null listener here and its real click handler is set in
        // onShow. That stops AlertDialog from dismissing on every press, so a failed validation
        // can leave the dialog open.
        dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_notifications_app_24dp)
                .setTitle(R.string.Reminder)
                .setPositiveButton(R.string.Save, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(reminderView)
                .create();

        if (dialog.getWindow() != null) {
            // With ADJUST_RESIZE, the window shrinks when the keyboard opens instead of letting
            // the keyboard cover the fields.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        titleEdit.setText(reminder.title);
        Date startDate = DateUtils.parseDate(reminder.start);
        timeText.setText(DateUtils.formatTime(startDate));
        timeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker opens at the reminder's current start time, so reopening it shows the
                // last choice.
                Date date = DateUtils.parseDate(reminder.start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                final int hour = cal.get(Calendar.HOUR_OF_DAY);
                final int minute = cal.get(Calendar.MINUTE);
                // The final true argument selects a 24-hour picker, which matches the HH:mm text
                // written back below.
                TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // reminder.start is reparsed inside the callback because the date picker
                        // may have changed it since this picker opened. Only the hour and minute
                        // are replaced.
                        Date parsed = DateUtils.parseDate(reminder.start);
                        Date newDate = DateUtils.withTime(parsed, selectedHour, selectedMinute);
                        reminder.start = newDate.toString();
                        // Locale.US keeps ASCII digits. For example, 9 and 5 become "09:05".
                        timeText.setText(String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);

                timePickerDialog.setTitle(getString(R.string.Select_Time));
                timePickerDialog.show();
            }
        });

        dateText.setText(DateUtils.formatDate(startDate));
        this.dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Date date = DateUtils.parseDate(reminder.start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so
                // March passes through as 2 with no conversion.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // set selected date into the date text view
                        Date parsed = DateUtils.parseDate(reminder.start);
                        Date newDate = DateUtils.withDate(parsed, selectedYear, selectedMonth, selectedDay);
                        reminder.start = newDate.toString();
                        dateText.setText(DateUtils.formatDate(DateUtils.parseDate(reminder.start)));
                    }
                }, year, month, day);
                // The minimum date is one second before now, so days before today cannot be
                // picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // Each option pairs a display label with the raw key. Unknown keys are shown as they are.
        repeatOptions = new ArrayList<>();
        for (int i = 0; i < CalendarItemDao.repeatOptions.size(); i++) {
            String value = CalendarItemDao.repeatOptions.get(i);
            String repeatOptionLabel = value;
            if (value.equals("Doesn't repeat")) {
                repeatOptionLabel = getString(R.string.doesnt_repeat);
            } else if (value.equals("Daily")) {
                repeatOptionLabel = getString(R.string.Daily);
            } else if (value.equals("Weekly")) {
                repeatOptionLabel = getString(R.string.Weekly);
            } else if (value.equals("Monthly")) {
                repeatOptionLabel = getString(R.string.Monthly);
            } else if (value.equals("Annually")) {
                repeatOptionLabel = getString(R.string.Annually);
            }

            repeatOptions.add(new RepeatOption(repeatOptionLabel, value));
        }

        RepeatTypeAdapter adapter = new RepeatTypeAdapter(getActivity(), R.layout.repeat_items_layout, R.id.title, repeatOptions);
        repeatSpinner.setAdapter(adapter);
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used directly as an index into the DAO list, which relies on
                // repeatOptions having been built in that same order.
                reminder.repeatType = CalendarItemDao.repeatOptions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //ignore
            }
        });
        // Starts the spinner on the reminder's current type. The selection listener that fires
        // afterwards writes the same value back.
        repeatSpinner.setSelection(CalendarItemDao.repeatOptions.indexOf(reminder.repeatType));
        // AlertDialog creates its buttons only when it is shown, so getButton needs this show
        // callback to return the Save button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the keyboard first so the error text or the closing dialog is not
                        // hidden behind it.
                        hideKeyboard(view);
                        String title = titleEdit.getText().toString();
                        //reset error state
                        titleEdit.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        if (title.isEmpty()) {
                            errorText.setText(R.string.you_need_to_enter_a_notification_message);
                            titleEdit.setBackgroundColor(getResources().getColor(R.color.red_light));
                        } else {
                            reminder.title = title;
                            // The returned row id later serves, cast to int, as the notification
                            // id.
                            long id = CalendarItemDao.saveItem(reminder);
                            Date start = DateUtils.parseDate(reminder.start);
                            final Date now = Calendar.getInstance().getTime();
                            Calendar nowCal = Calendar.getInstance();
                            nowCal.setTime(now);
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTime(start);
                            // A start time already in the past keeps its hour and minute but moves
                            // to today's date. For example, a start of 10 Jan 08:00 with now at 15
                            // Mar 12:00 becomes 15 Mar 08:00, which is still earlier than now.
                            final boolean started = calendar.before(nowCal);
                            if (started) {
                                int day = nowCal.get(Calendar.DAY_OF_MONTH);
                                int month = nowCal.get(Calendar.MONTH);
                                int year = nowCal.get(Calendar.YEAR);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.YEAR, year);
                            }
                            final Date date = calendar.getTime();
                            if (date == null) {
                                dialog.dismiss();
                                return;
                            }
                            // Epoch milliseconds for the scheduler. The stored event keeps its
                            // original start; only the notification uses the adjusted date.
                            long when = date.getTime();
                            NotificationScheduler scheduler = new NotificationScheduler();
                            scheduler.schedule(view.getContext(), when, (int) id, reminder.title);

                            // Reached only on a successful save. The empty-title branch leaves the
                            // dialog open with the error shown.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Stores the uuid in the fragment's arguments. Passing null creates a new reminder.
     */
    public static ReminderDialogFragment newInstance(String reminderUuid) {
        ReminderDialogFragment fragment = new ReminderDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateDialog. Arguments survive fragment
        // recreation, unlike fields.
        args.putString("reminderUuid", reminderUuid);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideKeyboard(final View view) {
        // Uses the dialog's context because the click can happen while this dialog owns focus.
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The clicked button's window token identifies which window should lose the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
