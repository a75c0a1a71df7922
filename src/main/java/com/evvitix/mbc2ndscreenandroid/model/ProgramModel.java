/*
 * Turns a program grid into a lookup of programs by ID and, for each channel, a sorted list of
 * schedule entries laid out in minute-wide columns. The grid constructor first runs
 * initGridPrograms, which merges programs, filters each channel to the coming week, sorts it,
 * fixes durations and widens the shared ScheduleMetadata range. offsetSchedule must run after
 * that, because column positions are measured from the final metadata start. Program objects are
 * shared, so merged timings and the end times set on them change the Program instances that
 * getPrograms returns.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Grid;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Timing;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Timings;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the programs and the per-channel schedules of a program grid.
 */
public class ProgramModel {

    /**
     * One minute in milliseconds; a duration in milliseconds divided by it gives a column count.
     */
    private static final int MINUTE = 60000;

    private Map<String, Program> mPrograms;
    private LinkedHashMap<String, List<ScheduleElement>> mSchedule;
    private ScheduleMetadata mScheduleMetadata;

    public ProgramModel(Grid grid) {
        mPrograms = new HashMap<String, Program>();
        mSchedule = new LinkedHashMap<String, List<ScheduleElement>>();
        mScheduleMetadata = new ScheduleMetadata();
        initGridPrograms(grid);
        offsetSchedule(mScheduleMetadata, mSchedule);
    }

    /**
     * Builds an empty model whose metadata runs from 0 to one hour, because setEndDate(0) rounds
     * up to 3,600,000 ms, giving a 60-column span.
     */
    public ProgramModel() {
        mPrograms = Collections.emptyMap();
        if (mSchedule == null) {
            mSchedule = new LinkedHashMap<String, List<ScheduleElement>>();
        }
        mScheduleMetadata = new ScheduleMetadata();
        mScheduleMetadata.setStartDate(0);
        mScheduleMetadata.setEndDate(0);
    }

    public Map<String, Program> getPrograms() {
        return mPrograms;
    }
    
    public Program getProgramByID(String programID){
    	return mPrograms.get(programID);
    }
    
    /**
     * Returns the program for the first ID, in list order, that is found in the map, or null when
     * none match or the list is null.
     */
    public Program getProgramBySections(ArrayList<String> secionsList) {
        Program program = null;
        if(secionsList != null){
        	for (String id : secionsList) {
        		if (mPrograms.containsKey(id)) {
        			program = mPrograms.get(id);
        			break;
        		}
        	}        	
        }
       	return program;
    }

    public Map<String, List<ScheduleElement>> getSchedule() {
        return mSchedule;
    }

    public ScheduleMetadata getScheduleMetadata() {
        return mScheduleMetadata;
    }

    private void initGridPrograms(Grid grid) {
        // The window runs from the start of today, as DateTimeUtil.removeTime computes it, to
        // seven days later.
        long startDate = DateTimeUtil.removeTime(System.currentTimeMillis());
        long endDate = DateTimeUtil.addDays(startDate, 7);

        for (Channel channel : grid.getChannel()) {
            List<ScheduleElement> channelSchedules = new ArrayList<ScheduleElement>();
            // The list is put in the map before it is filled, so later steps change the same list
            // the map holds.
            mSchedule.put(channel.getId(), channelSchedules);

            for (Program program : channel.getPrograms().getProgram()) {
                addOrUpdateProgram(program);
                channelSchedules.addAll(parseScheduleElements(program));
            }

            // The order matters. Filtering before sorting keeps the first and last elements inside
            // the week, and updateSchedules reads those ends and each neighbouring pair, so it
            // needs the sorted list.
            removeProgramsNotInCurrentWeek(channelSchedules, startDate, endDate);
            Collections.sort(channelSchedules);
            updateSchedules(channelSchedules);
            getNextAirtimesForPrograms();
        }

    }

    /**
     * Sets each element's start column to whole minutes after the metadata start; with the start
     * at 18:00, an element at 20:00 lands in column 120.
     */
    private void offsetSchedule(ScheduleMetadata mScheduleMetadata,
            Map<String, List<ScheduleElement>> mSchedule) {
        long scheduleStart = mScheduleMetadata.getStartDate();

        for (List<ScheduleElement> channelSchedules : mSchedule.values()) {
            for (ScheduleElement element : channelSchedules) {
                Long startDate = element.getItem().getStartDate();
                int startColumn = (int) (startDate - scheduleStart) / MINUTE;
                element.setStartColumn(startColumn);
            }
        }
    }

    private void getNextAirtimesForPrograms() {
        for (Program program : mPrograms.values()) {
            if (program.getTimings() != null && program.getTimings().getTiming() != null) {
                program.getNextAirTimes();
            }
        }
    }

    /**
     * Both bounds are inclusive, so an element starting exactly at endDate is kept.
     */
    private void removeProgramsNotInCurrentWeek(List<ScheduleElement> channelSchedules,
            long startDate, long endDate) {
        Iterator<ScheduleElement> iterator = channelSchedules.iterator();
        while (iterator.hasNext()) {
            ScheduleElement program = iterator.next();
            Long programStart = program.getItem().getStartDate();
            boolean isInRange = programStart >= startDate && endDate >= programStart;
            if (!isInRange) {
                iterator.remove();
            }
        }
    }

