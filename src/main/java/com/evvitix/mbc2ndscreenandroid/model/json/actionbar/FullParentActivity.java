package com.evvitix.mbc2ndscreenandroid.model.json.actionbar;

/**
 * Has no fields: Gson reads the object under this JSON key and keeps nothing of it.
 */
public class FullParentActivity {
}
