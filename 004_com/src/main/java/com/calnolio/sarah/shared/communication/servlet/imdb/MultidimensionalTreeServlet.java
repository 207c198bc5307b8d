/*
 * Declares remote calls for trees that vary along TreeDimension values: reading the element chosen
 * for one dimension, reading the URIPath of every dimension, and two createMultidimensionalTree
 * overloads that both start from a template tree OID.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

@Servlet(820)
public interface MultidimensionalTreeServlet extends PackagedResponseServlet {

    /**
     * Returns one long for a single dimension; readDimensions returns the paths for all dimensions
     * of the same tree at once.
     */
    @MethodKey(823)
    @Read
    long readDimensionElement(long varyingTreeOID, @NotNull TreeDimension treeDimension) throws ServerAccessException;

    @MethodKey(824)
    @Read
    @NotNull
    Map<TreeDimension, URIPath> readDimensions(long varyingTreeOID) throws ServerAccessException;

    /**
     * This overload takes a concrete ID per dimension and returns the created view; the other
     * takes the dimension array and a Name and returns nothing.
     */
    @MethodKey(916)
    @Create
    @NotNull
    IdentifiableView createMultidimensionalTree(long templateTreeOID,
            Map<TreeDimension, Long> dimensionIDsByDimension) throws ServerAccessException;

    @MethodKey(1640)
    @Create
    void createMultidimensionalTree(long templateTreeOID, @NotNull TreeDimension[] allDimensions, Name name)
            throws ServerAccessException;

}
