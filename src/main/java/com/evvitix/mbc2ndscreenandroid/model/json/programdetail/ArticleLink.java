package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

/**
 * Has no fields: Gson reads the object under this JSON key and keeps nothing of it.
 */
public class ArticleLink {
}
