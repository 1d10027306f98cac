/*
 * Builds the result from the trimmed text fields, and the copying of the image decides the code.
 */
package com.intsig.ccrengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sylarix.zjtest.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the bank-card recognition SDK's scan screen (com.intsig.ccrengine.ISCardScanActivity),
 * which is not served on a public registry. Recognition from the camera can't be had here: on this
 * plain screen the user types what a scan would read and gives the card's image file. OK writes that
 * image to the paths the intent asks for (EXTRA_KEY_GET_ORIGINAL_IMG, EXTRA_KEY_GET_TRIMED_IMG) and
 * returns RESULT_OK with EXTRA_KEY_RESULT (a CCREngine.ResultData, code 1 when the images were
 * written, -1 when they could not be). Back returns RESULT_CANCELED.
 */
public class ISCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intsig_bankcard_scan);
        findViewById(R.id.intsig_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCREngine.ResultData result = new CCREngine.ResultData();
                result.cardNumber = text(R.id.bankcard_number);
                result.cardHolderName = text(R.id.bankcard_holder);
                result.cardValidThru = text(R.id.bankcard_valid_thru);
                result.cardInsName = text(R.id.bankcard_ins_name);
                result.cardInsId = text(R.id.bankcard_ins_id);
                result.bankCardType = text(R.id.bankcard_type);
                result.creditCardType = text(R.id.bankcard_credit_type);
                String image = text(R.id.intsig_image);
                result.code = write(image, "EXTRA_KEY_GET_ORIGINAL_IMG") && write(image, "EXTRA_KEY_GET_TRIMED_IMG") ? 1 : -1;
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", result));
                finish();
            }
        });
    }

    /**
     * Returns true without copying when the intent names no path but the image exists; && skips
     * the second copy once the first fails.
     */
    private boolean write(String image, String extra) {
        String target = getIntent().getStringExtra(extra);
        if (target == null || !new File(image).isFile()) {
            return new File(image).isFile();
        }
        try {
            Files.copy(new File(image).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
