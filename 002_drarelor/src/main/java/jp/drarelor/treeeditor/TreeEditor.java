/*
 * Starts the tree editor application and tracks its open windows. main installs an exception
 * handler, loads the update-service loader from jars in lib through a private class loader,
 * configures the update singletons, and runs any pending zip expansion. It then opens one window
 * per command-line file, or a blank window if none of them loads. createNewFrame gives each window
 * its own Guice injector and adds it to a static list that exit and getOpenedFrame also use. The
 * methods that create frames, look them up or exit are synchronized on the class; getActiveFrames,
 * which lazily creates the list, is not.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scopes;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.appletk.ApplicationRegistry;
import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.DefaultApplicationHandler;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.js.ExtJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.DirectoryConfiguration;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.util.FileUtil;

public class TreeEditor {
	public static final String DEFAULT_UPDATE_SITE_URL = "https://updates.example/binaries/update-site.xml";
	public static final String MAIN_PACKAGE_ID         = "jp.drarelor.beitel";
	private static final File UPDATER_PROPS            = new File("updater.properties");
	private static final File LIB_DIR                  = new File("lib");
	private static final String UPDATE_SERVICE_LOADER_CLASSNAME =
			"jp.drarelor.treeeditor.updater.UpdateServiceLoaderImpl";
	private static final File APP_DIR                  = new File("apps");
	private static final File UPDATE_DIR               = new File("update");
	/**
	 * Created lazily by getActiveFrames; it holds each frame made by createNewFrame until exit
	 * removes it.
	 */
	private static ArrayList<TreeEditorFrame> activeFrames = null;

	public static void main(final String[] args) {
		try {
			// The handler is registered twice: as the default for all threads, and by class name
			// through the AWT property so exceptions on the event dispatch thread also reach it.
			System.setProperty("sun.awt.exception.handler",
					UncaughtExceptionHandler.class.getName());
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
			// Loaded first because the loader class comes only from the jars in lib, and the
			// update service built below depends on it.
			UpdateServiceLoader updateServiceLoader = loadUpdateServiceLoader();
			UpdaterProperties props = new UpdaterProperties(UPDATER_PROPS);
			UpdateServiceConfig.getInstance().setMainPackageId(MAIN_PACKAGE_ID);
			String mainUpdateSite = props.getMainUpdateSite();
			// A site given in updater.properties wins; otherwise the built-in default site is
			// used.
			if (mainUpdateSite == null) {
				mainUpdateSite = DEFAULT_UPDATE_SITE_URL;
			}
			URL url = new URL(mainUpdateSite);
			UpdateServiceConfig.getInstance().setMainUpdateSiteURL(url);
			DirectoryConfiguration.getInstance().setPluginsPath(APP_DIR.getPath());
			PackageConfig.getInstance().addPackageProperties(PackageConfig.
					findPackagePropertiesFromFiles(APP_DIR));
			UpdateService updateService = updateServiceLoader.getUpdateService(props,
					APP_DIR, UPDATE_DIR);
			Task expandZipTask =
					new ApplicationManager(updateService, APP_DIR).getExpandZipFilesTask();
			// A null task means there are no zip files to expand; otherwise it runs in a progress
			// dialog that has no owner, before any file is opened.
			if (expandZipTask != null) {
				ProgressDialog dlg = new ProgressDialog((Dialog) null);
				dlg.start(expandZipTask);
			}
			boolean opened = false;
			// This placeholder frame is always created. It either becomes the blank editor window
			// or is closed once a file window exists. For example, with args a and b that both
			// load, three frames are created, startFirstCheck runs once with the placeholder, and
			// the placeholder is closed.
			TreeEditorFrame frame = createNewFrame(updateServiceLoader, updateService);
			for (int i = 0; i < args.length; i++) {
				String path = args[i];
				if (startFrame(updateServiceLoader, updateService, path)) {
					if (!opened) {
						updateServiceLoader.startFirstCheck(frame);
					}
					opened = true;
				}
			}
			if (!opened) {
				frame.start(null, null, null, new DefaultFrameInitializer(), null);
				updateServiceLoader.startFirstCheck(frame);
			} else {
				frame.close(false);
			}
			ApplicationRegistry.getDefault().register(new DefaultApplicationHandler());
		} catch (Throwable e) {
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}

	public static synchronized TreeEditorFrame createNewFrame(
			final UpdateServiceLoader updateServiceLoader,
			final UpdateService updateService) {
		if (updateServiceLoader == null || updateService == null)
			throw new IllegalArgumentException();
		// A new injector per frame means each SINGLETON binding yields one context, component
		// maker and frame per window. The loader and update service are the same instances shared
		// by every window.
		Injector injector = Guice.createInjector(new Module() {
			@Override
			public void configure(final Binder binder) {
				binder.bind(UpdateServiceLoader.class).toInstance(updateServiceLoader);
				binder.bind(UpdateService.class).toInstance(updateService);
				binder.bind(TreeEditorContext.class).in(Scopes.SINGLETON);
				binder.bind(ComponentMaker.class).in(Scopes.SINGLETON);
				binder.bind(TreeEditorFrame.class).in(Scopes.SINGLETON);
			}
		});
		TreeEditorContext context = injector.getInstance(TreeEditorContext.class);
		// The component maker receives its injector before the frame is fetched, so the frame is
		// built with a working maker.
		context.getComponentMaker().setInjector(injector);
		TreeEditorFrame frame =
				injector.getInstance(TreeEditorFrame.class);
		getActiveFrames().add(frame);
		ApplicationManager appManager =
				new ApplicationManager(updateService, APP_DIR);
		// Listeners are added before notifyFrameCreated fires, so each app startup and the
		// ExtJSStartup added last see the creation event.
		JSStartup[] startups = appManager.prepareApps(frame);
		for (int i = 0; i < startups.length; i++) {
			frame.addTreeEditorFrameListener(startups[i]);
		}
		frame.addTreeEditorFrameListener(new ExtJSStartup(frame));
		try {
			frame.notifyFrameCreated();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return frame;
	}

	/**
	 * Removing a frame that is not in the list changes nothing, but the JVM still exits with
	 * status 0 whenever the list is empty afterwards.
	 */
	public static synchronized void exit(TreeEditorFrame source) {
		if (source == null)
			throw new IllegalArgumentException();
		ArrayList<TreeEditorFrame> frames = getActiveFrames();
		frames.remove(source);
		if (frames.size() == 0) {
			System.exit(0);
		}
	}

	public static boolean isOpened(TreeEditorFrame currentFrame, ModelLocation path)
	throws IOException{
		if (path == null)
			throw new IllegalArgumentException();
		TreeEditorFrame frame = getOpenedFrame(currentFrame, path);
		if (frame != null)
			return true;
		return false;
	}

	/**
	 * Frames are compared by their current file name, mapped through that frame's own model type
	 * manager into a location and tested with equals. currentFrame is skipped by identity, frames
	 * with no file are skipped, and the first match is returned; null means no other window has
	 * the location open.
	 */
	public static synchronized TreeEditorFrame getOpenedFrame(TreeEditorFrame currentFrame,
			ModelLocation path)
	throws IOException {
		if (path == null)
			throw new IllegalArgumentException();
		ArrayList<TreeEditorFrame> frames = getActiveFrames();
		for (int i = 0; i < frames.size(); i++) {
			TreeEditorFrame frame = frames.get(i);
			if (frame == currentFrame)
				continue;
			String currentPath = frame.getCurrentFilename();
			if (currentPath != null) {
				ModelLocation file =
						frame.getContext().getModelTypeManager().getLocation(currentPath);
				if (file.equals(path))
					return frame;
			}
		}
		return null;
	}

	public static ArrayList<TreeEditorFrame> getActiveFrames() {
		if (activeFrames == null) {
			activeFrames = new ArrayList<TreeEditorFrame>();
		}
		return activeFrames;
	}

	/**
	 * Returns true only if LoadTask reports the file was opened; otherwise the frame created here
	 * is closed and false is returned.
	 */
	private static boolean startFrame(
			final UpdateServiceLoader updateServiceLoader,
			final UpdateService updateService,
			String path) {
		if (updateServiceLoader == null || updateService == null || path == null)
			throw new IllegalArgumentException();
		// The path is made canonical before loading; if that fails, the error is shown and the
		// file counts as not opened.
		try {
			File file = new File(path);
			path = file.getCanonicalPath();
		} catch (IOException e) {
			new ExceptionDialog(e).show();
			return false;
		}
		TreeEditorFrame frame = createNewFrame(updateServiceLoader, updateService);
		LoadTask task = new LoadTask(3, frame, path, null);
		ProgressDialog dlg = new ProgressDialog(frame);
		dlg.start(task);
		boolean opened = task.isOpened();
		if (!opened)
			frame.close(false);
		return opened;
	}

	/**
	 * The class is loaded through a child of TreeEditor's own class loader, so the cast to
	 * UpdateServiceLoader resolves against the parent's copy of that type. The class is
	 * instantiated through its no-argument constructor.
	 */
	private static UpdateServiceLoader loadUpdateServiceLoader()
	throws IOException, IllegalAccessException, InstantiationException,
	ClassNotFoundException {
		AppClassLoader cl = getAppClassLoader(LIB_DIR);
		return (UpdateServiceLoader)cl.loadClass(UPDATE_SERVICE_LOADER_CLASSNAME).newInstance();
	}

	private static AppClassLoader getAppClassLoader(File appDir) throws IOException {
		if (appDir == null)
			throw new IllegalArgumentException();
		// Every jar that FileUtil.findFiles returns for the directory is added to the classpath,
		// and the directory itself becomes the only native library search path.
		List<File> jarFileList = FileUtil.findFiles(appDir, ".jar");
		AppClassLoader cl = new AppClassLoader(TreeEditor.class.getClassLoader());
		for (File jarFile : jarFileList) {
			cl.addFile(jarFile);
		}
		cl.setLibraryPaths(new File[] {appDir});
		return cl;
	}

	private static class AppClassLoader extends URLClassLoader {

		private File[] libraryPaths = null;

		public AppClassLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		public void addFile(File file) throws MalformedURLException {
			addURL(file.toURI().toURL());
		}

		public void setLibraryPaths(File[] libraryPaths) {
			this.libraryPaths = libraryPaths;
		}

		/**
		 * The library name is mapped to the platform file name, for example foo to libfoo.so on
		 * Linux or foo.dll on Windows. Each library directory is searched with the closure, and
		 * the first hit's absolute path is returned; with no paths or no hit, lookup falls back to
		 * the standard one.
		 */
		@Override
		protected String findLibrary(String libname) {
			if (libraryPaths == null)
				return super.findLibrary(libname);
			final String libfname = System.mapLibraryName(libname);
			for (File dir : libraryPaths) {
				List<File> libraryList = FileUtil.findFiles(dir,
						new TreeEditorAppClassLoaderClosure(this, libfname));
				if (!libraryList.isEmpty())
					return libraryList.get(0).getAbsolutePath();
			}
			return super.findLibrary(libname);
		}
	}
}
