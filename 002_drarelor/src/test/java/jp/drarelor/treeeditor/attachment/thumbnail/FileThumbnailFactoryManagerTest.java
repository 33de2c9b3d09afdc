/*
 * Feeds PNG, PDF, SVG and unknown-type bytes through the default FileThumbnailFactoryManager and
 * decodes each result. Every result must fit the 100x100 box and keep the expected colours at
 * chosen pixels. The PNG test also adds a factory that consumes the stream and then fails, to show
 * a later factory still gets the data.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

import jp.drarelor.treeeditor.link.TargetImage;

public class FileThumbnailFactoryManagerTest {

	/**
	 * The box each thumbnail must fit. Aspect ratio is kept, so 400x200 becomes 100x50.
	 */
	private static final Dimension SIZE = new Dimension(100, 100);

	/**
	 * A new instance for each test, so the factory added in one test does not affect the others.
	 */
	private final FileThumbnailFactoryManager manager = FileThumbnailFactoryManager.createDefault();

	@Test
	public void pngIsScaledIntoThePreferredSize() throws IOException {
		BufferedImage source = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = source.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 400, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(source, "png", out);
		manager.addFileThumbnailFactory(new ImageThumbnailFactory() {	// 先に試すFactoryが読んでから失敗しても
			@Override
			public TargetImage createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
				// After this factory drains the stream and throws, the PNG must still get a
				// thumbnail, so the next factory has to see the full data.
				in.readAllBytes();
				throw new IOException();
			}
		});

		// The upper-case extension must still match the PNG handling.
		BufferedImage thumb = thumbnail("photo.PNG", out.toByteArray());
		// 400x200 scaled into 100x100 gives 100x50, and the centre pixel (50, 25) keeps the red
		// fill.
		assertEquals(new Dimension(100, 50), new Dimension(thumb.getWidth(), thumb.getHeight()));
		assertEquals(Color.red.getRGB(), thumb.getRGB(50, 25));
	}

	@Test
	public void pdfShowsTheFirstPage() throws IOException {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(PDRectangle.A4);
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);
		content.setNonStrokingColor(Color.black);
		content.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight() / 2);	// 下半分を黒く
		content.fill();
		content.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();

		BufferedImage thumb = thumbnail("paper.pdf", out.toByteArray());
		// A4 is about 595x842 points. Fitting a height of 100 gives a width near 71, and the
		// tolerance of 1 allows for rounding.
		assertEquals(100, thumb.getHeight(), 1);
		assertEquals(71, thumb.getWidth(), 1);
		// PDF y runs upward, so the filled lower half shows at image y 80 and y 20 stays white.
		assertEquals(Color.white.getRGB(), thumb.getRGB(35, 20));
		assertEquals(Color.black.getRGB(), thumb.getRGB(35, 80));
	}

	@Test
	public void svgIsRendered() throws IOException {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
				+ "<rect x=\"20\" width=\"20\" height=\"20\" fill=\"#0000ff\"/></svg>";
		// The 40x20 drawing scales to 100x50. The blue rect covers x 20 to 40, the right half, so
		// x 75 is blue and x 25 shows the white background.
		BufferedImage thumb = thumbnail("drawing.svg", svg.getBytes("utf-8"));
		assertEquals(new Dimension(100, 50), new Dimension(thumb.getWidth(), thumb.getHeight()));
		assertEquals(Color.white.getRGB(), thumb.getRGB(25, 25));
		assertEquals(Color.blue.getRGB(), thumb.getRGB(75, 25));
	}

	@Test
	public void unknownTypeGetsTheDummyPage() throws IOException {
		TargetImage image = manager.createThumbnail("notes.xyz", new ByteArrayInputStream(new byte[] { 1, 2 }), SIZE);
		assertTrue(image.isValid());		// 添付できるように、ダミーも有効な見本
		BufferedImage thumb = ImageIO.read(image.open());
		// Unlike scaled pictures, the placeholder fills the whole 100x100 box.
		assertEquals(SIZE, new Dimension(thumb.getWidth(), thumb.getHeight()));
		int drawn = 0;	// ページの絵と拡張子が描かれている
		for (int y = 0; y < thumb.getHeight(); y++)
			for (int x = 0; x < thumb.getWidth(); x++)
				drawn += (thumb.getRGB(x, y) != Color.white.getRGB()) ? 1 : 0;
		assertTrue(drawn > 0);
	}

	/**
	 * Asserts that the thumbnail is valid and decodes it as an image.
	 */
	private BufferedImage thumbnail(String filename, byte[] data) throws IOException {
		TargetImage image = manager.createThumbnail(filename, new ByteArrayInputStream(data), SIZE);
		assertTrue(image.isValid());
		return ImageIO.read(image.open());
	}
}
