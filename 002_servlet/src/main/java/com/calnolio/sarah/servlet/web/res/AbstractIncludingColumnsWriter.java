/*
 * Decorates a ResponseWriter so that, besides the normal response, it follows resource references
 * found in chosen columns and writes the referenced resources into the same response. Each setData
 * call is forwarded, and the value is recorded as a URIPath when the field's current or legacy
 * names include a requested column. On write, the wrapped writer goes first. Then, if the subclass
 * allows it and depth is above zero, each recorded path not yet in the shared visitedPaths set is
 * resolved, filled through the IncludedColumnHandler into a nested IncludingTableWriter with one
 * less depth, and written.
 */
package com.calnolio.sarah.servlet.web.res;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

/**
 * Allows to include columns that contain resource references.
 */
abstract class AbstractIncludingColumnsWriter extends ResponseWriter
{
    private final ResourceDefinitionRoot resourceDefinitionRoot;
    private final ResponseWriter responseWriter;
    private final ContainerResourceDefinition containerDefinition;
    private final int depth;
    /**
     * Every nested writer receives this same set, so identical columns are followed at each level.
     */
    private final Set<String> columnNames;
    private final IncludedColumnHandler includedColumnHandler;
    private final RepositoryKey referenceContext;
    private final Map<String, Set<URIPath>> dataByColumn = new HashMap<>();
    /**
     * Shared by the whole tree of nested writers. A path is included at most once per response,
     * which stops reference cycles.
     */
    private final Set<URIPath> visitedPaths;

    AbstractIncludingColumnsWriter(RepositoryKey referenceContext, ResourceDefinitionRoot resourceDefinitionRoot, ResponseWriter wrappedWriter,
                                   ContainerResourceDefinition containerDefinition, int depth, Set<String> columnsToInclude,
                                   IncludedColumnHandler includedColumnHandler, Set<URIPath> visitedPaths)
    {
        this.referenceContext = referenceContext;

        this.resourceDefinitionRoot = resourceDefinitionRoot;
        responseWriter = wrappedWriter;
        this.containerDefinition = containerDefinition;
        this.columnNames = columnsToInclude;
        this.depth = depth;
        this.includedColumnHandler = includedColumnHandler;
        this.visitedPaths = visitedPaths;
    }

    @Override
    public <T extends Data> void setData(DataField<T> field, T data)
    {
        responseWriter.setData(field, data);
        // A field matching several requested names is recorded under each of them.
        for (String columnName : columnNames)
        {
            if (field.getCurrentAndLegacyNames().contains(columnName))
            {
                Set<URIPath> dataList = dataByColumn.get(columnName);
                if (dataList == null)
                {
                    // LinkedHashSet keeps the first-seen order of paths and drops repeats within
                    // one column.
                    dataList = new LinkedHashSet<>();
                    dataByColumn.put(columnName, dataList);
                }
                // Matching columns must carry URIPath data, because any other type fails this
                // cast.
                dataList.add((URIPath) data);
            }
        }
    }

    protected abstract boolean writeReferencedData(boolean infoMessage);

