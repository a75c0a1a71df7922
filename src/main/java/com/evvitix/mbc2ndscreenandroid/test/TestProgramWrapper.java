/*
 * Adapts a TestProgram to a schedule grid item by turning its millisecond start and end times into
 * whole-minute columns relative to the grid start.
 */
package com.evvitix.mbc2ndscreenandroid.test;

import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleAdapter;

public class TestProgramWrapper implements ScheduleAdapter.ScheduleItem {

	private TestProgram program;
	private int startColumn;
	private int columnSpan;
	
	public TestProgramWrapper(TestProgram program, long gridStart) {
		this.program = program;
		// Integer division drops partial minutes: a program starting 5,400,000 ms (90 min) after
		// gridStart gets column 90, and one lasting 1,830,000 ms gets span 30.
		this.startColumn = ((int) (program.getStart() - gridStart)) / 60 /  1000;
		this.columnSpan = ((int) (program.getEnd() - program.getStart())) / 60 / 1000;
	}
	
	@Override
	public int getStartColumn() {
		return startColumn;
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public Object getItem() {
		return program;
	}

}
