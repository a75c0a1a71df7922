package com.evvitix.mbc2ndscreenandroid.test;

/**
 * One channel (row) of the synthetic schedule. ScheduleFragment shows no data of its own for it.
 */
public class TestChannel {
}
