/*
 * Shows three account toggles (profile visibility, reminders and push notifications) and seeds
 * them from the stored configuration. A reminder change is written straight to the configuration,
 * and a notification change goes to the GCM client. A visibility change is handed to a background
 * service, whose outcome comes back as a broadcast. The receiver for that broadcast is registered
 * only between onResume and onPause, so results that arrive while the fragment is paused are not
 * handled here. On an error result the visibility toggle is set back to the stored value and a
 * network message is shown.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Cfg;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.app.UpdateProfileVisibilityService;
import com.evvitix.mbc2ndscreenandroid.broadcast.UpdateProfileVisibilityBroadcaster;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;

/**
 * Represents the settings which are related to the registered user. It can change the user's
 * profile visibility and the reminders/notifications status.
 * 
 */
public class AccountSettingsFragment extends Fragment {
    
    private Cfg mCfg;

    private GigyaManager mGigyaMngr;
    
    /**
     * Created once with the fragment and reused for every resume and pause registration cycle.
     */
    private BroadcastReceiver mUpdateProfileVisibilityReceiver = new UpdateProfileVisibilityReceiver();

    private ToggleButton mPrivacyToggleButton;
    
    private ToggleButton mRemindersToggleButton;
    
    private ToggleButton mNotificationsToggleButton;
    
    public AccountSettingsFragment() {
        //required empty constructor
    }
    
    /**
     * Helper method to create a new instance of the class.
     * 
     * @return instance of {@code AccountSettingsFragment}
     */
    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment instance = new AccountSettingsFragment();
        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_account_settings, container, false);

        mCfg = AppUtil.getCfg(getActivity());
        mGigyaMngr = AppUtil.getGigyaManager(getActivity());

        mPrivacyToggleButton = (ToggleButton) view
                .findViewById(R.id.f_account_settings_privacyToggleButton);
        mRemindersToggleButton = (ToggleButton) view
                .findViewById(R.id.f_account_settings_remindersToggleButton);
        mNotificationsToggleButton = (ToggleButton) view
                .findViewById(R.id.f_account_settings_notificationsToggleButton);
        
        // Notifications can be toggled only when Google Play services is available; otherwise the
        // button is disabled but still shows the stored state.
        mNotificationsToggleButton.setEnabled(AppUtil.getGcmClient(inflater.getContext()).
                isGooglePlayServicesAvailable());

        // Runs before any listener is attached, so seeding the checked states does not start a
        // server update or rewrite the configuration.
        checkPrefsForToggleButtons();
        
        mPrivacyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only starts the request and leaves the stored visibility unchanged here; the
                // result is reported to UpdateProfileVisibilityReceiver.
                setPrivacySettingsOnServer(isChecked);
            }
        });
        
        mRemindersToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reminders are purely local: the new state is stored at once, with no server call
                // and no error path.
                mCfg.setRemindersEnabled(isChecked);
            }
        });
        
        mNotificationsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppUtil.getGcmClient(compoundButton.getContext()).enablePushNotifications();
                } else {
                    AppUtil.getGcmClient(compoundButton.getContext()).disablePushNotifications();
                }
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so the receiver cannot touch this
        // fragment's views while it is not in the foreground.
        UpdateProfileVisibilityBroadcaster.register(getActivity(), mUpdateProfileVisibilityReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        UpdateProfileVisibilityBroadcaster.unregister(getActivity(), mUpdateProfileVisibilityReceiver);
    }
    
    private void setPrivacySettingsOnServer(boolean visibility) {
        // The intent carries the requested visibility, and the call returns without waiting for
        // the service.
        getActivity().startService(UpdateProfileVisibilityService.INTENT_UPDATE_PROFILE_VISIBILITY(
                getActivity(), visibility));
    }
    
    private void checkPrefsForToggleButtons() {
        // Each toggle reflects its configuration value as stored when the view is created.
        mPrivacyToggleButton.setChecked(mCfg.getProfileVisibility());
        mRemindersToggleButton.setChecked(mCfg.getRemindersEnabled());
        mNotificationsToggleButton.setChecked(mCfg.isGcmEnabled());
    }

    /**
     * BroadcastReceiver interested for VISIBILITY actions.
     */
    class UpdateProfileVisibilityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // On success nothing is changed, so the toggle keeps the state the user chose.
            if (action.equals("UPDATE_VISIBILITY_SUCCESS")) {
                // do nothing atm
            } else if (action.equals("UPDATE_VISIBILITY_ERROR")) {
                // On failure the toggle is reverted to the visibility held in the configuration,
                // undoing the user's tap in the UI.
                FontableToast
                        .makeText(getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT)
                        .show();
                // set the toggle button to the initial state
                mPrivacyToggleButton.setChecked(mCfg.getProfileVisibility());
            }
        }
    }
}
