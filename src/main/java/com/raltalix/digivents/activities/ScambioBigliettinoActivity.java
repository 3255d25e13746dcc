/*
 * Exchanges contact cards by QR code: it shows the user's own name, company and QR code, and on
 * request scans another code and registers that person as a contact on the server. The button
 * calls doAcquireNewContact, which calls captureQr to check the camera and storage permissions and
 * then starts QrCaptureActivity with request code 101. onActivityResult resolves a user id from
 * the scanned text, either from a GOAPP_CHECKIN code or through a QrCode lookup. addContact turns
 * away duplicates and the user's own code. sendContact posts to the server on a worker thread,
 * stores the returned user and contact locally, and opens their profile.
 */
package com.raltalix.digivents.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.TaskCompleteHandler;
import com.raltalix.digivents.application.services.DigiventsService;
import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.application.services.ServiceResponse;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.domain.models.EvtUserMinimal;
import com.raltalix.digivents.domain.models.ScambioBiglietti;
import com.raltalix.digivents.domain.services.EvtUserMinimalService;
import com.raltalix.digivents.domain.services.ScambioBigliettiService;
import com.raltalix.digivents.synchro.IoUtils;
import com.raltalix.digivents.utils.PermissionsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ScambioBigliettinoActivity extends DeaActivity {
    private ProgressDialog progressDialog;

    /**
     * Each missing permission aborts the scan, and each permission result re-enters captureQr
     * through onRequestPermissionsResult, so the scanner starts only once both checks pass.
     */
    private void captureQr(){
        // RICHIEDO PERMESSI CAMERA
        if (!PermissionsUtils.checkForPermissionsCamera(this))
        {
            return;
        }

        // RICHIEDO PERMESSI SCRITTURA MEMORIA
        if (!PermissionsUtils.checkForPermissionsExternalStorage(this))
        {
            return;
        }

        // 101 is the request code that onActivityResult matches.
        startActivityForResult(new Intent(this, QrCaptureActivity.class), 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scambio_bigliettino);

        ViewGroup layoutMain = findViewById(R.id.layout_main);
        TextView lbl_utente = layoutMain.findViewById(R.id.lbl_utente);
        TextView lbl_azienda = layoutMain.findViewById(R.id.lbl_azienda);
        ImageView ivQrCode =layoutMain.findViewById(R.id.ivQrCode);
        Utility.setViewGroupTextColor(
            layoutMain,
                ThemeSettings.textColorDefault(getDigiventsContext())
        );

        EvtUser me = getDigiventsContext().getApplicationData().USER_FULL();
        lbl_utente.setText(me.getFullName());
        // The company label is hidden when the company is null or empty.
        if(me.getAzienda() != null && !me.getAzienda().isEmpty()) lbl_azienda.setText(me.getAzienda());
        else lbl_azienda.setVisibility(View.GONE);

        // QrCode
        ivQrCode.setImageBitmap(Utility.generateMyQrCode(this));

        // BACKGROUND e COLORE BUTTON
        Drawable d = ThemeSettings.Buttons.getBackgroundDrawable(getDigiventsContext());
        ViewGroup btn_nuovo = layoutMain.findViewById(R.id.btn_nuovo);
        btn_nuovo.setBackground(d);
        Utility.setViewGroupTextColor(
            btn_nuovo,
            ThemeSettings.Buttons.textColor(getDigiventsContext())
        );
    }

    @Override
    public boolean showHeaderImage() { return false; }

    /**
     * Takes a View so that its signature matches a click handler; the clicked view is not used.
     */
    public void doAcquireNewContact(View viewClicked){
        captureQr();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // <editor-fold desc="Permessi CAMERA">
        if (requestCode == PermissionsUtils.REQUEST_CAMERA)
        {
            // Each result re-runs captureQr, which checks both permissions again; on a denial
            // nothing further happens.
            if(PermissionsUtils.checkForPermissionsCamera(this)){
                captureQr();
            }
        }
        // </editor-fold>

        // <editor-fold desc="Permessi SCRITTURA">
        else if (requestCode == PermissionsUtils.REQUEST_EXTERNAL_STORAGE)
        {
            if (PermissionsUtils.checkForPermissionsExternalStorage(ScambioBigliettinoActivity.this))
            {
                captureQr();
            }
        }
        // </editor-fold>
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled scans go to the superclass.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            final String qrData = data.getStringExtra("data");
            if(qrData.startsWith("GOAPP_CHECKIN")){
                // A code starting with GOAPP_CHECKIN is split on "_" and its fifth part is parsed
                // as the user id: "GOAPP_CHECKIN_x_y_42" splits into GOAPP, CHECKIN, x, y, 42,
                // giving 42. A non-numeric part throws NumberFormatException here.
                long idUtente = Long.parseLong(qrData.split("_")[4]);
                addContact(idUtente, qrData);
            }
            else {
                Map<String, Object> filter = new HashMap<>();
                filter.put("QrCode", qrData);
                // Any other code is looked up as a QrCode filter and the first match's id is used;
                // no match means nothing happens.
                getDigiventsContext().getService(EvtUserMinimalService.class).find(filter, new TaskCompleteHandler<List<EvtUserMinimal>>(){
                    @Override
                    protected void success(List<EvtUserMinimal> utentiTrovati) {
                    if(utentiTrovati != null && !utentiTrovati.isEmpty()){
                        long idUtente = utentiTrovati.get(0).getId();
                        addContact(idUtente, qrData);
                    }}
                });
            }
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }


    private void addContact(long idUtente, String QR){
        // The order matters: an existing contact is reported first, then the user's own id, and
        // only then is the payload built.
        if(getDigiventsContext().getService(ScambioBigliettiService.class).alreadyAddedInContactList(idUtente)){
            Utility.showAlert(this, R.string.contact_already_added);
        }
        else if(idUtente == getDigiventsContext().getApplicationData().ID_USER()){
            Utility.showAlert(this, R.string.qr_sbagliato);
        }
        else{
            // The payload carries ID_E (the event id), ID_UR (the scanning user's id) and QR (the
            // raw scanned text).
            LinkedTreeMap obj = new LinkedTreeMap();
            obj.put("ID_E", getDigiventsContext().getApplicationData().ID_EVENTO());
            obj.put("ID_UR", getDigiventsContext().getApplicationData().ID_USER());
            obj.put("QR", QR);
            sendContact(obj);
        }
    }

    private void sendContact(LinkedTreeMap data){
        // The auth cookie is read on the UI thread before the worker starts and is captured by the
        // lambda.
        final String authCookie = Utility.loadUserPreference(this, "AUTH_COOKIE");
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.please_wait));

        Thread sendContactThread = new Thread(() -> {
            DigiventsService service = ServiceFactory.getService();
            try {
                // Verifico Connessione
                if (!IoUtils.isNetworkConnected(getDigiventsContext()))
                    throw new Exception(getString(R.string.download_error));

                Call<ServiceResponse<DigiventsService.MyContactSendResponse>> serviceResponseCall = service.sendContact(authCookie, data);
                Response<ServiceResponse<DigiventsService.MyContactSendResponse>> response = serviceResponseCall.execute();
                ServiceResponse<DigiventsService.MyContactSendResponse> r = response.body();
                // On a non-2xx response, the error body text becomes the message shown in the
                // alert.
                if (!response.isSuccessful())
                    throw new Exception(response.errorBody().string());

                // A 2xx response whose error field is non-empty also fails, with that text as the
                // message.
                if (r.error != null && !r.error.isEmpty()) {
                    throw new Exception(r.error);
                }

                EvtUserMinimalService evtUserMinimalService = getDigiventsContext().getService(EvtUserMinimalService.class);
                // The returned user is added to the local database only when no row with that id
                // exists yet, whereas the contact itself is always added.
                EvtUserMinimal oldUserMinimal = evtUserMinimalService.findByIdInDb(r.result.evtUser.getId());
                if(oldUserMinimal == null){
                    evtUserMinimalService.addToDb(r.result.evtUser);
                }

                getDigiventsContext().getService(ScambioBigliettiService.class).add(r.result.contact);

                ScambioBiglietti newContact = r.result.contact;
                // Opens the scanned user's profile with IS_NEW_CONTACT set and closes this screen
                // so that Back does not return to it.
                runOnUiThread(()-> {
                    progressDialog.dismiss();
                    Intent intent = new Intent(ScambioBigliettinoActivity.this, ViewProfileActivity.class);
                    intent.putExtra("idm", newContact.getIdUtenteLetto());
                    intent.putExtra("IS_NEW_CONTACT", true);
                    startActivity(intent);
                    finish();
                });
            }
            catch (final Exception e) {
                // Every failure in the worker, including the no-connection case, shows its message
                // in an alert and leaves this screen open so the user can scan again.
                runOnUiThread(()-> {
                    progressDialog.dismiss();
                    Utility.showAlert(this, e.getMessage());
                });
            }
        });

        sendContactThread.start();
    }
}
