/*
 * Checks ReaderActivity with PdfRenderer's native layer replaced by ShadowPdfProcessor. A two-page
 * file written to the papers folder shows as two image views at the screen's width, with the file
 * name as the action bar title. A missing file gives a toast, and the activity finishes.
 */
package com.reader;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrario.nbaagc2016.R;
import com.testsupport.AppTest;
import com.utility.NBAConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shadow lets PdfRenderer open a file and report its page count and size without the native
 * library.
 */
@Config(shadows = ShadowPdfProcessor.class)
public class ReaderActivityTest extends AppTest {

    /**
     * A minimal PDF with two page objects and one MediaBox of 600 by 800, which is all the shadow
     * counts and measures.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 600 800] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private final File paper = new File(NBAConstants.PAPERS_STORAGEPATH, "two-pages.pdf");

    @After
    public void deletePaper() {
        // Removes the written file after each test.
        paper.delete();
    }

    private static ReaderActivity open(String fileName, String filePath) {
        Intent intent = new Intent().putExtra("fileName", fileName).putExtra("filePath", filePath);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    @Test
    public void showsEveryPageOfTheFileAtTheScreensWidth() throws Exception {
        paper.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(paper)) {
            // ISO-8859-1 turns each char into one byte, matching how the shadow reads the file
            // back.
            out.write(TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        }
        ReaderActivity reader = open("two-pages.pdf", paper.getPath());

        assertEquals("two-pages.pdf", reader.getSupportActionBar().getTitle().toString());
        LinearLayout pages = (LinearLayout) reader.findViewById(R.id.pages);
        assertEquals(2, pages.getChildCount());
        int width = reader.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 2; i++) {
            BitmapDrawable page = (BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable();
            assertEquals(width, page.getBitmap().getWidth());
            // Each bitmap keeps the page's proportions: on a screen 480 pixels wide the height is
            // 480 * 800 / 600 = 640.
            assertEquals(width * 800 / 600, page.getBitmap().getHeight());
        }
    }

    @Test
    public void aFileThatIsNotThereIsToldAndTheReaderCloses() {
        // No file is written at this path, so opening it fails.
        ReaderActivity reader = open("gone.pdf", NBAConstants.PAPERS_STORAGEPATH + "gone.pdf");

        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("Could not open gone.pdf", toast.getText().toString());
        assertTrue(reader.isFinishing());
    }
}
