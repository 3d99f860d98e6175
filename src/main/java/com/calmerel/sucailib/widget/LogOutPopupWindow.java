/*
 * Shows a popup built from the popup_logout layout. Its logoutBtn calls logout on the HomeActivity
 * that created the popup.
 */
package com.calmerel.sucailib.widget;

import android.view.View;
import android.widget.TextView;

import com.calmerel.sucailib.R;
import com.calmerel.sucailib.ui.activity.HomeActivity;

import razerdp.basepopup.BasePopupWindow;

public class LogOutPopupWindow extends BasePopupWindow {
    public LogOutPopupWindow(HomeActivity context) {
        super(context);
        setContentView(R.layout.popup_logout);
        // The cast requires logoutBtn in popup_logout to be a TextView or a subclass of one.
        TextView logoutBtn = (TextView) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.logout();
            }
        });
    }
}
