/*
 * Lets the user start and stop an HTTP server offering a list of shared file names over Wi-Fi.
 * onCreate reads the names from the launching intent and shows the device's Wi-Fi address as a URL
 * prefix. A broadcast receiver keeps that address current. The toggle button acts only while Wi-Fi
 * is connected, and it flips the static serverRunning flag only after startServer or stopServer
 * reports success. Back asks for confirmation while serving, and onDestroy stops the server and
 * unregisters the receiver.
 */
package name.markus.droesser.tapeatalk.httpd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import name.markus.droesser.tapeatalk.R;

import app.webserver.RecordingsWebServer;

public class ServerActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares it. Only the click handler sets it and
     * onDestroy clears it; startServer and stopServer leave it untouched.
     */
    private static boolean serverRunning = false;
    private Button toggleButton;
    private View messageView;
    private EditText portEditText;
    private TextView ipAddressView;
    private CoordinatorLayout coordinatorLayout;
    private BroadcastReceiver wifiReceiver;
    private RecordingsWebServer server = null;
    private ArrayList<String> sharedFileNames;

    /**
     * The Wi-Fi address arrives as an int with the first byte in the low bits, so bytes are read
     * from low to high: 0x0A01A8C0 becomes 192.168.1.10. The result ends with a colon and no port.
     */
    private String buildServerUrl() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return "http://" + ip + ":";
    }

    /**
     * Empty input falls back to 8080; non-numeric text makes parseInt throw NumberFormatException,
     * which startServer catches.
     */
    private int readPort() {
        final String portEditTextValue = portEditText.getText().toString();
        int port = 8080;
        if (portEditTextValue.length() > 0) {
            port = Integer.parseInt(portEditTextValue);
        }
        return port;
    }

    /**
     * The shown address is refreshed whenever Wi-Fi is switched on or off or its connection state
     * changes; the receiver is kept in a field so onDestroy can unregister it.
     */
    private void registerWifiReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshIpAddress();
            }
        };
        super.registerReceiver(wifiReceiver, intentFilter);
    }

    private void refreshIpAddress() {
        ipAddressView.setText(buildServerUrl());
    }

    /**
     * Returns true only when a new server was built and started. Port 0 is turned into an
     * exception so that it, parse errors and start failures all land in one catch, show the same
     * message and return false. No other port value is checked here.
     */
    private boolean startServer() {
        if(!serverRunning) {
            int port = readPort();
            try {
                if (port == 0)
                    throw (new Exception());
                server = new RecordingsWebServer(port, sharedFileNames, getApplicationContext());
                server.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(coordinatorLayout, "Incorrect port, should be 1000-9999", Snackbar.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Does nothing and returns false unless the flag says running and a server exists; it never
     * clears the flag itself.
     */
    private boolean stopServer() {
        if(serverRunning && server != null) {
            server.stop();
            return true;
        }
        return false;
    }

    /**
     * True only when the active network is available and connected, its type name is "WIFI" and
     * Wi-Fi is enabled.
     */
    public boolean isWifiConnected() {
        WifiManager wifiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected() &&
                wifiManager.isWifiEnabled() && activeNetwork.getTypeName().equals("WIFI")) {
            return true;
        } else
            return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileserver_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a string list under "arr"; each server
        // started from this screen gets that list.
        sharedFileNames = bundle.getStringArrayList("arr");
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // host port input default
        portEditText = (EditText) findViewById(R.id.editTextPort);
        // host info view
        messageView = findViewById(R.id.textViewMessage);
        //ipaddress to connect
        ipAddressView = (TextView) findViewById(R.id.textViewIpAccess);
        // Shows the address once at start; later updates come from the receiver registered at the
        // end of onCreate.
        refreshIpAddress();
        // floating button
        toggleButton = (Button) findViewById(R.id.floatingActionButtonOnOff);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // UI state changes only after a start or stop succeeds, so a failed start leaves
                // the port field editable and the button as it was.
                if(isWifiConnected()) {
                    if(!serverRunning) {
                        if(startServer()) {
                            serverRunning = true;
                            messageView.setVisibility(View.VISIBLE);
                            portEditText.setEnabled(false);
                            toggleButton.setText(R.string.wifitransfer_enabled);
                            toggleButton.setBackgroundResource(R.color.holoblue_dark_accent);
                        }
                    } else {
                        if(stopServer()) {
                            serverRunning = false;
                            messageView.setVisibility(View.INVISIBLE);
                            portEditText.setEnabled(true);
                            toggleButton.setText(R.string.wifitransfer_disabled);
                            toggleButton.setBackgroundResource(R.color.transparent_gray);
                        }
                    }
                } else {
                    Snackbar.make(coordinatorLayout, getString(R.string.wifitransfer_pleaseconnect), Snackbar.LENGTH_LONG).show();


                }
            }
        });


        registerWifiReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopServer has to run before the flag is cleared, because it only stops a server while
        // serverRunning is still true.
        stopServer();
        serverRunning = false;
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed in both branches. While serving, Leave finishes the activity, and
            // its onDestroy then stops the server; Stay dismisses the dialog and keeps serving.
            case KeyEvent.KEYCODE_BACK:
                if(serverRunning) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.wifitransfer_dialog_stillactive_title)
                            .setMessage(R.string.wifitransfer_dialog_stillactive_message)
                            .setPositiveButton(getResources().getString(R.string.wifitransfer_leave), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.wifitransfer_stay), null)
                            .show();
                } else {
                    finish();
                }
                return true;
            default:
                // Other keys return false so their default handling still applies.
                return false;
        }
    }

}
