/*
 * Base fragment for a channel program grid whose layout and cell lookup are left to phone and
 * tablet subclasses. In onCreate it copies each channel's schedule and its channel object into two
 * lists kept in the same order, so the row index into mSchedule also indexes mChannels. It also
 * starts a cursor loader whose results rebuild mReminders. Click listeners read row and position
 * tags from views, fetch the ScheduleElement from the subclass, and then open details, add or
 * remove a reminder, or toggle a favorite. Every change ends with refreshProgramView, so
 * subclasses must repaint a cell from mFavoriteModel and mReminders alone.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnDismissListener;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.listeners.FavoriteUpdateListener;
import com.evvitix.mbc2ndscreenandroid.model.ChannelsModel;
import com.evvitix.mbc2ndscreenandroid.model.FavoritesModel;
import com.evvitix.mbc2ndscreenandroid.model.ProgramModel;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleElement;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleElement.ScheduleProgram;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleMetadata;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract.Reminder;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Displays program listing for all available channels. Program listing is
 * displayed on a grid.
 */
public abstract class GridFragment extends Fragment {

    /**
     * Keys for the saved clicked program. The airing time is written only when it is non-null, and
     * a read-back 0 is treated as null, so an airing time of exactly 0 cannot be restored.
     */
    private static final String STATE_CLICKED_PROGRAM_ID = "clickedProgramId";
    private static final String STATE_CLICKED_AIRING_TIME = "clickedAiringTime";
    /**
     * The same id is used by initLoader in onCreate and destroyLoader in onDestroy. It belongs to
     * the activity's loader manager, so other loaders of that activity must not use 100.
     */
    private static final int LOADER_REMINDERS = 100;
    private static final String TAG = LogUtil.makeLogTag(GridFragment.class);

    private static final boolean LOGD = false;

    /**
     * Equals the length of BTN_IDS, BTN_LABELS and mDayBtns. Index i of all three refers to the
     * same day button.
     */
    protected static final int DAY_BTNS = 7;
    protected static final int HOUR_IN_MINUTES = 60;
    protected static final int DAY_IN_HOURS = 24;
    /**
     * One minute is 60,000 ms and one hour is 3,600,000 ms, which stays well inside the int range.
     */
    protected static final int MINUTE_IN_MILLIS = 1000 * 60;
    protected static final int HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;

    /**
     * The host activity must implement this. onAttach casts the activity unconditionally and
     * throws ClassCastException otherwise.
     */
    public interface GridFragmentCallbacks {
        void onChannelSelected(String channelId);
    }

    protected static final int[] BTN_IDS = { R.id.f_grid_date0, R.id.f_grid_date1, R.id.f_grid_date2,
            R.id.f_grid_date3, R.id.f_grid_date4, R.id.f_grid_date5, R.id.f_grid_date6 };
    /**
     * The labels start at Sunday for index 0 and run through Saturday for index 6, matching the
     * order of BTN_IDS.
     */
    protected static final int[] BTN_LABELS = { R.string.lbl_sunday, R.string.lbl_monday, R.string.lbl_tuesday,
            R.string.lbl_wednesday, R.string.lbl_thursday, R.string.lbl_friday, R.string.lbl_saturday };

    // -----------------------------------------------------------------
    // Fragment lifecycle member fields
    // -----------------------------------------------------------------

    protected View mRootView;

    /**
     * These single listener instances are shared by all grid cells. They identify the clicked cell
     * only through tags on the view, not through state of their own.
     */
    protected OnClickListener mOnChannelClickListener = new OnChannelClickListener();
    protected OnClickListener mOnItemClickListener = new OnItemClickListener();

    protected GridFragmentCallbacks mFragmentCallbacks;

    protected ProgramModel mProgramModel;
    protected FavoritesModel mFavoriteModel;
    protected ScheduleMetadata mMetadata;

    protected TextView mTimeIndicator;

