package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;

import java.util.List;

/**
 * The program feed: the program with its synopsis and casts, as a list of one.
 */
public class ProgramJSON {

	private List<Program> program;

	public List<Program> getProgram() {
		return program;
	}
}
