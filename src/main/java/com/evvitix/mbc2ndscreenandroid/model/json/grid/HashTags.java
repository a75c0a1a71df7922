package com.evvitix.mbc2ndscreenandroid.model.json.grid;

/**
 * Has no fields: Gson reads the object under this JSON key and keeps nothing of it.
 */
public class HashTags {
}
