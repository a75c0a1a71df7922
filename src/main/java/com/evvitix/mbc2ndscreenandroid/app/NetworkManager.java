package com.evvitix.mbc2ndscreenandroid.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvitix.mbc2ndscreenandroid.broadcast.FriendsActivityBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.NetworkBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.CheckInsModel;
import com.evvitix.mbc2ndscreenandroid.model.FavoritesModel;
import com.evvitix.mbc2ndscreenandroid.model.FriendsModel;
import com.evvitix.mbc2ndscreenandroid.model.PopularsModel;
import com.evvitix.mbc2ndscreenandroid.model.ProgramModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamModel;
import com.evvitix.mbc2ndscreenandroid.model.UserActivityModel;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comments;
import com.evvitix.mbc2ndscreenandroid.model.json.Channels;
import com.evvitix.mbc2ndscreenandroid.model.json.actionbar.FriendsActivities;
import com.evvitix.mbc2ndscreenandroid.model.json.comment.GetComments;
import com.evvitix.mbc2ndscreenandroid.model.json.config.Config;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.Favorite;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.FavoriteApi;
import com.evvitix.mbc2ndscreenandroid.model.json.friends.FriendsApi;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Grid;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.populars.PopularsApi;
import com.evvitix.mbc2ndscreenandroid.model.json.profile.Data;
import com.evvitix.mbc2ndscreenandroid.model.json.profile.UserProfileInfo;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.AddMemeObject;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ArticleBody;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.CheckinsCount;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ImageRawData;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.MemeView;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.PhotoCheckins;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ProgramJSON;
import com.evvitix.mbc2ndscreenandroid.model.json.programnews.ProgramNews;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Request;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's network layer. Feeds are read with GET, the middle server's functions are called
 * with POST and form parameters (the user's UID among them), both through Ion's default
 * instance; answers are parsed with Gson into the model classes, and the data model is kept up
 * to date here.
 * <ul>
 * <li>Asynchronous results come on the main thread, always after the call has returned. A
 * cancelled listener gets none.</li>
 * <li>NetworkError means the server could not be reached; DataError means its answer was
 * unreadable or reported an error.</li>
 * <li>The methods that return a boolean block until the server has answered, so they must run
 * on a worker thread.</li>
 * </ul>
 */
public class NetworkManager {

	public enum UpdateError {
		NetworkError, DataError
	}

	public interface UpdateListener {
		public void updated();

		public void updateFailed(UpdateError error);
	}

	public interface CancelAbleUpdateListener extends UpdateListener {
		public boolean isCancelled();

		public void cancel();
	}

	public interface GetListener<T> {
		public void downloaded(T data);

		public void downloadFailed(Exception ex);
	}

	/**
	 * Section of the program news feed whose first entry carries the channel logos, one media
	 * link per channel (see ChannelsModel.merge).
	 */
	private static final String CHANNEL_LOGOS_SECTION = "channels_logos";
	private static final String ENTRY_TYPE_TWITTER = "TWITTER";
	private static final String ENTRY_TYPE_PHOTO = "PHOTO";
	private static final int TIMEOUT_MS = 30000;

	private final Context mCtx;
	private final Gson mGson = new Gson();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public NetworkManager(Context c) {
		mCtx = c;
	}

	// ----------------------------------------------------------------------------------------
	// Configuration, grid, channels, user profile
	// ----------------------------------------------------------------------------------------

	public void getConfig(GetListener<Config> listener) {
		get(UrlProvider.CONFIG_URL, false).setCallback(new DownloadCallback<Config>(Config.class, listener));
	}

	/**
	 * Downloads the grid unless it is in memory and fresh (Cfg.isUpdateOfGridRequired), or force
	 * is set.
	 */
	public void updateGrid(final UpdateListener listener, boolean force) {
		final DataModel dataModel = AppUtil.getDataModel(mCtx);
		final Cfg cfg = AppUtil.getCfg(mCtx);

		if (!force && dataModel.getProgramModel() != null && !cfg.isUpdateOfGridRequired()) {
			postUpdated(listener);
		} else {
			get(AppUtil.getUrlProvider(mCtx).getGridUrl(), force).setCallback(new UpdateCallback<Grid>(Grid.class, listener) {
				@Override
				boolean store(Grid grid) {
					if (grid.getChannel() == null) {
						return false;
					}
					dataModel.setGridModel(new ProgramModel(grid));
					cfg.setTimestampOfGridUpdate(System.currentTimeMillis());
					return true;
				}
			});
		}
	}

	/**
	 * Downloads the channels; their logos come from the saved backup first and then from the
	 * program news' logo section, which is saved as the new backup. Without the logo section the
	 * channels keep the saved logos.
	 */
	public void updateChannels(final UpdateListener listener) {
		get(UrlProvider.CHANNELS_URL, false).setCallback(new UpdateCallback<Channels>(Channels.class, listener) {
			@Override
			boolean store(Channels channels) {
				if (!isOk(channels.getErrorCode()) || channels.getChannel() == null) {
					return false;
				}
				final DataModel dataModel = AppUtil.getDataModel(mCtx);
				final Cfg cfg = AppUtil.getCfg(mCtx);
				dataModel.setChannelsModel(channels, cfg.getChannelsLogos());
				return true;
			}

			@Override
			void notifyStored() {
				downloadChannelLogos(getListener());
			}
		});
	}

	private void downloadChannelLogos(final UpdateListener listener) {
		String url = AppUtil.getUrlProvider(mCtx).getProgramNewsUrl(CHANNEL_LOGOS_SECTION);
		get(url, false).setCallback(new JsonCallback<ProgramNews>(ProgramNews.class) {
			@Override
			void succeeded(ProgramNews news) {
				if (!isCancelled(listener)) {
					if (isOk(news.getErrorCode()) && news.getArticles() != null
							&& news.getArticles().getEntry() != null && !news.getArticles().getEntry().isEmpty()) {
						DataModel dataModel = AppUtil.getDataModel(mCtx);
						dataModel.getChannelsModel().merge(news);
						AppUtil.getCfg(mCtx).setChannels(dataModel.getChannelsModel().getChannelsList());
					}
					listener.updated();
				}
			}

			@Override
			void failed(UpdateError error, Exception e) {
				notifyUpdated(listener);
			}
		});
	}

	public void updateUserProfile(UpdateListener listener) {
		post(AppUtil.getUrlProvider(mCtx).getGetProfileInfoUrl(), false,
				"UID", getUserId()).setCallback(new UpdateCallback<UserProfileInfo>(UserProfileInfo.class, listener) {
			@Override
			boolean store(UserProfileInfo info) {
				if (!isOk(info.getErrorCode()) || info.getResults() == null
						|| info.getResults().getAccountInfo() == null
						|| info.getResults().getAccountInfo().getProfile() == null) {
					return false;
				}
				AppUtil.getDataModel(mCtx).setUserProfile(info.getResults().getAccountInfo().getProfile());
				// The account's settings, which GigyaManager sends back with every profile save.
				Data data = info.getResults().getAccountInfo().getData();
				if (data != null) {
					AppUtil.getCfg(mCtx).setProfileVisibility(data.isActivityVisibility());
					AppUtil.getCfg(mCtx).setNewsletterSettings(data.isNewsletters());
					AppUtil.getCfg(mCtx).setPromotionSettings(data.isPromotion());
				}
				return true;
			}
		});
	}

	// ----------------------------------------------------------------------------------------
	// Newsfeed
	// ----------------------------------------------------------------------------------------

	/**
	 * Loads the first page of the newsfeed (entryType null: every type) unless the stream model
	 * is valid and fresh (Cfg.isUpdateOfStreamRequired), or force is set.
	 */
	public void updateStream(UpdateListener listener, String entryType, boolean force) {
		StreamModel streamModel = AppUtil.getDataModel(mCtx).getStreamModel();

		if (!force && streamModel.isIsValid() && !AppUtil.getCfg(mCtx).isUpdateOfStreamRequired()) {
			postUpdated(listener);
		} else {
			downloadStream(listener, entryType, 1);
		}
	}

	/**
	 * Loads the page after the stream model's last one and appends it.
	 */
	public void updateStreamLoadMore(UpdateListener listener, String entryType) {
		StreamModel streamModel = AppUtil.getDataModel(mCtx).getStreamModel();

		downloadStream(listener, entryType, streamModel.getLastPage() + 1);
	}

	/**
	 * The answer's request part (the user's favourites, friends and check-ins) is stored before
	 * the entries, which read the friends. Page 1 replaces the entries and marks the stream fresh;
	 * later pages are appended. Every outcome is broadcast as "action.network.stream", except for
	 * a cancelled listener, whose answer is dropped.
	 */
	private void downloadStream(final UpdateListener listener, String entryType, final int page) {
		final DataModel dataModel = AppUtil.getDataModel(mCtx);
		final StreamModel streamModel = dataModel.getStreamModel();

		streamModel.startLoading();
		post(AppUtil.getUrlProvider(mCtx).getGetStreamUrl(), false,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"entryType", entryType).setCallback(new JsonCallback<Stream>(Stream.class) {
			@Override
			void succeeded(Stream stream) {
				streamModel.finishLoading();
				if (!isCancelled(listener)) {
					if (stream.isValid()) {
						storeRequest(dataModel, stream.getRequest());
						if (page == 1) {
							streamModel.reset(stream.getResults(), dataModel);
							AppUtil.getCfg(mCtx).setTimestampOfStreamUpdate(System.currentTimeMillis());
						} else {
							streamModel.append(stream.getResults(), page, dataModel);
						}
						NetworkBroadcaster.sendNetworkAction(mCtx, NetworkBroadcaster.ACTION_NETWORK_STREAM);
						listener.updated();
					} else {
						fail(UpdateError.DataError);
					}
				}
			}

			@Override
			void failed(UpdateError error, Exception e) {
				streamModel.finishLoading();
				if (!isCancelled(listener)) {
					fail(error);
				}
			}

			private void fail(UpdateError error) {
				NetworkBroadcaster.sendNetworkAction(mCtx, NetworkBroadcaster.ACTION_NETWORK_STREAM, error);
				listener.updateFailed(error);
			}
		});
	}

	/**
	 * Existing models are reset in place, so screens holding them see the new state.
	 */
	private void storeRequest(DataModel dataModel, Request request) {
		if (request != null) {
			if (dataModel.getFavoritesModel() == null) {
				dataModel.setFavoritesModel(new FavoritesModel(request.getFavorites()));
			} else {
				dataModel.getFavoritesModel().reset(request.getFavorites());
			}
			if (dataModel.getFriendsModel() == null) {
				dataModel.setFriendsModel(new FriendsModel(request.getFriends()));
			} else {
				dataModel.getFriendsModel().reset(request.getFriends());
			}
			if (dataModel.getCheckInsModel() == null) {
				dataModel.setCheckInsModel(new CheckInsModel(request.getCheckins()));
			} else {
				dataModel.getCheckInsModel().reset(request.getCheckins());
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Populars
	// ----------------------------------------------------------------------------------------

	/**
	 * First page of the programs most checked in to from startDate ("yyyy-MM-dd HH:mm:ss", UTC)
	 * until endDate, or until now when endDate is null.
	 */
	public void updatePopulars(UpdateListener listener, String startDate, String endDate) {
		downloadPopulars(listener, startDate, endDate, 1);
	}

	/**
	 * Appends the page after the populars model's last one; an answer that no longer follows it
	 * (page 1 was loaded again meanwhile) is not stored.
	 */
	public void updatePopularsLoadMore(UpdateListener listener, String startDate) {
		PopularsModel popularsModel = AppUtil.getDataModel(mCtx).getPopularsModel();

		downloadPopulars(listener, startDate, null, popularsModel == null ? 1 : popularsModel.getLastPage() + 1);
	}

	private void downloadPopulars(UpdateListener listener, String startDate, String endDate, final int page) {
		post(AppUtil.getUrlProvider(mCtx).getGetPopularsUrl(), false,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"startDate", startDate,
				"endDate", endDate).setCallback(new UpdateCallback<PopularsApi>(PopularsApi.class, listener) {
			@Override
			boolean store(PopularsApi populars) {
				if (!isOk(populars.getErrorCode()) || populars.getPopulars() == null) {
					return false;
				}
				DataModel dataModel = AppUtil.getDataModel(mCtx);
				if (page == 1 || dataModel.getPopularsModel() == null) {
					dataModel.setPopularsModel(populars);
				} else if (page == dataModel.getPopularsModel().getLastPage() + 1) {
					dataModel.getPopularsModel().append(populars.getPopulars(), page);
				}
				return true;
			}
		});
	}

	// ----------------------------------------------------------------------------------------
	// Profiles: favourites, activities, friends (friendUID null: the user's own)
	// ----------------------------------------------------------------------------------------

	public void updateFavorites(GetListener<FavoriteApi> listener, int page, String friendUID) {
		post(AppUtil.getUrlProvider(mCtx).getGetFavoritesUrl(), false,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"friendUID", friendUID).setCallback(new DownloadCallback<FavoriteApi>(FavoriteApi.class, listener));
	}

	public void updateUserActivities(GetListener<UserActivityModel> listener, int page, String friendUID) {
		post(AppUtil.getUrlProvider(mCtx).getGetUserActivityUrl(), false,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"friendUID", friendUID).setCallback(new DownloadCallback<UserActivityModel>(UserActivityModel.class, listener));
	}

	public void updateFriends(GetListener<FriendsApi> listener, String friendUID) {
		post(AppUtil.getUrlProvider(mCtx).getGetFriendsInfoUrl(), false,
				"UID", getUserId(),
				"friendUID", friendUID).setCallback(new DownloadCallback<FriendsApi>(FriendsApi.class, listener));
	}

	public void updateUnknownProfileInfo(GetListener<UserProfileInfo> listener, String friendUID) {
		post(AppUtil.getUrlProvider(mCtx).getGetUnknownProfileInfoUrl(), false,
				"UID", getUserId(),
				"friendUID", friendUID).setCallback(new DownloadCallback<UserProfileInfo>(UserProfileInfo.class, listener));
	}

	/**
	 * Page 1 sets the friends' activities model (in place when there is one), later pages are
	 * appended to it. The server counts the badge from the last activity the user has seen.
	 * Every outcome is also broadcast (FriendsActivityBroadcaster).
	 */
	public void getFriendsActivities(UpdateListener listener, final int page) {
		post(AppUtil.getUrlProvider(mCtx).getGetFriendsActivityUrl(), false,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"lastSeenId", AppUtil.getCfg(mCtx).getLastSeenActivityID()).setCallback(
				new UpdateCallback<FriendsActivities>(FriendsActivities.class, listener) {
			@Override
			boolean store(FriendsActivities activities) {
				if (!activities.isValid()) {
					return false;
				}
				DataModel dataModel = AppUtil.getDataModel(mCtx);
				FriendsActivities model = dataModel.getFriendsActivitiesModel();
				if (page == 1) {
					if (model == null) {
						dataModel.setFriendsActivitiesModel(activities);
					} else {
						model.reset(activities.getResults(), activities.getBadge());
					}
				} else if (model != null) {
					model.append(activities.getResults());
				}
				return true;
			}

			@Override
			void notifyStored() {
				FriendsActivityBroadcaster.send(mCtx, FriendsActivityBroadcaster.ACTION_SUCCESS);
				super.notifyStored();
			}

			@Override
			void notifyFailed(UpdateError error) {
				FriendsActivityBroadcaster.send(mCtx, FriendsActivityBroadcaster.ACTION_ERROR);
				super.notifyFailed(error);
			}
		});
	}

	// ----------------------------------------------------------------------------------------
	// Program detail
	// ----------------------------------------------------------------------------------------

	/**
	 * Downloads the comments on a stream entry (or a program's discussion) as model Comments.
	 */
	public void getComments(final GetListener<Comments> listener, String streamId, int page) {
		post(AppUtil.getUrlProvider(mCtx).getGetCommentsUrl(), false,
				"UID", getUserId(),
				"streamId", streamId,
				"page", String.valueOf(page)).setCallback(new JsonCallback<GetComments>(GetComments.class) {
			@Override
			void succeeded(GetComments comments) {
				listener.downloaded(new Comments(comments));
			}

			@Override
			void failed(UpdateError error, Exception e) {
				listener.downloadFailed(e);
			}
		});
	}

	/**
	 * Downloads a cast member's biography, the body of the article with the cast's id.
	 */
	public void getCastBio(String castId, final GetListener<String> listener) {
		get(AppUtil.getUrlProvider(mCtx).getArticleBodyUrl(castId), false).setCallback(new JsonCallback<ArticleBody>(ArticleBody.class) {
			@Override
			void succeeded(ArticleBody articleBody) {
				if (articleBody.isValid()) {
					listener.downloaded(articleBody.getArticle().get(0).getBody());
				} else {
					listener.downloadFailed(new JsonParseException("no article"));
				}
			}

			@Override
			void failed(UpdateError error, Exception e) {
				listener.downloadFailed(e);
			}
		});
	}

	/**
	 * A program with news has a program document (ProgramJSON, with synopsis and cast); any other
	 * has an article (ArticleBody) with its description.
	 */
	public void getProgramDescriptionAndCast(GetListener<Object> listener, String programId, boolean hasNews) {
		UrlProvider urlProvider = AppUtil.getUrlProvider(mCtx);

		if (hasNews) {
			get(urlProvider.getProgramJSONUrl(programId), false).setCallback(
					new DownloadCallback<Object>(ProgramJSON.class, listener));
		} else {
			get(urlProvider.getArticleBodyUrl(programId), false).setCallback(
					new DownloadCallback<Object>(ArticleBody.class, listener));
		}
	}

	public void getProgramDetailCheckinsCount(GetListener<CheckinsCount> listener, String programId) {
		post(AppUtil.getUrlProvider(mCtx).getGetCheckinsCountUrl(), false,
				"UID", getUserId(),
				"programId", programId).setCallback(new DownloadCallback<CheckinsCount>(CheckinsCount.class, listener));
	}

	/**
	 * The user's friends who checked in to the program, with their profiles.
	 */
	public void getPhotoCheckins(GetListener<PhotoCheckins> listener, String programId) {
		post(AppUtil.getUrlProvider(mCtx).getGetPhotoCheckinsUrl(), false,
				"UID", getUserId(),
				"programId", programId).setCallback(new DownloadCallback<PhotoCheckins>(PhotoCheckins.class, listener));
	}

	/**
	 * A page of the program's stream: its tweets, or every other entry. refresh asks for an
	 * answer from the server rather than from a cache.
	 */
	public void getStreamForProgramDetail(GetListener<Stream> listener, String programId, boolean tweets,
			int page, boolean refresh) {
		post(AppUtil.getUrlProvider(mCtx).getGetStreamUrl(), refresh,
				"UID", getUserId(),
				"page", String.valueOf(page),
				"programId", programId,
				tweets ? "entryType" : "excludeEntryType", ENTRY_TYPE_TWITTER).setCallback(
				new DownloadCallback<Stream>(Stream.class, listener));
	}

	/**
	 * The meme templates of a program are the media of its photo entries.
	 */
	public void getMemeTemplates(GetListener<Stream> listener, String programId) {
		post(AppUtil.getUrlProvider(mCtx).getGetStreamUrl(), false,
				"UID", getUserId(),
				"page", "1",
				"programId", programId,
				"entryType", ENTRY_TYPE_PHOTO).setCallback(new DownloadCallback<Stream>(Stream.class, listener));
	}

	// ----------------------------------------------------------------------------------------
	// Favourites and check-ins (the callers change the data model themselves)
	// ----------------------------------------------------------------------------------------

	public void setFavoriteProgram(UpdateListener listener, Program program) {
		callFunction(AppUtil.getUrlProvider(mCtx).getSetFavoriteUrl(), listener, program.getProgramID());
	}

	public void removeFavoriteProgram(UpdateListener listener, Program program) {
		callFunction(AppUtil.getUrlProvider(mCtx).getRemoveFavoriteUrl(), listener, program.getProgramID());
	}

	public void removeFavoriteProgram(UpdateListener listener, Favorite favorite) {
		callFunction(AppUtil.getUrlProvider(mCtx).getRemoveFavoriteUrl(), listener, favorite.getProgramID_s());
	}

	/**
	 * Checks the user in to the program's closest airing (the one on air, else the next one).
	 */
	public void setCheckin(UpdateListener listener, Program program) {
		post(AppUtil.getUrlProvider(mCtx).getSetCheckinUrl(), false,
				"UID", getUserId(),
				"programId", program.getProgramID(),
				"airingTime", program.getClosestAirTime().getAiringTimeISOString(),
				"channelId", program.getClosestAirTime().getChannel()).setCallback(
				new UpdateCallback<JsonObject>(JsonObject.class, listener) {
			@Override
			boolean store(JsonObject answer) {
				return isOk(answer);
			}
		});
	}

	private void callFunction(String url, UpdateListener listener, String programId) {
		post(url, false,
				"UID", getUserId(),
				"programId", programId).setCallback(new UpdateCallback<JsonObject>(JsonObject.class, listener) {
			@Override
			boolean store(JsonObject answer) {
				return isOk(answer);
			}
		});
	}

	// ----------------------------------------------------------------------------------------
	// Blocking calls, for worker threads
	// ----------------------------------------------------------------------------------------

	/**
	 * Posts a comment on a stream entry, or a reply when parentID is set; commentedOn is the text
	 * of what was commented on.
	 */
	public boolean setComment(String streamID, String parentID, String userMessage, String commentedOn) {
		return isOk(postAndWait(AppUtil.getUrlProvider(mCtx).getSetCommentUrl(),
				"application/x-www-form-urlencoded; charset=UTF-8",
				formBody("UID", getUserId(),
						"streamId", streamID,
						"parentId", parentID,
						"commentText", userMessage,
						"commentedOn", commentedOn)));
	}

	/**
	 * Uploads a meme image (Base64 text) for the program; the server answers once it is stored
	 * for approval.
	 */
	public boolean addMeme(String programID, String image) {
		AddMemeObject meme = new AddMemeObject();
		meme.setMemeView(new MemeView(programID, getUserId(), new ImageRawData(image), true));

		return isOk(postAndWait(AppUtil.getUrlProvider(mCtx).getAddMemeUrl(),
				"application/json; charset=UTF-8", mGson.toJson(meme)));
	}

	public boolean registerPushNotifications(String registrationId) {
		return isOk(postAndWait(AppUtil.getUrlProvider(mCtx).getPushRegisterUrl(),
				"application/x-www-form-urlencoded; charset=UTF-8",
				formBody("UID", getUserId(),
						"registrationId", registrationId)));
	}

	/**
	 * The URL is taken by the caller before logout clears the config that makes it.
	 */
	public boolean unRegisterPushNotifications(String url, String userId, String registrationId) {
		return isOk(postAndWait(url,
				"application/x-www-form-urlencoded; charset=UTF-8",
				formBody("UID", userId,
						"registrationId", registrationId)));
	}

	/**
	 * Answers the parsed JSON object, or null when the server could not be reached or its answer
	 * was no JSON object.
	 */
	private JsonObject postAndWait(String url, String contentType, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return mGson.fromJson(answer.toString("UTF-8"), JsonObject.class);
		} catch (IOException e) {
			return null;
		} catch (JsonParseException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * URL-encoded form of the name/value pairs; pairs with a null value are left out.
	 */
	private static String formBody(String... nameValuePairs) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
				if (nameValuePairs[i + 1] != null) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(nameValuePairs[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(nameValuePairs[i + 1], "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	// ----------------------------------------------------------------------------------------
	// Requests and answers
	// ----------------------------------------------------------------------------------------

	private String getUserId() {
		return AppUtil.getCfg(mCtx).getUserId();
	}

	private ResponseFuture<String> get(String url, boolean noCache) {
		Builders.Any.B request = Ion.with(mCtx).load(url);
		if (noCache) {
			request.noCache();
		}
		return request.asString();
	}

	/**
	 * POST of a middle server function with the name/value pairs as form parameters; pairs with
	 * a null value are left out.
	 */
	private ResponseFuture<String> post(String url, boolean noCache, String... nameValuePairs) {
		Builders.Any.B request = Ion.with(mCtx).load("POST", url);
		if (noCache) {
			request.noCache();
		}
		Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			if (nameValuePairs[i + 1] != null) {
				parameters.put(nameValuePairs[i], Collections.singletonList(nameValuePairs[i + 1]));
			}
		}
		return request.setBodyParameters(parameters).asString();
	}

	/**
	 * A missing error code counts as an error.
	 */
	private static boolean isOk(Integer errorCode) {
		return errorCode != null && errorCode.intValue() == 0;
	}

	private static boolean isOk(JsonObject answer) {
		if (answer == null) {
			return false;
		}
		JsonElement errorCode = answer.get("errorCode");
		return errorCode != null && errorCode.isJsonPrimitive() && errorCode.getAsInt() == 0;
	}

	private static boolean isCancelled(UpdateListener listener) {
		return (listener instanceof CancelAbleUpdateListener)
				&& ((CancelAbleUpdateListener) listener).isCancelled();
	}

	private static void notifyUpdated(UpdateListener listener) {
		if (!isCancelled(listener)) {
			listener.updated();
		}
	}

	/**
	 * Answers on the main thread after the caller has returned, as a download would.
	 */
	private void postUpdated(final UpdateListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyUpdated(listener);
			}
		});
	}

	/**
	 * Parses Ion's answer into the JSON model class. An unreachable server gives NetworkError; an
	 * empty or unreadable answer gives DataError.
	 */
	private abstract class JsonCallback<J> implements FutureCallback<String> {
		private final Class<? extends J> mType;

		JsonCallback(Class<? extends J> type) {
			mType = type;
		}

		@Override
		public void onCompleted(Exception e, String result) {
			if (e != null) {
				failed(UpdateError.NetworkError, e);
			} else {
				J json;
				try {
					json = mGson.fromJson(result, mType);
				} catch (JsonParseException ex) {
					failed(UpdateError.DataError, ex);
					return;
				}
				if (json == null) {
					failed(UpdateError.DataError, new JsonParseException("empty answer"));
				} else {
					succeeded(json);
				}
			}
		}

		abstract void succeeded(J json);

		abstract void failed(UpdateError error, Exception e);
	}

	/**
	 * Hands the parsed answer to a GetListener.
	 */
	private class DownloadCallback<J> extends JsonCallback<J> {
		private final GetListener<J> mListener;

		DownloadCallback(Class<? extends J> type, GetListener<J> listener) {
			super(type);
			mListener = listener;
		}

		@Override
		void succeeded(J json) {
			mListener.downloaded(json);
		}

		@Override
		void failed(UpdateError error, Exception e) {
			mListener.downloadFailed(e);
		}
	}

	/**
	 * Stores the parsed answer in the data model and tells an UpdateListener; nothing is stored
	 * for a cancelled listener. store answers false for an answer that reports an error.
	 */
	private abstract class UpdateCallback<J> extends JsonCallback<J> {
		private final UpdateListener mListener;

		UpdateCallback(Class<J> type, UpdateListener listener) {
			super(type);
			mListener = listener;
		}

		UpdateListener getListener() {
			return mListener;
		}

		@Override
		void succeeded(J json) {
			if (!isCancelled(mListener)) {
				if (store(json)) {
					notifyStored();
				} else {
					notifyFailed(UpdateError.DataError);
				}
			}
		}

		@Override
		void failed(UpdateError error, Exception e) {
			if (!isCancelled(mListener)) {
				notifyFailed(error);
			}
		}

		abstract boolean store(J json);

		void notifyStored() {
			mListener.updated();
		}

		void notifyFailed(UpdateError error) {
			mListener.updateFailed(error);
		}
	}
}
