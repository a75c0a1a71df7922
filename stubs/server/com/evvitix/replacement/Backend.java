/*
 * Replacement server (stubs/server, not part of the app): the broadcaster's backend. It answers
 * the feeds (config, channels, grid, program, programNews, articles), the middle server's
 * functions (/middle_api/<Function>, form or query parameters, the user's UID among them) and
 * the meme upload, in the JSON shapes of the app's model classes, computed from the State.
 */
package com.evvitix.replacement;

import com.evvitix.replacement.State.Activity;
import com.evvitix.replacement.State.Airing;
import com.evvitix.replacement.State.Cast;
import com.evvitix.replacement.State.Channel;
import com.evvitix.replacement.State.Checkin;
import com.evvitix.replacement.State.Comment;
import com.evvitix.replacement.State.Entry;
import com.evvitix.replacement.State.Favourite;
import com.evvitix.replacement.State.Program;
import com.evvitix.replacement.State.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evvitix.replacement.State.HOST;
import static com.evvitix.replacement.State.obj;

final class Backend {

	static final String FEEDS = "/ProgramFeeds/rest/feeds/";
	static final String MIDDLE_API = "/middle_api/";
	static final String ADD_MEME = "/service/memeService/addMeme";
	private static final int PAGE_SIZE = 25;
	private static final String[] THUMB_SIZES = {"72x48", "135x90", "180x120", "300x200", "450x300", "1023x682"};

	private final State mState;
	/** Items on a page of every paged answer (ReplacementServer.setPageSize). */
	int mPageSize = PAGE_SIZE;
	/** Functions answered with an error (ReplacementServer.refuse). */
	final Set<String> mRefused = new java.util.HashSet<>();

	Backend(State state) {
		mState = state;
	}

