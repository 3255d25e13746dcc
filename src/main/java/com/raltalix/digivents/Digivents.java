package com.raltalix.digivents;

import android.app.Application;

import com.digivents.live.DigiventsLiveServer;
import com.goapp.pushnotifications.GoAppPush;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.application.receivers.PushOpened;
import com.raltalix.digivents.application.services.BeaconsManager;
import com.raltalix.digivents.domain.services.EvtUserMinimalService;
import com.raltalix.digivents.domain.services.LocalStore;
import com.raltalix.digivents.domain.services.ScambioBigliettiService;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: creates the settings, the app's data, the domain services, the image loader, the push
 * library with its opened-callback, the beacon scanner and the live-server client.
 */
public class Digivents extends Application {
    private ConfigConstants configConstants;
    private ApplicationData_V2 applicationData;
    private DigiventsLiveServer liveServer;
    private BeaconsManager beaconsManager;
    private final Map<Class<?>, Object> services = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        configConstants = new ConfigConstants(this);
        applicationData = new ApplicationData_V2(this);
        services.put(EvtUserMinimalService.class, new EvtUserMinimalService(this));
        services.put(ScambioBigliettiService.class, new ScambioBigliettiService(this));

        // The loader is a process-wide singleton: a new application replaces the old configuration.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());

        GoAppPush.init(this, new PushOpened(this));
        beaconsManager = new BeaconsManager(this);
        beaconsManager.start();
        liveServer = new DigiventsLiveServer();
    }

    public ConfigConstants getConfigConstants() {
        return configConstants;
    }

    public ApplicationData_V2 getApplicationData() {
        return applicationData;
    }

    public Preferences getPrefHelper() {
        return Preferences.instance(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz);
    }

    public BeaconsManager getBeaconsManager() {
        return beaconsManager;
    }

    public DigiventsLiveServer getDigiventsLiveServer() {
        return liveServer;
    }

    /**
     * The contacts stored on the device belong to the user who signed out.
     */
    public void onLogoutAction() {
        deleteDatabase(LocalStore.NAME);
    }

    /**
     * With clearData the contacts of the event being left are dropped too.
     */
    public void onChangeEventAction(boolean clearData) {
        if (clearData)
            onLogoutAction();
    }

    /**
     * The build's own event: institutional builds return to it, and builds that have one restart on it.
     */
    public long getParentEventId() {
        return configConstants.ID_EVENTO;
    }

    public boolean hasEventId() {
        return configConstants.ID_EVENTO > 0;
    }
}
