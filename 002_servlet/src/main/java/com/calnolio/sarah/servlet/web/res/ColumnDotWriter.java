package com.calnolio.sarah.servlet.web.res;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.RQLWhereConditionInterpreter;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Writes dotted columns such as "parent.name": a column holding the URIPath of another resource is
 * followed, the named columns of that resource are read through the handler, and their values are
 * written under the dotted names next to the plain columns.
 */
final class ColumnDotWriter extends ResponseWriter
{
    private final RepositoryKey repositoryKey;
    private final ResponseWriter responseWriter;
    private final ResourceDefinitionRoot resourceDefinitionRoot;
    private final ContainerResourceDefinition columnDefinition;
    private final DottedColumnHandler dottedColumnHandler;
    private final List<String> dottedColumnNames;
    @Nullable
    private final RQLWhereConditionInterpreter interpreter;
    /**
     * For each referencing column the names read from the referenced resource, e.g. "parent" ->
     * ["name", "owner.name"] for the columns "parent.name" and "parent.owner.name".
     */
    private final Map<String, List<String>> subColumnsByColumn = new LinkedHashMap<>();
    private ColumnDotWriter tableWriter;

    ColumnDotWriter(RepositoryKey repositoryKey, ResponseWriter responseWriter, ResourceDefinitionRoot resourceDefinitionRoot,
                    ContainerResourceDefinition columnDefinition, DottedColumnHandler dottedColumnHandler, List<String> dottedColumnNames,
                    @Nullable RQLWhereConditionInterpreter interpreter)
    {
        this.repositoryKey = repositoryKey;
        this.responseWriter = responseWriter;
        this.resourceDefinitionRoot = resourceDefinitionRoot;
        this.columnDefinition = columnDefinition;
        this.dottedColumnHandler = dottedColumnHandler;
        this.dottedColumnNames = dottedColumnNames;
        this.interpreter = interpreter;
        for (String name : dottedColumnNames)
        {
            int dot = name.indexOf('.');
            if (dot > 0 && dot < name.length() - 1)
            {
                subColumnsByColumn.computeIfAbsent(name.substring(0, dot), k -> new ArrayList<>()).add(name.substring(dot + 1));
            }
        }
    }

    @Override
    public void setData(DataField field, Data data)
    {
        responseWriter.setData(field, data);
        for (String name : (Collection<String>) (Collection) field.getCurrentAndLegacyNames())
        {
            List<String> subColumns = subColumnsByColumn.get(name);
            if (subColumns != null && data instanceof URIPath && !data.isNIL())
            {
                writeReferencedColumns(name, (URIPath) data, subColumns);
            }
        }
    }

    /**
     * Reads the sub columns of the resource at the given path and writes each value found under
     * its dotted name.
     */
    private void writeReferencedColumns(String columnName, URIPath path, List<String> subColumns)
    {
        try
        {
            ResourceDefinition definition = ResourceRequestUtil.resolveResourceDefinition(resourceDefinitionRoot, path, repositoryKey, false);
            if (!(definition instanceof ContainerResourceDefinition))
            {
                return;
            }
            MessageDataWriter collector = new MessageDataWriter();
            dottedColumnHandler.writeDottedColumns(collector, (ContainerResourceDefinition) definition, path, subColumns);
            for (String subColumn : subColumns)
            {
                Data value = collector.getData(subColumn);
                if (value != null)
                {
                    responseWriter.setData(DataField.valueOf(columnName + "." + subColumn, value.getDataType(), false), value);
                }
            }
        }
        catch (Exception ex)
        {
            // Like the including writer, a failed reference aborts the whole write.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void write(boolean infoMessage)
    {
        responseWriter.write(infoMessage);
    }

    @Override
    public ResponseWriter getTableWriter()
    {
        if (tableWriter == null)
        {
            tableWriter = new ColumnDotWriter(repositoryKey, responseWriter.getTableWriter(), resourceDefinitionRoot, columnDefinition,
                                              dottedColumnHandler, dottedColumnNames, interpreter);
        }
        return tableWriter;
    }

    protected void doSetColumns(List<Field> columns)
    {
        responseWriter.setColumns(columns.toArray(new Field[columns.size()]));
    }

    /**
     * Reads the given columns of the resource at targetReference into the given writer.
     */
    @FunctionalInterface
    interface DottedColumnHandler
    {
        void writeDottedColumns(ResponseWriter responseWriter, ContainerResourceDefinition columnDefinition, URIPath targetReference,
                                List<String> columnNames) throws Exception;
    }
}
