/*
 * Chooses, once, a platform object that says whether a configured platform name refers to the
 * running system. getInstance creates a Mac OS X variant, which accepts only "macosx", or a
 * fallback that accepts no name; both throw IllegalArgumentException for null.
 */
package jp.drarelor.tarp.desktop;

import jp.drarelor.tarp.desktop.config.Platform;

import org.apache.commons.lang3.SystemUtils;

public abstract class OS implements Platform {
    
    private static OS instance = null;
    
    public static OS getInstance() {
        if (instance == null) {
            // Commons Lang sets this flag from the os.name system property, so the choice is fixed
            // for the process.
            if (SystemUtils.IS_OS_MAC_OSX) {
               instance = new MacOSX();
            } else {
                instance = new OtherOS();
            }
        }
        return instance;
    }

    private static class MacOSX extends OS {
        public MacOSX() {
        }

        /* (non-Javadoc)
         * @see jp.drarelor.tarp.desktop.config.Platform#nameMatches(java.lang.String)
         */
        public boolean nameMatches(String name) {
            if (name == null)
                throw new IllegalArgumentException();
            if (name.equals("macosx"))
                return true;
            return false;
        }        
    }
    
    private static class OtherOS extends OS {
        public OtherOS() {
        }
        /* (non-Javadoc)
         * @see jp.drarelor.tarp.desktop.config.Platform#nameMatches(java.lang.String)
         */
        public boolean nameMatches(String name) {
            if (name == null)
                throw new IllegalArgumentException();
            // Even "macosx" fails here, so Mac-only settings never apply elsewhere.
            return false;
        }
    }

    /**
     * Protected, so only the nested variants can construct instances.
     */
    protected OS() {
    }
}
