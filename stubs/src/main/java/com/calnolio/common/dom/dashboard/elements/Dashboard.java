// Stand-in for the maker's library com.calnolio.common: Dashboard with the members the project calls, values held in memory.
package com.calnolio.common.dom.dashboard.elements;

public class Dashboard extends com.calnolio.common.dom.base.node.AbstractDOMRootNode {
}
