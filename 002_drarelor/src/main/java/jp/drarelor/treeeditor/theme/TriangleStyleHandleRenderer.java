/*
 * Paints a tree handle into a given rectangle. It picks a circle, a downward triangle or a
 * rightward triangle from the child and expand flags, and fills it with a diagonal gradient
 * between the two background colors. Triangles then get highlight and shadow lines through
 * drawEdges, and every shape is outlined in the border color.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import jp.drarelor.treeeditor.config.HandleColor;

/**
 * 三角形のハンドル(展開時は下向き、折りたたみ時は右向き、子が無ければ丸)を描画します。
 */
public class TriangleStyleHandleRenderer implements HandleRenderer {

	public String getName() {
		return "三角形";
	}

	public Dimension getSize() {
		return new Dimension(14, 14);
	}

	public void paint(Graphics2D g, Rectangle r, HandleColor color, int panelType,
			boolean hasChildren, boolean expanded) {
		// 本文行は一回り小さく描く
		int inset = panelType == TYPE_TEXT ? 2 : 0;
		int x = r.x + inset;
		int y = r.y + inset;
		// The -1 keeps the shape inside the rectangle: a 14x14 rectangle on a text row gives w = h
		// = 14 - 4 - 1 = 9.
		int w = r.width - inset * 2 - 1;
		int h = r.height - inset * 2 - 1;

		Shape shape;
		if (!hasChildren) {
			// The circle is half the width and centered: for w = 13 it starts 3.25 in and is 6.5
			// across.
			shape = new Ellipse2D.Double(x + w / 4.0, y + h / 4.0, w / 2.0, h / 2.0);
		} else if (expanded) {
			// Downward triangle with its top edge one pixel below y and its tip at the bottom
			// center.
			shape = new Polygon(new int[] { x, x + w, x + w / 2 }, new int[] { y + 1, y + 1, y + h }, 3);
		} else {
			shape = new Polygon(new int[] { x + 1, x + w, x + 1 }, new int[] { y, y + h / 2, y + h }, 3);
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The gradient runs from the top-left corner to the bottom-right.
		g.setPaint(new GradientPaint(x, y, color.getBackground1(), x + w, y + h, color.getBackground2()));
		g.fill(shape);
		// 光の当たる辺と影の辺
		if (hasChildren && expanded) {
			// Highlight along the top edge and shadow down the right slope, each kept 3 pixels
			// inside.
			drawEdges(g, color, x + 3, y + 3, x + w - 3, y + 3, x + w - 3, y + 3, x + w / 2, y + h - 3);
		} else if (hasChildren) {
			// For the rightward triangle, highlight down the left edge and shadow along the lower
			// slope to the tip.
			drawEdges(g, color, x + 3, y + 3, x + 3, y + h - 3, x + 3, y + h - 3, x + w - 3, y + h / 2);
		}
		g.setColor(color.getBorder());
		g.draw(shape);
	}

	private void drawEdges(Graphics2D g, HandleColor color, int x1, int y1, int x2, int y2,
			int x3, int y3, int x4, int y4) {
		g.setColor(color.getFaceHighlight());
		g.drawLine(x1, y1, x2, y2);
		g.setColor(color.getFaceShadow());
		g.drawLine(x3, y3, x4, y4);
	}
}
