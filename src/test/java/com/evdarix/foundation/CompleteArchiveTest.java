package com.evdarix.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdarix.lib.pdf.library.core.data.model.boxes.ContentBox;
import com.evdarix.lib.pdf.library.core.data.model.material.Material;
import com.evdarix.lib.pdf.library.core.data.model.summary.Summary;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompleteArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">%s</plist>";

    private static final String[][] RELEASE = {
            // issue/content/boxes/ has no directory entry of its own: its file's entry makes it.
            {"issue/"}, {"issue/thumbs/"}, {"issue/summary/"}, {"issue/content/"},
            {"manifest.xml", "<manifest><product href=\"issue\" type=\"pdf\" title=\"Journal\" subtitle=\"17/12\"/></manifest>"},
            {"issue/material.xml", "<document><title>Journal</title><data>"
                    + "<page id=\"p1\" label=\"1\" width=\"600\" height=\"800\"><thumbnail format=\"jpg\" src=\"thumbs/1.jpg\"/>"
                    + "<hdpage format=\"pdf\" src=\"issue.pdf#1\"/></page>"
                    + "<page id=\"p2\" label=\"2\" width=\"600\" height=\"800\"><thumbnail format=\"jpg\" src=\"thumbs/2.jpg\"/>"
                    + "<hdpage format=\"pdf\" src=\"issue.pdf#2\"/></page>"
                    + "</data></document>"},
            {"issue/issue.pdf", "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                    + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 600 800] >> endobj\n"
                    + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                    + "trailer << /Root 1 0 R >>\n%%EOF\n"},
            {"issue/thumbs/1.jpg", "jpg1"},
            {"issue/thumbs/2.jpg", "jpg2"},
            {"issue/summary/summary.plist", String.format(PLIST, "<dict>"
                    + "<key>sections</key><dict><key>toc</key><dict><key>items</key><array>"
                    + "<dict><key>collection</key><string>articles</string><key>name</key><string>a1</string></dict>"
                    + "<dict><key>collection</key><string>ads</string><key>name</key><string>x</string></dict>"
                    + "<dict><key>collection</key><string>articles</string><key>name</key><string>a2</string></dict>"
                    + "</array></dict></dict>"
                    + "<key>articles</key><dict>"
                    + "<key>a1</key><dict><key>title</key><string>One</string><key>href</key><string>a1.html</string>"
                    + "<key>pages</key><array><integer>1</integer></array></dict>"
                    + "<key>a2</key><dict><key>title</key><string>Two</string><key>href</key><string>a2.html</string>"
                    + "<key>pages</key><array><integer>2</integer></array></dict>"
                    + "</dict></dict>")},
            {"issue/summary/a1.html", "<html><body>One</body></html>"},
            {"issue/summary/a2.html", "<html><body>Two</body></html>"},
            {"issue/content/boxes/0002.plist", String.format(PLIST, "<dict>"
                    + "<key>MLPageWidth</key><real>600</real><key>MLPageHeight</key><real>800</real>"
                    + "<key>MLPageBoxes</key><array>"
                    + "<dict><key>MLBoxType</key><string>article</string><key>MLBoxContentURL</key><string>a2.html</string>"
                    + "<key>MLBoxRect</key><dict><key>MLBoxLeft</key><integer>60</integer><key>MLBoxTop</key><integer>80</integer>"
                    + "<key>MLBoxWidth</key><integer>300</integer><key>MLBoxHeight</key><integer>400</integer></dict></dict>"
                    + "<dict><key>MLBoxType</key><string>ad</string><key>MLBoxContentURL</key><string>ad.html</string>"
                    + "<key>MLBoxRect</key><dict><key>MLBoxLeft</key><integer>0</integer><key>MLBoxTop</key><integer>0</integer>"
                    + "<key>MLBoxWidth</key><integer>10</integer><key>MLBoxHeight</key><integer>10</integer></dict></dict>"
                    + "</array></dict>")},
            {"../outside.txt", "escaped"},
    };

    private byte[] archive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            for (String[] file : RELEASE) {
                if (file.length == 1) {
                    tar.putArchiveEntry(new TarArchiveEntry(file[0]));
                    tar.closeArchiveEntry();
                    continue;
                }
                byte[] data = file[1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry(file[0], true);
                entry.setSize(data.length);
                tar.putArchiveEntry(entry);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    private CompleteArchive write(byte[] data) throws Exception {
        File file = tmp.newFile("issue.complete");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return new CompleteArchive(Foundation.createContext(RuntimeEnvironment.getApplication()), file);
    }

    @Test
    public void unpackedReleaseGivesPagesArticlesAndBoxes() throws Exception {
        File target = new File(tmp.getRoot(), "out/issue.release");
        Release release = write(archive()).unpackTo(target);

        assertFalse(new File(tmp.getRoot(), "out/outside.txt").exists());
        assertTrue(new File(target, "issue/issue.pdf").isFile());

        Product[] products = release.getManifest().getProducts();
        assertEquals(1, products.length);
        assertEquals("pdf", release.getContentType());
        Product product = products[0];

        Material material = new Material(product);
        assertEquals(2, material.getAllPages().length);
        assertEquals("Journal", material.getTitle());
        assertEquals("issue.pdf", material.getPage(1).getBundle().hdSrc);
        assertEquals(2, material.getPage(1).getBundle().hdPageIndex);

        Summary summary = new Summary(product);
        assertEquals(2, summary.getArticles().length);
        assertEquals(Integer.valueOf(1), summary.getArticleIndexForPage(2));
        assertEquals(Integer.valueOf(1), summary.getStartPage(1));
        assertEquals("Two", summary.getArticles()[1].getTitle());

        assertEquals(0, material.getPage(0).getBoxes().getBoxes().length);
        ContentBox[] boxes = material.getPage(1).getBoxes().getBoxes();
        assertEquals(1, boxes.length);
        assertEquals("a2", boxes[0].getContentName());
        assertEquals(0.1f, boxes[0].boxRect.left, 1e-6);
        assertEquals(0.6f, boxes[0].boxRect.right, 1e-6);
    }

    @Test
    public void truncatedArchiveIsInvalid() throws Exception {
        byte[] data = archive();
        CompleteArchive archive = write(Arrays.copyOf(data, data.length / 2));
        try {
            archive.unpackTo(new File(tmp.getRoot(), "cut.release"));
            fail();
        } catch (InvalidCompleteArchiveException expected) {
        }
    }
}
