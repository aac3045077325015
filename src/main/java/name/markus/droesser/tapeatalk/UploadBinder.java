package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.cloud.CloudRailHandler;
import name.markus.droesser.tapeatalk.LogWriter;
import app.prefs.CloudAccount;

import com.cloudrail.si.types.CloudMetaData;

import java.util.ArrayList;

/**
 * Binder that controls the upload service. All methods synchronize on this binder, so they do not
 * run concurrently with each other.
 */
class UploadBinder extends ICloudUploadService.Stub {

    ArrayList<CloudMetaData> manualUploadQueue;     // files queued individually for upload
    ArrayList<CloudMetaData> autoUploadQueue;       // local recordings that are missing or outdated in the cloud
    SharedPreferences preferences = null;

    final CloudUploadService owner;                 // reference to the CloudUploadService

    /**
     * Counts initCloudHandler calls since the last handler callback. Every callback resets it to 0.
     */
    int initCount = 0;

    UploadBinder(CloudUploadService owner) {
        super();
        this.owner = owner;
    }

    /**
     *
     * @return true if there are uploads ongoing
     */
    @Override
    public synchronized boolean isUploading() {
        return owner.uploading;
    }

    /**
     * starts fetching the cloud recordings
     * @return the empty string ""
     */
    @Override
    public synchronized String fetchRecordings() {
        // Requires cloudHandler to exist, which only initCloudHandler creates.
        owner.cloudHandler.fetchRecordings();
        return "";
    }

    /**
     * Make sure that the cloud handler from CloudRail is instantiated
     * @param provider unused, the provider is read from the preferences
     */
    @Override
    public synchronized boolean initCloudHandler(String provider) {
        preferences = owner.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);

        // The provider comes from "settings_cloudproviderselect". The parameter is not read.
        String newProvider = preferences.getString("settings_cloudproviderselect", null);
        if (owner.networkReceiver == null) {
            owner.networkReceiver = owner.new NetworkReceiver();
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) owner.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = (mConnectivityManager != null ? mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
        NetworkInfo mobileInfo = (mConnectivityManager != null ? mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null);
        owner.wifiConnected = wifiInfo != null && wifiInfo.isConnected();
        owner.mobileConnected = mobileInfo != null && mobileInfo.isConnected();
        // A second initCloudHandler before any callback has reset initCount asks the service to stop.
        // The rest of this call still runs.
        if (initCount > 0) {
            owner.stopSelf();
        }
        LogWriter.log("CloudRail", "CloudRailHandler init "+initCount);
        initCount++;
        // if we have not initialized the cloud handler yet do it now
        if (owner.cloudHandler == null) {
            LogWriter.log("CloudRail", "Instantiate new CloudRailHandler");
            manualUploadQueue = new ArrayList<>();

            // register the connectivity filter lest we run into troubles when the network is lost
            owner.connectivityFilter = new IntentFilter();
            owner.connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            owner.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            owner.getApplicationContext().registerReceiver(owner.networkReceiver, owner.connectivityFilter);

            // now instantiate the CloudRailHandler based on the provider and handle the callbacks of
            // CloudRailHandler in the CloudRailListener
            owner.cloudHandler = new CloudRailHandler(owner.getApplicationContext(),
                    newProvider,
                    new UploadListener(this));
        } else {
            LogWriter.log("CloudRail", "Reusing CloudRailHandler");
        }
        // if no login is in progress, start one
        if (!owner.isLoggingIn()) {
            // A login is started only if none is pending, so repeated calls do not stack logins.
            owner.cloudHandler.login(false, true);
        }

        return true;
    }

    /**
     * this method is called to queue a single file for upload
     * @param fname the path of the recording to be uploaded
     */
    @Override
    public synchronized void enqueueUploadFile(String fname) {
        // find the file that has to be queued for upload
        LogWriter.log("CloudRail", "enqueueUploadFile " + fname);
        // If no record info is found, nothing is queued or uploaded.
        CloudAccount recordInfo = Launcher.buildRecordInfo(owner.getBaseContext(), fname);
        if (recordInfo == null) {
            return;
        }
        CloudMetaData cmd = new CloudMetaData();
        cmd.setModifiedAt(recordInfo.getModifiedAt());
        cmd.setName(recordInfo.getName());
        cmd.setContentModifiedAt(recordInfo.getModifiedAt());
        cmd.setSize((int) recordInfo.getSizeInBytes());
        cmd.setPath(recordInfo.getPath());
        // if no upload is running: start the upload right away
        if (!isUploading()) {
            owner.uploading = true;
            LogWriter.log("CloudRail", "uploadRecording Call");
            owner.cloudHandler.uploadRecording(cmd);
        } else { // otherwise just store it on the list
            // manualUploadQueue exists only after initCloudHandler has created the handler.
            manualUploadQueue.add(cmd);
        }
    }

}
