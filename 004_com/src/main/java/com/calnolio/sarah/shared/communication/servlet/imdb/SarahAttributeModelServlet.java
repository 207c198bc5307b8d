package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

import calnolio.service.excel.ExcelVersion;

import org.jetbrains.annotations.NotNull;

@Servlet(810)
public interface SarahAttributeModelServlet extends PackagedResponseServlet {

	/**
	 * Exports the attributable dimensions specified in the corresponding parameter into a resource that can be opened (downloaded) with the corresponding application.
	 * If the version flag indicates a new format (xlsx), the values of the extended library are emitted into the exilfe file.
	 *
	 * @param dimensionsToInclude
	 *        The <code>List</code> giving the dimensions to include into the export.
	 * @param excelVersion indicates which format to use
	 * @return The path (including the model file name) to the resource where the file is stored.
	 */
	@ExecuteReading
	@MethodKey(784)
	@NotNull String executeReadingExportAttributes(@NotNull List<AttributableDimensionType> dimensionsToInclude, @NotNull ExcelVersion excelVersion) throws ServerAccessException;

	/**
	 *
	 * @param modifiedRefObjects mapping from the reference objects OID to a mapping of dimension identifier to attribute value
	 * @param contentAsCsvFileZip zip file containing the original excel file converted to csv
	 * @return a result document for the import which show warnings and errors, which occurred during the import process
	 */
	@ExecuteWriting
	@MethodKey(786)
	@NotNull MediaDocument executeWritingImportAttributes(@NotNull Map<Long, Map<String, String>> modifiedRefObjects, String contentAsCsvFileZip) throws ServerAccessException;


	/**
	 * @param parentOid the oid of the (library section) model in which the attribute will be created
	 * @param dimensionType the type of the attribute to be created
	 * @param identifier the attribute identifier
	 * @param name the language specific names
	 * @param symbol the symbol
	 * @param isLibraryValue determines whether this is a library attribute or not
	 */
	@Create
	@MethodKey(1101)
	void createAttribute(long parentOid, byte dimensionType, String identifier, Name name,
						 @NotNull Symbol symbol, boolean isLibraryValue)throws ServerAccessException;

}
