/*
 * Shows a no-connection popup whose refresh button runs the caller's RefreshCallback, if one was
 * given, and then closes the dialog. The callback is stored at construction and is read only when
 * the button in the layout set up by onCreate is tapped.
 */
package com.melretra.pastpapersalevel.Activities.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.melretra.pastpapersalevel.R;

public class NoInternetDialog extends Dialog {

    public interface RefreshCallback {
        void onRefreshClicked();
    }

    private RefreshCallback refreshCallback;

    public NoInternetDialog(@NonNull Context context, RefreshCallback callback) {
        super(context);
        this.refreshCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_nointernet);

        Button refreshButton = findViewById(R.id.refreshbutton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the tap then only dismisses the dialog.
                if (refreshCallback != null) {
                    refreshCallback.onRefreshClicked();
                }
                dismiss();
            }
        });
    }
}
