/*
 * Receives taps on report folder rows, and long presses with their position.
 */
package com.obrolor.atdapplication.exportreports;

import java.io.File;

public interface ExportDirClickCallback {
	void onClick(File file);
	boolean onLongClick(int pos, File file);
}
