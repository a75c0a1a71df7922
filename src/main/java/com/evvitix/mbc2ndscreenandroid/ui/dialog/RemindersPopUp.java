/*
 * Shows the user's stored reminders in a titleless dialog and lets them open a program's detail
 * screen or cancel a reminder. When the view is created, all reminders are read from the content
 * provider. fillReminders turns each row into a Reminder, keeping only those whose program is
 * found in the app data model. RemindersAdapter and ViewHolder render that list. The list in
 * mReminders is shared by reference between the fragment, the adapter and both click listeners, so
 * a cancel removes the entry in one place and the adapter refresh shows it. The anchor id and
 * source coordinates are carried through arguments and saved state.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which creates the content of the Reminders button popup
 * 
 */
public class RemindersPopUp extends DialogFragment {

	/**
	 * Key for the anchor id in both the fragment arguments and the saved instance state.
	 */
	private static final String ARG_VIEW_ID = "view_id";
	public static final String FRG_DIALOG = "DIALOG";

	/**
	 * Keys under which sourceX and sourceY are written to and read from saved state.
	 */
	public static final String SOURCE_X = "source_x";
	public static final String SOURCE_Y = "source_y";

	/**
	 * Sizes in dp, turned into pixels by dpToPx in onStart; at density 2.0 the height becomes 800
	 * px.
	 */
	private static final int POPUP_HEIGHT = 400;
	private static final int POPUP_WIDTH = 500;

	/** The anchor ID to which the popup should be displayed. */
	private int anchorViewID;
	/**
	 * Kept as a field so OnCancelClick can call notifyDataSetChanged after removing an entry.
	 */
	private RemindersAdapter adapter;

	private int sourceX = 0;
	private int sourceY = 0;

