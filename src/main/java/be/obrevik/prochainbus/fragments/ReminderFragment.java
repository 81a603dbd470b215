/*
 * Lists the saved reminders, keeps their alarms in step with them, and saves each change back to
 * the reminder file. On each resume the list is reloaded from the file named by the ReminderFile
 * string and shown through ReminderRecyclerAdapter. The adapter reports toggles, deletions and
 * edit taps back through UpdateData, DeleteData and LaunchDialog. Opening an edit dialog records
 * its reminder's position in mLastReminderPosition, and FireReminderSet later applies the dialog's
 * result to that reminder, so the two calls must come in that order. Each change cancels the
 * reminder's alarm, re-arms it when it is active, and rewrites the file from the whole list.
 */
package be.obrevik.prochainbus.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.broacastreceivers.ReminderAlarmReceiver;
import be.obrevik.prochainbus.models.reminders.ReminderDay;
import be.obrevik.prochainbus.models.reminders.ReminderModel;
import be.obrevik.prochainbus.models.reminders.ReminderResponse;
import be.obrevik.prochainbus.utils.FileUtils;
import be.obrevik.prochainbus.views.adapters.ReminderRecyclerAdapter;
import be.obrevik.prochainbus.views.dialogs.ReminderSetterDialogFragment;

import java.util.ArrayList;

public class ReminderFragment extends Fragment implements ReminderRecyclerAdapter.ReminderItemListener {

    /**
     * Snackbars are anchored to this layout.
     */
    private CoordinatorLayout mCoordinatorLayout;
    private ReminderRecyclerAdapter mRecyclerViewAdapter;
    /**
     * Loaded from the file in ShowReminders and handed to the adapter as its data; positions
     * reported by the adapter index into this list.
     */
    private ArrayList<ReminderModel> mReminders;
    private FileUtils fu;
    /**
     * Position of the reminder whose edit dialog was opened last. FireReminderSet writes into the
     * reminder at this position; -1 after the screen's own button, whose dialog has no reminder.
     */
    private int mLastReminderPosition;
    private Snackbar mSnackbar;

    public static ReminderFragment newInstance() {
        ReminderFragment fragment = new ReminderFragment();
        return fragment;
    }

