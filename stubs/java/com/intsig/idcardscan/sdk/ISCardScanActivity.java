package com.intsig.idcardscan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sylarix.zjtest.R;

import java.io.File;

/**
 * Stand-in for the ID-card recognition SDK's scan screen (com.intsig.idcardscan.sdk.ISCardScanActivity),
 * which is not served on a public registry. Recognition from the camera can't be had here: on this
 * plain screen the user types what a scan would read and gives the card's image file. OK returns
 * RESULT_OK with EXTRA_KEY_RESULT (a ResultData) and EXTRA_KEY_RESULT_IMAGE (the image file); when
 * that file does not exist, nothing was read and no ResultData is returned. Back returns RESULT_CANCELED.
 */
public class ISCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intsig_idcard_scan);
        findViewById(R.id.intsig_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                String image = text(R.id.intsig_image);
                if (new File(image).isFile()) {
                    ResultData result = new ResultData();
                    result.front = ((CheckBox) findViewById(R.id.idcard_front)).isChecked();
                    result.name = text(R.id.idcard_name);
                    result.sex = text(R.id.idcard_sex);
                    result.national = text(R.id.idcard_national);
                    result.birthday = text(R.id.idcard_birthday);
                    result.address = text(R.id.idcard_address);
                    result.id = text(R.id.idcard_id);
                    result.issueauthority = text(R.id.idcard_issueauthority);
                    result.validity = text(R.id.idcard_validity);
                    result.oriImagePath = image;
                    result.trimImagePath = image;
                    data.putExtra("EXTRA_KEY_RESULT", result);
                    data.putExtra("EXTRA_KEY_RESULT_IMAGE", image);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
