// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: the view model of an explorer, from a root node.
package com.calnolio.lisa.applicationframe.section.explorer;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

public abstract class AbstractExplorerViewModel extends AbstractLNTreeTableViewModel implements ExplorerViewModel {

	private final ExplorerContext explorerContext;

	protected AbstractExplorerViewModel(Object root) {
		this(root, null);
	}

	protected AbstractExplorerViewModel(Object root, ExplorerContext explorerContext) {
		super(root);
		this.explorerContext = explorerContext;
	}

	public ExplorerContext getExplorerContext() {
		return explorerContext;
	}

	/** The context of the explorer the model is shown in. */
	public ExplorerContext getContext() {
		return explorerContext;
	}
}