	/**
	 * The answer to a request of the backend, or null when the path is none of its.
	 */
	Object answer(String path, Map<String, String> params, String body) {
		if (path.startsWith(FEEDS)) {
			return feed(path.substring(FEEDS.length()), params);
		} else if (path.startsWith(MIDDLE_API)) {
			return function(path.substring(MIDDLE_API.length()), params);
		} else if (path.endsWith(ADD_MEME)) {
			return addMeme(body);
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// Feeds
	// ---------------------------------------------------------------------------------------

	private Object feed(String name, Map<String, String> params) {
		switch (name) {
			case "config.json":
				return config();
			case "channels.json":
				return channels();
			case "grid.json":
				return grid();
			case "program.json":
				return program(params.get("sections"));
			case "programNews.json":
				return programNews(params.get("sections"));
			case "articles.json":
				return articles(params.get("articleUUIDs"));
			default:
				return null;
		}
	}

	private Object config() {
		List<Object> urls = new ArrayList<>();
		urls.add(obj("name", "grid", "link", HOST + FEEDS + "grid.json"));
		urls.add(obj("name", "channels", "link", HOST + FEEDS + "channels.json"));
		urls.add(obj("name", "program", "link", HOST + FEEDS + "program.json"));
		urls.add(obj("name", "programNews", "link", HOST + FEEDS + "programNews.json"));
		urls.add(obj("name", "articlesBody", "link", HOST + FEEDS + "articles.json"));
		urls.add(obj("name", "api-server", "link", HOST));
		return obj("errorCode", 0,
				"appversions", obj("appversion", Collections.singletonList(
						obj("platform", "android", "version", mState.appVersion))),
				"apiversions", obj("apiversion", Collections.singletonList(
						obj("platform", "android", "version", mState.apiVersion))),
				"servers", obj("server", Collections.singletonList(
						obj("name", "chat-server", "link", "localhost", "port", 5222, "security", "TLS"))),
				"urls", obj("url", urls));
	}

	/**
	 * The channels without logos: the app takes them from the program news' logo section.
	 */
	private Object channels() {
		List<Object> channels = new ArrayList<>();
		for (Channel channel : mState.channels.values()) {
			channels.add(obj("id", channel.id, "title", channel.title));
		}
		return obj("errorCode", 0, "channel", channels);
	}

	private Object grid() {
		List<Object> channels = new ArrayList<>();
		for (Channel channel : mState.channels.values()) {
			List<Object> programs = new ArrayList<>();
			for (String programId : new java.util.LinkedHashSet<>(channel.programs)) {
				programs.add(program(mState.programs.get(programId), channel.id, false));
			}
			channels.add(obj("id", channel.id, "title", channel.title, "programs", obj("program", programs)));
		}
		return obj("errorCode", 0, "channel", channels);
	}

	/**
	 * A program with its airings (on one channel, or on all when channelId is null), and with its
	 * cast when asked.
	 */
	private Map<String, Object> program(Program program, String channelId, boolean withCast) {
		List<Object> timings = new ArrayList<>();
		for (Airing airing : program.airings) {
			if (channelId == null || channelId.equals(airing.channel)) {
				timings.add(obj("channel", airing.channel, "startDate", State.gridTime(airing.start)));
			}
		}
		List<Object> tags = new ArrayList<>();
		for (String genre : program.genres) {
			tags.add(obj("title", genre));
		}
		List<Object> casts = null;
		if (withCast && program.cast != null) {
			casts = new ArrayList<>();
			for (String castId : program.cast) {
				Cast c = mState.cast.get(castId);
				casts.add(obj("id", c.id, "title", c.title, "biography", c.biography,
						"thumbnail", thumbnail(c.id),
						"sections", sections(program.id)));
			}
		}
		return obj("programID", program.id,
				"title", program.title,
				"duration", program.duration,
				"hasNews", program.hasNews,
				"synopsis", program.synopsis,
				"thumbnail", thumbnail(program.id),
				"interestTags", obj("interestTag", tags),
				"link", Collections.singletonList(HOST + "/programs/" + program.id + ".html"),
				"timings", obj("timing", timings),
				"casts", casts == null ? null : obj("cast", casts));
	}

	private Object program(String programId) {
		Program program = mState.programs.get(programId);
		List<Object> result = new ArrayList<>();
		if (program != null) {
			result.add(program(program, null, true));
		}
		return obj("errorCode", program == null ? 404 : 0, "program", result);
	}

	/**
	 * News of a program, or in the section "channels_logos" one entry with a logo per channel.
	 */
	private Object programNews(String section) {
		List<Object> news = new ArrayList<>();
		if ("channels_logos".equals(section)) {
			List<Object> logos = new ArrayList<>();
			for (Channel channel : mState.channels.values()) {
				logos.add(obj("link", Collections.singletonList(
						link(HOST + "/logos/" + channel.id + ".png", "image/png", "72x48"))));
			}
			news.add(obj("id", "channels_logos", "title", "Channels", "mediaLinks", obj("mediaLink", logos)));
		} else {
			for (Entry entry : newestFirst(new ArrayList<>(mState.entries.values()), e -> e.published)) {
				if (entry.program.equals(section) && !"TWITTER".equals(entry.entryType)) {
					news.add(obj("id", entry.id, "title", entry.title, "summary", entry.summary,
							"body", entry.body, "entryType", entry.entryType, "programId", entry.program,
							"published", State.gridTime(entry.published), "thumbnail", thumbnail(entry.id)));
				}
			}
		}
		return obj("errorCode", 0, "totalSize", news.size(), "articles", obj("entry", news));
	}

	/**
	 * The text behind an article id: a stream entry's body, a cast member's biography or a
	 * program's description.
	 */
	private Object articles(String articleId) {
		String body = null;
		if (articleId != null) {
			if (mState.entries.containsKey(articleId)) {
				Entry entry = mState.entries.get(articleId);
				body = entry.body != null ? entry.body : entry.summary;
			} else if (mState.cast.containsKey(articleId)) {
				body = mState.cast.get(articleId).biography;
			} else if (mState.programs.containsKey(articleId)) {
				body = mState.programs.get(articleId).synopsis;
			}
		}
		List<Object> articles = new ArrayList<>();
		if (body != null) {
			articles.add(obj("id", articleId, "body", body));
		}
		return obj("errorCode", body == null ? 404 : 0, "article", articles);
	}

	// ---------------------------------------------------------------------------------------
	// Middle server functions
	// ---------------------------------------------------------------------------------------

	private Object function(String name, Map<String, String> p) {
		String uid = p.get("UID");
		User user = uid == null ? null : mState.users.get(uid);
		if (user == null && !name.equals("Push.UnRegister")) {
			return error(401, "Unknown user");
		}
		if (mRefused.contains(name)) {
			return error(403, "Refused");
		}
		switch (name) {
			case "Stream.GetStream":
				return getStream(user, p);
			case "Favourite.SetFavourite":
				return setFavourite(user, p.get("programId"));
			case "Favourite.RemoveFavourite":
				return removeFavourite(user, p.get("programId"));
			case "Favourite.GetFavourites":
				return getFavourites(user, target(user, p), page(p));
			case "Checkin.SetCheckin":
				return setCheckin(user, p);
			case "Checkin.GetCheckins":
				return getCheckins(user, target(user, p), page(p));
			case "Checkin.GetCheckinsCount":
				return getCheckinsCount(user, p.get("programId"));
			case "Checkin.GetPhotoCheckins":
				return getPhotoCheckins(user, p.get("programId"));
			case "Checkin.GetPopulars":
				return getPopulars(user, p);
			case "UserActivity.GetFriendsActivity":
				return getFriendsActivity(user, page(p), p.get("lastSeenId"));
			case "UserActivity.GetUserActivity":
				return getUserActivity(user, target(user, p), page(p));
			case "Profile.GetFriendsInfo":
				return getFriendsInfo(user, target(user, p));
			case "Profile.GetProfileInfo":
				return getProfileInfo(user, user);
			case "Profile.GetUnknownProfileInfo":
				return getProfileInfo(user, target(user, p));
			case "Profile.GetProfileCounts":
				return getProfileCounts(user, target(user, p));
			case "Comments.SetComment":
				return setComment(user, p);
			case "Comments.GetComments":
				return getComments(user, p.get("streamId"), page(p));
			case "Comments.GetStreamsInfo":
				return getStreamsInfo(user, p.get("streamIds"));
			case "Push.RegisterPost":
				return register(user, p.get("registrationId"));
			case "Push.UnRegister":
				return unregister(uid, p.get("registrationId"));
			default:
				return error(404, "Unknown function " + name);
		}
	}

	private static Map<String, Object> error(int code, String message) {
		return obj("errorCode", code, "errorMessage", message);
	}

	private static Map<String, Object> ok(User user, Object... more) {
		Map<String, Object> answer = obj("errorCode", 0, "UID", user == null ? null : user.UID);
		answer.putAll(obj(more));
		return answer;
	}

	private static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * The user a profile question is about: friendUID when given and known, else the asker.
	 */
	private User target(User user, Map<String, String> p) {
		String friendUID = p.get("friendUID");
		User friend = friendUID == null ? null : mState.users.get(friendUID);
		return friend == null ? user : friend;
	}

	private <T> List<T> pageOf(List<T> all, int page) {
		int from = (page - 1) * mPageSize;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + mPageSize)));
	}

	private interface Time<T> {
		long of(T t);
	}

	private static <T> List<T> newestFirst(List<T> list, Time<T> time) {
		list.sort(Comparator.comparingLong((T t) -> time.of(t)).reversed());
		return list;
	}

	// ----- stream -----

	/**
	 * The newsfeed (every entry, and the friends' activities), or with programId that program's
	 * entries. entryType keeps one type ("USERACTIVITY": activities, "MEME": memes of the user and
	 * the friends), excludeEntryType drops one. A page past the end has no results.
	 */
	private Object getStream(User user, Map<String, String> p) {
		String programId = p.get("programId");
		String entryType = p.get("entryType");
		String exclude = p.get("excludeEntryType");
		int page = page(p);

		List<Object[]> items = new ArrayList<>();
		boolean activitiesOnly = "USERACTIVITY".equals(entryType) || "MEME".equals(entryType);
		if (!activitiesOnly) {
			for (Entry entry : mState.entries.values()) {
				if ((programId == null || programId.equals(entry.program))
						&& (entryType == null || entryType.equals(entry.entryType))
						&& !entry.entryType.equals(exclude)) {
					items.add(new Object[] {entry.published, entry});
				}
			}
		}
		if (programId == null && (entryType == null || activitiesOnly) && !"USERACTIVITY".equals(exclude)) {
			Set<String> friends = mState.friendsOf(user.UID);
			for (Activity activity : mState.activities) {
				boolean meme = activity.type == Activity.MEME;
				boolean byFriend = friends.contains(activity.uid) && mState.users.get(activity.uid).activityVisibility;
				if ("MEME".equals(entryType) ? meme && (byFriend || activity.uid.equals(user.UID)) : byFriend) {
					items.add(new Object[] {activity.time, activity});
				}
			}
		}
		newestFirst(items, item -> (Long) item[0]);

		List<Object> results = new ArrayList<>();
		for (Object[] item : pageOf(items, page)) {
			results.add(item[1] instanceof Entry ? entry((Entry) item[1]) : activity((Activity) item[1]));
		}
		return ok(user, "page", page, "totalCount", items.size(),
				"request", request(user),
				"results", results.isEmpty() ? null : results);
	}

	/**
	 * The user's favourites, friends and check-ins.
	 */
	private Object request(User user) {
		List<Object> favourites = new ArrayList<>();
		for (Favourite favourite : mState.favourites) {
			if (favourite.uid.equals(user.UID)) {
				favourites.add(obj("programID_s", favourite.programId,
						"hasNews_b", mState.programs.get(favourite.programId).hasNews));
			}
		}
		List<Object> friends = new ArrayList<>();
		for (String friendId : mState.friendsOf(user.UID)) {
			friends.add(friendData(mState.users.get(friendId)));
		}
		List<Object> checkins = new ArrayList<>();
		for (Checkin checkin : mState.checkins) {
			if (checkin.uid.equals(user.UID)) {
				checkins.add(obj("programID_s", checkin.programId, "aired_d", checkin.airingTime));
			}
		}
		return obj("fav_data", favourites, "friend_data", friends, "checkins_data", checkins);
	}

	private static Map<String, Object> friendData(User user) {
		return obj("UID", user.UID, "photoURL", user.photoURL(), "nickname", user.name());
	}

	private Map<String, Object> entry(Entry entry) {
		Map<String, Object> json = obj("id", entry.id,
				"title", entry.title,
				"entryType", entry.entryType,
				"published", State.gridTime(entry.published),
				"programId", entry.program,
				"sections", sections(entry.program),
				"summary", entry.summary,
				"body", entry.body,
				"episodeNumber", entry.episodeNumber,
				"commentCount", mState.commentCount(entry.id),
				"has_news", mState.programs.get(entry.program).hasNews ? 1 : 0);
		switch (entry.entryType) {
			case "TWITTER":
				json.putAll(obj("twitter_user_id", entry.twitterUser,
						"user", entry.twitterUser,
						"text", entry.text,
						"image", HOST + "/avatars/" + entry.twitterUser + "_thumb.png"));
				break;
			case "PHOTO":
				List<Object> photos = new ArrayList<>();
				for (int i = 1; i <= entry.images; i++) {
					photos.add(thumbnail(entry.id + "-" + i));
				}
				json.put("thumbnail", thumbnail(entry.id + "-1"));
				json.put("mediaLinks", obj("mediaLink", photos));
				break;
			case "VIDEO":
				json.put("thumbnail", thumbnail(entry.id));
				json.put("mediaLinks", obj("mediaLink", Collections.singletonList(obj("link",
						Collections.singletonList(link(HOST + "/videos/" + entry.id + ".mp4", "video/mp4", null))))));
				break;
			case "POLL":
				json.put("thumbnail", thumbnail(entry.id));
				json.put("polls", obj("poll", Collections.singletonList(poll(entry))));
				break;
			default:
				json.put("thumbnail", thumbnail(entry.id));
				json.put("articleLink", link(HOST + "/articles/" + entry.id + ".html", "text/html", null));
				break;
		}
		return json;
	}

	/**
	 * A poll's options; their ids are the buttons whose votes the sign-in service counts.
	 */
	private Map<String, Object> poll(Entry entry) {
		List<Object> options = new ArrayList<>();
		for (int i = 0; i < entry.options.size(); i++) {
			String option = entry.options.get(i);
			options.add(obj("optionId", option, "order", i + 1,
					"option", Collections.singletonList(obj("text", option))));
		}
		return obj("pollId", entry.id, "type", "TEXT", "name", entry.title,
				"sections", sections(entry.program), "question", obj(),
				"options", obj("option", options));
	}

	/**
	 * An activity as a stream entry; its pictures are the program's (a meme's own for a meme).
	 */
	private Map<String, Object> activity(Activity activity) {
		Program program = activity.programId == null ? null : mState.programs.get(activity.programId);
		Map<String, Object> json = obj("id", activity.id,
				"entryType", "USERACTIVITY",
				"type", activity.type,
				"userId", activity.uid,
				"published", State.gridTime(activity.time),
				"title", program == null ? "" : program.title,
				"programId", activity.programId,
				"sections", activity.programId == null ? null : sections(activity.programId),
				"has_news", program != null && program.hasNews ? 1 : 0,
				"comment_text", activity.commentText,
				"commentCount", mState.commentCount(activity.id));
		if (activity.memeId != null) {
			String image = HOST + "/memes/" + activity.memeId;
			json.put("image_link", image);
			for (String size : THUMB_SIZES) {
				json.put("thumb_" + size, image);
			}
		} else if (program != null) {
			json.putAll(flatThumbs(program.id));
		}
		return json;
	}

	// ----- favourites -----

	private Object setFavourite(User user, String programId) {
		if (!mState.programs.containsKey(programId)) {
			return error(404, "Unknown program");
		}
		mState.addFavourite(user.UID, programId, System.currentTimeMillis());
		return ok(user);
	}

	private Object removeFavourite(User user, String programId) {
		mState.removeFavourite(user.UID, programId);
		return ok(user);
	}

	private Object getFavourites(User user, User target, int page) {
		List<Favourite> all = new ArrayList<>();
		for (Favourite favourite : mState.favourites) {
			if (favourite.uid.equals(target.UID)) {
				all.add(favourite);
			}
		}
		newestFirst(all, f -> f.time);
		List<Object> favourites = new ArrayList<>();
		for (Favourite favourite : pageOf(all, page)) {
			Program program = mState.programs.get(favourite.programId);
			long airing = mState.closestAiring(program, System.currentTimeMillis()).start;
			Map<String, Object> json = obj("programID_s", program.id,
					"programName_t", program.title,
					"hasNews_b", program.hasNews,
					"uid", target.UID,
					"hashTags_t", String.join(",", program.genres),
					"timestamp_d", State.isoTime(airing),
					"airingTime", airing);
			json.putAll(flatThumbs(program.id));
			favourites.add(json);
		}
		return ok(target, "page", page, "totalCount", all.size(), "results", obj("favourites", favourites));
	}

	// ----- check-ins and populars -----

	private Object setCheckin(User user, Map<String, String> p) {
		String programId = p.get("programId");
		if (!mState.programs.containsKey(programId) || p.get("airingTime") == null) {
			return error(400, "Unknown program or airing");
		}
		mState.addCheckin(user.UID, programId, p.get("airingTime"), p.get("channelId"), System.currentTimeMillis());
		return ok(user);
	}

	private Object getCheckins(User user, User target, int page) {
		List<Checkin> all = new ArrayList<>();
		for (Checkin checkin : mState.checkins) {
			if (checkin.uid.equals(target.UID)) {
				all.add(checkin);
			}
		}
		newestFirst(all, c -> c.time);
		List<Object> checkins = new ArrayList<>();
		for (Checkin checkin : pageOf(all, page)) {
			checkins.add(obj("programID_s", checkin.programId, "aired_d", checkin.airingTime,
					"channelID_s", checkin.channelId));
		}
		return ok(target, "page", page, "totalCount", all.size(), "results", obj("checkins", checkins));
	}

	private Object getCheckinsCount(User user, String programId) {
		int count = 0;
		for (Checkin checkin : mState.checkins) {
			if (checkin.programId.equals(programId)) {
				count++;
			}
		}
		return ok(user, "results", obj("checkinsCount", count));
	}

	/**
	 * The user's friends who checked in to the program.
	 */
	private Object getPhotoCheckins(User user, String programId) {
		Set<String> friends = mState.friendsOf(user.UID);
		Map<String, Object> results = new LinkedHashMap<>();
		for (Checkin checkin : mState.checkins) {
			if (checkin.programId.equals(programId) && friends.contains(checkin.uid)) {
				results.put(checkin.uid, mState.accountInfo(mState.users.get(checkin.uid)));
			}
		}
		return ok(user, "results", new ArrayList<>(results.values()));
	}

	/**
	 * The programs most checked in to from startDate until endDate (or now).
	 */
	private Object getPopulars(User user, Map<String, String> p) {
		Long start = State.parseStartDate(p.get("startDate"));
		Long end = State.parseStartDate(p.get("endDate"));
		int page = page(p);
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Checkin checkin : mState.checkins) {
			if ((start == null || checkin.time >= start) && (end == null || checkin.time < end)) {
				counts.merge(checkin.programId, 1, Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		List<Object> populars = new ArrayList<>();
		for (Map.Entry<String, Integer> rank : pageOf(ranked, page)) {
			Program program = mState.programs.get(rank.getKey());
			Airing airing = mState.closestAiring(program, System.currentTimeMillis());
			Map<String, Object> json = obj("programID_s", program.id,
					"programName_t", program.title,
					"checkinCount", rank.getValue(),
					"hasNews_b", program.hasNews,
					"aired_d", State.isoTime(airing.start),
					"channelID_s", airing.channel);
			json.putAll(flatThumbs(program.id));
			populars.add(json);
		}
		return ok(user, "page", page, "totalCount", ranked.size(), "results", obj("populars", populars));
	}

	// ----- activities -----

	/**
	 * The friends' activities, newest first; the badge counts those newer than lastSeenId (all
	 * of them when it is unknown).
	 */
	private Object getFriendsActivity(User user, int page, String lastSeenId) {
		Set<String> friends = mState.friendsOf(user.UID);
		List<Activity> all = new ArrayList<>();
		for (Activity activity : mState.activities) {
			if (friends.contains(activity.uid) && mState.users.get(activity.uid).activityVisibility) {
				all.add(activity);
			}
		}
		newestFirst(all, a -> a.time);
		int badge = all.size();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).id.equals(lastSeenId)) {
				badge = i;
				break;
			}
		}
		List<Object> results = new ArrayList<>();
		for (Activity activity : pageOf(all, page)) {
			results.add(activity(activity));
		}
		return obj("errorCode", 0, "uID", user.UID, "page", page, "totalCount", all.size(),
				"badge", badge, "results", results);
	}

	private Object getUserActivity(User user, User target, int page) {
		List<Activity> all = new ArrayList<>();
		for (Activity activity : mState.activities) {
			if (activity.uid.equals(target.UID)) {
				all.add(activity);
			}
		}
		newestFirst(all, a -> a.time);
		List<Object> results = new ArrayList<>();
		for (Activity activity : pageOf(all, page)) {
			results.add(activity(activity));
		}
		return ok(target, "page", page, "totalCount", all.size(), "results", results);
	}

	// ----- profiles -----

	private Object getFriendsInfo(User user, User target) {
		List<Object> friends = new ArrayList<>();
		for (String friendId : mState.friendsOf(target.UID)) {
			friends.add(friendData(mState.users.get(friendId)));
		}
		return ok(target, "page", 1, "results", obj("FriendsInfo", friends));
	}

	private Object getProfileInfo(User user, User target) {
		return ok(target, "page", 1, "results", obj("AccountInfo", mState.accountInfo(target)));
	}

	private Object getProfileCounts(User user, User target) {
		int favourites = 0;
		int checkins = 0;
		int activities = 0;
		for (Favourite favourite : mState.favourites) {
			favourites += favourite.uid.equals(target.UID) ? 1 : 0;
		}
		for (Checkin checkin : mState.checkins) {
			checkins += checkin.uid.equals(target.UID) ? 1 : 0;
		}
		for (Activity activity : mState.activities) {
			activities += activity.uid.equals(target.UID) ? 1 : 0;
		}
		return ok(target, "results", obj("favouritesCount", favourites, "checkinsCount", checkins,
				"friendsCount", mState.friendsOf(target.UID).size(), "activitiesCount", activities));
	}

	// ----- comments -----

	private Object setComment(User user, Map<String, String> p) {
		String streamId = p.get("streamId");
		String text = p.get("commentText");
		if (streamId == null || text == null || text.trim().isEmpty()) {
			return error(400, "Missing stream or text");
		}
		Comment comment = mState.addComment(null, streamId, user.UID, p.get("parentId"), text, System.currentTimeMillis());
		return ok(user, "results", obj("ID", comment.id));
	}

	/**
	 * The stream's threads, newest first, each with its replies, oldest first.
	 */
	private Object getComments(User user, String streamId, int page) {
		List<Comment> threads = new ArrayList<>();
		for (Comment comment : mState.comments) {
			if (comment.streamId.equals(streamId) && comment.parentId == null) {
				threads.add(comment);
			}
		}
		newestFirst(threads, c -> c.time);
		List<Object> json = new ArrayList<>();
		for (Comment thread : pageOf(threads, page)) {
			List<Object> replies = new ArrayList<>();
			for (Comment reply : mState.comments) {
				if (thread.id.equals(reply.parentId)) {
					replies.add(obj("ID", reply.id, "threadID", thread.id, "commentText", reply.text,
							"posVotes", 0, "sender", sender(user, reply.uid), "timestamp", reply.time));
				}
			}
			json.add(obj("ID", thread.id, "streamId", streamId, "threadID", thread.id,
					"commentText", thread.text, "posVotes", 0, "TotalVotes", 0, "flagCount", 0,
					"status", "published", "sender", sender(user, thread.uid),
					"timestamp", thread.time, "threadTimestamp", thread.time, "replies", replies));
		}
		return obj("errorCode", 0, "UID", user.UID, "page", page,
				"results", obj("commentCount", mState.commentCount(streamId), "threadCount", threads.size(),
						"hasMore", page * mPageSize < threads.size(), "comments", json));
	}

	private Map<String, Object> sender(User asker, String uid) {
		User user = mState.users.get(uid);
		return obj("name", user.name(), "photoURL", user.photoURL(), "loginProvider", "site",
				"isSelf", uid.equals(asker.UID));
	}

	private Object getStreamsInfo(User user, String streamIds) {
		List<Object> streams = new ArrayList<>();
		if (streamIds != null) {
			for (String streamId : streamIds.split(",")) {
				streams.add(obj("streamId", streamId, "commentCount", mState.commentCount(streamId)));
			}
		}
		return ok(user, "results", obj("streams", streams));
	}

	// ----- push and memes -----

	private Object register(User user, String registrationId) {
		if (registrationId == null) {
			return error(400, "Missing registrationId");
		}
		mState.pushRegistrations.add(user.UID + " " + registrationId);
		return ok(user);
	}

	private Object unregister(String uid, String registrationId) {
		if (!mState.pushRegistrations.remove(uid + " " + registrationId)) {
			return error(404, "Not registered");
		}
		return obj("errorCode", 0, "UID", uid);
	}

	/**
	 * The meme ({"MemeView": {programId, userId, imageRawData: {data: Base64}, ...}}) is kept
	 * and shown at once as the user's activity.
	 */
	private Object addMeme(String body) {
		JsonObject view;
		try {
			view = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("MemeView");
		} catch (RuntimeException e) {
			return error(400, "Unreadable meme");
		}
		if (view == null || !view.has("userId") || !view.has("programId") || !view.has("imageRawData")) {
			return error(400, "Incomplete meme");
		}
		User user = mState.users.get(view.get("userId").getAsString());
		String programId = view.get("programId").getAsString();
		if (user == null || !mState.programs.containsKey(programId)) {
			return error(404, "Unknown user or program");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(view.getAsJsonObject("imageRawData").get("data").getAsString());
		} catch (RuntimeException e) {
			return error(400, "Unreadable image");
		}
		State.Meme meme = mState.addMeme(user.UID, programId, image);
		return ok(user, "results", obj("id", meme.id, "image", HOST + "/memes/" + meme.id));
	}

	// ---------------------------------------------------------------------------------------
	// Pictures and links
	// ---------------------------------------------------------------------------------------

	private static Map<String, Object> link(String href, String type, String length) {
		return obj("@href", href, "@type", type, "@length", length);
	}

	/**
	 * The six sizes of a picture ({"link": [...]}), the size in each link's length.
	 */
	static Map<String, Object> thumbnail(String key) {
		List<Object> links = new ArrayList<>();
		for (String size : THUMB_SIZES) {
			links.add(link(HOST + "/images/" + key + "/" + size + ".png", "image/png", size));
		}
		return obj("link", links);
	}

	private static Map<String, Object> flatThumbs(String key) {
		Map<String, Object> thumbs = new LinkedHashMap<>();
		for (String size : THUMB_SIZES) {
			thumbs.put("thumb_" + size, HOST + "/images/" + key + "/" + size + ".png");
		}
		return thumbs;
	}

	private static Map<String, Object> sections(String programId) {
		return obj("section", Collections.singletonList(programId));
	}
}
