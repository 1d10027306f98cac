/*
 * Captures identifying features of an Android View when the object is constructed and serializes
 * them to a compact JSON string. The constructor reads the view's text, screen position, an
 * instrumentation column, two resource-keyed tags, a path and an sn, and then derives a package
 * name from the sn. Any feature that is not found keeps its default, either an empty string or the
 * "-1" sentinel. A null view therefore yields JSON carrying only an empty path and sn. toJson
 * chooses which optional fields to emit, and hasPosition decides whether a position counts as
 * present.
 */
package com.networkbench.agent.impl.data.action;

import android.os.Build;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.R;
import com.networkbench.agent.impl.floatbtnmanager.ViewPositionUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.util.StringUtil;
import com.networkbench.agent.impl.util.ViewUtil;

import java.io.Serializable;

public class ActionFeatures implements Serializable {
    private static final String FEATURE_NAME = "ActionFeatures";
    private static final long SERIAL_VERSION = 7620435178023L;
    /**
     * Sentinel for column and position meaning no value was found; hasPosition treats it the same
     * as an empty string.
     */
    private static final String NO_VALUE = "-1";

    private String text = "";
    private String column = NO_VALUE;
    private String position = NO_VALUE;
    private String path = "";
    private String sn = "";
    private String id = "";
    private String name = "";
    private String packageName = "";


    public String getColumn() {
        return this.column;
    }

    public String getPosition() {
        return this.position;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getId() {
        return this.id;
    }

    public String getSn() {
        return this.sn;
    }

    public ActionFeatures(View view) {
        collectFrom(view);
    }

    /**
     * The column and each tag are copied only when non-null, so an absent value leaves the field's
     * default in place. The package name is looked up from sn, so it must be resolved after sn is
     * assigned.
     */
    private void collectFrom(View v) {
        if (v == null) {
            return;
        }
        this.text = ViewUtil.getViewText(v);
        if (v != null) {
            // Position is only resolved on API 21 and above
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.position = NO_VALUE;
            } else {
                this.position = ViewPositionUtil.getViewPosition(v);
            }
        }
        if (NBSActionInstrumentation.getColumn(v) != null) {
            this.column = NBSActionInstrumentation.getColumn(v);
        }
        if (v.getTag(R.string.view_attached_content) != null) {
            this.name = v.getTag(R.string.view_attached_content).toString();
        }
        if (v.getTag(R.string.view_attached_id) != null) {
            this.id = v.getTag(R.string.view_attached_id).toString();
        }
        this.path = ViewUtil.getViewPath(v);
        this.sn = ViewUtil.getViewSn(v);
        this.packageName = PackageNameResolver.INSTANCE.resolve(this.sn);

    }


    /**
     * includeText and appendPosition gate the two optional fields. path and sn are written on
     * every call, even when empty, while id, name and pn appear only when non-empty. For example,
     * with includeText false, a position of "-1" and an empty id, the result holds path, sn and
     * whichever of name or pn are set.
     */
    public String toJson(boolean includeText, boolean appendPosition) {
        JsonObject object = new JsonObject();
        if (includeText && !StringUtil.isEmpty(this.text)) {
            // Text passes through StringUtil.truncate with a limit of 128 before it is written.
            object.add("text", new JsonPrimitive(StringUtil.truncate(this.text, 128)));
        }
        if (appendPosition && hasPosition()) {
            object.add("position", new JsonPrimitive(this.position));
        }
        object.add("path", new JsonPrimitive(this.path));
        object.add("sn", new JsonPrimitive(this.sn));

        if (!StringUtil.isEmpty(this.id)) {
            object.add("id", new JsonPrimitive(this.id));
        }
        if (!StringUtil.isEmpty(this.name)) {
            object.add("name", new JsonPrimitive(this.name));
        }
        if (!StringUtil.isEmpty(this.packageName)) {
            object.add("pn", new JsonPrimitive(this.packageName));
        }
        return object.toString();
    }


    public String toJsonFull() {
        return toJson(true, true);
    }


    public String getText() {
        return this.text == null ? "" : this.text;
    }


    public String getPositionValue() {
        return this.position;
    }

    /**
     * A position counts as present only when it is neither empty nor "-1"; below API 21
     * collectFrom always stores "-1", so on those devices this returns false.
     */
    public boolean hasPosition() {
        if (StringUtil.isEmpty(this.position)) {
            return false;
        }
        return !this.position.equals(NO_VALUE);

    }
}
