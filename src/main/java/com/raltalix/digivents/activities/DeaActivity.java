/*
 * Every subclass layout is placed inside a common frame by setContentView. onPostCreate then fills
 * that frame's action bar and drawer, asking the overridable hooks for the header text, the header
 * image, the share button and the background. Subclasses must call setContentView in their
 * onCreate, because onPostCreate looks up views that only the frame provides. Between onResume and
 * onPause a local broadcast receiver is registered, and the beacon scan may be started. The drawer
 * rows come from the shared ApplicationData_V2: the agenda types, the repository files, then the
 * fixed rows.
 */
package com.raltalix.digivents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.raltalix.digivents.application.services.BeaconsManager;
import com.raltalix.digivents.domain.models.FsEntry;
import com.raltalix.digivents.domain.models.TipoOggetto;
import com.raltalix.digivents.utils.PermissionsUtils;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's screens: the layout goes below an action bar (menu button, header text and image,
 * share button, an extra button) over the event's background, with the event's menu in a drawer. The screen in
 * front shows the beacon messages (com.digivents.SHOW_DIALOG) in a dialog, opens the chat or message of a
 * notification tapped in focus, and asks once for the beacon scan's permission while the scan is not running.
 */
public abstract class DeaActivity extends Activity {

    /**
     * Registered only between onResume and onPause, so only the screen in front reacts. The action
     * picks the path: a chat or push opening starts its screen, renaming the push's messageId to
     * the message_ID key that PushMessageActivity reads. Any other action that passes the filter,
     * which means SHOW_DIALOG, shows its subject and body in a dialog.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.digivents.action.CHAT_MESSAGE_OPENED".equals(intent.getAction()))
                startActivity(new Intent(DeaActivity.this, ChatActivity.class).putExtra("idUser", intent.getLongExtra("idUser", 0)));
            else if ("com.digivents.action.PUSH_MESSAGE_OPENED".equals(intent.getAction()))
                startActivity(new Intent(DeaActivity.this, PushMessageActivity.class).putExtra("message_ID", intent.getLongExtra("messageId", 0)));
            else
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
        // The frame provides the action bar, the drawer and the background; attachToRoot true adds
        // the subclass layout straight into dea_content.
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
        // Without an action bar nothing below runs, so the menu, the background and the completion
        // hook are skipped too.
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
        // The click listener is attached even while the button is hidden.
        share.setOnClickListener(this::buildPopupMenu);

        findViewById(R.id.menu_button).setOnClickListener(v -> ((DrawerLayout) findViewById(R.id.relativeLayoutMain)).openDrawer(GravityCompat.START));
        buildMenu();

        String background = getEventBackgroundUrl();
        if (background != null && !background.isEmpty()) {
            // A relative path gets BASE_URL in front, so "img/bg.jpg" becomes BASE_URL +
            // "img/bg.jpg"; any value starting with http, including https, is used as it is.
            if (!background.startsWith("http"))
                background = ApplicationData_V2.BASE_URL + background;
            ImageLoader.getInstance().displayImage(background, (ImageView) findViewById(R.id.ivEventBackground));
        }

        // Called last, so a subclass receives a fully built bar.
        onActionBarBuildComplete(actionBar);
    }

    /**
     * The drawer's rows: the event's agenda types, its documents (PDFs, images as one gallery), the business-card
     * exchange (after the sign-in when nobody is signed in) and the options.
     */
    private void buildMenu() {
        // Parallel lists: the row at position i opens targets.get(i), so each add to one list must
        // be matched by an add to the other.
        List<String> labels = new ArrayList<>();
        List<Intent> targets = new ArrayList<>();
        for (TipoOggetto t : getApplicationData().tipiOggetto())
            if ("AGENDA".equalsIgnoreCase(t.getModulo())) {
                labels.add(t.getLabelTipoOggetto());
                targets.add(new Intent(this, AgendaActivity.class).putExtra("IdTipoOggetto", t.getId()).putExtra("titolo", t.getLabelTipoOggetto()));
            }

        // The images are gathered in a first pass, so every image row's Intent carries the whole
        // gallery, in repository order.
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (FsEntry e : getApplicationData().repository())
            if (isImage(e)) {
                images.add(e.getPathCompleto());
                titles.add(e.getNome());
            }
        // Document rows keep repository order; an entry that is neither an image nor a PDF hits
        // continue before its label is added, which keeps the two lists aligned.
        for (FsEntry e : getApplicationData().repository()) {
            if (isImage(e))
                targets.add(new Intent(this, ImageViewActivity.class).putExtra("image", e.getPathCompleto())
                        .putExtra("urls", images.toArray(new String[0])).putExtra("titles", titles.toArray(new String[0])));
            else if ("application/pdf".equals(URLConnection.guessContentTypeFromName(e.getPathCompleto())))
                targets.add(new Intent(this, PdfViewerActivity.class).putExtra("pdf", e.getPathCompleto()).putExtra("titolo", e.getNome()));
            else
                continue;
            labels.add(e.getNome());
        }

        labels.add(getString(R.string.menu_scambio_biglietti));
        // LOGGED is read once, when the screen is built. When nobody is signed in, SigninActivity
        // receives the target's class name in clazz and opens it after a successful sign-in.
        targets.add(getApplicationData().LOGGED ? new Intent(this, ScambioBigliettinoActivity.class)
                : new Intent(this, SigninActivity.class).putExtra("clazz", ScambioBigliettinoActivity.class.getName()));
        labels.add(getString(R.string.options));
        targets.add(new Intent(this, OptionsActivity.class));

        ListView lvMenu = findViewById(R.id.lvMenu);
        lvMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        lvMenu.setOnItemClickListener((parent, view, position, id) -> {
            ((DrawerLayout) findViewById(R.id.relativeLayoutMain)).closeDrawers();
            startActivity(targets.get(position));
        });
    }

    private static boolean isImage(FsEntry e) {
        // The type is guessed from the file name alone; an unknown extension gives null, which
        // counts as not an image.
        String type = URLConnection.guessContentTypeFromName(e.getPathCompleto());
        return type != null && type.startsWith("image/");
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.digivents.SHOW_DIALOG");
        filter.addAction("com.digivents.action.CHAT_MESSAGE_OPENED");
        filter.addAction("com.digivents.action.PUSH_MESSAGE_OPENED");
        // Each resume registers the receiver again, paired with the unregister call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        BeaconsManager beacons = getDigiventsContext().getBeaconsManager();
        // checkForPermissionsBeacons is called only while shouldAskPermission is true, and the
        // scan starts here only when that check returns true.
        if (beacons.shouldAskPermission() && PermissionsUtils.checkForPermissionsBeacons(this))
            beacons.start();
    }

    /**
     * The user's grant of the beacon scan starts the scan; the screens pass the codes that they don't handle here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant under REQUEST_BEACONS is handled here; a denial of that code also goes to
        // the superclass.
        if (requestCode == PermissionsUtils.REQUEST_BEACONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getDigiventsContext().getBeaconsManager().start();
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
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
        // Null when the Intent has no titolo; the header text is hidden by default through
        // hideHeaderText anyway.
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
        // Empty when no event is loaded, which onPostCreate treats as having no background.
        return getApplicationData().evento() == null ? "" : getApplicationData().evento().getBackground();
    }

    protected void onActionBarBuildComplete(ViewGroup actionBarContainer) {
    }
}
