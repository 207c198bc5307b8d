package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

public class TaskDayMarkerDataModelGeneratorParameter extends DataModelGeneratorParameter {

    //Project tasks view section
    public static final byte SECTION_TYPE_PROJECT = 0;
    
    //pre-defined filter item: view section
    public static final byte SECTION_TYPE_MY_TASKS = 1;         //all tasks assigned to a user
    public static final byte SECTION_TYPE_MY_WATCHED_TASKS = 2; //all tasks to watch for user
    
    //user task search view section
    public static final byte SECTION_TYPE_TASKS_OF_USERS = 3;
    

    private byte sectionType;
    /**
     * treeOID is compared in equals for every section type. Two parameters are equal only if they
     * carry the same tree OID, even where it is unused.
     */
    private long treeOID;   // used for project section: sectionType == SECTION_TYPE_PROJECT
    private long userOID;   // used for my tasks section: sectionType == SECTION_TYPE_MY_TASKS
                            // and user task search: sectionType == SECTION_TYPE_TASKS_OF_USERS


    /**
     * Creates a new TaskDayMarkerDataModelGeneratorParameter object
     *
     * @param generatorClass the generator class
     * @param sectionType    the section type
     * @param treeOID        the OID of the tree
     * @param userOID        the OID of the user
     */
    public <T extends DataModelGenerator> TaskDayMarkerDataModelGeneratorParameter(Class<T> generatorClass,
                                                                                   byte sectionType, long treeOID, long userOID) {
        super(generatorClass);
        this.sectionType = sectionType;
        this.treeOID = treeOID;
        this.userOID = userOID;
    }


    /**
     * Returns the section type
     *
     * @return the section type
     */
    public byte getSectionType() {
        return sectionType;
    }


    /**
     * Returns the OID of the tree
     *
     * @return the OID of the tree
     */
    public long getTreeOID() {
        return treeOID;
    }


    public long getUserOID()
    {
        return userOID;
    }


    /**
     * Returns whether this parameter object equals the specified object.
     * Equality depends on the section type, the tree OID and the user OID.
     *
     * @param obj object to compare
     * @return true if equal, otherwise false
     * @see DataModelGeneratorParameter#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        // userOID takes part in equality. Parameters for different users are never equal.
        if (this == obj) return true;
        // Compares exact classes, so a subclass instance never equals an instance of this class.
        if ((obj == null) || (getClass() != obj.getClass())) return false;
        if (!super.equals(obj)) return false;

        final TaskDayMarkerDataModelGeneratorParameter that = (TaskDayMarkerDataModelGeneratorParameter) obj;

        if (sectionType != that.sectionType) return false;
        if (treeOID != that.treeOID) return false;
        if (userOID != that.userOID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, including those of super, so equal parameters
        // hash alike.
        int result = super.hashCode();
        result = 31 * result + (int) sectionType;
        // Folds the long into an int by XORing its high and low halves; e.g. 0x100000001 gives 1 ^
        // 1 = 0.
        result = 31 * result + (int) (treeOID ^ (treeOID >>> 32));
        result = 31 * result + (int) (userOID ^ (userOID >>> 32));
        return result;
    }
}
