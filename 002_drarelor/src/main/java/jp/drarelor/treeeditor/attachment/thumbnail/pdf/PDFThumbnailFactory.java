/*
 * Renders the first page of a PDF as the thumbnail using Apache PDFBox. A file is selected when
 * its name ends in .pdf in any letter case.
 */
package jp.drarelor.treeeditor.attachment.thumbnail.pdf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;

/** PDFの最初のページをサムネイルにする（Apache PDFBox）. */
public class PDFThumbnailFactory implements FileThumbnailFactory {

    public PDFThumbnailFactory() {
    }

    public String getDescription() {
        return "PDFファイルのサムネイル";
    }

    public boolean isTarget(String filename) {
        if (filename == null)
            throw new IllegalArgumentException();
        return filename.toLowerCase().endsWith(".pdf");
    }

    public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
        if (filename == null || in == null || preferredSize == null)
            throw new IllegalArgumentException();
        // The whole stream is read into memory because this loader takes a byte array; the
        // document is closed in finally, even when rendering fails.
        PDDocument doc = Loader.loadPDF(in.readAllBytes());
        try {
            if (doc.getNumberOfPages() == 0)
                throw new IOException("ページがありません: " + filename);
            PDRectangle box = doc.getPage(0).getCropBox();
            // The scale fits the crop box inside the requested size and, unlike fit, may enlarge.
            // renderImage treats scale 1 as one pixel per point, so a 612x792 page into 200x200
            // gives min(0.327, 0.253) = 0.253, about 155x200.
            double scale = Math.min(preferredSize.width / box.getWidth(), preferredSize.height / box.getHeight());
            BufferedImage image = new PDFRenderer(doc).renderImage(0, (float) scale);
            return new BufferedImageTargetImage(image);
        } finally {
            doc.close();
        }
    }
}