    @Override
    public void write(boolean infoMessage)
    {
        responseWriter.write(true);

        // If this is not a table writer, check if referenced data should be written
        if (!writeReferencedData(infoMessage))
        {
            // Returning here skips the clear at the end, so the paths recorded so far remain for
            // the next write.
            return;
        }
        // Depth bounds the recursion. With depth 2, referenced resources are written by writers of
        // depth 1, and their own references by writers of depth 0, which write but follow nothing
        // further.
        if (depth > 0)
        {
            // clean the cached data to make sure that
            // same data elements will be written multiple times within one response
            responseWriter.clearCachedData();
            responseWriter.getTableWriter().clearCachedData();

            // write only not visited paths (for avoiding endless loop)
            // for all columnNames of current element
            for (Set<URIPath> paths : dataByColumn.values())
            {
                for (URIPath path : paths)
                {
                    try
                    {
                        // add returns false for a path already included elsewhere in this
                        // response, so that path is skipped.
                        if (visitedPaths.add(path))
                        {
                            // The cast requires each referenced path to resolve to a container
                            // resource definition.
                            final ContainerResourceDefinition resourceDefinition = (ContainerResourceDefinition) ResourceRequestUtil.resolveResourceDefinition(
                                    resourceDefinitionRoot, path, referenceContext, false);

                            // The nested writer wraps the same underlying writer, so included data
                            // lands in the one response, and it reuses the columns, handler and
                            // visited set.
                            IncludingTableWriter tableWriter = new IncludingTableWriter(referenceContext, resourceDefinitionRoot, responseWriter, resourceDefinition,
                                    depth - 1, columnNames, includedColumnHandler, visitedPaths);
                            includedColumnHandler.collectDataForReferencedResource(tableWriter, resourceDefinition, path);
                            tableWriter.write(false /*no info data*/);

                            // see above
                            responseWriter.clearCachedData();
                            responseWriter.getTableWriter().clearCachedData();
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure while resolving, collecting or writing any path aborts the
                        // whole write as an unchecked exception. Later paths are not processed and
                        // the recorded paths are not cleared.
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }

        dataByColumn.clear();
    }

    ResponseWriter getWrappedWriter()
    {
        return responseWriter;
    }

    ContainerResourceDefinition getContainerResourceDefinition()
    {
        return containerDefinition;
    }

    Set<String> getColumnNames()
    {
        return columnNames;
    }

    int getDepth()
    {
        return depth;
    }

    IncludedColumnHandler getIncludedColumnHandler()
    {
        return includedColumnHandler;
    }

    ResourceDefinitionRoot getResourceDefinitionRoot()
    {
        return resourceDefinitionRoot;
    }

    RepositoryKey getReferenceContext()
    {
        return referenceContext;
    }

    Set<URIPath> getVisitedPaths()
    {
        return visitedPaths;
    }

    /**
     * The third callback argument receives the referenced path itself.
     */
    @FunctionalInterface
    public interface IncludedColumnHandler
    {
        /**
         * Call back method that gets called for each referenced path found in the included columns.
         * The callback should collect the data using the given ResponseWriter.
         */
        void collectDataForReferencedResource(ResponseWriter writer, ContainerResourceDefinition resourceDefinition, URIPath columnName) throws Exception;
    }

    static final class IncludingTableWriter extends AbstractIncludingColumnsWriter
    {
        private IncludingTableWriter tableWriter;

        IncludingTableWriter(RepositoryKey referenceContext, ResourceDefinitionRoot resourceDefinitionRoot,
                             ResponseWriter wrappedWriter, ContainerResourceDefinition containerDefinition,
                             int depth, Set<String> columnsToInclude, IncludedColumnHandler callback,
                             Set<URIPath> visitedPaths)
        {
            super(referenceContext, resourceDefinitionRoot, wrappedWriter, containerDefinition, depth, columnsToInclude, callback, visitedPaths);
        }

        protected void doSetColumns(List<Field> list)
        {
        }

        @Override
        public ResponseWriter getTableWriter()
        {
            // Lazily wraps the table writer of the wrapped writer
            if (tableWriter == null)
            {
                // Created once and then reused. It copies this writer's depth and shares its
                // visited set, so table rows follow the same limits.
                tableWriter = new IncludingTableWriter(getReferenceContext(), getResourceDefinitionRoot(), getWrappedWriter().getTableWriter(),
                                                       getContainerResourceDefinition(), getDepth(), getColumnNames(), getIncludedColumnHandler(), getVisitedPaths());
            }
            return tableWriter;
        }

        /**
         * With infoMessage true, only the wrapped writer is written. Nested writes pass false, so
         * they follow references.
         */
        @Override
        protected boolean writeReferencedData(boolean infoMessage)
        {
            // We shouldn't write info messages twice
            return !infoMessage;
        }
    }

    // Key made of a column name and its data structure entries.
    static final class ColumnSetKey
    {
        private final String column;
        private final DataStructureEntriesProvider entries;

        ColumnSetKey(String column, DataStructureEntriesProvider entries)
        {
            this.column = column;
            this.entries = entries;
        }

        /**
         * Equality uses both column and entries, consistent with hashCode. A null column or
         * entries would throw NullPointerException in either method.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ColumnSetKey that = (ColumnSetKey) o;
            return column.equals(that.column) && entries.equals(that.entries);
        }

        @Override
        public int hashCode()
        {
            int result = column.hashCode();
            result = 31 * result + entries.hashCode();
            return result;
        }
    }
}
