/*
 * Keeps the print preview dialog properties as one persistent string: the XML constructor turns
 * the child element into text, and getLNElement parses that text back into an element. The
 * persistence constructors leave setup to DefaultPersistentObject. Field access goes through the
 * change manager with index 0 as the only valid index.
 */
package com.calnolio.sarah.server.config.printpreview;

import com.calnolio.sarah.server.config.server.ServerConfigElement;

import java.io.IOException;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The properties of the print preview dialog, kept as the XML element they came in, so they are
 * written back unchanged.
 */
@Persistent
public final class PersistentPrintPreviewConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {

    private static final String ELEMENT_NAME = "PrintPreviewDialogProperties";
    private static final int PROPERTIES_INDEX = 0;

    /**
     * Holds the serialised XML of the element, or null when the parent had no such child.
     */
    private String properties;

    /**
     * Takes the child "PrintPreviewDialogProperties" of the element, if there is one.
     */
    public PersistentPrintPreviewConfig(@NotNull LNElement parent) {
        LNElement element = parent.getChild(ELEMENT_NAME);
        // A missing child stores null instead of an empty string, which getLNElement treats as no
        // properties.
        writeField(element == null ? null : XMLUtil.transformXMLElementToString(element), PROPERTIES_INDEX, Transaction.current());
    }

    public PersistentPrintPreviewConfig(LogConstructorElement element) {
        super(element);
    }

    public PersistentPrintPreviewConfig(InstanceConstructorElement element) {
        super(element);
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        // Unlike the customer program config, this read is not wrapped in read access on the
        // system IMDB.
        String text = (String) readField(PROPERTIES_INDEX, Transaction.current());
        if (text != null) {
            try {
                return XMLUtil.transformStringToXMLElement(text);
            } catch (IOException e) {
                throw new IllegalStateException("The stored print preview properties are no valid XML", e);
            }
        }
        // Without stored text an empty element of the same name is returned, so the written XML
        // keeps this section.
        return new LNElement(ELEMENT_NAME);
    }

    /**
     * Index 0 is the only field; all three _ln_ switch methods and the count of 1 must stay in
     * step.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        if (index == PROPERTIES_INDEX) {
            return properties;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index == PROPERTIES_INDEX) {
            properties = (String) value;
            return;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        return 1;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index == PROPERTIES_INDEX) {
            return "properties";
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        return false;
    }

    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
