/*
 * Tests the application class loader with the archive under lib, first as a source of resources
 * and then as the parent of further loaders that read a jar taken out of that archive. The first
 * half checks that a resource from the added archive gets a jar URL into it, loads as properties
 * and is listed exactly once. The second half loads classes in two sibling loaders that share one
 * parent and one temporary jar.
 */
package jp.drarelor.treeeditor.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.js.AppClassLoader;

import junit.framework.TestCase;

/**
 * Test of app class loader.
 *
 */
public class AppClassLoaderTest extends TestCase {

    /**
     * Test of adding an archive file.
     */
    public void testAdd() throws Exception {
        AppClassLoader cl = new AppClassLoader(this.getClass().getClassLoader());

        // The path is relative, so lib must sit under the working directory when the test runs.
        cl.addFile(new File("lib/beitel-opml-0.1.zip"));

        URL url = cl.getResource("package.properties");
        assertNotNull(url);

        System.out.println("URL: " + url);

        String foundURL = url.toString();
        // The jar:file: prefix and the archive suffix show that the resource was read from the
        // added archive and not from the parent loader.
        assertTrue(foundURL.startsWith("jar:file:/"));
        assertTrue(foundURL.endsWith("/lib/beitel-opml-0.1.zip!/package.properties"));

        Properties props = new Properties();
        try (InputStream propsIn = cl.getResourceAsStream("package.properties")) {
            props.load(propsIn);
        }
        assertEquals(props.getProperty("package.id"), "jp.drarelor.beitel.app.opml");

        Enumeration<URL> urls = cl.getResources("package.properties");
        assertNotNull(urls);
        assertTrue(urls.hasMoreElements());
        foundURL = urls.nextElement().toString();
        assertTrue(foundURL.startsWith("jar:file:/"));
        assertTrue(foundURL.endsWith("/lib/beitel-opml-0.1.zip!/package.properties"));
        // Exactly one match is required, so nothing else visible through the parent loader may
        // expose a package.properties at its root.
        assertFalse(urls.hasMoreElements());

        cl.dispose();
        cl = null;


        File tmpf = File.createTempFile("testappcl", ".jar");
        InputStream in = null;
        OutputStream out = null;
        try {
            tmpf.deleteOnExit();

            AppClassLoader cl1 = new AppClassLoader(this.getClass().getClassLoader());
            cl1.addFile(new File("lib/beitel-opml-0.1.zip"));
            in = cl1.getResourceAsStream("beitel-opml.jar");
            // The jar is an entry inside the archive, so it is written out to a temp file, which
            // cl2 and cl3 then take as a plain file.
            out = new FileOutputStream(tmpf);
            TreeNodeDataManager.copy(in, out);

            AppClassLoader cl2 = new AppClassLoader(cl1);
            cl2.addFile(tmpf);
            Class testcl = cl2.loadClass("jp.drarelor.beitel.app.opml.OPMLWriter");
            Object testobj = testcl.newInstance();
            assertNotNull(testobj);
            cl2.loadClass("jp.drarelor.beitel.app.opml.OPMLReader");

            // cl3 has the same parent and the same jar as cl2, so the same class names are loaded
            // through two sibling loaders, and cl2 is used again once cl3 has loaded its classes.
            AppClassLoader cl3 = new AppClassLoader(cl1);
            cl3.addFile(tmpf);
            Class testcl2 = cl3.loadClass("jp.drarelor.beitel.app.opml.OPMLWriter");
            Object testobj2 = testcl2.newInstance();
            assertNotNull(testobj2);
            cl3.loadClass("jp.drarelor.beitel.app.opml.OPMLReader");

            cl2.loadClass("jp.drarelor.beitel.app.opml.OPMLReader");

            cl1.dispose();
            cl1 = null;
            cl2.dispose();
            cl2 = null;
            cl3.dispose();
            cl3 = null;

        } finally {
            // The streams are closed before the delete is tried, and deleteOnExit stays in place
            // in case delete returns false.
            TreeNodeDataManager.close(in);
            in = null;
            TreeNodeDataManager.close(out);
            out = null;
            tmpf.delete();
            tmpf = null;
        }
    }
}
