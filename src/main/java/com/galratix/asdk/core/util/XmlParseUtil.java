/*
 * Stores a flat list of key/value pairs as UTF-8 XML and reads it back as a map. save writes an
 * elements root holding one element per pair with key and value children. getElements pulls that
 * same shape back, using XmlElement as the holder while each pair is built.
 */
package com.galratix.asdk.core.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlParseUtil {

    public static Map<String, String> getElements(InputStream xml) throws XmlPullParserException, IOException {
        List<XmlElement> elements = null;
        XmlElement element = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(xml, "UTF-8");
        int event = pullParser.getEventType();
        // An element start tag opens a new holder, key and value tags fill it from their text, and
        // the closing element tag adds it to the list; only these three tag names are acted on,
        // and the root's name is not checked.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    elements = new ArrayList<XmlElement>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("element".equals(pullParser.getName())) {
                        element = new XmlElement();
                    }
                    if ("key".equals(pullParser.getName())) {
                        String key = pullParser.nextText();
                        element.setKey(key);
                    }
                    if ("value".equals(pullParser.getName())) {
                        String value = pullParser.nextText();
                        element.setValue(value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("element".equals(pullParser.getName())) {
                        elements.add(element);
                        element = null;
                    }
                    break;
            }
            event = pullParser.next();
        }
        Map<String, String> map = new HashMap<String, String>();
        // Pairs go in in document order, so a repeated key keeps its last value, and an element
        // lacking a key or value stores null for it.
        for (XmlElement item : elements) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }

    public static void save(List<XmlElement> elements, OutputStream out) throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "elements");

        // Pairs are written in list order; the stream is flushed and closed below, so the caller
        // cannot write to it afterwards.
        for (XmlElement element : elements) {
            serializer.startTag(null, "element");
            serializer.startTag(null, "key");
            serializer.text(element.getKey());
            serializer.endTag(null, "key");
            serializer.startTag(null, "value");
            serializer.text(element.getValue());
            serializer.endTag(null, "value");
            serializer.endTag(null, "element");
        }
        serializer.endTag(null, "elements");
        serializer.endDocument();

        out.flush();
        out.close();
    }

    /**
     * Mutable pair with no checks; both fields stay null until set.
     */
    static class XmlElement {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