    /**
     * The first and last elements widen the shared metadata range, which begins at extreme values
     * so the first channel always sets it. Each element's duration then becomes the gap to the
     * next start, overriding the program's listed length: starts at 20:00 and 21:30 give 5,400,000
     * ms and a 90-column span. The last element keeps its listed duration.
     */
    private void updateSchedules(List<ScheduleElement> channelSchedules) {
        if (!channelSchedules.isEmpty()) {
            ScheduleElement first = channelSchedules.get(0);
            ScheduleElement last = channelSchedules.get(channelSchedules.size() - 1);

            long startDate = first.getItem().getStartDate();
            long endDate = last.getItem().getStartDate() + last.getItem().getDuration();

            if (mScheduleMetadata.getStartDate() > startDate) {
                mScheduleMetadata.setStartDate(startDate);
            }
            if (mScheduleMetadata.getEndDate() < endDate) {
                mScheduleMetadata.setEndDate(endDate);
            }
            setEndTimeForTiming(last);
        }

        for (int i = 1; i < channelSchedules.size(); i++) {
            ScheduleElement current = channelSchedules.get(i - 1);
            ScheduleElement next = channelSchedules.get(i);
            int duration = (int) (next.getItem().getStartDate() - current.getItem().getStartDate());

            current.getItem().setDuration(duration);
            current.setColumnSpan(duration / MINUTE);

            setEndTimeForTiming(current);
        }
    }

    /**
     * Finds the stored program's timing whose start time and channel match the element, and
     * records its start and its end (start plus the element's duration). Only the first match is
     * changed.
     */
    private void setEndTimeForTiming(ScheduleElement scheduleElement) {
        Program program = mPrograms.get(scheduleElement.getItem().getProgramId());

        for (Timing timing : program.getTimings().getTiming()) {
            Long time = DateTimeUtil.timingToLong(timing);
            if (time != null
                    && time.compareTo(scheduleElement.getItem().getStartDate()) == 0
                    && timing.getChannel().contentEquals(
                            scheduleElement.getItem().getChannel())) {
                timing.setStartTime(time);
                timing.setEndTime(scheduleElement.getItem().getDuration() + time);
                break;
            }
        }

    }

    /**
     * The first program seen for an ID is kept, and later programs with that ID only add their
     * timings to it.
     */
    private void addOrUpdateProgram(Program program) {
        String programID = program.getProgramID();
        if (mPrograms.containsKey(programID)) {
            Program addedProgram = mPrograms.get(programID);
            updateTimingsForProgram(addedProgram, program);
        } else {
            mPrograms.put(programID, program);
        }
    }

    /**
     * When the stored program has no timing list, it gets a copy of the new list, so the two
     * programs don't share one list object.
     */
    private void updateTimingsForProgram(Program addedProgram, Program newProgram) {
        Timings timings = addedProgram.getTimings();
        if (newProgram.getTimings() != null && newProgram.getTimings().getTiming() != null) {
            if (timings != null && timings.getTiming() != null) {
                addedProgram.getTimings().getTiming().addAll(newProgram.getTimings().getTiming());
            } else {
                Timings newTimings = new Timings();
                newTimings.setTiming(new ArrayList<Timing>(newProgram.getTimings().getTiming()));
                addedProgram.setTimings(newTimings);
            }
        }
    }

    /**
     * Makes one element for each timing whose start can be converted, and drops timings that give
     * null.
     */
    private List<ScheduleElement> parseScheduleElements(Program program) {
        List<ScheduleElement> elements = new ArrayList<ScheduleElement>();

        if (program.getTimings() != null) {
            List<Timing> timings = program.getTimings().getTiming();
            if (timings != null) {
                for (Timing timing : timings) {
                    ScheduleElement element = newScheduleElement(program, timing);
                    if (element != null) {
                        elements.add(element);
                    }
                }
            }
        }
        return elements;
    }

    private ScheduleElement newScheduleElement(Program program, Timing timing) {
        ScheduleElement element;
        ScheduleElement.ScheduleProgram scheduleProgram = new ScheduleElement.ScheduleProgram();
        Long start = DateTimeUtil.timingToLong(timing);
        if (start == null) {
            element = null;
        } else {
            scheduleProgram.setProgramId(program.getProgramID());
            scheduleProgram.setTitle(program.getTitle());
            scheduleProgram.setThumbnail(program.getThumbnail());
            // The program's duration is multiplied by MINUTE, so it is read as minutes and stored
            // as milliseconds: 30 becomes 1,800,000.
            scheduleProgram.setDuration(program.getDuration() * MINUTE);
            scheduleProgram.setStartDate(start);
            scheduleProgram.setChannel(timing.getChannel());
            scheduleProgram.setType(program.getType());
            element = new ScheduleElement(scheduleProgram);
        }
        return element;
    }
}
