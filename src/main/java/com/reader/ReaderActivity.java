package com.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrario.nbaagc2016.R;
import com.main.ConferencePapers;
import com.utility.AppToast;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded paper or newsletter (a PDF file) page by page. The extras are "fileName"
 * (the title), "filePath" (the file) and, optionally, "calling_activity": "conf_papers" makes
 * Up return to the ConferencePapers list; otherwise Up just closes the reader.
 */
public class ReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("fileName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout pages = (LinearLayout) findViewById(R.id.pages);
        try {
            showPages(new File(getIntent().getStringExtra("filePath")), pages);
        } catch (IOException | SecurityException e) {
            // A missing, damaged or password-protected file cannot be shown.
            AppToast.showToast(this, "Could not open " + getIntent().getStringExtra("fileName"),
                    Toast.LENGTH_LONG, 0);
            finish();
        }
    }

    /**
     * Renders every page, scaled to the screen's width on a white background, into an ImageView of
     * its own below the previous one.
     */
    private void showPages(File file, LinearLayout pages) throws IOException {
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();

                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } finally {
            // Closing the renderer closes the file too.
            renderer.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if ("conf_papers".equals(getIntent().getStringExtra("calling_activity"))) {
                    startActivity(new Intent(this, ConferencePapers.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
