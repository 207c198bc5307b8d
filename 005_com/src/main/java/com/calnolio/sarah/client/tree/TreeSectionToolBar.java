/*
 * Tool bar for a tree section that keeps the data model generator class and the tree section key
 * for subclasses. By default it searches the section scoped to the object ID of the tree section
 * key.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.search.SearchProvider;
import com.calnolio.sarah.client.misc.SectionSearchProvider;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

/**
 * The main section tool bar to a tree view.
 */
public class TreeSectionToolBar extends ExplorerDetailSectionToolBar
{
	private final Class<? extends DataModelGenerator> generatorClass;
	private final ObjectDataModelGeneratorParameter treeSectionKey;

	public TreeSectionToolBar(DefaultExplorerDetailSection section, Class<? extends DataModelGenerator> generatorClass,
			ObjectDataModelGeneratorParameter treeSectionKey)
	{
		// The default search provider is built from the same key before the fields are set.
		this(section, generatorClass, treeSectionKey, createSearchProvider(section, treeSectionKey));
	}

	public TreeSectionToolBar(DefaultExplorerDetailSection section, Class<? extends DataModelGenerator> generatorClass,
			ObjectDataModelGeneratorParameter treeSectionKey, SearchProvider searchProvider)
	{
		super(section, searchProvider);

		this.generatorClass = generatorClass;
		this.treeSectionKey = treeSectionKey;
	}

	private static SearchProvider createSearchProvider(DefaultExplorerDetailSection section,
			ObjectDataModelGeneratorParameter treeSectionKey)
	{
		// The supplier creates a new object-ID search parameter each time the provider asks for
		// one.
		return new SectionSearchProvider(section, () -> new SearchContext.ObjectIDSearchParameter(treeSectionKey.getObjectID()));
	}

	/**
	 * These accessors are final, so subclasses can read these values but cannot redefine how they
	 * are obtained.
	 */
	protected final ObjectDataModelGeneratorParameter getTreeSectionKey()
	{
		return this.treeSectionKey;
	}

	protected final Class<? extends DataModelGenerator> getGeneratorClazz()
	{
		return this.generatorClass;
	}
}
