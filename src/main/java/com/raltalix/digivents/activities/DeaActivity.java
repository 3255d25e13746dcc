package com.raltalix.digivents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltalix.digivents.ConfigConstants;
import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.ApplicationData_V2;

/**
 * The base of the app's screens: the layout goes below an action bar (menu button, header text and image,
 * share button, an extra button) over the event's background. The screen in front shows the beacon messages
 * (com.digivents.SHOW_DIALOG) in a dialog.
 */
public abstract class DeaActivity extends Activity {

    private final BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AlertDialog.Builder(DeaActivity.this)
                    .setTitle(intent.getStringExtra("subject"))
                    .setMessage(intent.getStringExtra("body"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    public Digivents getDigiventsContext() {
        return (Digivents) getApplicationContext();
    }

    public ApplicationData_V2 getApplicationData() {
        return getDigiventsContext().getApplicationData();
    }

    public ConfigConstants getConfigConstants() {
        return getDigiventsContext().getConfigConstants();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.dea_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.dea_content), true);
    }

    /**
     * The action bar is built once the screen's onCreate has run, so the hooks see the screen's state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup actionBar = findViewById(R.id.action_bar);
        if (actionBar == null)
            return;
        actionBar.setBackground(ThemeSettings.ActionBar.getBackgroundDrawable(getDigiventsContext()));
        Utility.setViewGroupTextColor(actionBar, ThemeSettings.ActionBar.textColor(getDigiventsContext()));

        TextView tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText(getHeaderText());
        tvHeader.setVisibility(hideHeaderText() ? View.GONE : View.VISIBLE);
        findViewById(R.id.ivHeader).setVisibility(showHeaderImage() ? View.VISIBLE : View.GONE);

        View share = findViewById(R.id.share_button);
        share.setVisibility(showShareButton() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(this::buildPopupMenu);

        findViewById(R.id.menu_button).setOnClickListener(v -> {
            DrawerLayout drawer = findViewById(R.id.relativeLayoutMain);
            if (drawer != null)
                drawer.openDrawer(GravityCompat.START);
            else
                startActivity(new Intent(this, OptionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        });

        String background = getEventBackgroundUrl();
        if (background != null && !background.isEmpty()) {
            if (!background.startsWith("http"))
                background = ApplicationData_V2.BASE_URL + background;
            ImageLoader.getInstance().displayImage(background, (ImageView) findViewById(R.id.ivEventBackground));
        }

        onActionBarBuildComplete(actionBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(showDialogReceiver, new IntentFilter("com.digivents.SHOW_DIALOG"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showDialogReceiver);
        super.onPause();
    }

    protected boolean showShareButton() {
        return false;
    }

    /**
     * Called by the share button with the button itself.
     */
    protected void buildPopupMenu(View view) {
    }

    public String getHeaderText() {
        return getIntent().getStringExtra("titolo");
    }

    public boolean hideHeaderText() {
        return true;
    }

    public boolean showHeaderImage() {
        return true;
    }

    /**
     * The event's background, a server path or a URL; empty for none.
     */
    protected String getEventBackgroundUrl() {
        return getApplicationData().evento() == null ? "" : getApplicationData().evento().getBackground();
    }

    protected void onActionBarBuildComplete(ViewGroup actionBarContainer) {
    }
}
