/*
 * Turns a SAX stream of the export XML into a list of objects of one class by reflection. The
 * constructor indexes the class's instance fields by lower-case name; startElement and endElement
 * track nesting depth, creating an object at depth 2 and collecting text at depth 3, which
 * endElement converts into the matching field. startDocument replaces the result list and resets
 * depth, so getResult returns what the last parse built.
 */
package com.raltalix.digivents.synchro;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SAX handler for the server's XML export: &lt;Export&gt;&lt;Row&gt;&lt;Field&gt;value&lt;/Field&gt;...&lt;/Row&gt;...&lt;/Export&gt;.
 * Each element under the root becomes one object of the given class; each of its child elements sets the field
 * whose name matches case-insensitively (superclass fields too). Unknown elements are ignored.
 */
public class ObjectContentHandler extends DefaultHandler
{
    private final Class<?> clazz;
    /** Lower-case field name -> field, the subclass's fields winning over the superclass's. */
    private final Map<String, Field> fields = new HashMap<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private List<Object> result = new ArrayList<>();
    private Object current;
    private int depth;
    private final StringBuilder text = new StringBuilder();

    public ObjectContentHandler(Context context, Class<?> clazz)
    {
        this.clazz = clazz;
        // Walks from the class up to Object; the lower-case key lets an element named IDEVENTO and
        // a field named idEvento meet under the same key idevento.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                // Static fields are skipped so an element can never overwrite a class-wide value.
                if (Modifier.isStatic(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                fields.putIfAbsent(f.getName().toLowerCase(Locale.US), f);
            }
        }
    }

    public List<Object> getResult()
    {
        return result;
    }

    @Override
    public void startDocument()
    {
        result = new ArrayList<>();
        depth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // depth counts open elements: 1 is the root, 2 a row, 3 a field of that row; deeper
        // elements only add their text to the current field.
        depth++;
        if (depth == 2)
        {
            try
            {
                // Each row class needs a no-argument constructor, which may be private because of
                // setAccessible; without one the whole parse fails with a SAXException.
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                current = constructor.newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new SAXException(e);
            }
        }
        else if (depth == 3)
        {
            // Cleared at each field start so one field's text does not leak into the next.
            text.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // SAX may deliver one value in several chunks, so text is appended; whitespace between
        // fields, at depth 2, is dropped.
        if (depth >= 3)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (depth == 3)
        {
            // An element with no matching field is skipped, its text discarded.
            Field f = fields.get(qName.toLowerCase(Locale.US));
            if (f != null)
            {
                try
                {
                    setField(f, text.toString());
                }
                catch (Exception e)
                {
                    // A value that cannot be converted aborts the whole parse, with the element
                    // name and its text in the message.
                    throw new SAXException("Campo " + qName + ": " + text, e);
                }
            }
        }
        else if (depth == 2)
        {
            result.add(current);
            current = null;
        }
        // Decremented for every element, at whatever depth, keeping it paired with the increment
        // in startElement.
        depth--;
    }

    /**
     * Sets a field from its text; an empty value leaves a non-String field at its default.
     */
    private void setField(Field f, String value) throws IllegalAccessException, ParseException
    {
        // Fields of types not listed below are left at their default.
        Class<?> type = f.getType();
        // String fields take the text as it is, spaces included; every other type is trimmed
        // before conversion.
        if (type == String.class)
            f.set(current, value);
        else if (value.trim().isEmpty())
            return;
        else if (type == long.class || type == Long.class)
            f.set(current, Long.parseLong(value.trim()));
        else if (type == int.class || type == Integer.class)
            f.set(current, Integer.parseInt(value.trim()));
        else if (type == boolean.class || type == Boolean.class)
            f.set(current, Boolean.parseBoolean(value.trim()));
        else if (type == double.class || type == Double.class)
            f.set(current, Double.parseDouble(value.trim()));
        else if (type == Calendar.class)
        {
            // The format has no time zone set, so the text is read in the device's default zone;
            // text ending in T09:30:00 gives 09:30 local time.
            Calendar c = Calendar.getInstance();
            c.setTime(dateFormat.parse(value.trim()));
            f.set(current, c);
        }
    }
}
