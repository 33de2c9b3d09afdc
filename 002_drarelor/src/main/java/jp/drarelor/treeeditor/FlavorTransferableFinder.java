/*
 * Pulls data out of a Transferable by trying a fixed list of flavors in their given order,
 * returning the first supported flavor's data, or null if none match.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class FlavorTransferableFinder implements TransferableFinder {
	private DataFlavor[] selectedFlavors;
	
	/**
	 * A null array is rejected. The array's order sets the priority.
	 */
	public FlavorTransferableFinder(DataFlavor[] selectedFlavors) {
		if (selectedFlavors == null) {
			throw new IllegalArgumentException();
		}
		
		this.selectedFlavors = selectedFlavors;
	}
	
	@Override
	public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
		if (trans == null) {
			throw new IllegalArgumentException();
		}
		// Earlier flavors win. An empty array always yields null.
		for (int i = 0; i < selectedFlavors.length; i ++) {
			DataFlavor flavor = selectedFlavors[i];
			if (trans.isDataFlavorSupported(flavor)) {
				// Exceptions from getTransferData propagate to the caller.
				return trans.getTransferData(flavor);
			}
		}
		return null;
	}

}
