/*
 * Drives app startup as a chain of checks: configuration, then a signed-in session, then initial
 * data. Each outcome is reported by broadcasting STARTUP_LAUNCH, STARTUP_LOGIN or STARTUP_ERROR,
 * the error carrying a string resource id. Missing config is downloaded, checked against the app
 * and API versions, and stored before the chain resumes. Missing data starts four updates counted
 * by UpdateListener, followed by a newsfeed download whose success sends launch. Network callbacks
 * reach the service through weak references and do nothing once it is collected.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.broadcast.StartupBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.json.config.ChatServer;
import com.evvitix.mbc2ndscreenandroid.model.json.config.Config;
import com.evvitix.mbc2ndscreenandroid.model.json.config.Servers;
import com.evvitix.mbc2ndscreenandroid.model.json.config.Url;
import com.evvitix.mbc2ndscreenandroid.util.VersionComparator;

import java.lang.ref.WeakReference;
import java.util.List;

public class StartUpService extends Service {

    private static final String CHAT_SERVER_NAME = "chat-server";
    /**
     * Config store obtained in onCreate; every check and parse step reads or writes it.
     */
    protected Cfg mCfg;
    /**
     * Holds the current network listener; being non-null also stops getInitData from starting the
     * four updates again on a repeated start.
     */
    private NetworkManager.CancelAbleUpdateListener mUpdateListener;

    public static Intent INTENT(Context c) {
        return new Intent(c, StartUpService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCfg = AppUtil.getCfg(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("StartUpService doesn't support binding.");
    }

    /**
     * Every start runs the chain again from the config check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // check if configuration data available
        if (checkConfig()) {
            // check if session still valid
            if (checkSession()) {
                // check if data available
                if (checkInitData()) {
                    // Starting Activity
                    sendMessage("STARTUP_LAUNCH");
                } else {
                    // makes it up-to-date
                    checkGcm();
                    getInitData();

                    // Data is still loading, so the service asks to be kept; the listener
                    // callbacks later broadcast and call stopSelf.
                    return START_STICKY;
                }
            } else {
                // Starting Login
                sendMessage("STARTUP_LOGIN");
            }
        } else {
            // The config callback continues the chain from the session check once the download
            // finishes.
            getConfig();

            return START_STICKY;
        }

        // Reached only after an immediate launch or login broadcast; this path does not call
        // stopSelf.
        return START_NOT_STICKY;
    }

    private boolean checkConfig() {
        return mCfg.isValid();
    }

    /**
     * A null or empty stored user id counts as signed out without asking the Gigya manager.
     */
    private boolean checkSession() {
        // check if local data is available
        String userId = mCfg.getUserId();
        boolean isValid = userId != null && !userId.isEmpty();

        // check if session is valid
        if (isValid) {
            GigyaManager gigyaManager = AppUtil.getGigyaManager(this);

            isValid = gigyaManager.isSessionValid();
        }

        return isValid;
    }

    private boolean checkInitData() {
        return AppUtil.getDataModel(this).isValid();
    }

    private void sendMessage(String action) {
        StartupBroadcaster.send(this, action);
    }

    private void sendMessageAndStop(String action) {
        sendMessage(action);
        stopSelf();
    }

    private void sendErrorMessage(int errorMessageId) {
        StartupBroadcaster.send(StartUpService.this,
                "STARTUP_ERROR", errorMessageId);
    }

    private void sendErrorMessageAndStop(int errorMessageId) {
        sendErrorMessage(errorMessageId);
        stopSelf();
    }

    private void getConfig() {
        NetworkManager networkManager = AppUtil.getNetworkManager(this);

        networkManager.getConfig(new GetConfigListener(this));
    }

    private void onConfigDownloaded(Config config) {
        if (!config.isValid()) {
            sendErrorMessageAndStop(R.string.msg_service_issue);
        } else {
            // check if local version of
            // application is at least current version
            String appVersion = mCfg.getAppVersion();
            String currentAppVersion = config.getAppVersion();
            VersionComparator versionComparator = new VersionComparator();

            // The update error is raised only when both versions are known and the comparator
            // returns exactly -1 for local against current; a missing version on either side skips
            // this check.
            if ((appVersion != null) &&
                    (currentAppVersion != null) &&
                    (versionComparator.compare(appVersion, currentAppVersion) == -1)) {
                sendErrorMessageAndStop(R.string.msg_new_app_version);
            } else {
                // check if local version of
                // API is exactly current version
                final String apiVersion = config.getApiVersion();

                // The API version must equal "v1" exactly; any other value, including null, stops
                // startup.
                if (!"v1".equals(apiVersion)) {
                    sendErrorMessageAndStop(R.string.msg_new_api_version);
                } else {
                    // store configuration data
                    boolean isConfigValid = storeConfig(config);

                    if (isConfigValid) {
                        // check if session is valid
                        if (checkSession()) {
                            // check if data is available
                            if (checkInitData()) {
                                sendMessageAndStop("STARTUP_LAUNCH");
                            } else {
                                // makes it up-to-date
                                checkGcm();
                                getInitData();
                            }
                        } else {
                            // Starting Login
                            sendMessageAndStop("STARTUP_LOGIN");
                        }
                    } else {
                        sendErrorMessageAndStop(R.string.msg_service_issue);
                    }
                }
            }
        }
    }

    private void onConfigDownloadFailed() {
        sendErrorMessageAndStop(R.string.msg_network_issue);
    }

    /**
     * Validity comes from the URL parse alone; chat settings are stored when present but do not
     * change the result, which is also saved as the config's valid flag.
     */
    private boolean storeConfig(Config config) {
        boolean isValid = parseUrls(config);
        parseChatSettings(config);

        // save state
        mCfg.setIsValid(isValid);

        return isValid;
    }

    /**
     * Uses the first entry named "chat-server" and stops there even if that entry is invalid, so
     * later entries are never looked at. The chat manager is created only after a valid chat
     * config has been stored.
     */
    private boolean parseChatSettings(Config config) {
        boolean isValid = false;
        Servers servers = config.getServers();

        if (servers != null) {
            List<ChatServer> serversList = servers.getServer();

            if ((serversList != null) && (!serversList.isEmpty())) {
                for (ChatServer server: serversList) {
                    if ((server != null) && (CHAT_SERVER_NAME.equals(server.getName()))) {
                        ChatCfg chatCfg = new ChatCfg();

                        chatCfg.setServerDomain(server.getLink());
                        chatCfg.setPort(server.getPort());
                        chatCfg.setConnectionMethod(
                                mapConnMethodToCfg(server.getSecurity()));

                        isValid = chatCfg.isValid();
                        if (isValid) {
                            mCfg.setChatCfg(chatCfg);
                            AppUtil.getApp(this).createChatManager();
                        }

                        break;
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Returns true once at least one entry has a name, a link and a recognised name; unknown names
     * are skipped, and an entry repeating a name is written after the earlier one.
     */
    private boolean parseUrls(Config config) {
        boolean isValid = false;
        List<Url> urlList = config.getJsonUrlArray();

        if (urlList != null) {
            for (Url url: urlList) {
                if (url != null) {
                    final String urlName = url.getName();
                    final String urlLink = url.getLink();

                    if ((urlName != null) && (urlLink != null)) {
                        final String cfgUrlKey = mapUrlNameToCfg(urlName);

                        if (cfgUrlKey != null) {
                            mCfg.setUrl(cfgUrlKey, urlLink);

                            isValid = true;
                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Case-sensitive match: "TLS" maps to TLS, but "tls" or null maps to Invalid, which makes the
     * chat config check fail.
     */
    private ChatCfg.ConnectionMethod mapConnMethodToCfg(String security) {
        return "TLS".equals(security)
                ? ChatCfg.ConnectionMethod.TLS :
                ("SSL".equals(security)
                        ? ChatCfg.ConnectionMethod.SSL :
                        ChatCfg.ConnectionMethod.Invalid);
    }

    /**
     * Maps a JSON url name to its config key, e.g. "api-server" becomes "url.middle_server";
     * unrecognised names give null, which parseUrls skips.
     */
    private String mapUrlNameToCfg(String jsonUrlName) {
        return jsonUrlName.equals("articlesBody") ? "url.articles" :
                (jsonUrlName.equals("channels") ? "url.channels" :
                        (jsonUrlName.equals("grid") ? "url.grid" :
                                (jsonUrlName.equals("interestTags") ? "url.interest_tags" :
                                        (jsonUrlName.equals("api-server") ? "url.middle_server" :
                                                (jsonUrlName.equals("program") ? "url.program" :
                                                        (jsonUrlName.equals("programNews") ? "url.program_news" :
                                                                (jsonUrlName.equals("push-server") ? "url.push_server" : null)))))));
    }

    private void checkGcm() {
        AppUtil.getGcmClient(this).checkRegistration();
    }

    private void getInitData() {
        // Guards against a second round of updates while a listener from an earlier start is still
        // in place.
        if (mUpdateListener == null) {
            mUpdateListener =
                    new UpdateListener(this, 4 /* expectedSuccUpdates */);
            final NetworkManager networkManager = AppUtil.getNetworkManager(this);

            networkManager.updateGrid(mUpdateListener, mCfg.isUpdateOfGridRequired());
            networkManager.updateUserProfile(mUpdateListener);
            networkManager.updateChannels(mUpdateListener);
            networkManager.getFriendsActivities(mUpdateListener, 1);
        }
    }

    private static class UpdateListener
            implements NetworkManager.CancelAbleUpdateListener {
        /**
         * Counts successful callbacks; shared by all four updates, which report to this one
         * listener.
         */
        private int mSuccUpdates;
        private int mTargetSuccUpdates;
        private WeakReference<StartUpService> mStartUpServiceWeakReference;

        public UpdateListener(StartUpService startUpService,
                              int targetSuccUpdates) {
            mStartUpServiceWeakReference = new WeakReference<StartUpService>(startUpService);
            mSuccUpdates = 0;
            mTargetSuccUpdates = targetSuccUpdates;
        }

        @Override
        public void updated() {
            // The counter advances even when the service is gone. The newsfeed starts only when
            // the count equals the target exactly, e.g. the fourth success with a target of 4;
            // earlier successes do nothing.
            ++mSuccUpdates;

            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                if (mSuccUpdates == mTargetSuccUpdates) {
                    startUpService.downloadNewsfeed();
                }
            }
        }

        @Override
        public void updateFailed(NetworkManager.UpdateError error) {
            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                if (error == NetworkManager.UpdateError.NetworkError) {
                    startUpService.sendErrorMessageAndStop(R.string.msg_network_issue);
                } else {
                    startUpService.sendErrorMessageAndStop(R.string.msg_service_issue);
                }
            }
        }

        /**
         * Never reports itself cancelled, and cancel does nothing, so requests always deliver
         * their callbacks.
         */
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }

    private void downloadNewsfeed() {
        // Replaces the update listener, keeping the field non-null so getInitData stays blocked.
        mUpdateListener = new UpdateNewsfeedListener(StartUpService.this);
        final NetworkManager networkManager =
                AppUtil.getNetworkManager(StartUpService.this);

        networkManager.updateStream(mUpdateListener, null, false);
    }


    private static class UpdateNewsfeedListener
            implements NetworkManager.CancelAbleUpdateListener {
        private WeakReference<StartUpService> mStartUpServiceWeakReference;

        public UpdateNewsfeedListener(StartUpService startUpService) {
            mStartUpServiceWeakReference = new WeakReference<StartUpService>(startUpService);
        }

        @Override
        public void updated() {
            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                // The newsfeed finishing is the last step: startup is reported as launched and the
                // service stops.
                startUpService.sendMessageAndStop("STARTUP_LAUNCH");
            }
        }

        @Override
        public void updateFailed(NetworkManager.UpdateError error) {
            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                if (error == NetworkManager.UpdateError.NetworkError) {
                    startUpService.sendErrorMessageAndStop(R.string.msg_network_issue);
                } else {
                    startUpService.sendErrorMessageAndStop(R.string.msg_service_issue);
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Routes the config download result to the service, or drops it once the service has been
     * collected.
     */
    private static class GetConfigListener
            implements NetworkManager.GetListener<Config> {
        WeakReference<StartUpService> mStartUpServiceWeakReference;

        GetConfigListener(StartUpService startUpService) {
            mStartUpServiceWeakReference = new WeakReference<StartUpService>(startUpService);
        }

        @Override
        public void downloaded(Config data) {
            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                startUpService.onConfigDownloaded(data);
            }
        }

        @Override
        public void downloadFailed(Exception ex) {
            StartUpService startUpService =
                    mStartUpServiceWeakReference.get();

            if (startUpService != null) {
                startUpService.onConfigDownloadFailed();
            }
        }
    }
}
