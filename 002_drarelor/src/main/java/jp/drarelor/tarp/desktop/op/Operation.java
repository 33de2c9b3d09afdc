package jp.drarelor.tarp.desktop.op;

/**
 * 取り消しのできる操作です。{@link OperationList} が実行, 取り消し, やり直しを行います。
 * 操作は終わったときに渡されたハンドラを一度呼びます (フォーカスの移動を待つなど, 後から呼んでもかまいません)。
 */
public interface Operation {

    /**
     * 操作の完了を受け取るハンドラです。
     */
    public interface OnFinishHandler {
        void finished(Operation op);
    }

    /**
     * 操作を実行します。取り消しの後のやり直しでも呼ばれます。
     */
    void execute(OnFinishHandler handler);

    /**
     * 実行した操作を取り消します。
     */
    void undo(OnFinishHandler handler);

    /**
     * 同じ操作を現在の状態にもう一度行う新しい操作を作ります。
     * 
     * @return 繰り返しの操作, 繰り返せないならnull
     */
    Operation createRepeat();
}
