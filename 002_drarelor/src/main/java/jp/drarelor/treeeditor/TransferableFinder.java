/*
 * Extracts an object from a clipboard or drag Transferable; failures to read surface as
 * IOException or UnsupportedFlavorException.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public interface TransferableFinder {

	public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException;
}
