/*
 * Holds the core and maximum request thread pool sizes as two persistent fields, read and written
 * by index through the change manager of the current Transaction rather than through the plain
 * instance members. The values start from defaults derived from the processor count, or come from
 * the attributes of a Calculation XML element through initByLNElement. getLNElement writes back
 * only the attributes that differ from those defaults. The getters and the status text read inside
 * ensureReadAccessOnSystemIMDB, and the _ln_ methods expose the two instance members by the same
 * indices 0 and 1 that serve as field keys.
 */
package com.calnolio.sarah.server.config.threadpool;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.FileConfigurableConfig;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SarahRequestThreadPoolConfig extends DefaultPersistentObject implements FileConfigurableConfig, DefaultObjectGraphMember
{
    //
    //------------------
    // field management
    //------------------
    //
    private static int corePoolSizeKey = 0;       //@key
    /**
     * Each key is both the change manager index used by readField and writeField and the case
     * index in the _ln_ switches below.
     */
    private static int maxPoolSizeKey = 1;        //@key
    /**
     * Returned by _ln_getFieldCount; it has to match the number of keys and switch cases, here
     * two.
     */
    private static int fieldCount = 2;


    /**
     * Creates a config with the default pool sizes.
     */
    SarahRequestThreadPoolConfig(){
        // The defaults are written through the change manager in the current transaction instead
        // of being assigned to the instance members.
        Transaction txn = Transaction.current();
        writeField(DEFAULT_CORE_POOL_SIZE, SarahRequestThreadPoolConfig.corePoolSizeKey, txn);
        writeField(DEFAULT_MAX_POOL_SIZE, SarahRequestThreadPoolConfig.maxPoolSizeKey, txn);
    }
    //
    //------------------------
    // Static constant fields
    //------------------------
    //

        //
        //! the default core pool size is the number of available processors,
        //! the default max pool size is twice that number.
        static public int DEFAULT_CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
        /**
         * Example: with 8 available processors the defaults are a core size of 8 and a max size of
         * 16, computed once when the class is initialized.
         */
        static public int DEFAULT_MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() *2 ;

        //
        // name of the XML element holding this config
        static private String calculationElementName = "Calculation";

        //
        //------------------
        // instance members
        //------------------
        private int  corePoolSize;
        /**
         * Only the _ln_ accessors touch these members; the config methods use readField and
         * writeField.
         */
        private int  maxPoolSize;

        //
        //---------------------------------------------------------------------
        //  CONSTRUCTOR BLOCK:
        //    init, default
        //---------------------------------------------------------------------
        //

            //
            //! Initializes the Object.
            //!   @ param _Calculation - the LNElement holding the pool sizes.
            //!   @ return true if the initialization was successful.
            @Override
            public boolean initByLNElement(@NotNull LNElement _Calculation){

                Transaction txn = Transaction.current();
                // Each attribute is read with its default as the third argument, matching
                // getLNElement, which leaves out values equal to the defaults; the attribute names
                // must stay identical in both methods.
                writeField(XMLUtil.getInteger(_Calculation,"corePoolSize", DEFAULT_CORE_POOL_SIZE),
                    SarahRequestThreadPoolConfig.corePoolSizeKey, txn);
                writeField(XMLUtil.getInteger(_Calculation, "maxPoolSize", DEFAULT_MAX_POOL_SIZE),
                    SarahRequestThreadPoolConfig.maxPoolSizeKey, txn);

                // Success is reported whenever no exception was thrown; the values read are not
                // checked.
                return true;
            }

        //
        //---------------------------------------------------------------------
        //  GET BLOCK:
        //    getCorePoolSize, getMaxPoolSize, getLNElement
        //---------------------------------------------------------------------
        //

            //
            //! return the core pool size.
            //!   @ return the core pool size.
            public int getCorePoolSize() {
                // The transaction is fetched inside the lambda, so the read uses the transaction
                // current during the guarded call.
                return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {

                    Transaction txn = Transaction.current();
                    return (int) readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn);
                });

            }

            //
            //! return the max pool size.
            //!   @ return the max pool size.
            public int getMaxPoolSize() {
                return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {

                    Transaction txn = Transaction.current();
                    return (int) readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn);
                });
            }


            //
            //! This method is for formating the status output. It adds the config part for this class.
            //!   @ param _status - the status string where the information should be added.
            //!   @ return return the formated string.
            public String addToStatus(String _status) {
                return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
                    Transaction txn = Transaction.current();
                    String status = _status;
                    // A config holding both defaults adds nothing, and the input string is
                    // returned unchanged.
                    if (!this.isDefault()){
                        status = status + "- Calculation config          = ";
                        // Example: with defaults 8 and 16 and stored sizes 8 and 20, only
                        // "maxPoolSize:20 " is appended after the label, followed by a newline.
                        if ((int)readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn)  != DEFAULT_CORE_POOL_SIZE) status = status + "corePoolSize:" + (int)readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn)  + " ";
                        if ((int)readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn)  != DEFAULT_MAX_POOL_SIZE) status = status + "maxPoolSize:" + (int)readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn)  + " ";
                        status = status + "\n";
                    }
                    return status;
                });
            }

            //
            //! return the LNElement that contains all calculationconfig data.
            //!   @ return the LNElement
            @Override
            @NotNull
            public LNElement getLNElement(){
                // Reads the fields in whichever transaction is current when this is called.
                Transaction txn = Transaction.current();
                LNElement elem = new LNElement(calculationElementName);
                // Only non-default sizes become attributes, so an all-default config yields a
                // Calculation element with no attributes.
                if ((int)readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn)  != DEFAULT_CORE_POOL_SIZE) elem.setAttribute("corePoolSize", XMLUtil.toString( (int)readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn) ));
                if ((int)readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn)  != DEFAULT_MAX_POOL_SIZE) elem.setAttribute("maxPoolSize", XMLUtil.toString( (int)readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn)  ));
                return elem;
            }



        //
        //---------------------------------------------------------------------
        //  PRIVATE METHODS BLOCK:
        //    isDefault
        //---------------------------------------------------------------------
        //

            //
            //! true if both pool sizes have their default values.
            private boolean isDefault(){
                // Compares both stored sizes with the class defaults; addToStatus uses this to
                // skip the whole status line.
                Transaction txn = Transaction.current();
                if ((int)readField(SarahRequestThreadPoolConfig.corePoolSizeKey, txn) != DEFAULT_CORE_POOL_SIZE) return false;
                if ((int)readField(SarahRequestThreadPoolConfig.maxPoolSizeKey, txn) != DEFAULT_MAX_POOL_SIZE) return false;
                return true;
            }


    /////////////////////////////////////////////////////////////////////////////
    //
    // reflectable interface
    //
    // any new non-transient member should be added to allow for reflection
    /////////////////////////////////////////////////////////////////////////////

        //----------------------------------------------------------------------+
        //----------------------------------------------------------------------+
        public Object _ln_getFieldValue (int i) {
            // Index 0 is corePoolSize and 1 is maxPoolSize, matching corePoolSizeKey and
            // maxPoolSizeKey.
            switch (i) {
                case 0: return this.corePoolSize;
                case 1: return this.maxPoolSize;
            }
            // Any index other than 0 or 1 throws, naming the index, as in the other _ln_ switches.
            throw new IllegalStateException ("wrong index: " + i);
        }
        //----------------------------------------------------------------------+
        //----------------------------------------------------------------------+
        public void _ln_setFieldValue (int i, Object obj) {
            switch (i) {
                // The cast unboxes an Integer; an object of another type makes it throw
                // ClassCastException.
                case 0: this.corePoolSize = (int)obj; return;
                case 1: this.maxPoolSize = (int)obj; return;
            }
            throw new IllegalStateException ("wrong index: " + i);
        }
        //----------------------------------------------------------------------+
        //----------------------------------------------------------------------+
        @Override
        public int _ln_getFieldCount() {return fieldCount; }
        //----------------------------------------------------------------------+
        //----------------------------------------------------------------------+
        @Override
        public String _ln_getFieldName (int i) {
            switch (i) {
                case 0: return "corePoolSize";
                case 1: return "maxPoolSize";
            }
            throw new IllegalStateException ("wrong index: " + i);
        }

        //----------------------------------------------------------------------+
        public boolean _ln_isSwappedField (int i) {
            // Neither field is swapped, so both values go through the change manager rather than
            // the swap data helpers.
            switch (i) {
                case 0: return false;
                case 1: return false;
            }
            throw new IllegalStateException ("wrong index: " + i);
        }


    //
    //---------------------------------------------------------------------
    // field access helpers
    //---------------------------------------------------------------------
    //
    private Object readField(int index, Transaction txn)
    {
        // The offset is zero, so field keys map directly to change manager indices.
        return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
    }

    private void writeField(Object fieldValue, int index, Transaction txn)
    {
        _ln_getChangeManager(txn).setFieldValue(this, index + 0, fieldValue, txn);
    }

    private Object readSwapField(int index, Transaction txn)
    {
        // Swap data is addressed at the key plus the superclass field count.
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object fieldValue, int index, Transaction txn)
    {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) fieldValue);
    }

    //
    // Constructors
    //
    public SarahRequestThreadPoolConfig (LogConstructorElement cons){ super(cons); }
    /**
     * Both constructors pass their construction element straight to the superclass and write no
     * field themselves.
     */
    public SarahRequestThreadPoolConfig (InstanceConstructorElement cons) { super(cons); }

    //----------------------------------------------------------------------+
    // LN exception handling trick
    private static IllegalStateException unwrap (IllegalStateException e) {
        // Returns the same instance, so the catch below rethrows the original exception unchanged.
        return e;
    }
    public SarahRequestThreadPoolConfig(@NotNull LNElement _CalculationConfigRawElement) { super();
        Transaction txn =  Transaction.current();
        // The pool sizes are read from a Calculation child of the given element, not from the
        // element itself.
        LNElement calcElem =   _CalculationConfigRawElement.getChild(calculationElementName);
        try {

            if (calcElem != null) {
                // With the child present its attributes fill both fields and the constructor
                // returns here, skipping the default writes below.
                this.initByLNElement(calcElem);
                return;
            }
        }
        catch( IllegalStateException e )
        {
            throw unwrap( e );
        }

        // without a Calculation child element the default pool sizes are used.

        writeField(DEFAULT_CORE_POOL_SIZE, SarahRequestThreadPoolConfig.corePoolSizeKey, txn);
        // Reached only when no Calculation child exists; both fields then get the processor-based
        // defaults, as in the no-argument constructor.
        writeField(DEFAULT_MAX_POOL_SIZE, SarahRequestThreadPoolConfig.maxPoolSizeKey, txn);

    }
}
