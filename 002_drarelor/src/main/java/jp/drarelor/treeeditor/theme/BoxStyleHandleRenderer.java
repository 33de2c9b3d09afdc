package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.config.HandleColor;

/**
 * 四角形のハンドル(子があれば折りたたみ時に +、展開時に -)を描画します。
 */
public class BoxStyleHandleRenderer implements HandleRenderer {

	public String getName() {
		return "四角形";
	}

	public Dimension getSize() {
		return new Dimension(13, 13);
	}

	public void paint(Graphics2D g, Rectangle r, HandleColor color, int panelType,
			boolean hasChildren, boolean expanded) {
		int inset = panelType == TYPE_TEXT ? 2 : 0;
		int x = r.x + inset;
		int y = r.y + inset;
		int w = r.width - inset * 2 - 1;
		int h = r.height - inset * 2 - 1;

		g.setPaint(new GradientPaint(x, y, color.getBackground1(), x, y + h, color.getBackground2()));
		g.fillRect(x, y, w, h);
		g.setColor(color.getFaceHighlight());
		g.drawLine(x + 1, y + 1, x + w - 1, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + h - 1);
		g.setColor(color.getFaceShadow());
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		g.setColor(color.getBorder());
		g.drawRect(x, y, w, h);
		if (hasChildren) {
			g.drawLine(x + 3, y + h / 2, x + w - 3, y + h / 2);
			if (!expanded)
				g.drawLine(x + w / 2, y + 3, x + w / 2, y + h - 3);
		}
	}
}
