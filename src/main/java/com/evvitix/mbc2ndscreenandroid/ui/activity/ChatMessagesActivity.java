/*
 * Hosts a single chat conversation with one friend, whose id arrives as an intent extra and is
 * handed to a ChatMessagesFragment. The activity owns a ChatManager obtained in onCreate, starts
 * and stops it with the activity's own onStart and onStop, and forwards sends from the fragment to
 * it. Closing the chat writes a new status for the friend through the content provider and
 * finishes, while a navigation drawer pick returns to MainActivity.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.chat.ChatManager;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ChatMessagesFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

public class ChatMessagesActivity extends ActionBarActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks, ChatMessagesFragment.ChatMessagesFragmentListener {

  private static final String EXTRA_FRIEND_ID = "friend_id";
  private static final String FRAGMENT_MESSAGES = "messages";

  /**
   * Builds the launch intent; onCreate reads the friend id back from EXTRA_FRIEND_ID, and a
   * missing extra gives the fragment a null id.
   */
  public static Intent INTENT_VIEW(Context ctx, String friendID) {
    Intent intent = new Intent(ctx, ChatMessagesActivity.class);
    intent.putExtra(EXTRA_FRIEND_ID, friendID);
    return intent;
  }

  private ChatManager mChatManager;
  private ActionBarCallback mActionBarCallback = new ActionBarCallback();

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // When this returns true none of the setup runs and mChatManager stays null, which is why
    // onStart, onStop and onMessageSend check it for null.
    if (!ActivityUtil.restartIfDataInvalid(this)) {
      setContentView(R.layout.a_chat_messages);
      ActivityUtil.setActivityOrientation(this);
      mChatManager = AppUtil.getChatManager(this);

      MbcDrawerActionBar mCustomActionbar =
          MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 0);

      ActivityUtil.setUpNavigationDrawer(this, mCustomActionbar);

      // Find the messages fragment
      ChatMessagesFragment chatFragment =
          (ChatMessagesFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MESSAGES);

      // After a configuration change the fragment manager restores the fragment under the same
      // tag, so a new one is added only on first creation; adding it every time would stack
      // duplicates in the container.
      if (chatFragment == null) {
        // Create new messages fragment and add it to the container
        String friendID = getIntent().getStringExtra(EXTRA_FRIEND_ID);
        chatFragment = ChatMessagesFragment.newInstance(friendID);

        getSupportFragmentManager().beginTransaction()
            .add(R.id.a_chat_messages_container, chatFragment, FRAGMENT_MESSAGES).commit();
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (mChatManager != null) {
      mChatManager.onStart();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mChatManager != null) {
      mChatManager.onStop();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dropping the reference turns any later send into a no-op through the null check in
    // onMessageSend.
    mChatManager = null;
  }

  class ActionBarCallback implements MbcDrawerActionBar.MbcDrawerActionBarCallback {

    @Override
    public void onSearchClick() {}

    /**
     * Only the logo click acts on this screen, closing the chat; the other action bar buttons are
     * ignored.
     */
    @Override
    public void onLogoClick() {
      finish();
    }

    @Override
    public void onAlarmClick() {}

    @Override
    public void onNotificationClick() {}

    @Override
    public void onChatClick() {}
  }

  @Override
  public void onNavigationDrawerItemSelected(int position) {
    // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the activities
    // above it, this one included, instead of stacking another copy; setFlags replaces any flags
    // the intent already had.
    startActivity(MainActivity.INTENT_VIEW(this, position, null, null, null)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  @Override
  public void onMessageSend(String gigyaUserId, String msg) {
    if (mChatManager != null) {
      mChatManager.sendMessage(gigyaUserId, msg);
    }
  }

  @Override
  public void onChatClosed(MbcContract.ChatFriend friend) {
    // Writes the literal status value 2 for the friend's row before closing; friend must be
    // non-null because its friendId is read directly.
    MbcContract.ChatFriendHelper.updateStatusById(getContentResolver(), friend.friendId, 2);
    finish();
  }
}
