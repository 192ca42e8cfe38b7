/*
 * Builds an update-check request and writes it out as XML. The constructor fills the request,
 * session and user ids and the device OS fields. Callers then add app entries and may turn on
 * update checks for all of them, and writeTo serializes everything in one pass. The apps list is
 * public and is read at write time, so entries added or changed before writeTo are included.
 */
package com.google.android.apps.inputmethod.libs.omaha;

import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

import unnamed.AppRequest;
import unnamed.BitmapUtils;

public class OmahaRequest {
    public final ArrayList<AppRequest> apps;
    private String arch;
    private String osVersion;
    private UUID requestId;
    private UUID sessionId;
    private String platform;
    private UUID userId;

    public OmahaRequest() {
        // Each instance gets freshly generated random ids, so every request carries its own
        // request, session and user id.
        this(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
    }

    private OmahaRequest(UUID requestId, UUID sessionId, UUID userId) {
        this.apps = new ArrayList();
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.platform = "android";
        this.arch = Build.CPU_ABI;
        this.osVersion = Build.VERSION.RELEASE;
    }

    public final void addApp(AppRequest app) {
        this.apps.add(app);
    }

    /**
     * Affects only apps already added; apps added after this call keep their own flag.
     */
    public final void enableUpdateChecks() {
        Iterator it = this.apps.iterator();
        while (it.hasNext()) {
            ((AppRequest) it.next()).updateCheck = true;
        }
    }

    public final void writeTo(OutputStream output) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(output, "UTF-8");
        serializer.startDocument("UTF-8", Boolean.FALSE);
        // All attributes of a tag must be set right after startTag and before any child element.
        // That is why userid is added here, ahead of the os tag.
        serializer.startTag(null, "request").attribute(null, "version", "1.3.23.0").attribute(null, "protocol", "3.0").attribute(null, "ismachine", "0").attribute(null, "sessionid", BitmapUtils.uuidString(this.sessionId)).attribute(null, "requestid", BitmapUtils.uuidString(this.requestId));
        if (this.userId != null) {
            serializer.attribute(null, "userid", BitmapUtils.uuidString(this.userId));
        }
        serializer.startTag(null, "os").attribute(null, "platform", this.platform).attribute(null, "version", this.osVersion).attribute(null, "arch", this.arch);
        serializer.endTag(null, "os");
        // The memory size is sent as the fixed value -1.
        serializer.startTag(null, "hw").attribute(null, "physmemory", "-1");
        serializer.endTag(null, "hw");
        Iterator it = this.apps.iterator();
        while (it.hasNext()) {
            AppRequest app = (AppRequest) it.next();
            String num = Integer.toString(app.pingValue);
            serializer.startTag(null, "app").attribute(null, "appid", BitmapUtils.uuidString(app.appId)).attribute(null, "version", app.version).attribute(null, "ap", app.ap).attribute(null, "lang", app.lang);
            if (app.updateCheck) {
                serializer.startTag(null, "updatecheck");
                serializer.endTag(null, "updatecheck");
            }
            // An update check forces the ping value to 1; otherwise the app's own pingValue is
            // sent. For example, pingValue 5 without an update check gives r="5".
            String pingValue = String.valueOf(app.updateCheck ? "1" : num);
            serializer.startTag(null, "ping").attribute(null, "r", pingValue);
            serializer.endTag(null, "ping");
            serializer.endTag(null, "app");
        }
        serializer.endTag(null, "request");
        serializer.endDocument();
        // The stream is flushed but left open; closing it is up to the caller.
        output.flush();
    }
}