    /**
     * Row i of the grid is mSchedule.get(i) with channel mChannels.get(i). Both lists are filled
     * together in onCreate and stay empty when the data model is invalid.
     */
    protected List<List<ScheduleElement>> mSchedule = new ArrayList<List<ScheduleElement>>();
    protected List<Channel> mChannels = new ArrayList<Channel>();
    protected List<Reminder> mReminders = new ArrayList<Reminder>();

    /**
     * The local zone offset is taken once, for the moment the fragment object is built.
     * updateCurrentTimeIndicator adds it to UTC millis to get local clock text.
     */
    protected int mTimezoneOffsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    protected long mLoadingStartTime;

    protected Button[] mDayBtns = new Button[DAY_BTNS];
    /**
     * Starts at -1 so that any valid index differs from it in updateCurrentDayBtn.
     */
    private int mCurrentDayIdx = -1;

    /**
     * This is the program whose thumbnail was last opened. onResume and the reminder loader
     * refresh its cell so changes made on the detail screen show up.
     */
    private String mClickedProgramId;
    private Long mClickedAiringTime;

    /**
     * Allocates and returns new tablet grid fragment.
     * 
     * @return new instance of the fragment.
     */
    public static GridFragment newTabletInstance() {
        return new TabletGridFragment();
    }

    /**
     * Allocates and returns new phone grid fragment.
     * 
     * @return new instance of the fragment.
     */
    public static GridFragment newPhoneInstance() {
        return new PhoneGridFragment();
    }

