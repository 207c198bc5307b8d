/*
 * Registers, for each data model generator interface, a factory that builds its servlet-side
 * implementation, keyed by the integer that getGeneratorKey yields for the interface class. Each
 * call to getAccessCreators fills and returns a new HashMap, and a caller looks up the creator for
 * a requested generator by that key. Calling a creator, not this method, constructs the generator.
 * The class keeps no fields, so the returned map is the only state involved.
 */
package com.calnolio.sarah.servlet.communication.service;

import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AdminUserDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AppsDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AttributeDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AttributeValueDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.CorporateDesignDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.CorporateDesignResourceDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.DatabasesDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.DelayedExecutionConfigDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.FavoriteDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.LogEntryDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.MultidimensionalTreeDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.PeriodModelDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.SarahSectionClassDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.StateDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.TaskManagementReportDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.TextTemplateDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.TreeDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.UserDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.WorkspaceAccessFilteredDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.WorkspaceLicenseFilteredDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.task.AllTaskFoldersModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.task.TaskDayMarkerDelegatingDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.task.TaskProjectModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.task.TasksOfUsersListDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.task.UserIndividualTasksModelGeneratorImpl;
import com.calnolio.sarah.servlet.model.license.LicensableAppDataModelGeneratorImpl;
import com.calnolio.sarah.shared.communication.datamodel.AdminUserDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.AllTaskFoldersModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.AttributeValueDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignResourceDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.DelayedExecutionConfigDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.FavoriteDMG;
import com.calnolio.sarah.shared.communication.datamodel.LicensableAppDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.LogEntryDMG;
import com.calnolio.sarah.shared.communication.datamodel.MultidimensionalTreeDMG;
import com.calnolio.sarah.shared.communication.datamodel.PeriodModelDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.SarahSectionClassDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.StateDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TaskDayMarkerDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TaskProjectModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TasksOfUsersListDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TextTemplateDMG;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.UserIndividualTasksModelGenerator;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Provider of all {@link ImdbAccessDataModelGenerator} {@link AccessCreator}s.
 *
 */
public class SarahDataModelGeneratorProviderService implements DataModelGeneratorProviderService
{
    /**
     * Every value is a constructor reference used as an AccessCreator, so no generator object is
     * built here; if an implementation's constructor no longer fits the shape AccessCreator
     * expects, its line below stops compiling.
     */
    @NotNull
    @Override
    public Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> getAccessCreators()
    {
        // A HashMap gives no iteration order, so consumers must look creators up by key; the order
        // of the puts below matters only when two keys are equal.
        final Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> ret = new HashMap<>();

        // The key is taken from the interface class passed to getGeneratorKey, not from the
        // implementation, so swapping FavoriteDMGImpl for another class leaves the key unchanged.
        ret.put(getGeneratorKey(FavoriteDMG.class),                     FavoriteDMGImpl::new);
        ret.put(getGeneratorKey(TreeDMG.class),                         TreeDMGImpl::new);
        ret.put(getGeneratorKey(TextTemplateDMG.class),                 TextTemplateDMGImpl::new);
        ret.put(getGeneratorKey(LogEntryDMG.class),                     LogEntryDMGImpl::new);
        ret.put(getGeneratorKey(UserDataModelGenerator.class),          UserDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(DatabasesDataModelGenerator.class),     DatabasesDataModelGeneratorImpl::new);
        // put on a key already present replaces the earlier creator without error, so if two
        // interfaces yield the same integer only the later line's implementation stays reachable.
        ret.put(getGeneratorKey(TaskManagementReportDataModelGenerator.class),   TaskManagementReportDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(StateDataModelGenerator.class),         StateDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(PeriodModelDataModelGenerator.class),   PeriodModelDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(TaskProjectModelGenerator.class),       TaskProjectModelGeneratorImpl::new);
        ret.put(getGeneratorKey(UserIndividualTasksModelGenerator.class), UserIndividualTasksModelGeneratorImpl::new);
        // To register a further generator, import its interface and implementation and add one put
        // line; an interface with no line here has no creator in the returned map.
        ret.put(getGeneratorKey(AllTaskFoldersModelGenerator.class), AllTaskFoldersModelGeneratorImpl::new);
        ret.put(getGeneratorKey(TaskDayMarkerDelegatingDataModelGenerator.class), TaskDayMarkerDelegatingDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(TasksOfUsersListDataModelGenerator.class), TasksOfUsersListDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(MultidimensionalTreeDMG.class),                         MultidimensionalTreeDMGImpl::new);
        ret.put(getGeneratorKey(AttributeDataModelGenerator.class),         AttributeDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(AttributeValueDataModelGenerator.class),    AttributeValueDataModelGeneratorImpl::new);

        // The two corporate design generators are registered as separate keys with separate
        // implementations, even though their names are related.
        ret.put(getGeneratorKey(CorporateDesignDataModelGenerator.class),         CorporateDesignDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(CorporateDesignResourceDataModelGenerator.class),  CorporateDesignResourceDataModelGeneratorImpl::new);

        // Entries are grouped only by blank lines; the grouping has no effect on the map.
        ret.put(getGeneratorKey(SarahSectionClassDataModelGenerator.class),        SarahSectionClassDataModelGeneratorImpl::new);

        // This implementation comes from the model.license package rather than the imdb.datamodel
        // packages of the others, yet it is registered in exactly the same way.
        ret.put(getGeneratorKey(LicensableAppDataModelGenerator.class),  LicensableAppDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(DelayedExecutionConfigDataModelGenerator.class),  DelayedExecutionConfigDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(AdminUserDataModelGenerator.class),  AdminUserDataModelGeneratorImpl::new);
        // AppsDataModelGenerator is imported from shared.datamodel.app instead of
        // shared.communication.datamodel; its key is still derived by the same getGeneratorKey
        // call.
        ret.put(getGeneratorKey(AppsDataModelGenerator.class),  AppsDataModelGeneratorImpl::new);
        ret.put(getGeneratorKey(WorkspaceLicenseFilteredDataModelGenerator.class),  WorkspaceLicenseFilteredDataModelGeneratorImpl::new);
        // Last registration; the map is returned as built, with no copy made and no read-only
        // wrapper.
        ret.put(getGeneratorKey(WorkspaceAccessFilteredDataModelGenerator.class),  WorkspaceAccessFilteredDataModelGeneratorImpl::new);

        // Holds 26 entries when all keys are distinct: 17 in the first group, 2 for corporate
        // design, 1 for section classes and 6 in the last group. Fewer entries mean two keys
        // collided.
        return ret;
    }
}
