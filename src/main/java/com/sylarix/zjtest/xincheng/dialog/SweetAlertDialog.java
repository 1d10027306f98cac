/*
 * Shows a single TextView as the whole dialog body, filled through setContentText.
 */
package com.sylarix.zjtest.xincheng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog with one line of text: a warning, or (type 6) the progress of the picture upload.
 */
public class SweetAlertDialog extends Dialog {

    public static final int WARNING_TYPE = 3;

    private final TextView contentView;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        contentView = new TextView(context);
        // The padding values are pixels, since setPadding takes pixels.
        contentView.setPadding(48, 48, 48, 48);
        setContentView(contentView);
    }

    /**
     * Shows the template with its "+" replaced by total and its "-" by last, e.g. "共+张，已传-张".
     */
    public void setContentText(String template, String total, String last) {
        // Every "+" and "-" in the template is replaced, not only the first; for example, total 5
        // and last 2 turn "共+张，已传-张" into "共5张，已传2张".
        contentView.setText(template.replace("+", total).replace("-", last));
    }
}
