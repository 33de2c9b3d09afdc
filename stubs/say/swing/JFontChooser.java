// Stand-in for say.swing.JFontChooser, the third-party font chooser (JFontChooser by Masahiko SAWAI),
// which no package registry here serves. Only the members that StyleSettingDialog calls:
// a modal dialog choosing a font family, a style and a size.
package say.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

public class JFontChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	private static final String[] STYLE_NAMES = { "標準", "太字", "斜体", "太字 斜体" };

	private JList<String> familyList;
	private JComboBox<String> styleBox = new JComboBox<String>(STYLE_NAMES);
	private SpinnerNumberModel sizeModel = new SpinnerNumberModel(12, 1, 200, 1);
	private JLabel sample = new JLabel("AaBbYyZz あいうえお 漢字", JLabel.CENTER);

	public JFontChooser() {
		super(new BorderLayout(8, 8));
		familyList = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		familyList.setVisibleRowCount(10);
		JPanel options = new JPanel(new GridLayout(2, 2, 4, 4));
		options.add(new JLabel("スタイル"));
		options.add(styleBox);
		options.add(new JLabel("サイズ"));
		options.add(new JSpinner(sizeModel));
		add(new JScrollPane(familyList), BorderLayout.CENTER);
		add(options, BorderLayout.EAST);
		add(sample, BorderLayout.SOUTH);
		familyList.addListSelectionListener(e -> updateSample());
		styleBox.addActionListener(e -> updateSample());
		sizeModel.addChangeListener(e -> updateSample());
		familyList.setSelectedIndex(0);
	}

	public void setSelectedFontFamily(String family) {
		familyList.setSelectedValue(family, true);
	}

	public void setSelectedFontStyle(int style) {
		styleBox.setSelectedIndex(style & (Font.BOLD | Font.ITALIC));
	}

	public void setSelectedFontSize(int size) {
		sizeModel.setValue(Integer.valueOf(Math.max(1, Math.min(200, size))));
	}

	public String getSelectedFontFamily() {
		return familyList.getSelectedValue();
	}

	/** @return Font.PLAIN, Font.BOLD, Font.ITALIC or both */
	public int getSelectedFontStyle() {
		return styleBox.getSelectedIndex();
	}

	public int getSelectedFontSize() {
		return sizeModel.getNumber().intValue();
	}

	/**
	 * Shows the modal chooser dialog.
	 * @return {@link #OK_OPTION} or {@link #CANCEL_OPTION}
	 */
	public int showDialog(Component parent) {
		int ret = JOptionPane.showConfirmDialog(parent, this, "フォントの選択",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Closing the dialog without pressing a button also gives CANCEL_OPTION here; this stub
		// has no ERROR_OPTION (-1), which the real JFontChooser defines and returns when the
		// dialog fails.
		return ret == JOptionPane.OK_OPTION ? OK_OPTION : CANCEL_OPTION;
	}

	private void updateSample() {
		String family = getSelectedFontFamily();
		if (family != null)
			sample.setFont(new Font(family, getSelectedFontStyle(), getSelectedFontSize()));
	}
}
