/*
 * A Transferable that holds resources, which dispose releases after the transfer.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;

public interface DisposableTransferable extends Transferable {

	public void dispose();
}
