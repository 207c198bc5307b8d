/*
 * Stores one authentication parameter name and its string value as a persistent object. It is
 * built either from a shared AuthenticationParameterContainer or from two strings, and toContainer
 * turns it back into a new container. Persistence access goes through the index-based _ln_
 * methods, with parameter at index 0 and value at index 1.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.shared.misc.AuthenticationParameterContainer;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

@Persistent
public class PersistentAuthenticationParameterContainer extends DefaultPersistentObject
        implements DefaultObjectGraphMember
{

    private String parameter;
    private String value;
    private static int parameterIndex;
    private static int valueIndex;
    private static int spareIndex;

    PersistentAuthenticationParameterContainer(AuthenticationParameterContainer source)
    {
        // Assigns the fields directly rather than through writeField, so these writes do not pass
        // through the transaction change manager.
        parameter = source.getParameter();
        value = source.getValue();
    }

    PersistentAuthenticationParameterContainer(String parameter, String value)
    {
        this.parameter = parameter;
        this.value = value;
    }

    AuthenticationParameterContainer toContainer()
    {
        // Builds a new container on each call, so changing it does not alter this object.
        return new AuthenticationParameterContainer(parameter, value);
    }

    /**
     * Both getters return the raw fields, not values read through readField.
     */
    public String getParameter()
    {
        return parameter;
    }

    public String getValue()
    {
        return value;
    }

    public Object _ln_getFieldValue(int index)
    {
      switch (index)
      {
        case 0:  return this.parameter;
        case 1:  return this.value;
      }
      // Any index other than 0 or 1 throws.
      throw new IllegalStateException("wrong index: " + index);
    }

    public void _ln_setFieldValue(int index, Object value)
    {
      switch (index)
      {
        case 0:
        this.parameter = ((String)value);
        return;

        case 1:
        this.value = ((String)value);
        return;
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount()
    {
      // Equals spareIndex, one past the last field index.
      return 2;
    }

    @Override
    public String _ln_getFieldName(int index)
    {
      switch (index)
      {
        case 0:
        return "parameter";

        case 1:
        return "value";
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Neither field uses swap data.
     */
    public boolean _ln_isSwappedField(int index)
    {
      switch (index)
      {
        case 0:
        return false;

        case 1:
        return false;
      }
      throw new IllegalStateException("wrong index: " + index);
    }

    private Object readField(int index, Transaction txn)
    {
      return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }

    private void writeField(Object value, int index, Transaction txn)
    {
      _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
    }

    private Object readSwapField(int index, Transaction txn)
    {
      // Swap slots are numbered after the base class's field count.
      return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction txn)
    {
      txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }

    static
    {
      spareIndex = 2;
      valueIndex = 1;
      parameterIndex = 0;
    }

    /**
     * Delegates entirely to the base class and writes no fields itself.
     */
    public PersistentAuthenticationParameterContainer(LogConstructorElement logConstructorElement) { super(logConstructorElement);
    }

    public PersistentAuthenticationParameterContainer(InstanceConstructorElement instanceConstructorElement)
    {
      super(instanceConstructorElement);
    }

    /**
     * Returns its argument unchanged.
     */
    private static IllegalStateException unwrapIllegalState(IllegalStateException ise) {
      return ise;
    }
}
