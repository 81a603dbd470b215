/*
 * Turns each broadcast it receives into an app-wide "NETWORK_STATE" broadcast whose boolean
 * "IsConnected" extra holds ConnectionUtils.isConnected for the receiving context.
 */
package be.obrevik.prochainbus.broacastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import be.obrevik.prochainbus.utils.ConnectionUtils;

public class MyNetworkStateReceiver extends BroadcastReceiver {
    public MyNetworkStateReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isConnected = ConnectionUtils.isConnected(context);
        Intent i = new Intent("NETWORK_STATE");
        i.putExtra("IsConnected", isConnected);

        context.sendBroadcast(i);
    }
}
