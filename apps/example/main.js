// Example app. Globals: window (JSWindow), document (JSDocument), beitel (JSAppBeitel).
var ui = Packages.jp.drarelor.treeeditor.plugin.ui;
var swing = Packages.javax.swing;

// A menu item that adds nodes: all the edits of one call undo as one step.
window.menu.edit.appendChild(window.menu.createMenuItem("Add example nodes", function () {
	var node = document.createTreeNode("Example");
	document.rootNode.appendChild(node);
	node.appendChild(document.createTreeNode("one"));
	node.appendChild(document.createTreeNode("two"));
}));

// A custom file type: a plain text outline, one node per line, one tab per level.
var formats = window.formatManager;
var outline = formats.createFileType("Text outline (*.txt)", ".txt");
outline.loadCallback = function (ctx) {
	var model = ctx.createModel();
	var lines = String(ctx.readText()).split(/\r?\n/);
	var stack = [];
	for (var i = 0; i < lines.length; i++) {
		if (lines[i] == "")
			continue;
		var depth = lines[i].match(/^\t*/)[0].length;
		var node = model.createTreeNode(lines[i].substring(depth));
		if (stack.length > 0) {
			// the first line is the root; a line goes under the last line one tab less deep
			depth = Math.max(1, Math.min(depth, stack.length));
			stack[depth - 1].appendChild(node);
			stack.length = depth;
		}
		stack.push(node);
	}
	model.rootNode = stack.length > 0 ? stack[0] : model.createTreeNode("");
};
outline.saveCallback = function (ctx) {
	var out = [];
	function walk(node, tabs) {
		out.push(tabs + node.text);
		var children = node.childNodes;
		for (var i = 0; i < children.length; i++)
			walk(children[i], tabs + "\t");
	}
	walk(ctx.rootNode, "");
	ctx.writeText(out.join("\n") + "\n");
};
formats.addFileType(outline);

// The search-results table (003_ui) in the option panel: the nodes whose text holds a word.
var result = new ui.SearchResult();
var pane = null;
var word = null;
function search() {
	var panel = window.core.treeEditorPanel;
	result.clear();
	(function walk(node) {
		if (String(node.getText()).indexOf(word) >= 0)
			result.addItem(new ui.DefaultSearchItem(panel, node));
		for (var i = 0; i < node.getChildrenCount(); i++)
			walk(node.getChild(i));
	})(window.core.rootNode);
	if (pane == null) {
		pane = new swing.JScrollPane(new ui.SearchTable(panel, result));
		var options = window.core.optionPanel;
		options.add(pane, java.awt.BorderLayout.CENTER);
		options.revalidate();
		options.getParent().setDividerLocation(0.7);
	}
}
window.menu.edit.appendChild(window.menu.createMenuItem("Find word...", function () {
	var w = swing.JOptionPane.showInputDialog(window.swingFrame, "Word:");
	if (w != null && w != "") {
		word = String(w);
		search();
	}
}));

// Event handlers: keep the results up to date, and take the table away when the app detaches.
document.onnodechange = function (e) {
	if (word != null)
		search();
};
document.onpropchange = function (e) {
	if (word != null && e.property == 1) // 1: the node's text
		search();
};
beitel.ondetach = function (e) {
	if (pane != null) {
		var options = window.core.optionPanel;
		options.remove(pane);
		options.revalidate();
		options.repaint();
		options.getParent().setDividerLocation(1.0);
	}
};
