/*
 * Declares a type with no fields or methods, so an instance carries no data.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

public class EditorialTags {
}
