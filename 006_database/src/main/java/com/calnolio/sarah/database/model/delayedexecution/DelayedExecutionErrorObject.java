/*
 * Stores the error outcome of a delayed execution as a persistent object with two transactional
 * fields: a message `Data` and a persisted media document. `fromThrowable` turns an exception into
 * one of these, first unwrapping `ServerAccessException` targets. `getErrorContent` returns the
 * document, rebuilt as a `MediaDocument`, when one is set, and the message otherwise. `toXML` and
 * the XML constructor carry both fields to and from an `LNElement`. Every field read and write
 * uses `Transaction.current()`, so construction and these methods need a current transaction.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_encode.Encodings;
import ln.base_lang.ErrorCodeOwner;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.TransactionCancelCause;
import ln.imdb.txn.TransactionCanceledException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

@Persistent
public class DelayedExecutionErrorObject extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Keys under which `toXML` writes and `readXML` reads the two fields.
     */
    private static String messageKey = "errorMessage";
    private static String documentKey = "errorDocument";

    /**
     * Logical field indices for `readField` and `writeField`; 0 and 1 match the switch cases of
     * the `_ln_` methods.
     */
    private static int messageIndex = 0;
    private static int documentIndex = 1;
    private static int spareIndex = 2;

    /**
     * Backing slots touched directly only by `_ln_getFieldValue` and `_ln_setFieldValue`; other
     * code reaches them through the change manager.
     */
    private @Nullable Data messageData;

    private @Nullable PersistentMediaDocument errorDocument;

    /**
     * Rebuilds an instance from an element in the shape `toXML` produces.
     */
    DelayedExecutionErrorObject(LNElement element) {
        super();
        readXML(element);
    }

    /**
     * Sets only the message field; the document field is not written here.
     */
    private DelayedExecutionErrorObject(@Nullable Data message) {
        super();
        Transaction txn = Transaction.current();
        writeField(message, messageIndex, txn);
    }

    private DelayedExecutionErrorObject(MediaDocument document) {
        super();
        Transaction txn = Transaction.current();
        // An empty document is registered first, then read back through the change manager and
        // filled from `document`, so the content lands in the instance the transaction holds.
        writeField(new PersistentMediaDocument(), documentIndex, txn);
        PersistentMediaDocument.updateBy((PersistentMediaDocument) readField(documentIndex, txn), document, -1);
    }

    public DelayedExecutionErrorObject(LogConstructorElement element) {
        super(element);
    }

    public DelayedExecutionErrorObject(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Checks run in order, so the first match wins: a `ServerAccessException` with a non-null
     * target other than itself recurses on that target, otherwise it falls through. An
     * `ErrorCodeOwner` whose error object is a `MediaDocument` yields the document even if it is
     * also an `LNException`. Example: a `ServerAccessException` wrapping an
     * `IdentifiableNotFoundException` yields the fixed missing-element message.
     */
    static DelayedExecutionErrorObject fromThrowable (Throwable ex) {
        if (ex instanceof ServerAccessException) {
            ServerAccessException e = (ServerAccessException)ex;
            Throwable target = e.getTargetException();
            if (target != null && ex != target) {
                return fromThrowable(target);
            }
        }
        if (ex instanceof ErrorCodeOwner) {
            ErrorCodeOwner errorCode = (ErrorCodeOwner)ex;
            Object o = errorCode.getErrorObject();
            if (o instanceof MediaDocument) {
                return new DelayedExecutionErrorObject((MediaDocument)o);
            }
        }
        if (ex instanceof IdentifiableNotFoundException) {
            return new DelayedExecutionErrorObject(UIText.DE("Ein Element existiert nicht mehr."));
        }
        if (ex instanceof LNException) {
            LNException error = (LNException) ex;
            return new DelayedExecutionErrorObject(error.getMessageData());
        }
        if (ex instanceof TransactionCanceledException) {
            TransactionCanceledException txnEx = (TransactionCanceledException)ex;
            Optional<TransactionCancelCause> cause = txnEx.getCancelCause();
            // Only `CANCELLED_AUTOMATICALLY` gets the time-limit message; an absent or different
            // cause gets the generic cancellation text.
            if (cause.isPresent() && cause.get().equals(TransactionCancelCause.CANCELLED_AUTOMATICALLY)) {
                return new DelayedExecutionErrorObject(UIText.DE("Die Aktion wurde automatisch abgebrochen, weil das Zeitlimit erreicht wurde."));
            }
            return new DelayedExecutionErrorObject(UIText.DE("Die Aktion wurde abgebrochen."));
        }
        // Fallback for any other throwable: its `toString()` text, which carries the class name
        // and message.
        return new DelayedExecutionErrorObject(Text.valueOf(ex.toString()));
    }

    /**
     * The document takes precedence over the message; with neither set the result is null.
     */
    Object getErrorContent() {
        Transaction txn = Transaction.current();
        if (readField(documentIndex, txn) != null) {
            return ((PersistentMediaDocument) readField(documentIndex, txn)).createMediaDocument();
        }
        else {
            return readField(messageIndex, txn);
        }
    }

    private void readXML(LNElement element) {
        Transaction txn = Transaction.current();
        String encodedMessage = XMLUtil.getString(element, messageKey);
        // An empty attribute leaves the message field unwritten.
        if (!encodedMessage.isEmpty()) {
            writeField(Encodings.decodeFromXML(encodedMessage), messageIndex, txn);
        }
        // The document field is written whatever `fromXMLElement` returns.
        writeField(PersistentMediaDocument.fromXMLElement(element,
                documentKey,
                null,
                -1), documentIndex, txn);
    }

    LNElement toXML(String xmlKey) {
        Transaction txn = Transaction.current();
        LNElement result = new LNElement(xmlKey);
        // The message attribute is written only when a message is set.
        if (readField(messageIndex, txn) != null) {
            result.setAttribute(messageKey, Encodings.encodeToXML((Data) readField(messageIndex, txn)));
        }
        PersistentMediaDocument.fillXMLElement(result,
                (PersistentMediaDocument) readField(documentIndex, txn),
                documentKey);
        return result;
    }

    /**
     * Index 0 is the message, 1 the document; any other index throws.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.messageData;
            case 1:
                return this.errorDocument;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                this.messageData = (Data) value;
                return;
            case 1:
                this.errorDocument = (PersistentMediaDocument) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must equal the number of cases handled by the index switches.
        return 2;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "errorMessage";
            case 1:
                return "errorMediaDocument";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Neither field is kept as swap data; both go through the change manager.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // Field access goes through the transaction's change manager.
    private Object readField(int index, Transaction txn) {
        // Adding 0 maps a logical index straight to the slot, with no offset for superclass
        // fields.
        return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
    }

    private Object readSwapField(int index, Transaction txn) {
        // Swap slots are offset by the superclass field count, so they sit after the superclass's
        // indices.
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

}
