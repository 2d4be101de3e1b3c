/*
 * Turns a Smack IQ reply into a UserResults holding a map of name/value pairs. The loop remembers
 * whether a name or a value element was just opened and stores the next text as the key or the
 * value. On a later end tag it puts the pair once both halves are set. At the closing query tag
 * the map is attached and parsing stops; if the document ends first, the map is never attached.
 */
package com.dorridex.way.LanguageWay;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryProvider implements IQProvider {

    @Override
    public UserResults parseIQ(XmlPullParser parser) throws Exception {

        Map<String, String> attributes = null;

        UserResults results = new UserResults();
        String key = null;
        String value = null;
        boolean nameAttribute = false;
        boolean valueAttribute = false;
        boolean done = false;
        int eventType = parser.getEventType();

        if (attributes == null) {
            attributes = new HashMap<String, String>();
        }

        while (!done) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.END_DOCUMENT) {

                done = true;

            } else if (eventType == XmlPullParser.START_TAG) {

                if (parser.getName().equalsIgnoreCase("name")) {
                    nameAttribute = true;

                } else if (parser.getName().equalsIgnoreCase("value")) {
                    valueAttribute = true;
                }

            } else if (eventType == XmlPullParser.TEXT) {

                // Both flags are cleared, so only the first text event after an opening name or
                // value tag is kept.
                if (nameAttribute) {
                    key = parser.getText();
                    nameAttribute = false;
                    valueAttribute = false;
                } else if (valueAttribute) {
                    value = parser.getText();
                    nameAttribute = false;
                    valueAttribute = false;
                }

            }else if (eventType == XmlPullParser.END_TAG) {

                if (parser.getName().equalsIgnoreCase("query")) {
                    results.setAttributes(attributes);
                    done = true;
                    break;

                } else {
                    // For <name>score</name><value>12</value> the pair is stored at </value>, when
                    // both halves exist; a repeated name overwrites its earlier value.
                    if (key != null && value != null) {
                        attributes.put(key, value);
                        key = null;
                        value = null;
                    }
                }
            }
            eventType = parser.next();
        }

        return results;
    }
}