    public ReminderFragment() {
        mReminders = new ArrayList<>();
        fu = new FileUtils(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reminder_home, container, false);

        mCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordlayt_reminders);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.reminder_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerViewAdapter = new ReminderRecyclerAdapter(mReminders, R.layout.item_remind, this, getActivity());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        Button button = (Button) rootView.findViewById(R.id.btn_reminder_home);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 tells FireReminderSet to ignore this dialog's result, because this dialog is
                // opened without a reminder.
                mLastReminderPosition = -1;
                // Create an instance of the dialog fragment and show it
                DialogFragment newFragment = ReminderSetterDialogFragment.newInstance();
                newFragment.show(getChildFragmentManager(), "reminderFrag");
            }
        });
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Falls back to loading the animation resource when the superclass supplies none; nextAnim
        // 0 means no animation, and null is returned.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // White background while the animation runs
                    if (getView() != null) {
                        getView().setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // getView may be null if the view was torn down before the animation ended.
                    if (getView() != null) {
                        getView().setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });

        }

        return anim;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume with the activity attached at that time, before ShowReminders
        // reads through it.
        fu = new FileUtils(getActivity());
        ShowReminders();
    }

    private void ShowReminders() {
        // A null result or an empty stored list leaves the screen's list empty; otherwise the
        // stored reminders replace it.
        ReminderResponse reminders = (ReminderResponse) fu.GetFromFile(getActivity().getString(R.string.ReminderFile), ReminderResponse.class);
        // Cleared and refilled in place, so the list object handed to the adapter in onCreateView
        // stays the one shown.
        mReminders.clear();
        if (reminders != null && reminders.remindersList.size() > 0) {
            mReminders.addAll(reminders.remindersList);
        }
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void UpdateData(int layoutPosition, boolean isChecked) {
        ReminderAlarmReceiver remindermgr = new ReminderAlarmReceiver();
        // layoutPosition must be a valid index into mReminders.
        ReminderModel reminder = mReminders.get(layoutPosition);
        reminder.reminder_state = isChecked;

        // Cancelling first means a reminder that is switched on, or re-saved after an edit, is
        // armed once with its current settings; a reminder switched off is only cancelled.
        remindermgr.CancelAlarm(getActivity(), reminder);
        if (reminder.reminder_state) remindermgr.SetAlarm(getActivity(), reminder, false);

        // The file is written from the whole current list, not just the changed reminder.
        ReminderResponse rmresp = new ReminderResponse();
        rmresp.remindersList.addAll(mReminders);
        fu.WriteToFile(getActivity().getString(R.string.ReminderFile), rmresp);
    }

    @Override
    public void DeleteData(int layoutPosition) {
        ReminderAlarmReceiver remindermgr = new ReminderAlarmReceiver();
        // remove returns the removed reminder, whose alarm is then cancelled; the file is then
        // rewritten without it.
        ReminderModel reminder = mReminders.remove(layoutPosition);

        remindermgr.CancelAlarm(getActivity(), reminder);

        ReminderResponse rmresp = new ReminderResponse();
        rmresp.remindersList.addAll(mReminders);
        fu.WriteToFile(getActivity().getString(R.string.ReminderFile), rmresp);

        SnackIt(getString(R.string.rem_deleted));
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void LaunchDialog(int layoutPosition) {
        // Remembered so that FireReminderSet knows which reminder the dialog's answer belongs to.
        mLastReminderPosition = layoutPosition;
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = ReminderSetterDialogFragment.newInstance(mReminders.get(layoutPosition));
        newFragment.show(getChildFragmentManager(), "reminderFrag");
    }

    public void FireReminderSet(int duration, Boolean lun, Boolean mar, Boolean mer, Boolean jeu, Boolean ven, Boolean sam, Boolean dim) {
        // Skips the result of the dialog opened by the screen's own button.
        if (mLastReminderPosition < 0) return;
        ReminderModel reminder = mReminders.get(mLastReminderPosition);
        reminder.reminder_duration = duration;
        // The day list is rebuilt from scratch as seven entries, day_of_week 1 to 7, with day 1
        // taking dim, day 2 lun, and so on to day 7 taking sam. For example, dim true and the rest
        // false leaves only day_of_week 1 active.
        reminder.reminders_days.clear();
        ReminderDay reminder_day;
        for (int day = 1; day <= 7; day++) {
            reminder_day = new ReminderDay();
            reminder_day.day_of_week = day;
            switch (day) {
                case 1:
                    reminder_day.active = dim;
                    break;
                case 2:
                    reminder_day.active = lun;
                    break;
                case 3:
                    reminder_day.active = mar;
                    break;
                case 4:
                    reminder_day.active = mer;
                    break;
                case 5:
                    reminder_day.active = jeu;
                    break;
                case 6:
                    reminder_day.active = ven;
                    break;
                case 7:
                    reminder_day.active = sam;
            }
            reminder.reminders_days.add(reminder_day);
        }

        // Reuses UpdateData with the unchanged state, so the alarm is re-armed with the new
        // duration and days and the list is saved.
        UpdateData(mLastReminderPosition, reminder.reminder_state);
        SnackIt(getString(R.string.rem_updated));
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    // region Snackbar management
    private void SnackIt(String message) {
        // Defaults to Snackbar.LENGTH_LONG.
        SnackIt(message, Snackbar.LENGTH_LONG);
    }

    private void SnackIt(String message, int duration) {
        // Keeps the latest snackbar so that DismissSnack can hide it.
        mSnackbar = Snackbar.make(mCoordinatorLayout, message, duration);
        mSnackbar.show();
    }

    private void DismissSnack() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }
    //endregion

}
