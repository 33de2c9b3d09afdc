// Stand-in for appletk's application-event registry (jp.drarelor.appletk, not served by any registry):
// hands the desktop's open-file and quit events to the handler where java.awt.Desktop supports them.
package jp.drarelor.appletk;

import java.awt.Desktop;
import java.io.File;

public class ApplicationRegistry {

	private static final ApplicationRegistry instance = new ApplicationRegistry();

	public static ApplicationRegistry getDefault() {
		return instance;
	}

	public void register(final ApplicationHandler handler) {
		if (handler == null)
			throw new IllegalArgumentException();
		if (!Desktop.isDesktopSupported())
			return;
		Desktop desktop = Desktop.getDesktop();
		if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE))
			desktop.setOpenFileHandler(e -> {
				for (File file : e.getFiles())
					handler.openFile(file);
			});
		if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
			desktop.setQuitHandler((e, response) -> {
				if (handler.quit())
					response.performQuit();
				else
					response.cancelQuit();
			});
	}
}
