/*
 * Subclasses provide doInBackground. The base class creates the dialog at construction, shows it
 * with the first message in onPreExecute, and closes it in onPostExecute or onCancelled. Progress
 * values and setProgressMessage replace the text on screen.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

/**
 * Shows an untitled, non-cancelable progress dialog from onPreExecute until onPostExecute or
 * onCancelled. A context is required because the dialog is built in the constructor.
 */
@NBSInstrumented
@SuppressLint("NewApi") public abstract class DialogProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public transient NBSRunnableInspect nbsHandler;
    private ProgressDialog mDlg;
    private String msg;

    public DialogProgressAsyncTask(Context context, String firstMessage) {
        super();
        nbsHandler = new NBSRunnableInspect();
        if (context == null) {
            throw new IllegalArgumentException("parameter context could not be null");
        }
        // The dialog needs the title feature removed before it is first shown, so it is built and
        // configured here rather than in onPreExecute.
        mDlg = new ProgressDialog(context);
        mDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setCancelable(false);
        msg = firstMessage;
    }

    @Override
    protected void onPreExecute() {
        
        mDlg.setMessage(msg);
        mDlg.show();

        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(Result result) {
        mDlg.dismiss();
        
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // Only the first progress value is used, cast to String. It has to be a String at runtime,
        // and publishProgress must pass at least one value.
        mDlg.setMessage((String)values[0]);

        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        mDlg.dismiss();

        super.onCancelled();
    }

    public void setProgressMessage(String message) {
        mDlg.setMessage(message);
    }
}
