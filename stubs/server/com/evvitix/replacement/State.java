/*
 * Replacement server (stubs/server, not part of the app): its whole state, in memory. It is
 * seeded from stubs/server/seed.json at start; airings are laid out over the seven days from
 * midnight UTC today (the schedule's days are UTC days, as the app's guide counts them), and
 * every other seeded time is counted back from the start. The backend and the sign-in service
 * share it, so both know the same accounts. Callers synchronize on it.
 */
package com.evvitix.replacement;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class State {

	static final String HOST = "http://www.broadcaster.example";
	static final long HOUR = 3600000L;
	static final int DAYS = 7;

	// ---------------------------------------------------------------------------------------
	// The seed file's shape
	// ---------------------------------------------------------------------------------------

	static class Seed {
		String appVersion;
		String apiVersion;
		List<Channel> channels;
		List<Program> programs;
		List<Cast> cast;
		List<User> users;
		List<List<String>> friendships;
		Map<String, String> socialUsers;
		List<SeedAction> favourites;
		List<SeedAction> checkins;
		List<Entry> entries;
		List<SeedComment> comments;
		List<SeedVote> votes;
	}

	static class SeedAction {
		String UID;
		String program;
		int hoursAgo;
	}

	static class SeedComment {
		String id;
		String stream;
		String UID;
		String parent;
		String text;
		int hoursAgo;
	}

	static class SeedVote {
		String poll;
		String option;
		int count;
	}

	static class Channel {
		String id;
		String title;
		int slotMinutes;
		int offsetMinutes;
		List<String> programs;
	}

	static class Program {
		String id;
		String title;
		List<String> genres;
		boolean hasNews;
		String synopsis;
		List<String> cast;
		/** Laid out at start: the program's slot length and its airings. */
		transient int duration;
		transient List<Airing> airings = new ArrayList<>();
	}

	static class Airing {
		final String channel;
		final long start;

		Airing(String channel, long start) {
			this.channel = channel;
			this.start = start;
		}
	}

	static class Cast {
		String id;
		String title;
		String program;
		String biography;
	}

	static class Identity {
		String provider;
		String providerUID;
	}

	static class User {
		String UID;
		String email;
		String password;
		String firstName;
		String lastName;
		String gender;
		String country;
		String bio;
		int birthDay;
		int birthMonth;
		int birthYear;
		boolean activityVisibility = true;
		boolean newsletters;
		boolean promotion;
		boolean terms = true;
		int joinedHoursAgo;
		List<Identity> identities = new ArrayList<>();
		/** Set for an account whose registration is not finalized yet. */
		transient boolean pending;

		String name() {
			return firstName + " " + lastName;
		}

		String photoURL() {
			return HOST + "/avatars/" + UID + ".png";
		}

		String thumbnailURL() {
			return HOST + "/avatars/" + UID + "_thumb.png";
		}

		Identity identity(String provider) {
			for (Identity identity : identities) {
				if (identity.provider.equals(provider)) {
					return identity;
				}
			}
			return null;
		}
	}

	static class Entry {
		String id;
		String program;
		String entryType;
		String title;
		String summary;
		String body;
		int hoursAgo;
		int images;
		Integer episodeNumber;
		List<String> options;
		String twitterUser;
		String text;
		transient long published;
	}

	static class Favourite {
		final String uid;
		final String programId;
		final long time;

		Favourite(String uid, String programId, long time) {
			this.uid = uid;
			this.programId = programId;
			this.time = time;
		}
	}

	static class Checkin {
		final String uid;
		final String programId;
		/** As the app sent it: "yyyy-MM-dd'T'HH:mm:ss.SSS", UTC. */
		final String airingTime;
		final String channelId;
		final long time;

		Checkin(String uid, String programId, String airingTime, String channelId, long time) {
			this.uid = uid;
			this.programId = programId;
			this.airingTime = airingTime;
			this.channelId = channelId;
			this.time = time;
		}
	}

	static class Comment {
		final String id;
		final String streamId;
		final String uid;
		final String parentId;
		final String text;
		final long time;

		Comment(String id, String streamId, String uid, String parentId, String text, long time) {
			this.id = id;
			this.streamId = streamId;
			this.uid = uid;
			this.parentId = parentId;
			this.text = text;
			this.time = time;
		}
	}

	/**
	 * A user's activity as the app numbers them: 1 favourite, 2 meme, 3 comment, 4 check-in,
	 * 5 joined.
	 */
	static class Activity {
		static final int FAVOURITE = 1;
		static final int MEME = 2;
		static final int COMMENT = 3;
		static final int CHECKIN = 4;
		static final int JOINED = 5;

		final String id;
		final String uid;
		final int type;
		final String programId;
		final long time;
		String commentText;
		String memeId;

		Activity(String id, String uid, int type, String programId, long time) {
			this.id = id;
			this.uid = uid;
			this.type = type;
			this.programId = programId;
			this.time = time;
		}
	}

	static class Meme {
		final String id;
		final byte[] image;

		Meme(String id, byte[] image) {
			this.id = id;
			this.image = image;
		}
	}

	// ---------------------------------------------------------------------------------------
	// State
	// ---------------------------------------------------------------------------------------

	final long startTime = System.currentTimeMillis();
	String appVersion;
	String apiVersion;
	final Map<String, Channel> channels = new LinkedHashMap<>();
	final Map<String, Program> programs = new LinkedHashMap<>();
	final Map<String, Cast> cast = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Set<String>> friends = new HashMap<>();
	final List<Favourite> favourites = new ArrayList<>();
	final List<Checkin> checkins = new ArrayList<>();
	final Map<String, Entry> entries = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Activity> activities = new ArrayList<>();
	final Map<String, Meme> memes = new HashMap<>();
	/** "UID userMessage" of each share, in order. */
	final List<String> shares = new ArrayList<>();
	/** "UID registrationId" pairs. */
	final Set<String> pushRegistrations = new LinkedHashSet<>();
	/** poll id to option id to votes. */
	final Map<String, Map<String, Integer>> votes = new HashMap<>();
	/** Sign-in sessions: token to UID. */
	final Map<String, String> sessions = new HashMap<>();
	/** Registrations in progress: token to the account being made. */
	final Map<String, User> registrations = new HashMap<>();
	/**
	 * The user signed in at each social network on this device (provider to the identity's
	 * providerUID): a social login with the provider gives this identity.
	 */
	final Map<String, String> socialUsers = new HashMap<>();
	private int mNextId = 1;

	static State load(Path seedFile) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
			return new State(new Gson().fromJson(reader, Seed.class));
		}
	}

	private State(Seed seed) {
		appVersion = seed.appVersion;
		apiVersion = seed.apiVersion;
		for (Program program : seed.programs) {
			programs.put(program.id, program);
		}
		for (Cast c : seed.cast) {
			cast.put(c.id, c);
		}
		for (Channel channel : seed.channels) {
			channels.put(channel.id, channel);
			layOutAirings(channel);
		}
		for (User user : seed.users) {
			users.put(user.UID, user);
			addActivity(user.UID, Activity.JOINED, null, hoursAgo(user.joinedHoursAgo));
		}
		socialUsers.putAll(seed.socialUsers);
		for (List<String> pair : seed.friendships) {
			addFriendship(pair.get(0), pair.get(1));
		}
		for (SeedAction action : seed.favourites) {
			addFavourite(action.UID, action.program, hoursAgo(action.hoursAgo));
		}
		for (SeedAction action : seed.checkins) {
			long time = hoursAgo(action.hoursAgo);
			Program program = programs.get(action.program);
			Airing airing = lastAiring(program, time);
			if (airing == null) {
				// before the laid-out week: the hour the user checked in
				airing = new Airing(program.airings.get(0).channel, time - time % HOUR);
			}
			addCheckin(action.UID, action.program, isoTime(airing.start), airing.channel, time);
		}
		for (Entry entry : seed.entries) {
			entry.published = hoursAgo(entry.hoursAgo);
			entries.put(entry.id, entry);
		}
		for (SeedComment comment : seed.comments) {
			addComment(comment.id, comment.stream, comment.UID, comment.parent, comment.text, hoursAgo(comment.hoursAgo));
		}
		for (SeedVote vote : seed.votes) {
			votes.computeIfAbsent(vote.poll, k -> new LinkedHashMap<>()).put(vote.option, vote.count);
		}
	}

	/**
	 * Every day of the week from midnight UTC today, the channel's programs take turns in slots of
	 * slotMinutes, the first one offsetMinutes after midnight.
	 */
	void layOutAirings(Channel channel) {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (String programId : channel.programs) {
			programs.get(programId).duration = channel.slotMinutes;
		}
		for (int d = 0; d < DAYS; d++) {
			int slot = 0;
			for (int minute = channel.offsetMinutes; minute < 24 * 60; minute += channel.slotMinutes) {
				Calendar start = (Calendar) day.clone();
				start.add(Calendar.MINUTE, minute);
				Program program = programs.get(channel.programs.get(slot % channel.programs.size()));
				program.airings.add(new Airing(channel.id, start.getTimeInMillis()));
				slot++;
			}
			day.add(Calendar.DATE, 1);
		}
	}

	long hoursAgo(int hours) {
		return startTime - hours * HOUR;
	}

	String newId(String prefix) {
		return prefix + "-" + (mNextId++);
	}

	// ---------------------------------------------------------------------------------------
	// Changes
	// ---------------------------------------------------------------------------------------

	void addFriendship(String a, String b) {
		friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
	}

	Activity addActivity(String uid, int type, String programId, long time) {
		Activity activity = new Activity(newId("act"), uid, type, programId, time);
		activities.add(activity);
		return activity;
	}

	boolean addFavourite(String uid, String programId, long time) {
		if (isFavourite(uid, programId)) {
			return false;
		}
		favourites.add(new Favourite(uid, programId, time));
		addActivity(uid, Activity.FAVOURITE, programId, time);
		return true;
	}

	void removeFavourite(String uid, String programId) {
		favourites.removeIf(f -> f.uid.equals(uid) && f.programId.equals(programId));
	}

	boolean isFavourite(String uid, String programId) {
		for (Favourite favourite : favourites) {
			if (favourite.uid.equals(uid) && favourite.programId.equals(programId)) {
				return true;
			}
		}
		return false;
	}

	void addCheckin(String uid, String programId, String airingTime, String channelId, long time) {
		checkins.add(new Checkin(uid, programId, airingTime, channelId, time));
		addActivity(uid, Activity.CHECKIN, programId, time);
	}

	Comment addComment(String id, String streamId, String uid, String parentId, String text, long time) {
		Comment comment = new Comment(id == null ? newId("cm") : id, streamId, uid, parentId, text, time);
		comments.add(comment);
		Activity activity = addActivity(uid, Activity.COMMENT, programOf(streamId), time);
		activity.commentText = text;
		return comment;
	}

	Meme addMeme(String uid, String programId, byte[] image) {
		Meme meme = new Meme(newId("meme"), image);
		memes.put(meme.id, meme);
		Activity activity = addActivity(uid, Activity.MEME, programId, System.currentTimeMillis());
		activity.memeId = meme.id;
		return meme;
	}

	// ---------------------------------------------------------------------------------------
	// Questions
	// ---------------------------------------------------------------------------------------

	Set<String> friendsOf(String uid) {
		Set<String> result = friends.get(uid);
		return result == null ? new LinkedHashSet<>() : result;
	}

	/**
	 * The program a stream (a program's own discussion, a stream entry, an activity) belongs to.
	 */
	String programOf(String streamId) {
		if (streamId == null) {
			return null;
		}
		if (programs.containsKey(streamId)) {
			return streamId;
		}
		Entry entry = entries.get(streamId);
		if (entry != null) {
			return entry.program;
		}
		for (Activity activity : activities) {
			if (activity.id.equals(streamId)) {
				return activity.programId;
			}
		}
		return null;
	}

	int commentCount(String streamId) {
		int count = 0;
		for (Comment comment : comments) {
			if (comment.streamId.equals(streamId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The program's airing on air at time, else its next one, else its last one.
	 */
	Airing closestAiring(Program program, long time) {
		Airing next = null;
		for (Airing airing : program.airings) {
			if (airing.start + program.duration * 60000L > time && (next == null || airing.start < next.start)) {
				next = airing;
			}
		}
		if (next == null) {
			next = lastAiring(program, time);
		}
		return next != null ? next : program.airings.get(0);
	}

	/**
	 * The program's last airing that started by time; null when there is none.
	 */
	Airing lastAiring(Program program, long time) {
		Airing last = null;
		for (Airing airing : program.airings) {
			if (airing.start <= time && (last == null || airing.start > last.start)) {
				last = airing;
			}
		}
		return last;
	}

	// ---------------------------------------------------------------------------------------
	// Formats the app reads (UTC, see its DateTimeUtil)
	// ---------------------------------------------------------------------------------------

	static String gridTime(long time) {
		return format("dd/MM/yy HH:mm", time);
	}

	static String isoTime(long time) {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSS", time);
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * Reads the populars' "yyyy-MM-dd HH:mm:ss" (UTC); null when missing or unreadable.
	 */
	static Long parseStartDate(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(text.trim()).getTime();
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------
	// JSON pieces both services answer with
	// ---------------------------------------------------------------------------------------

	/**
	 * A JSON object of name/value pairs; pairs with a null value are left out.
	 */
	static Map<String, Object> obj(Object... nameValuePairs) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			if (nameValuePairs[i + 1] != null) {
				result.put((String) nameValuePairs[i], nameValuePairs[i + 1]);
			}
		}
		return result;
	}

	/**
	 * The sign-in service's profile of a user, with the UID and the social identities, as the
	 * app's UserProfileModel reads it.
	 */
	Map<String, Object> profile(User user) {
		List<Object> identities = new ArrayList<>();
		for (Identity identity : user.identities) {
			identities.add(obj("provider", identity.provider,
					"providerUID", identity.providerUID,
					"photoURL", HOST + "/avatars/" + identity.providerUID + ".png",
					"thumbnailURL", HOST + "/avatars/" + identity.providerUID + "_thumb.png"));
		}
		return obj("UID", user.UID,
				"firstName", user.firstName,
				"lastName", user.lastName,
				"nickname", user.name(),
				"email", user.email,
				"gender", user.gender,
				"country", user.country,
				"bio", user.bio,
				"photoURL", user.photoURL(),
				"thumbnailURL", user.thumbnailURL(),
				"birthDay", user.birthDay,
				"birthMonth", user.birthMonth,
				"birthYear", user.birthYear,
				"identities", identities);
	}

	Map<String, Object> data(User user) {
		return obj("terms", user.terms,
				"newsletters", user.newsletters,
				"promotion", user.promotion,
				"activityVisibility", user.activityVisibility);
	}

	/**
	 * A user's account: UID, profile and data.
	 */
	Map<String, Object> accountInfo(User user) {
		return obj("UID", user.UID, "profile", profile(user), "data", data(user));
	}
}
