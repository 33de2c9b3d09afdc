package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.text.JTextComponent;

/**
 * Transferableから取り出すデータの型を選択します。
 */
public interface TransferableTypeSelector {
	/**
	 * 引数Transferableから吸い上げるためのオブジェクトが含まれているかをチェックします。
	 * 
	 * @param trans
	 *            チェックするTransferableを渡してください。
	 * @return 含まれている型からオブジェクトを吸い上げるための{@link TransferableFinder}が返されます。
	 *         該当する型が無い場合はnullが返されます。
	 * @throws IOException
	 *             入出力エラーが発生した場合例外を投げます。
	 * @throws UnsupportedFlavorException
	 *             フレーバーがサポートされていない場合に例外を投げます。
	 */
	public TransferableFinder selectType(Transferable trans)
			throws IOException, UnsupportedFlavorException;
	
	public JTextComponent getPasteTextArea();


}
