/*
 * Builds an options screen whose rows are plain maps holding a description, an icon and an integer
 * "case" code, and whose click listener switches on that code to start downloads, logout, password
 * change, event change and other screens. When the event id is 679, both the row list and the
 * listener are replaced by two rows that open web pages in HtmlActivity. Two switches drive push:
 * the general one registers or removes the device for the event and then re-evaluates the social
 * switch, which is shown only when push is on, a user with a positive id exists and the event has
 * a social module. The static helpers work from any Context whose application is Digivents and
 * chain together: changing event can remove the device, log out, clear the cache, reset the event
 * and restart at a chosen activity.
 */
package com.raltalix.digivents.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.Preferences;
import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.domain.models.FsEntry;
import com.raltalix.digivents.domain.services.EvtUserService;
import com.raltalix.digivents.gateways.PushGateway;
import com.raltalix.digivents.synchro.ContentDownloader;
import com.raltalix.digivents.synchro.IoUtils;
import com.raltalix.digivents.synchro.ObjectContentHandler;
import com.raltalix.digivents.ui.components.fontawesome.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionsActivity extends DeaActivity
{
    /**
     * Caches the four row views found once per inflated row; the holder is stored as the row's tag
     * so recycled rows skip the lookups.
     */
    static class ViewHolder
    {
        TextView tvText;
        ImageView ivImage;
        TextAwesome tvFreccia;
        TextAwesome ivFaIcon;
    }

    /**
     * Left null when the layout has no rlPushSocial container.
     */
    private Switch swPushSocial;
    private RelativeLayout rlPushSocial;
    /**
     * True while a social-push change is in flight; the listener returns at once while it is set,
     * so the programmatic setChecked that reverts the switch after a failure does not start a
     * second request.
     */
    private boolean lockEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subclasses can swap the layout, title, rows and click handling through the four
        // protected hooks, which must agree on the "case" codes.
        setContentView(getLayoutResId());

        rlPushSocial = findViewById(R.id.rlPushSocial);

        if (rlPushSocial != null)
            swPushSocial =  rlPushSocial.findViewById(R.id.swPushSocial);

        // Any exception while building the list is printed and the screen stays without rows; the
        // font pass below still runs.
        try
        {
            ListView lvOptions = findViewById(R.id.lvOptions);

            TextView tvTitoloList = findViewById(R.id.tvTitoloList);

            if (getApplicationData().ID_EVENTO() != 679)
            {
                tvTitoloList.setTag("@@titolo");
                tvTitoloList.setText(getModuleTitle());
            }
            else
            {
                tvTitoloList.setText("Social");
            }

            // Every row must carry an Integer under "case", because both click listeners unbox it
            // directly.
            List<Map<String, Object>> data = getData();

            OptionsAdapter adapter = new OptionsAdapter(data, R.layout.com_raltalix_simple_row_layout);

            lvOptions.setAdapter(adapter);

            lvOptions.setOnItemClickListener(getOnItemClickListener());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Covers the views present now; adapter rows apply the font themselves when they are
        // inflated.
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), this);
    }

    protected int getLayoutResId()
    {
        return R.layout.com_raltalix_options;
    }

    protected String getModuleTitle()
    {
        return getString(R.string.options);
    }

    /**
     * The switch's initial state is read from Preferences before its listener is attached, so on
     * the first call setting it does not trigger a network request.
     */
    private void setSwPushSocial()
    {
        final EvtUser user = getApplicationData().USER_FULL();

        // All three conditions are needed: push enabled in preferences, a full user with an id
        // above zero, and a social module for the event; otherwise the whole row is hidden.
        if (getDigiventsContext().getPrefHelper().pushEnabled() && user != null && user.getId() > 0 && getApplicationData().existsModuloSocial())
        {
                swPushSocial.setChecked(Preferences.instance(this).pushSocial());

                swPushSocial.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    if (lockEvent) return;

                    lockEvent = true;

                    // Shown on the UI thread before the worker starts and dismissed on both the
                    // success and the failure path.
                    final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.please_wait));

                    new Thread(() ->
                    {
                        try
                        {
                            // Runs on the worker thread because Android forbids network calls on
                            // the main thread.
                            PushGateway.setSocialNotificationsForUser(getDigiventsContext(), isChecked);
                        }
                        catch (Exception ex)
                        {
                            runOnUiThread(() ->
                            {
                                Utility.showAlert(this, ex.getMessage());
                                // lockEvent is still true here, so the listener ignores the change
                                // this revert causes.
                                swPushSocial.setChecked(!swPushSocial.isChecked());
                                dialog.dismiss();
                                lockEvent = false;
                            });
                            return;
                        }

                        // Runs after a success: it dismisses the progress dialog and releases
                        // lockEvent.
                        runOnUiThread(() ->
                        {
                            dialog.dismiss();

                            if (isChecked)
                            {
                                Utility.showToast(this, getString(R.string.push_social_enabled));
                            }
                            else
                            {
                                Utility.showToast(this, getString(R.string.push_social_disabled));
                            }

                            // The preference is written only after the server call succeeds, so a
                            // failure leaves the stored value unchanged.
                            getDigiventsContext().getPrefHelper().pushSocial(isChecked);

                            lockEvent = false;
                        });

                    }).start();
                });

                rlPushSocial.setVisibility(View.VISIBLE);
        }
        else
        {
            rlPushSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Both listeners read the "case" code from the clicked row's map rather than using the
     * position, so rows can be added or omitted freely.
     */
    protected AdapterView.OnItemClickListener getOnItemClickListener()
    {
        if (getApplicationData().ID_EVENTO() == 679)
        {
            return (parent, view, position, id) ->
            {
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                int aCase = (Integer) map.get("case");
                Intent intent = new Intent(this, HtmlActivity.class);
                // Code 1 and code 2 each set a page address; any other code opens HtmlActivity
                // with no "url" extra.
                switch (aCase)
                {
                    case 1:
                        intent.putExtra("url", "https://www.facebook.com/ExampleNews-100000000000/");
                        break;
                    case 2:
                        intent.putExtra("url", "https://twitter.com/Example_News");
                        break;

                }
                startActivity(intent);
            };
        }
        else
        {
            return new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                    int aCase = (Integer) map.get("case");
                    // Codes: 2 download all, 3 clear cache and refresh, 4 logout to splash, 5
                    // change password, 6 change event, 7 profile, 8 sign in, 9 forget the event
                    // and log out, 10 personal QR. getData in this class produces only 2, 4, 5 and
                    // 6.
                    switch (aCase)
                    {
                        case 2:
                            caseDownloadAll();
                            break;
                        case 3:
                            aggiorna();
                            break;
                        case 4:
                            caseLogout(getDigiventsContext(), true);
                            break;
                        case 5:
                            cambioPassword(OptionsActivity.this);
                            break;
                        case 6:
                            caseCambiaEvento();
                            break;
                        case 7:
                            caseProfile();
                            break;
                        case 8:
                            caseAccedi();
                            break;
                        case 9:
                            // The stored event id is set to 0 and the event cleared before the
                            // logout that returns to the splash screen, so the splash finds
                            // neither.
                            getDigiventsContext().getApplicationData().ID_EVENTO(OptionsActivity.this, 0L);
                            getDigiventsContext().getApplicationData().setEvento(null);

                            caseLogout(getDigiventsContext(), true);
                            break;
                        case 10:
                            Intent intent = new Intent(OptionsActivity.this, MyQrActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Rows are added in display order; the list may come back empty when no condition below holds.
     */
    protected List<Map<String, Object>> getData()
    {
        if (getApplicationData().ID_EVENTO() == 679)
        {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("descrizione", "Facebook");
            map.put("icon", R.drawable.toolbox_facebook);
            map.put("case", 1);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("descrizione", "Twitter");
            map.put("icon", R.drawable.toolbox_twitter);
            map.put("case", 2);
            data.add(map);

            return data;
        }
        else
        {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

            Map<String, Object> map;

            // Event 94 gets a fixed download row and password row with drawable icons and skips
            // every other check in the branch.
            if (getDigiventsContext().getApplicationData().ID_EVENTO() == 94)
            {
                map = new HashMap<String, Object>();
                map.put("descrizione", getString(R.string.download_all));
                map.put("icon", R.drawable.toolbox_downloadall_idl);
                map.put("case", 2);
                data.add(map);

                map = new HashMap<String, Object>();
                map.put("descrizione", "Cambio Password");
                map.put("icon", R.drawable.toolbox_cambio_password);
                map.put("case", 5);
                data.add(map);
            }
            else
            {
                // The download row needs the config flag and is always omitted for event 228.
                if (getConfigConstants().CAN_DOWNLOAD_ALL_DOCUMENTS)
                {
                    if (getDigiventsContext().getApplicationData().ID_EVENTO() != 228)
                    {
                        map = new HashMap<String, Object>();
                        map.put("descrizione", getString(R.string.download_all));
                        map.put("icon-fa", R.string.fa_download);
                        map.put("case", 2);
                        data.add(map);
                    }
                }

                // The login section is considered when the event requires authentication, any
                // login-related config flag is set, or a full user record exists.
                if (getDigiventsContext().getApplicationData().evento().isAutenticazione() ||
                        getConfigConstants().USE_QRCODE_LOGIN || getConfigConstants().USE_SOCIAL_LOGIN || getConfigConstants().CAN_USER_LOGIN || getConfigConstants().ALLOW_NEW_USER
                        || getDigiventsContext().getApplicationData().USER_FULL() != null)
                {
                    // The logout row appears only when logged in or when a groups value is
                    // present.
                    if (getDigiventsContext().getApplicationData().LOGGED || getDigiventsContext().getApplicationData().GROUPS() != null)
                    {
                        // The label falls back to the USER() string and is replaced by the full
                        // name when a user record exists, e.g. "<logout text> <full name>".
                        String usr = getDigiventsContext().getApplicationData().USER();

                        EvtUser user = getDigiventsContext().getApplicationData().USER_FULL();

                        if (user != null)
                            usr = user.getFullName();

                        map = new HashMap<String, Object>();
                        map.put("descrizione", getString(R.string.logout) + " " + usr);
                        map.put("icon-fa", R.string.fa_sign_out);
                        map.put("case", 4);
                        data.add(map);

                        // The password row needs password editing allowed by preferences or
                        // password login enabled, plus CAMBIO_PWD, and is never added for events
                        // 235, 222, 453 and 414.
                        if ((Preferences.instance(this).allowEditPassword() || getConfigConstants().LOGIN_WITH_PASSWORD)
                                && getConfigConstants().CAMBIO_PWD
                                && getDigiventsContext().getApplicationData().ID_EVENTO() != 235
                                && getDigiventsContext().getApplicationData().ID_EVENTO() != 222
                                && getDigiventsContext().getApplicationData().ID_EVENTO() != 453
                                && getDigiventsContext().getApplicationData().ID_EVENTO() != 414)
                        {
                            map = new HashMap<>();
                            map.put("descrizione", getString(R.string.cambio_password));
                            map.put("icon-fa", R.string.fa_key);
                            map.put("case", 5);
                            data.add(map);
                        }
                    }
                }

                // The change-event row is shown for multi-event apps, and also for single-event
                // apps when DIGIVENTS_READY is set; with EVENTO_SINGOLO true and DIGIVENTS_READY
                // false it is omitted.
                if (!getConfigConstants().EVENTO_SINGOLO || getConfigConstants().DIGIVENTS_READY)
                {

                    map = new HashMap<String, Object>();

                    // Only the label and icon change under ANAGINA; the row still triggers code 6.
                    if (getConfigConstants().ANAGINA)
                    {
                        map.put("descrizione", "Cambia Agenzia");
                        map.put("icon", R.drawable.ic_launcher);
                    }
                    else
                    {
                        map.put("descrizione", getString(R.string.cambio_evento));
                        map.put("icon-fa", R.string.fa_external_link);
                    }
                    map.put("case", 6);
                    data.add(map);
                }
            }

            return data;
        }
    }

    /**
     * Static so other screens can open the password change; ctx's application must be Digivents or
     * the cast throws ClassCastException.
     */
    public static void cambioPassword(Context ctx)
    {
        Digivents application = (Digivents) ctx.getApplicationContext();

        Intent intent = new Intent(ctx, CambioPasswordActivity.class);
        intent.putExtra("user", application.getApplicationData().USER());
        intent.putExtra("idUser", application.getApplicationData().ID_USER());
        ctx.startActivity(intent);
    }

    /**
     * The cache is cleared first, so the following full download starts without cached content;
     * any error is printed and the dialog is dismissed either way.
     */
    private void aggiorna()
    {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),
                getString(R.string.download_data));

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    IoUtils.clearCache(getDigiventsContext());
                    ContentDownloader.downloadAll(getApplicationContext(), false, true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                pd.dismiss();
            }
        }).start();
    }

    /**
     * Fetches the event's repository listing, then saves every entry whose path looks like a PDF,
     * one after another on a worker thread.
     */
    private void downloadAll()
    {
        final ProgressDialog pd = ProgressDialog.show(
                OptionsActivity.this, getString(R.string.app_name),
                getString(R.string.download_data));


        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Scarico tutti i pdf presenti nel repository dell'evento.
                    String url = ApplicationData_V2.BASE_URL + "Export.ashx?IdEvento=" + getDigiventsContext().getApplicationData().ID_EVENTO() + "&Tipo=Repository&Lingua=" + getDigiventsContext().getApplicationData().LINGUA;

                    ObjectContentHandler contentHandler = new ObjectContentHandler(getDigiventsContext(), FsEntry.class);

                    // The handler parses the response into FsEntry objects; the unchecked cast
                    // assumes readObjectData returns a List of them.
                    List<FsEntry> list = (List<FsEntry>) ContentDownloader.readObjectData(getDigiventsContext(), contentHandler, url, false);

                    // The catch wraps the whole loop, so an exception on one file stops the
                    // remaining ones.
                    for (FsEntry e : list)
                    {
                        System.out.println("" + e.getPathCompleto());
                        // Matches ".pdf" anywhere in the path, ignoring case, e.g.
                        // "docs/a.PDF?v=2" qualifies.
                        if (e.getPathCompleto() != null && e.getPathCompleto().toLowerCase().contains(".pdf"))
                        {
                            String urlPdf = ApplicationData_V2.BASE_URL + e.getPathCompleto();
                            // Cuts anything after the first ".pdf", in any case, e.g. "docs/a.PDF?v=2"
                            // becomes "docs/a.PDF".
                            urlPdf = urlPdf.replaceFirst("(?i)(\\.pdf).*", "$1");
                            IoUtils.saveFileNoCrypt(getDigiventsContext(), urlPdf);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                pd.dismiss();
            }
        }).start();
    }

    /**
     * Only the event equal to EVT_BBR asks for a password before downloading; every other event
     * downloads at once.
     */
    private void caseDownloadAll()
    {
        if (getDigiventsContext().getApplicationData().ID_EVENTO() != getConfigConstants().EVT_BBR)
        {
            downloadAll();
        }
        else
        {
            final EditText etPassword = new EditText(this);
            // Combining the text class with the password variation makes the field mask its input.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            etPassword.setHint(R.string.insert_password);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Inserire la password")
                    .setCancelable(true)
                    .setView(etPassword)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String s = etPassword.getText().toString();
                            // The length check uses the trimmed text but the comparison does not,
                            // so leading or trailing spaces make the input fail; case is ignored.
                            if (s.trim().length() > 0 && s.equalsIgnoreCase("PDF_PASSWORD_PLACEHOLDER"))
                            {
                                downloadAll();
                                dialog.dismiss();
                            }
                            else
                            {
                                // On a mismatch only a toast is shown and no download starts.
                                Utility.showToast(OptionsActivity.this, getString(R.string.invalid_password));
                            }
                        }
                    })
                    .show();
        }
    }

    private void caseCambiaEvento()
    {
        cambiaEvento(this);
    }

    /**
     * Asks for confirmation and restarts the app after the change.
     */
    public static void cambiaEvento(Context ctx)
    {
        cambiaEvento(ctx, false, true);
    }

    /**
     * force skips the confirmation dialog; restartApp is only honoured by resetEventAndRestart
     * outside institutional apps.
     */
    public static void cambiaEvento(Context ctx, boolean force, boolean restartApp)
    {
        final Digivents application = (Digivents) ctx.getApplicationContext();

        if (force)
        {
            cambiaEventoInternal(application, restartApp);
        }
        else
        {
            String msg = application.getString(R.string.messaggio_cambio_evento);
            // The question names the current event, e.g. "<prompt text> <event name>?".
            msg += " " + application.getApplicationData().evento().getDenominazione() + "?";

            // For client 256 the built message is replaced with a fixed Spanish text.
            if (application.getApplicationData().ID_CLIENTE() == 256)
            {
                msg = "¿Quiere cambiar de evento? Si está inscrito y cambia de evento se cerrará la sesión de su usuario. Sus datos no serán guardados y tendrá que identificarse nuevamente. Recuerde conservar su usuario y contraseña facilitada por email.";
            }

            // The dialog needs an Activity context to show; the positive button runs the change,
            // the negative one only closes.
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            cambiaEventoInternal(application, restartApp);
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Notifies the application first, then removes the device from the event off the main thread
     * only when DIGIVENTS_READY is set.
     */
    private static void cambiaEventoInternal(Digivents application, boolean restartApp)
    {
        application.onChangeEventAction(true);

        if (application.getConfigConstants().DIGIVENTS_READY)
        {
            new Thread(() ->
            {
                try
                {
                    PushGateway.removeDeviceFromEvent(application);

                    // After the network removal the main thread starts the logout, which runs
                    // on its own thread, then clears the cache and resets. If the removal throws,
                    // none of them runs and a toast tells the user.
                    new Handler(Looper.getMainLooper()).post(() -> {

                        // Called here on the main thread, caseLogout returns without waiting, so
                        // the cache clear and reset below run while its worker thread is still
                        // going.
                        caseLogout(application, true);

                        IoUtils.clearCache(application);

                        resetEventAndRestart(application, restartApp);
                    });
                }
                catch (Exception ex)
                {
                    new Handler(Looper.getMainLooper()).post(() -> Utility.showToast(application, application.getString(R.string.download_error)));
                }
            }).start();
        }
        else
        {
            resetEventAndRestart(application, restartApp);
        }
    }
    /**
     * Resets the stored event, then picks where the app restarts.
     */
    private static void resetEventAndRestart(Digivents application, boolean restartApp)
    {
        application.getApplicationData().resetEvent(application);

        // Institutional apps always return to the parent event and the splash screen, whatever
        // restartApp says.
        if (application.getConfigConstants().IS_APP_ISTITUZIONALE)
        {
            long parentId = application.getParentEventId();

            application.getApplicationData().ID_EVENTO(parentId);

            Intent i = new Intent(application, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(i);
        }
        else
        {
            if (restartApp)
            {
                Intent i;

                // Target order: event chooser when DIGIVENTS_READY, splash when an event id is
                // set, the client's event list when the client id is above zero, otherwise the
                // event chooser.
                if (application.getConfigConstants().DIGIVENTS_READY)
                    i = new Intent(application, SceltaEventoActivity.class);
                else if (application.hasEventId())
                    i = new Intent(application, SplashActivity.class);
                else if (application.getApplicationData().ID_CLIENTE() > 0)
                {
                    i = new Intent(application, EventiActivity.class);
                    i.putExtra("ID_CLIENTE", application.getApplicationData().ID_CLIENTE());
                }
                else
                    i = new Intent(application, SceltaEventoActivity.class);

                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK drops the existing back stack so the app restarts cleanly.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                application.startActivity(i);
            }
        }
    }

    /**
     * Blocks a caller off the main thread until the logout steps finish. On the main thread it
     * returns at once, and the splash intent is posted to the main looper when they finish.
     */
    public static void caseLogout(Digivents ctx, boolean backToSplash)
    {
        // Steps run in a fixed order: remove the device from the user, disconnect the live server,
        // log out through the service, notify the application, then go to the splash screen.
        Thread t = new Thread(() ->
        {
            try
            {
                // If this removal throws, every later step is skipped and the exception is only
                // printed.
                PushGateway.removeDeviceFromUser(ctx);

                try
                {
                    // Any Throwable from the disconnect is ignored so the logout continues.
                    ctx.getDigiventsLiveServer().disconnect();
                }
                catch (Throwable e)
                {
                }

                EvtUserService.logout(ctx);

                ctx.onLogoutAction();

                // The activity start is posted to the main looper so it runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {

                    if (backToSplash)
                    {
                        Intent intent = new Intent(ctx, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ctx.startActivity(intent);
                    }

                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        t.start();

        // Attende in modo sincrono la fine del logout
        while (t.isAlive() && Looper.myLooper() != Looper.getMainLooper())
        {
            try
            {
                // Polls every 50 ms; an interrupt is swallowed and the wait continues until the
                // thread ends.
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void caseProfile()
    {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    private void caseAccedi()
    {
        Intent i = new Intent(this, SigninActivity.class);
        i.putExtra("clazz", "com.raltalix.digivents.activities.OptionsActivity");
        startActivity(i);
    }

    @Override
    protected void onStart()
    {
        // Runs on every start, so the listeners are attached again each time the screen returns.
        super.onStart();

        Switch swPush = findViewById(R.id.swPush);

        if (swPush != null)
        {
            // Only turns the switch on; when push is disabled the switch keeps its layout state.
            if (getDigiventsContext().getPrefHelper().pushEnabled())
                swPush.setChecked(true);

            swPush.setOnCheckedChangeListener((buttonView, isChecked) ->
            {
                // The preference is saved immediately, before the network call, and a failing call
                // is ignored, so the stored value follows the switch regardless of the outcome.
                getDigiventsContext().getPrefHelper().pushEnabled(isChecked);

                new Thread(() ->
                {
                    try
                    {
                        if (isChecked)
                        {
                            PushGateway.addDeviceToEvent(getDigiventsContext());
                        }
                        else
                        {
                            PushGateway.removeDeviceFromEvent(getDigiventsContext());
                        }

                    }
                    catch (Exception ex)
                    {
                    }

                    // The social switch depends on pushEnabled, so it is re-evaluated on the UI
                    // thread once the call finishes.
                    runOnUiThread(() ->
                    {
                        setSwPushSocial();
                    });

                }).start();
            });

            setSwPushSocial();
        }
    }

    /**
     * Resource 0 is passed to the super constructor because getView inflates mLayout itself.
     */
    class OptionsAdapter extends ArrayAdapter<Map<String, Object>>
    {
        private int mLayout;
        private int mCellFontColor;

        OptionsAdapter(List<Map<String, Object>> itemList, int layout)
        {
            super(OptionsActivity.this, 0, itemList);
            this.mLayout = layout;
            String cellFontColor = getDigiventsContext().getApplicationData().evento().getCellFontColor();
            // An empty cell font color falls back to the event font color; Color.parseColor throws
            // IllegalArgumentException on an unparsable value.
            mCellFontColor = Color.parseColor(cellFontColor.isEmpty()
                                                ? getDigiventsContext().getApplicationData().evento().getFontColor()
                                                : cellFontColor);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(mLayout, parent, false);

                holder = new ViewHolder();

                holder.tvText = convertView.findViewById(R.id.tvSimpleDescrizione);

                holder.ivImage = convertView.findViewById(R.id.ivSimpleIcon);

                holder.tvFreccia = convertView.findViewById(R.id.ivFrecciaLista);

                holder.ivFaIcon = convertView.findViewById(R.id.ivFaIcon);

                convertView.setTag(holder);

                // Background and font are set only when a row is inflated, since recycled rows
                // keep them.
                Drawable drawable = ThemeSettings.Cell.getBackgroundDrawable(getDigiventsContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    convertView.setBackground(drawable);
                else
                    convertView.setBackgroundDrawable(drawable);

                Utility.setAppFont((ViewGroup) convertView.getRootView(), convertView.getContext());
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden on every bind because recycled rows may come from any state.
            holder.tvFreccia.setVisibility(View.GONE);

            Map<String, Object> map = getItem(position);

            holder.tvText.setText("" + map.get("descrizione"));

            Object oImage = map.get("icon");
            // "icon-fa" wins over "icon"; its value is a string resource id, which setText(int)
            // resolves to the icon glyph.
            Integer fa = (Integer) map.get("icon-fa");
            if (fa != null)
            {
                holder.ivFaIcon.setText(fa);
                holder.ivFaIcon.setVisibility(View.VISIBLE);
                holder.ivImage.setVisibility(View.GONE);
            }
            else
            {
                holder.ivFaIcon.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.VISIBLE);
                // A String icon is loaded as an image URI, an Integer as a drawable resource, and
                // anything else hides the image.
                if (oImage instanceof String)
                {
                    ImageLoader.getInstance().displayImage(oImage.toString(), holder.ivImage);
                    holder.ivImage.setVisibility(View.VISIBLE);
                }
                else if (oImage instanceof Integer)
                {
                    holder.ivImage.setImageResource((Integer) oImage);
                    holder.ivImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.ivImage.setVisibility(View.GONE);
                }

                if (getDigiventsContext().getApplicationData().ID_EVENTO() == 222)
                {
                    try
                    {
                        holder.tvText.setTextColor(Color.WHITE);
                        holder.tvFreccia.setTextColor(Color.WHITE);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }

            // Applied on every bind to the text views of the whole row.
            Utility.setViewGroupTextColor((ViewGroup) convertView, mCellFontColor);

            return convertView;
        }
    }
}