	/**
	 * Displays popup with reminders
	 * 
	 * @param fm
	 * @param anchorViewID
	 */
	public static void show(FragmentManager fm, int anchorViewID) {
		// The anchor id travels as an argument, so onCreateView can read it on first creation
		// through getArguments.
		RemindersPopUp menu = new RemindersPopUp();
		Bundle args = new Bundle();
		args.putInt(ARG_VIEW_ID, anchorViewID);

		menu.setArguments(args);
		menu.show(fm, FRG_DIALOG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// On recreation, saved state wins over the arguments; the source coordinates exist only in
		// saved state, so on first creation they stay 0.
		if (savedInstanceState != null) {
			anchorViewID = savedInstanceState.getInt(ARG_VIEW_ID);

			sourceX = savedInstanceState.getInt(SOURCE_X);
			sourceY = savedInstanceState.getInt(SOURCE_Y);

		} else {
			anchorViewID = getArguments().getInt(ARG_VIEW_ID);
		}

		// The popup size is not set here; onStart sets it on the dialog window.
		View v = inflater.inflate(R.layout.action_bar_popup, null);
		ListView listView = (ListView) v.findViewById(R.id.action_bar_popup_listview);

		// The cursor is handed straight to fillReminders, which reads it to the end and closes it.
		Cursor cursor = MbcOperations.Reminder.getAll(getActivity().getContentResolver());
		fillReminders(cursor);

		// The adapter gets the same list object as mReminders, so a removal in OnCancelClick shows
		// up after notifyDataSetChanged.
		adapter = new RemindersAdapter(getActivity(), mReminders, new OnCancelClick());
		listView.setOnItemClickListener(new OnReminderClick());
		listView.setAdapter(adapter);

		// The empty message is checked only once, here, when the view is created.
		if (mReminders == null || mReminders.size() == 0)
			v.findViewById(R.id.action_bar_popup_noReminders).setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The height is fixed on every device; the width is set only on tablets, so on phones the
		// dialog keeps its default width.
		params.height = dpToPx(POPUP_HEIGHT);
		// popup's width is predefined only for tablet
		if (ActivityUtil.isTablet(getActivity())) {
			params.width = dpToPx(POPUP_WIDTH);
		}
		window.setAttributes(params);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The no-title feature must be requested before the dialog's content is set, which is why
		// it is done here and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same keys that onCreateView reads back when savedInstanceState is not null.
		outState.putInt(ARG_VIEW_ID, anchorViewID);

		outState.putInt(SOURCE_X, sourceX);
		outState.putInt(SOURCE_Y, sourceY);
	}

	/**
	 * Method used to convert a value in dp to pixels
	 * 
	 * @param dp
	 * @return calculated pixels
	 */
	private int dpToPx(float dp) {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		// applyDimension multiplies dp by the display density, and the cast truncates: 500 dp at
		// density 1.33 gives 665 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	}

	/**
	 * Deletes the stored reminder of a program and cancels its alarm.
	 * 
	 * @param programID
	 *            is id of the program the reminder belongs to
	 */
	private void removeReminder(ContentResolver cr, long startTime, String programID, Long reminderId) {
		// The stored row is deleted by program id and start time, while the alarm is cancelled by
		// reminder id, so both values are needed.
		MbcOperations.Reminder.deleteByProgramReminder(cr, programID, startTime);
		NotificationUtil.cancelProgramAlarm(getActivity(), reminderId);
	}

	/**
	 * Built by fillReminders and then changed in place by OnCancelClick.
	 */
	List<Reminder> mReminders;

	/**
	 * Fills the reminder list from the cursor, keeping only reminders whose
	 * program is known, and closes the cursor
	 * 
	 * @param c
	 *            cursor with data
	 */
	private void fillReminders(Cursor c) {
		// A new list on each call; columns are looked up by name for every row.
		mReminders = new ArrayList<Reminder>();
		while (c.moveToNext()) {
			Reminder reminder = new Reminder();
			long reminderId = c.getLong(c.getColumnIndex("_id"));
			long reminderTime = c.getLong(c.getColumnIndex("REMINDER_TIME"));
			String programId = c.getString(c.getColumnIndex("PROGRAM_ID"));
			long programTime = c.getLong(c.getColumnIndex("PROGRAM_TIME"));
			String programTitle = c.getString(c.getColumnIndex("PROGRAM_TITLE"));

			reminder.setProgramId(programId);
			reminder.setProgramTime(programTime);
			reminder.setProgramTitle(programTitle);
			reminder.setReminderTime(reminderTime);
			reminder.setReminderId(reminderId);

			// Rows whose program can't be resolved, or rows read while the data model is null, are
			// skipped. Every kept Reminder therefore has a non-null Program, which
			// ViewHolder.bindResult needs for the thumbnail.
			Program program = null;
			if (AppUtil.getDataModel(getActivity()) != null
					&& AppUtil.getDataModel(getActivity()).getProgramModel() != null) {
				program = AppUtil.getDataModel(getActivity()).getProgramModel().getProgramByID(programId);
			}
			if (program != null) {
				reminder.setProgram(program);
				mReminders.add(reminder);
			}

		}
		c.close();

	}

	/**
	 * Holds one provider row together with the Program resolved for it.
	 */
	private class Reminder {

		private Program program;
		private long reminderId;
		private long reminderTime;
		private String programId;
		private long programTime;
		private String programTitle;

		public Program getProgram() {
			return program;
		}

		public void setProgram(Program program) {
			this.program = program;
		}

		public long getReminderId() {
			return reminderId;
		}

		public void setReminderId(long id) {
			this.reminderId = id;
		}

		public long getReminderTime() {
			return reminderTime;
		}

		public void setReminderTime(long time) {
			this.reminderTime = time;
		}

		public String getProgramId() {
			return programId;
		}

		public void setProgramId(String programId) {
			this.programId = programId;
		}

		public long getProgramTime() {
			return programTime;
		}

		public void setProgramTime(long time) {
			this.programTime = time;
		}

		public String getProgramTitle() {
			return programTitle;
		}

		public void setProgramTitle(String title) {
			this.programTitle = title;
		}

	}

	/**
	 * Adapter for reminders list view
	 * 
	 */
	static class RemindersAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		List<Reminder> reminders;
		private View.OnClickListener listener;

		/**
		 * The list is kept by reference, not copied, so the adapter shows changes made to
		 * mReminders once notified.
		 */
		public RemindersAdapter(Context context, List<Reminder> reminders, View.OnClickListener listener) {
			super();

			this.reminders = reminders;

			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			// A null list counts as empty; getItem and getView assume a non-null list.
			return reminders == null ? 0 : reminders.size();
		}

		@Override
		public Object getItem(int position) {
			return reminders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; OnReminderClick finds the reminder by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its holder built only when no recycled view is given. The
			// cancel listener is attached once there, while bindResult runs on every call so
			// recycled rows show the current reminder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.li_reminders_popup, parent, false);
				holder = new ViewHolder();
				holder.publishDate = (TextView) convertView.findViewById(R.id.li_reminders_popup_date);
				holder.programTitle = (TextView) convertView.findViewById(R.id.li_reminders_popup_text);
				holder.programPhoto = (ImageView) convertView.findViewById(R.id.li_reminders_popup_thumbnail);
				holder.cancelButton = (TextView) convertView.findViewById(R.id.li_reminders_popup_cancelBtn);
				holder.cancelButton.setOnClickListener(listener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Reminder reminder = reminders.get(position);
			holder.bindResult(reminder);
			// The reminder is also stored on the row under a keyed tag, so it doesn't clash with
			// the ViewHolder kept in the plain tag.
			convertView.setTag(R.id.tag_reminder_click, reminder);

			return convertView;
		}
	}

	/**
	 * Holder for the list items
	 * 
	 */
	static class ViewHolder {
		TextView publishDate;
		TextView programTitle;
		ImageView programPhoto;
		TextView cancelButton;

		/**
		 * Stores the reminder on the cancel button's tag, which is how OnCancelClick learns which
		 * entry was tapped.
		 */
		public void bindResult(Reminder reminder) {
			cancelButton.setTag(reminder);
			publishDate.setText(DateTimeUtil.getReadableLocalDateLong(publishDate.getContext(),
					reminder.getProgramTime()));
			programTitle.setText(reminder.getProgramTitle());
			ImageUtil.displayImage(programPhoto, reminder.getProgram().getThumbnail(), ImageUtil.ImageSize.THUMBNAIL,
					null);
		}

	}

	/**
	 * Listens to user's click on a reminder item
	 * 
	 */
	class OnReminderClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Ignores taps when the list holds no reminders.
			if (mReminders == null || mReminders.size() == 0)
				return;

			// The adapter wraps mReminders, so the position maps straight to the tapped Reminder.
			Reminder reminder = (Reminder) parent.getAdapter().getItem(position);
			startActivity(ProgramDetailActivity.INTENT_VIEW(parent.getContext(), reminder.getProgramId()));
		}

	}

	/**
	 * Listens to user's click on cancel reminder button
	 * 
	 */
	class OnCancelClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The entry is first removed from the shared list and the view refreshed, then the
			// stored row is deleted and its alarm cancelled.
			Reminder reminder = (Reminder) v.getTag();
			mReminders.remove(reminder);
			adapter.notifyDataSetChanged();
			removeReminder(getActivity().getContentResolver(), reminder.getProgramTime(), reminder.getProgramId(),
					reminder.getReminderId());
		}
	}

}
