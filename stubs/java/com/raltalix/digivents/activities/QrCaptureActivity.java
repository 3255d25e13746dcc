// Stand-in for the camera QR scanner (a camera and a barcode reader can't be had here): the text
// that the camera would read is typed in, and handed back as the scanner does, RESULT_OK with the
// extra "data".
package com.raltalix.digivents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The scanner's screen: a field for the read text and a button that returns it.
 */
public class QrCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText etData = new EditText(this);
        etData.setId(android.R.id.input);
        Button btnRead = new Button(this);
        btnRead.setId(android.R.id.button1);
        btnRead.setText(android.R.string.ok);
        btnRead.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("data", etData.getText().toString()));
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etData);
        layout.addView(btnRead);
        setContentView(layout);
    }
}
