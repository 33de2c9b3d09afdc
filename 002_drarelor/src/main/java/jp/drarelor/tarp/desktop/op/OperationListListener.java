package jp.drarelor.tarp.desktop.op;

/**
 * {@link OperationList} の状態の変化を受け取ります。
 */
public interface OperationListListener {

    /**
     * @param prop {@link OperationList#PROP_DIRTY}: 更新状態が変わった
     */
    void propertyChanged(OperationList opList, int prop);
}
