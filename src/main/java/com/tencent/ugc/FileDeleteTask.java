/*
 * Deletes one file off the UI thread: doInBackground removes the path given at construction if it
 * names a regular file, and returns null.
 */
package com.tencent.ugc;

import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;

@NBSInstrumented
class FileDeleteTask extends AsyncTask<Object, Object, Object> {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final TXUGCRecord recorder;
    final String path;

    FileDeleteTask(TXUGCRecord recorder, String path) {
        this.recorder = recorder;
        this.path = path;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        NBSRunnableInstrumentation.preRunMethod(this);
        File file = new File(path);
        // isFile is false for directories and missing paths, so those are left alone; the boolean
        // returned by delete is ignored.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return null;
    }
}
