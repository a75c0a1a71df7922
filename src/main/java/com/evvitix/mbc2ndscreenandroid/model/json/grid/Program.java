package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.json.common.InterestTag;
import com.evvitix.mbc2ndscreenandroid.model.json.common.InterestTags;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.Casts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Program {
	
    /**
     * A comma followed by four spaces, placed between interest tag titles in getType.
     */
    private static final String INTEREST_TAG_SEPARATOR = ",    ";
    
	/**
	 * Comparator for the title that can be used to sort Programs either ascending or descending.
	 * Descending order is just compare-function handling 's' and 'd' as reversed.
	 */
    public static boolean ascOrder = true;
	public static Comparator<? super Program> TitleComparator = new Comparator<Program>(){
		@Override
		public int compare(Program p1, Program p2) {
			// Titles are lowercased in the default locale before comparing. A null title throws.
			Locale defloc = Locale.getDefault();
			String s = p1.getTitle().toLowerCase(defloc);
			String d = p2.getTitle().toLowerCase(defloc);
			return ascOrder ? s.compareTo(d) : d.compareTo(s);
		}
	};
	
	private String programID;
	private boolean hasNews = false;
	private String title;
	private AirTime closestAirTime = null;
	private Integer duration;
	private String synopsis;
	private Timings timings;
	private List<AirTime> nextAirTimes;
	
	private Thumbnail thumbnail;
	private HashTags hashTags;
	private Casts casts;
	private InterestTags interestTags;

    private String id;
    private List<DetailArticle> detailArticle;
    private Sections sections;
    private List<String> link;

    public Program() {
    }
    
	public Program(String pid, String title, Thumbnail thumbnail, boolean h) {
		programID = pid;
		this.title = title;
		this.thumbnail = thumbnail;
		hasNews = h;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * <p>
	 * Get program ID. ProgramID might be null, using some alternative means
	 * to find out id.
	 * </p>
	 */
    public String getProgramID() {
        // Fallback order: programID, then the first section, then the first detail article's
        // section. The result is cached in programID, and hasNews becomes true when a section name
        // is used, so isHasNews can change after this call. Returns null if nothing matches.
        String id = null;

        if (programID!=null) {
            id=programID;
        } else if(sections!=null && sections.getSection()!=null && sections.getSection().size()>=1 && sections.getSection().get(0)!=null) {
                hasNews = true;
                programID=sections.getSection().get(0);
                id=sections.getSection().get(0);
        }  else if (detailArticle!=null && detailArticle.size()>=1 && detailArticle.get(0)!=null && detailArticle.get(0).getSections()!=null && detailArticle.get(0).getSections().getSection()!=null && detailArticle.get(0).getSections().getSection().size()>=1 && detailArticle.get(0).getSections().getSection().get(0)!=null) {
            String section = detailArticle.get(0).getSections().getSection().get(0);
            // The "Unknown Section" label is matched ignoring case. If the article id is null, the
            // section name is used anyway.
            if(section.equalsIgnoreCase("Unknown Section") && detailArticle.get(0).getId()!=null) {
                programID = detailArticle.get(0).getId();
                id = detailArticle.get(0).getId();
            } else {
                hasNews = true;
                programID=section;
                id=section;               
            }            
        }
        return id;
    }
	
	public Timings getTimings() {
		return this.timings;
	}

	public void setTimings(Timings timings) {
		this.timings = timings;
	} 
	
	public List<AirTime> getNextAirTimes() {
		// Rebuilds nextAirTimes and closestAirTime on every call. Throws if timings is null.
		long timeNow = System.currentTimeMillis();
		nextAirTimes = new ArrayList<AirTime>();
		for (Timing t : timings.getTiming()) {
			Long start = t.getStartTime();
			Long end = t.getEndTime();
			if(start != null && end != null){
				// Keeps future and running timings. With now=1000: start=1100 is kept; start=900,
				// end=1200 is kept; start=1000 is dropped because neither test holds; end=1000 is
				// dropped.
				if (timeNow < start || (timeNow > start && timeNow < end)) {
					AirTime at = new AirTime();
					at.setStartTime(start);
					at.setEndTime(end);
					at.setChannel(t.getChannel());
					nextAirTimes.add(at);
				}
			}
		}
		sortNextAirTimes();
		return nextAirTimes;
	}

	/**
	 * After collecting nextAiringTimes from the timings-JSON.
	 * These are the next (or ongoing, if any) times.
	 * From them we take the one nearest.
	 * closestAirTime will be set to null, if there are no nextAirTimes.
	 */
	private void sortNextAirTimes() {
		// Relies on AirTime's natural ordering to put the closest first.
		Collections.sort(nextAirTimes);
		// After sort, closest is the first one.. if we have any.
		if (nextAirTimes.size()>0) {
			closestAirTime = nextAirTimes.get(0);
		} else {
			closestAirTime = null;
		}
	}
	
	@Deprecated
	public String getDeprecatedThumbnail() {
		return "http://3.bp.blogspot.com/-j69xye-p6rg/Tbf6QijnpWI/AAAAAAAAAOM/2xICvOsVgFI/s400/Fixme_Logo%255B1%255D.png";
	}
	public Thumbnail getThumbnail() {
		return thumbnail;
	}

	public boolean isHasNews() {
		return hasNews;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public Casts getCasts() {
		return casts;
	}

	public Integer getDuration() {
		return duration;
	}

	/**
	 * If the closest air time has already started and is no longer airing,
	 * the next air times are recalculated first.
	 * @return null if none, otherwise the closest air time
	 */
	public AirTime getClosestAirTime() {
		long now = System.currentTimeMillis();
		long then;
		// closestAirTime stays null until getNextAirTimes has run once, so this method never
		// computes it from scratch.
		if (closestAirTime!=null) {
			then = closestAirTime.getStartTime();

			// Recomputes only when the stored time has started and is no longer airing.
			if (then < now) {
				if(!closestAirTime.isAiringNow()) {
					getNextAirTimes();
				}
			}
		}
		return closestAirTime;
	}

	public String getType() {
		StringBuilder sb = new StringBuilder();
		boolean firstHandled = false;
		
		if(interestTags != null){
			if(interestTags.getInterestTag() != null){
				for (InterestTag it : interestTags.getInterestTag()) {
					if (firstHandled) {
					  sb.append(INTEREST_TAG_SEPARATOR);
					} else {
					  firstHandled = true;
					}
					sb.append(it.getTitle());
				}
			}
		}
		return sb.toString();
	}
	
	/** Returns NextAirTimes, so that the channel wont be the same.
	 */
	public List<AirTime> getNextAirTimesOnDifferentChannels() {
		// Reads the list from the last getNextAirTimes call, and throws if that was never called.
		// Keeps the first entry per channel in sorted order.
		List<AirTime> airTime = new ArrayList<AirTime>();
		List<String> full = new ArrayList<String>();
		for (AirTime at : nextAirTimes) {
			if (!full.contains(at.getChannel())) {
				airTime.add(at);
				full.add(at.getChannel());
			}
		}
		return airTime;
	}
	
	public String getProgramURL() {
		if (link != null && link.size() > 0) {
			return link.get(0);
		}
		// Fallback address used when no link is present.
		return "http://www.tvnetwork.example/ar.html";
	}

	public ArrayList<String> getSections() {
		// Null when sections is absent.
		return sections==null ? null : sections.getSection();
	}
}
