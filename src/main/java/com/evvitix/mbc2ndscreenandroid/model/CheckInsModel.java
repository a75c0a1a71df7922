/*
 * Indexes check-ins as program id mapped to a set of airing times, parsed by `DateTimeUtil` from
 * ISO strings. It answers whether a given program airing is checked in, and supports adding and
 * removing single check-ins.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.CheckInData;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CheckInsModel {

	/**
	 * Using sets means a repeated check-in for the same program and airing is stored once.
	 */
	private HashMap<String, HashSet<Long>> mProgramsCheckIns = new HashMap<String, HashSet<Long>>();
	
	public CheckInsModel(List<CheckInData> checkIns) { 
		
		reset(checkIns);
	}
	
	/**
	 * False when either argument is null or the program is unknown; the `HashSet` compares `Long`
	 * values by value.
	 */
	public boolean isProgramCheckedIn(String programId, Long airingTime) {
		boolean checkedIn = false;
		
		if(programId != null && airingTime != null) {
			HashSet<Long> programCheckins = getProgramCheckIns(programId);
			if(programCheckins != null) {
				checkedIn = programCheckins.contains(airingTime);
			}
		}
		return checkedIn;
	}
	
	/**
	 * Clears first, so each call fully replaces the previous check-ins; a null or empty list
	 * leaves the model empty.
	 */
	public void reset(List<CheckInData> checkIns) {
		mProgramsCheckIns.clear();
		
		if (checkIns == null || checkIns.isEmpty()) {
			return;
		}
		for (CheckInData checkIn : checkIns) {
			if(checkIn != null) {
				
				String programId = checkIn.getProgramId();
				// airingTime could have as a format: 
					//yyyy-MM-dd'T'HH:mm:ss.SSS 
					// or
					// yyyy-MM-dd'T'HH:mm:ss.SSS+HH:mm or yyyy-MM-dd'T'HH:mm:ss.SSS-HH:mm
				Long airingTime;
				String airingTimeStr = checkIn.getAiringTime();;
				// Only a '+' or '-' five or six characters from the end (+HHmm or +HH:mm) selects
				// the offset-aware parser. The airing time string must be non-null and at least six
				// characters long.
				String zoneSign = airingTimeStr.substring(airingTimeStr.length()-6, airingTimeStr.length()-4);
				if(zoneSign.contains("+") || zoneSign.contains("-")){	
					airingTime = DateTimeUtil.strIsoDiffZoneToLong(checkIn.getAiringTime());
				}else{
					airingTime = DateTimeUtil.strIsoToLong(checkIn.getAiringTime());
				}
				
				// Entries whose id is missing or whose time did not parse are skipped.
				if(programId != null && airingTime != null) {
					HashSet<Long> programCheckins = getProgramCheckinsOrCreate(programId);
					programCheckins.add(airingTime);
				}
			}	
		}
	}

	private HashSet<Long> getProgramCheckIns(String programId) {
		HashSet<Long> programCheckins = mProgramsCheckIns.get(programId);
		return programCheckins;
	}

	/**
	 * Creates and registers the empty set on first use, so callers can add to the result directly.
	 */
	private HashSet<Long> getProgramCheckinsOrCreate(String programId) {
		HashSet<Long> programCheckins = getProgramCheckIns(programId);
		if(programCheckins == null) {
			programCheckins = createProgramCheckins(programId);
		}
		return programCheckins;
	}

	private HashSet<Long> createProgramCheckins(String programId) {
		HashSet<Long> pc = new HashSet<Long>();
		mProgramsCheckIns.put(programId, pc);
		return pc;
	}

	public boolean isEmpty() {
		return mProgramsCheckIns.isEmpty();
	}
	
	public void addCheckin(String programId, Long airingTime) {
		HashSet<Long> programCheckins = getProgramCheckinsOrCreate(programId);
		programCheckins.add(airingTime);
	}

	/**
	 * Does nothing for an unknown program. The set stays in the map even when emptied, so
	 * `isEmpty()` can remain false.
	 */
	public void removeCheckin(String programId, Long airingTime) {
		HashSet<Long> programCheckins = getProgramCheckIns(programId);
		if(programCheckins != null) {
			programCheckins.remove(airingTime);
		}
	}
}
