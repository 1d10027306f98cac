/*
 * Replaces the default signature dialog of the AbsSingleInputApi signing class with a custom
 * layout. The constructor takes the doodle view from the base class. showSignatureDialog inflates
 * custom_sign_layout, places the doodle view inside it and wires up its three buttons.
 * getMySingleView then hands that inflated view back, and it returns null until
 * showSignatureDialog has run.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.AbsSingleInputApi;

import com.sylarix.zjtest.R;

public class XSSCustomView extends AbsSingleInputApi {

    private Context app;
    private View myView;
    private View view;

    public XSSCustomView(Activity activity, Object parentWebView) throws Throwable {
        super(activity, parentWebView);
        app = activity;
        // The same doodle view is reused for every dialog, so it must be detached before being
        // added to a new layout.
        myView = getDoodleView();
    }

    @Override
    public void showSignatureDialog() throws Throwable {
        view = LayoutInflater.from(app).inflate(R.layout.custom_sign_layout, null);
        final LinearLayout myLayout = view.findViewById(R.id.customsignview);
        myLayout.addView(myView);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming with nothing drawn only shows a toast and keeps the dialog open.
                if (!isDrawn()) {
                    Toast.makeText(app, "请签字", Toast.LENGTH_LONG).show();
                } else {
                    // The doodle view is detached from the container before confirm or cancel, so
                    // the next showSignatureDialog can add it again.
                    myLayout.removeAllViewsInLayout();
                    confirm();
                }
            }
        });
        view.findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLayout.removeAllViewsInLayout();
                cancel();
            }
        });
    }

    @Override
    public View getMySingleView() {
        return view;
    }

}
