// Stand-in for appletk's application-event handler type (jp.drarelor.appletk, not served by any registry).
package jp.drarelor.appletk;

import java.io.File;

public interface ApplicationHandler {

	/** The desktop asks the program to open a file. */
	void openFile(File file);

	/** The desktop asks the program to quit; true lets it quit. */
	boolean quit();
}
