// Stand-in for Play services' GooglePlayServicesUtil: getErrorDialog returns a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Any code gives this one message, unlike Play services' tailored dialogs.
        return new AlertDialog.Builder(activity)
                .setMessage("Los servicios de ubicaci\u00f3n no est\u00e1n disponibles (c\u00f3digo de error " + errorCode + ").")
                .setPositiveButton("Ok", null)
                .create();
    }
}
