package com.calnolio.sarah.servlet.web.res;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.uri.URIPath;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

/**
 * The top writer of a read: passes the columns and rows of the target resource on to the wrapped
 * writer and, after each row, writes the resources referenced in the included columns.
 */
final class ResourceColumnWriter extends AbstractIncludingColumnsWriter
{
    private IncludingTableWriter tableWriter;

    ResourceColumnWriter(RepositoryKey referenceContext, ResponseWriter wrappedWriter, ContainerResourceDefinition containerDefinition,
                         URIPath targetReference, IncludedColumnHandler includedColumnHandler, ResourceDefinitionRoot resourceDefinitionRoot,
                         IncludingSpec includingSpec)
    {
        super(referenceContext, resourceDefinitionRoot, wrappedWriter, containerDefinition, includingSpec.getLevels(),
              includingSpec.getColumnNames(), includedColumnHandler, visitedStartingWith(targetReference));
    }

    /**
     * The target itself counts as visited, so a reference back to it is not written again.
     */
    private static Set<URIPath> visitedStartingWith(URIPath targetReference)
    {
        Set<URIPath> visitedPaths = new HashSet<>();
        visitedPaths.add(targetReference);
        return visitedPaths;
    }

    protected void doSetColumns(List<Field> columns)
    {
        getWrappedWriter().setColumns(columns.toArray(new Field[columns.size()]));
    }

    @Override
    public ResponseWriter getTableWriter()
    {
        if (tableWriter == null)
        {
            tableWriter = new IncludingTableWriter(getReferenceContext(), getResourceDefinitionRoot(), getWrappedWriter().getTableWriter(),
                                                   getContainerResourceDefinition(), getDepth(), getColumnNames(), getIncludedColumnHandler(), getVisitedPaths());
        }
        return tableWriter;
    }

    @Override
    protected boolean writeReferencedData(boolean infoMessage)
    {
        return true;
    }
}
