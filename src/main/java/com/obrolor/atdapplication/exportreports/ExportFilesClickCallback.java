/*
 * Callback for a tap on a File and a long press with its position.
 */
package com.obrolor.atdapplication.exportreports;

import java.io.File;

public interface ExportFilesClickCallback {
	void onClick(File file);
	boolean onLongClick(int pos, File file);
}
