/*
 * Keeps the share whitelist used by ClipboardMonitorService in UserSettings. getInstance creates
 * the single instance lazily. On creation it seeds four default host fragments when nothing is
 * stored. requestServerConfigure then replaces the stored list with the server's list.
 */
package tv.caldeto.android.setting;

import java.util.HashSet;
import java.util.Set;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.ServerConfig;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.DashboardModule;

public class ServerConfigureManager {
    private static ServerConfigureManager sInstance = null;
    /**
     * Registers a JSON creator for SERVER_CONFIG_SHARE_WHITE_LIST so the callback below can build
     * the ServerConfig response.
     */
    private FeedItemFactory mFactory;

    private ServerConfigureManager() {
        mFactory = new FeedItemFactory();
        mFactory.registerModel(FeedItem.Type.SERVER_CONFIG_SHARE_WHITE_LIST, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    public static ServerConfigureManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServerConfigureManager();
            // The defaults are seeded only once per process, together with the instance, and only
            // when the stored list is null or empty.
            if (UserSettings.getShareWhiteList() == null || UserSettings.getShareWhiteList().isEmpty()) {
                Set<String> whiteList = new HashSet<>();
                whiteList.add("instagram");
                whiteList.add("facebook");
                whiteList.add("fb");
                whiteList.add("youtube");
                UserSettings.saveShareWhiteList(whiteList);
            }
        }
        return sInstance;
    }

    public void requestServerConfigure() {
        AppContext.getInstance().getJSModule(DashboardModule.class).getServerConfigure(ReactCallback.obtain(new ReactCallback
                .Callback.FeedModelCallback<ServerConfig>(mFactory) {
            @Override
            public void onSuccess(ServerConfig response) {
                Set<String> whiteList = new HashSet<>();
                // The stored list is replaced, not merged. An empty server list is saved as empty,
                // which ClipboardMonitorService treats as allowing every host.
                whiteList.addAll(response.getShareWhitelist());

                UserSettings.saveShareWhiteList(whiteList);
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // On error, the stored whitelist is left unchanged and only a debug log is
                // written.
                SCLog.d("xgstag_op","requestServerConfigure onError errorInfo = " + (errorInfo == null ? null : errorInfo.getMessage()));
                return false;
            }
        }));

    }


}
