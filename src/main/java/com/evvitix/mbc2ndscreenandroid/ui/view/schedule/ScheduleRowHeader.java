/*
 * Declares an empty class with no fields or declared methods.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view.schedule;

public class ScheduleRowHeader {
}
