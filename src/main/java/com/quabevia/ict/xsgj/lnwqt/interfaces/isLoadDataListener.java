/*
 * A one-method callback through which an implementer is told that a data load has completed.
 */
package com.quabevia.ict.xsgj.lnwqt.interfaces;

public interface isLoadDataListener {

	void loadComplete();

}
