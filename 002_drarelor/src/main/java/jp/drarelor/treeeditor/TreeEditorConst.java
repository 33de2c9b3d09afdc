/*
 * A fixed table of four formatters applied to a node's number: plain with a dot, in parentheses,
 * and lower- or upper-case letters with a dot.
 */
package jp.drarelor.treeeditor;

/**
 * 節番号の書式です。TreeNode.getType() で選ばれ、TreeNode.getNumber() を書式化します。
 */
public class TreeEditorConst {

	public interface Formatter {
		public String execute(TreeNode node);
	}

	public static final Formatter[] FORMATTA = {
		node -> node.getNumber() + ".",
		node -> "(" + node.getNumber() + ")",
		node -> alpha(node.getNumber(), 'a') + ".",
		node -> alpha(node.getNumber(), 'A') + ".",
	};

	// 1 -> a, 26 -> z, 27 -> aa
	private static String alpha(int number, char base) {
		StringBuilder sb = new StringBuilder();
		// Bijective base 26: for 28, (28 - 1) % 26 = 1 prepends b, n becomes 27 / 26 = 1, which
		// prepends a, giving ab; 0 or a negative number gives an empty string.
		for (int n = number; n > 0; n = (n - 1) / 26)
			sb.insert(0, (char)(base + (n - 1) % 26));
		return sb.toString();
	}
}
