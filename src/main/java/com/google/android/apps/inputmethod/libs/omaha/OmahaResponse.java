/*
 * Parses an XML update response into AppResponse objects keyed by app id. A single pull-parser
 * pass keeps the current app, update check and code base as local state. Start tags create or fill
 * these objects, and end tags attach an update check to its app and store a finished app in the
 * map. A package or manifest found outside an update check makes parsing fail. Any failure,
 * checked or not, is rethrown from parse even though parse declares no exceptions.
 */
package com.google.android.apps.inputmethod.libs.omaha;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.AppResponse;
import unnamed.PackageResponse;
import unnamed.PingResponse;
import unnamed.UpdateCheckResponse;

public class OmahaResponse {
    /**
     * The TreeMap orders apps by UUID, and a later app with the same id replaces the earlier one.
     */
    public final Map<UUID, AppResponse> appsByAppId = new TreeMap();

    public final void parse(InputStream is) {
        try {
            try {
                Reader reader;
                AppResponse app = null;
                UpdateCheckResponse updateCheck = null;
                XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
                xmlPullFactory.setNamespaceAware(false);
                XmlPullParser parser = xmlPullFactory.newPullParser();
                // No charset is given, so the reader decodes with the platform default.
                reader = new InputStreamReader(is);
                parser.setInput(reader);
                String codeBase = null;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("app".equalsIgnoreCase(name)) {
                            app = new AppResponse();
                            app.status = parser.getAttributeValue(null, "status");
                            String appIdString = parser.getAttributeValue(null, "appid");
                            // The app id is a UUID wrapped in braces.
                            UUID uuid = appIdString.length() == 38 ? UUID.fromString(appIdString.substring(1, appIdString.length() - 1)) : null;
                            // Only 38-character values, a 36-character UUID plus two braces, are
                            // parsed. Any other length leaves the id null, and such an app is
                            // dropped at its end tag.
                            app.appId = uuid;
                        } else if ("updatecheck".equalsIgnoreCase(name)) {
                            // A new update check replaces any earlier one that has not yet been
                            // attached.
                            updateCheck = new UpdateCheckResponse();
                            parser.getAttributeValue(null, "status");
                        } else if ("ping".equalsIgnoreCase(name)) {
                            new PingResponse();
                            parser.getAttributeValue(null, "status");
                        } else if ("manifest".equalsIgnoreCase(name)) {
                            // A manifest is only accepted after an update check has started,
                            // because the manifest's version is stored on that update check.
                            if (updateCheck != null) {
                                updateCheck.version = parser.getAttributeValue(null, "version");
                            } else {
                                throw new OmahaParseException("Failed to parse response XML. <updatecheck> element must be initialized before <manifest>");
                            }
                        } else if ("url".equalsIgnoreCase(name)) {
                            // Only the first codebase inside an update check is kept, and it is
                            // reset when that update check ends.
                            if (TextUtils.isEmpty(codeBase)) {
                                codeBase = parser.getAttributeValue(null, "codebase");
                            }
                        } else if ("package".equalsIgnoreCase(name)) {
                            PackageResponse packageResponse = new PackageResponse();
                            packageResponse.name = parser.getAttributeValue(null, "name");
                            parser.getAttributeValue(null, "hash");
                            packageResponse.hashSha256 = parser.getAttributeValue(null, "hash_sha256");
                            // A size that is not an integer makes parseInt throw, which ends the
                            // whole parse.
                            packageResponse.size = Integer.parseInt(parser.getAttributeValue(null, "size"));
                            // The download url is the code base followed directly by the package
                            // name, so code base /dl/ and name a.bin give /dl/a.bin.
                            packageResponse.url = TextUtils.concat(new CharSequence[]{codeBase, packageResponse.name}).toString();
                            "false".equalsIgnoreCase(parser.getAttributeValue(null, "required"));
                            if (updateCheck != null) {
                                updateCheck.packages.add(packageResponse);
                            } else {
                                throw new OmahaParseException("Failed to parse response XML. <updatecheck> element must be initialized before <package>");
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String name = parser.getName();
                        if ("app".equalsIgnoreCase(name)) {
                            // Apps without a parsed id are not stored in the map.
                            if (!(app == null || app.appId == null)) {
                                this.appsByAppId.put(app.appId, app);
                            }
                            app = null;
                        } else if ("updatecheck".equalsIgnoreCase(name)) {
                            // The update check is attached only when it closes inside an open app;
                            // either way it is cleared together with the code base.
                            if (!(app == null || updateCheck == null)) {
                                app.updateCheck = updateCheck;
                            }
                            updateCheck = null;
                            codeBase = null;
                        } else {
                            "ping".equalsIgnoreCase(name);
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Parser errors become an OmahaParseException that keeps only a message, not the
                // original cause.
                throw new OmahaParseException("Failed to parse response XML");
            }
        } catch (Throwable t) {
            // Also catches the checked OmahaParseException and rethrows it unchanged, which lets
            // parse work without declaring any exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as is, and the declared
        // return value is never produced.
        throw (T) thrown;
    }

    public static final class OmahaParseException extends Exception {
        public OmahaParseException(String message) {
            super(message);
        }
    }
}
