package com.sollator.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galdalia.security.R;

/**
 * Explains why a permission is needed. Allow hands the type to the activity's onDialogAction,
 * cancel to its onPermissionChanged; both close the dialog.
 */
public class PermissionDialog extends Dialog {

    public enum PermissionType {
        STORAGE
    }

    public interface PermissionDialogListener {
        void onDialogAction(PermissionType permissionType);

        void onPermissionChanged(PermissionType permissionType);
    }

    public final PermissionType permissionType;
    public final PermissionDialogListener listener;

    public PermissionDialog(Activity act, PermissionType permissionType) {
        super(act);
        this.permissionType = permissionType;
        this.listener = (PermissionDialogListener) act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);

        TextView description = findViewById(R.id.dialog_permission_description_tv);
        description.setText(R.string.permission_dialog_storage_description);

        findViewById(R.id.dialog_permission_allow_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onDialogAction(permissionType);
            }
        });
        findViewById(R.id.dialog_permission_cancel_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onPermissionChanged(permissionType);
            }
        });
    }
}
