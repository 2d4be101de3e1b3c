/*
 * Builds the child XML of a custom IQ from an optional query type and a string map. A map passed
 * to setAttributes is held by reference, so later changes to it reach the XML.
 */
package com.dorridex.way.LanguageWay;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The licence query IQ: a query element in namespace Start_Day_Plugin:iq:clientserver holding the
 * query type and name/value pairs, which QueryProvider reads back into the attribute map.
 */
public class UserResults extends IQ {
    private String queryType;
    private Map<String, String> attributes = new HashMap<String, String>();

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setProperty(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"Start_Day_Plugin:iq:clientserver\">");
        if (queryType != null) {
            xml.append("<queryType>").append(queryType).append("</queryType>");
        }
        // Names and values are XML-escaped, each pair in its own property element, in the map's
        // iteration order, which for the default HashMap is not insertion order. For example, a=b
        // adds <property><name>a</name><value>b</value></property>.
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            xml.append("<property><name>").append(StringUtils.escapeForXML(e.getKey()))
                    .append("</name><value>").append(StringUtils.escapeForXML(e.getValue()))
                    .append("</value></property>");
        }
        return xml.append("</query>").toString();
    }
}