    // -----------------------------------------------------------------
    // Fragment lifecycle methods
    // -----------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity as callbacks. A host that does not implement GridFragmentCallbacks
        // fails here with ClassCastException.
        mFragmentCallbacks = (GridFragmentCallbacks) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mClickedProgramId = savedInstanceState.getString(STATE_CLICKED_PROGRAM_ID);
            long time = savedInstanceState.getLong(STATE_CLICKED_AIRING_TIME);
            // Bundle.getLong returns 0 when the key is absent, and this line maps that 0 back to
            // null.
            mClickedAiringTime = time == 0 ? null : time;
        }

        DataModel dataModel = AppUtil.getDataModel(getActivity());
        if (dataModel.isValid()) {
            ChannelsModel channelsModel = dataModel.getChannelsModel();
            ProgramModel programModel = dataModel.getProgramModel();
            // The key order of the schedule map decides the row order. Each channel is looked up
            // by the same key so the two lists stay aligned.
            for (String channelId : programModel.getSchedule().keySet()) {
                mSchedule.add(programModel.getSchedule().get(channelId));
                mChannels.add(channelsModel.getChannels().get(channelId));
            }
            mFavoriteModel = dataModel.getFavoritesModel();
            mProgramModel = dataModel.getProgramModel();
        } else {
            // With invalid data, empty models keep the fields non-null. Later lookups then find
            // nothing instead of failing.
            mProgramModel = new ProgramModel();
            mFavoriteModel = new FavoritesModel();
        }
        mMetadata = mProgramModel.getScheduleMetadata();

        // Uses the activity's loader manager. If the loader already has data, onLoadFinished may
        // be called right away with the current reminders.
        getActivity().getSupportLoaderManager().initLoader(LOADER_REMINDERS, null, new ReminderLoaderCallbacks());
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_tv_guide));
    }

    @Override
    public void onResume() {
        super.onResume();
        // always refresh views on startup
        if (!ActivityUtil.restartIfDataInvalid(getActivity())) {
            DataModel dataModel = AppUtil.getDataModel(getActivity());
            if (dataModel.isValid()) {
                mFavoriteModel = dataModel.getFavoritesModel();
            }
            // May pass null ids when nothing has been clicked. Subclasses must tolerate that.
            refreshProgramView(mClickedProgramId, mClickedAiringTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_REMINDERS);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes OnChannelClickListener skip the callback after detach.
        mFragmentCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CLICKED_PROGRAM_ID, mClickedProgramId);
        if (mClickedAiringTime != null) {
            outState.putLong(STATE_CLICKED_AIRING_TIME, mClickedAiringTime);
        }
    }

    // -----------------------------------------------------------------
    // Methods for child subclasses.
    // -----------------------------------------------------------------

    /**
     * Refreshes views for the program specified by programId and airingTime.
     * The method should apply data from mFavoriteModel and mReminders data to
     * views on the screen.
     * 
     * @param programId
     *            - internal program id
     * @param airingTime
     *            - airing start time
     */
    protected abstract void refreshProgramView(String programId, Long airingTime);

    /**
     * Gets {@code ScheduleElement} from position.
     * 
     * @param row
     *            - row number
     * @param position
     *            - column number
     * @return - {@code ScheduleElement} from position or {@code null} if
     *         {@code ScheduleElement} was not found
     */
    protected abstract ScheduleElement getScheduleElement(int row, int position);

    /**
     * Deletes the database row by program id and airing time, then cancels the alarm by reminder
     * id. It drops the in-memory entry through a probe Reminder carrying only programId and
     * programTime, so the removal matches only if Reminder equality covers those two fields.
     */
    protected void removeReminder(ContentResolver resolver, long airingTime, String programId, Long reminderId) {
        MbcOperations.Reminder.deleteByProgramReminder(resolver, programId, airingTime);
        NotificationUtil.cancelProgramAlarm(getActivity(), reminderId);

        Reminder reminder = new Reminder();
        reminder.programId = programId;
        reminder.programTime = airingTime;
        mReminders.remove(reminder);
        FontableToast.makeText(getActivity(), R.string.msg_reminder_removed, Toast.LENGTH_SHORT).show();
        refreshProgramView(programId, airingTime);
    }

    /**
     * Add program reminder.
     * <ul>
     * The method should:
     * <li>inserts reminder to database</li>
     * <li/>creates notification alarm</li>
     * <li/>adds reminder to mReminders</li>
     * <li/>shows info message</li>
     * <li/>calls refreshProgramView()</li>
     * </ul>
     * 
     * @param notifySeconds
     *            - notification time in minutes before airing start
     * @param clickedItem
     *            - specifies program @{link ScheduleElement} for which reminder
     *            is created
     */
    protected void addReminder(int notifySeconds, ScheduleElement clickedItem) {
        // The parameter is a lead time in minutes. For example, a start of 20:00 with 15 gives an
        // alarm time of start minus 15 × 60,000 ms, which is 19:45.
        ContentResolver contentResolver = getActivity().getContentResolver();
        long airingStartTime = clickedItem.getItem().getStartDate();
        String programId = clickedItem.getItem().getProgramId();
        DataModel dataModel = AppUtil.getDataModel(getActivity());
        Program program = dataModel.getProgramModel().getProgramByID(clickedItem.getItem().getProgramId());
        // If the program id is not in the current data model, nothing is inserted or scheduled,
        // but the cell is still refreshed below.
        if (program != null) {
            long alarmTime = airingStartTime - notifySeconds * MINUTE_IN_MILLIS;

            Uri uri = MbcOperations.Reminder.insert(contentResolver, program, airingStartTime, alarmTime,
                    clickedItem.getItem().getChannel());
            // The row id from the inserted Uri is passed to the alarm. removeReminder later
            // cancels the alarm with the same id.
            long reminderId = MbcContract.ReminderHelper.getIdFromUri(uri);
            NotificationUtil.createProgramAlarm(getActivity(), programId, program.getTitle(), clickedItem.getItem()
                    .getStartDate(), reminderId, alarmTime);

            // add reminder
            Reminder reminder = new Reminder();
            reminder.programId = programId;
            reminder.programTime = airingStartTime;
            mReminders.add(reminder);

            FontableToast.makeText(
                    getActivity(),
                    getResources().getString(R.string.lbl_reminder_created_for_PROGRAM_TITLE_at_AIRING_TIME,
                            program.getTitle(), DateTimeUtil.formatTime(airingStartTime)), Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the reminder was created, so the toggle is redrawn from mReminders
        // in both cases.
        refreshProgramView(programId, airingStartTime);
    }

    // -----------------------------------------------------------------
    // Private methods and classes
    // -----------------------------------------------------------------

    protected void updateCurrentDayBtn(int selectedIdx) {
        // select only the button of the given day
        if (mCurrentDayIdx != selectedIdx) {
            // Marks exactly the button at selectedIdx as selected. An index outside 0..6 leaves
            // all seven unselected. Every mDayBtns entry must be set before this runs.
            for (int i = 0; i < mDayBtns.length; i++) {
                mDayBtns[i].setSelected(selectedIdx == i);
            }
        }
    }

    protected void updateCurrentTimeIndicator(long lineTimeMillis) {
        long now = System.currentTimeMillis();
        // Inside a window of five minutes either side of now, both ends included, the label shows
        // the "now" text. For example, at 12:00 a line at 12:04 shows "now" and a line at 12:06
        // shows a clock time.
        if ((now - 5 * MINUTE_IN_MILLIS <= lineTimeMillis) & (lineTimeMillis <= now + 5 * MINUTE_IN_MILLIS)) {
            mTimeIndicator.setText(R.string.lbl_grid_time_now);
        } else {
            // hh:mm, local
            String time = DateTimeUtil.formatRemainingTime(mTimezoneOffsetMillis + lineTimeMillis);
            // strip out seconds
            mTimeIndicator.setText(time.substring(0, "HH:mm".length()));
        }
    }

    /**
     * One instance exists per popup. menuClicked records whether a lead time was chosen, and the
     * dismiss listener uses it to decide whether the toggle must be unchecked.
     */
    class OnReminderMenuClickListener implements OnMenuItemClickListener {

        private ScheduleElement element;
        private boolean menuClicked;

        public OnReminderMenuClickListener(ScheduleElement element) {
            this.element = element;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean ret = false;
            // The three menu items map to 15, 30 and 60 minutes. Any other item returns false and
            // creates nothing.
            switch (item.getItemId()) {
            case R.id.popup_reminder_15: {
                ret = updateReminder(15);
                break;
            }
            case R.id.popup_reminder_30: {
                ret = updateReminder(30);
                break;
            }
            case R.id.popup_reminder_60: {
                ret = updateReminder(60);
                break;
            }
            }
            return ret;
        }

        private boolean updateReminder(int reminderBeforeMins) {
            // The flag is set only while the fragment is attached, so a choice made after detach
            // still unchecks the toggle on dismiss. The method returns true in both cases.
            if (isAdded()) {
                menuClicked = true;
                addReminder(reminderBeforeMins, element);
            }
            return true;
        }

        /**
         * A PopupMenu also closes after an item is chosen. The flag keeps the toggle checked in
         * that case and unchecks it only when the menu closes with no choice.
         */
        OnDismissListener buildDismissListener(final ToggleButton reminderBtn) {
            return new OnDismissListener() {

                @Override
                public void onDismiss(PopupMenu menu) {
                    if (!menuClicked) {
                        // update button state if menu is dismissed without any
                        // click.
                        reminderBtn.setChecked(false);
                    }
                }
            };
        }
    }

    /**
     * This class loads reminders.
     */
    class ReminderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries every reminder row with no projection, filter or sort order.
            return new CursorLoader(getActivity(), MbcContract.ReminderHelper.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // mReminders is rebuilt from scratch on each load. The cell of each loaded reminder is
            // refreshed, and then the cell of the last clicked program.
            mReminders.clear();
            // An empty cursor skips the loop, leaving mReminders empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Reminder reminder = MbcOperations.Reminder.fromCursor(cursor);
                    mReminders.add(reminder);
                    refreshProgramView(reminder.programId, reminder.programTime);
                } while (cursor.moveToNext());
            }
            refreshProgramView(mClickedProgramId, mClickedAiringTime);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mReminders.clear();
        }

    }

    class OnItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Each cell view must carry Integer tags for row and row position. A missing tag fails
            // when it is unboxed to int.
            int row = (Integer) v.getTag(R.id.tag_item_row);
            int rowPosition = (Integer) v.getTag(R.id.tag_item_rowPosition);

            ScheduleElement item = getScheduleElement(row, rowPosition);
            // Dispatch is by view id. Any view other than the thumbnail, reminder button or
            // favorite button throws.
            switch (v.getId()) {
            case R.id.gi_grid_program_thumbnail: {
                onClickThumbnail(v, item.getItem());
                break;
            }
            case R.id.gi_grid_program_reminderBtn: {
                onClickReminder(v, item);
                break;
            }
            case R.id.gi_grid_program_favoriteBtn: {
                boolean favoriteChecked = ((ToggleButton) v).isChecked();
                onClickFavorite(item.getItem(), favoriteChecked);
                break;
            }
            default: {
                throw new RuntimeException("Unknown id");
            }
            }
        }

        private void onClickThumbnail(View v, ScheduleProgram program) {
            // The thumbnail's plain tag must hold the program id and tag_airing_time a Long. Both
            // are kept so the cell can be refreshed when the user returns from the detail screen.
            mClickedProgramId = (String) v.getTag();
            mClickedAiringTime = (Long) v.getTag(R.id.tag_airing_time);
            startActivity(ProgramDetailActivity.INTENT_VIEW(getActivity(), program.getProgramId(), program.getChannel(),
                    program.getStartDate()));
        }

        private void onClickReminder(View v, ScheduleElement element) {
            // Cells without a program, or with a program that has no id, ignore the tap.
            if (element.getItem() == null || element.getItem().getProgramId() == null) {
                return;
            }
            ToggleButton reminderBtn = (ToggleButton) v;
            if (isAdded()) {
                ContentResolver resolver = getActivity().getContentResolver();
                long airingTime = element.getItem().getStartDate();
                String programId = element.getItem().getProgramId();

                // The stored reminder row decides the action. With no row, a popup offers lead
                // times; with a row, the reminder is removed. One toggle therefore both adds and
                // removes.
                Long reminderId = MbcOperations.Reminder.getReminderId(resolver, programId, airingTime);
                if (reminderId == null) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    popup.inflate(R.menu.popup_reminder);
                    OnReminderMenuClickListener clickListener = new OnReminderMenuClickListener(element);
                    popup.setOnMenuItemClickListener(clickListener);
                    // If the popup is closed without a choice, this listener unchecks the toggle
                    // that the tap had already checked.
                    popup.setOnDismissListener(clickListener.buildDismissListener(reminderBtn));
                    popup.show();
                } else {
                    removeReminder(resolver, airingTime, programId, reminderId);
                }
            }
        }

        private void onClickFavorite(final ScheduleProgram program, boolean favoriteChecked) {
            // The local favorites model and the cell are updated at once, before the network call
            // completes. If the server update fails, the overridden updateFailed refreshes the
            // cell again.
            if (program.getProgramId() != null) {
                // refreshes this program's view if the favorite update fails
                FavoriteUpdateListener updateListener = new FavoriteUpdateListener(GridFragment.this,
                        program.getProgramId(), program.getTitle(), favoriteChecked) {
                    @Override
                    public void updateFailed(NetworkManager.UpdateError error) {
                        super.updateFailed(error);
                        // refresh favorite button now that the update was
                        // unsuccessful.
                        refreshProgramView(program.getProgramId(), program.getStartDate());
                    }
                };

                Program programById = mProgramModel.getProgramByID(program.getProgramId());
                if (favoriteChecked) {
                    mFavoriteModel.add(program.getProgramId());
                    AppUtil.getNetworkManager(getActivity()).setFavoriteProgram(updateListener, programById);
                } else {
                    mFavoriteModel.remove(program.getProgramId());
                    AppUtil.getNetworkManager(getActivity()).removeFavoriteProgram(updateListener, programById);
                }
                refreshProgramView(program.getProgramId(), program.getStartDate());
            }
        }
    }

    class OnChannelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Rows without a channel id tag are ignored, as are taps after detach.
            String channelId = (String) v.getTag(R.id.tag_channelId);
            if (channelId != null) {
                if (mFragmentCallbacks != null) {
                    mFragmentCallbacks.onChannelSelected(channelId);
                }
            }
        }
    }
}
