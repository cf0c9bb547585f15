// Stand-in for the TedPermission library, written for this project.
// It checks runtime permissions and asks the user for the missing ones. Flow of check():
//  1. Each permission is checked with ContextCompat.checkSelfPermission. If all are granted,
//     onPermissionGranted() is called at once, with no dialog.
//  2. Otherwise, if the context is not an Activity, nothing can be asked: onPermissionDenied()
//     gets the missing ones.
//  3. Otherwise the missing ones are requested with ActivityCompat.requestPermissions, and an
//     AlertDialog showing the rationale message (or, if none was set, the permission names) is
//     shown under the system prompt. This class cannot receive the activity's
//     onRequestPermissionsResult, so the dialog's OK button is where the answer is read: the
//     permissions are checked again and onPermissionGranted() or onPermissionDenied(still denied)
//     is called; on denial the denied message, if set, is shown as a Toast.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {
    private static final int REQUEST_CODE = 77; // lower 8 bits only, as FragmentActivity requires

    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String message) {
        this.rationaleMessage = message;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        this.deniedMessage = message;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
            return;
        }
        if (!(context instanceof Activity)) {
            report(denied);
            return;
        }
        Activity activity = (Activity) context;
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(rationaleMessage) ? TextUtils.join("\n", denied) : rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(denied());
                    }
                })
                .show();
    }

    private ArrayList<String> denied() {
        ArrayList<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private void report(ArrayList<String> denied) {
        if (denied.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
            return;
        }
        if (!TextUtils.isEmpty(deniedMessage)) {
            Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
        }
        if (listener != null) listener.onPermissionDenied(denied);
    }
}
