/*
 * Shows the settings menu as a list and handles each tap by its position: some entries are handed
 * to the host activity through SettingsListCallbacks, feedback opens a mail composer, and log out
 * asks for confirmation. Dialog results come back through the OkDialog and OkCancelDialog
 * callbacks and are told apart by request id. When a confirmed log out goes ahead, it disables
 * push notifications, clears the config and the data model, and restarts at the startup screen.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StartUpActivity;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkCancelDialog;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.util.regex.Pattern;

public class SettingsFragment extends Fragment implements OkDialog.OkDialogCallbacks, OkCancelDialog.OkCancelDialogCallbacks {

  
  public static interface SettingsListCallbacks {
    public void onSettingsListClick(int index);
  }
  
  /**
   * These positions must match the order of entries in the settings_menu string array; any other
   * position throws in the click handler.
   */
  private static final int MENU_TERMS_AND_CONDITIONS = 0;
  private static final int MENU_SEND_FEEDBACK = 1;
  private static final int MENU_ACCOUNT_SETTINGS = 2;
  private static final int MENU_UPDATE_PROFILE = 3;
  private static final int MENU_LOG_OUT = 4;
    
  /**
   * Request ids passed to the dialogs so that onPositiveClick can tell which dialog answered.
   */
  private static final int LOG_OUT_CONFIRM_DIALOG = 1;
  private static final int ALREADY_LOGGED_OUT_DIALOG = 4;
    
  private SettingsListCallbacks mCallbacks;
  
  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mCallbacks = (SettingsListCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement SettingsListCallbacks.");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.f_settings, container, false);
      
      // Settings menu
      String[] settingsMenu = getResources().getStringArray(R.array.settings_menu);
      ListView settingsListView = (ListView)view.findViewById(R.id.f_settings_menuListview);
      settingsListView.setAdapter(new ArrayAdapter(getActivity(),
                                                   R.layout.li_settings,
                                                   R.id.f_settings_listViewItemTextView,
                                                   settingsMenu));
      settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Terms, account settings and update profile are all forwarded with their position as
          // the index; feedback and log out are handled here.
          switch(position) {
          case MENU_TERMS_AND_CONDITIONS:
            mCallbacks.onSettingsListClick(position);
            break;
          case MENU_SEND_FEEDBACK:
            sendFeedback();
            break;
          case MENU_ACCOUNT_SETTINGS:
            mCallbacks.onSettingsListClick(position);
            break;
          case MENU_UPDATE_PROFILE:
            mCallbacks.onSettingsListClick(position);
            break;
          case MENU_LOG_OUT:
            showLogOutConfirmDialog();
            break;
          default:
            throw new RuntimeException("Unsupported settings menu position "+position);
          }
        }
      });
      
      return view;
  }
  
  @Override
  public void onResume() {
      super.onResume();

      TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_settings));
  }
  

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  /**
   * Opens a mailto composer only when at least one device account name matches the email pattern;
   * otherwise it shows a short toast instead.
   */
  private void sendFeedback() {
      boolean mailInputMethodAdded = false;
      Pattern emailPattern = Patterns.EMAIL_ADDRESS;

      Account[] accounts = AccountManager.get(getActivity()).getAccounts();
      for (Account account : accounts) {
          if (emailPattern.matcher(account.name).matches()) {
              mailInputMethodAdded = true;
          }
      }

      if (mailInputMethodAdded) {
          // ACTION_SENDTO with a mailto URI is answered by mail apps; the recipient, subject and
          // body all come from string resources.
          Intent sendEmailIntent= new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.mbc_feedback_email), null));
          sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mbc_feedback_email_subject));
          sendEmailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mbc_feedback_email_text));
          startActivity(sendEmailIntent);
      } else {
          FontableToast makeText = FontableToast.makeText(getActivity(), R.string.msg_no_email_account_available,
                  Toast.LENGTH_SHORT);
          makeText.show();
      }
  }
  
  private void showLogOutConfirmDialog() {
      // Passes this fragment as the callback target and LOG_OUT_CONFIRM_DIALOG as the request id.
      OkCancelDialog.show(getActivity().getSupportFragmentManager(), this, LOG_OUT_CONFIRM_DIALOG, 0,
              R.string.msg_logout_alert_dialog_text, R.string.lbl_yes, R.string.lbl_no);
  }
  
@Override
public void onPositiveClick(int requestId) {
    if (requestId == LOG_OUT_CONFIRM_DIALOG) {
        // try to log out, if unable (logged out already?) -> info user
        if (AppUtil.getGigyaManager(getActivity()).logOutUser()) {
            showAlreadyLoggedOutDialog();
        } else {
            deleteUserDataAndGoToLogin();
        }
    }    
}

/**
 * Every step uses getActivity(), so the activity is finished last; finishing it after starting the
 * startup screen also removes it from the back stack.
 */
protected void deleteUserDataAndGoToLogin() {
    // disable push notifications
    AppUtil.getGcmClient(getActivity()).disablePushNotifications();
    
    // clear preferences stored in cfg
    AppUtil.getCfg(getActivity()).clear();

    // clear data model
    AppUtil.getDataModel(getActivity()).clear();

    startActivity(StartUpActivity.INTENT_VIEW(getActivity()));
    getActivity().finish();
}

private void showAlreadyLoggedOutDialog() {
    OkDialog.show(getActivity().getSupportFragmentManager(),this, ALREADY_LOGGED_OUT_DIALOG, R.string.msg_already_logged_out);
}


@Override
public void onNegativeClick(int requestId) {
 // do nothing 
}
  
}
