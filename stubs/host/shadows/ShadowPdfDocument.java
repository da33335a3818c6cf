// Stand-in for Android's native PDF writer (the native side of android.graphics.pdf.PdfDocument), which
// Robolectric does not have: each page is drawn on a bitmap and written as one JPEG image per page of a plain
// PDF. Registered for every run in src/test/resources/robolectric.properties.
package host.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation protected long nativeCreateDocument() { return 1; }

    /**
     * No check that the document is open or that the previous page was finished; Android's
     * PdfDocument throws IllegalStateException in both cases.
     */
    @Implementation protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        pages.add(page);
        Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        c.setAccessible(true);
        return c.newInstance(new Canvas(page), info);
    }

    /**
     * Does nothing: Android checks that the page is the current one and ends drawing on it, but
     * here the canvas still draws on the kept bitmap, so later drawing shows up in writeTo.
     */
    @Implementation protected void finishPage(PdfDocument.Page page) { }

    @Implementation protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        pdf.write("%PDF-1.4\n".getBytes());
        offsets.add(pdf.size()); pdf.write("1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n".getBytes());
        offsets.add(pdf.size()); pdf.write(("2 0 obj <</Type/Pages/Kids[" + kids + "]/Count " + pages.size() + ">> endobj\n").getBytes());
        for (int i = 0; i < pages.size(); i++) {
            Bitmap b = pages.get(i);
            int w = b.getWidth(), h = b.getHeight(), n = 3 + 3 * i;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
            offsets.add(pdf.size()); pdf.write((n + " 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h
                    + "]/Resources<</XObject<</Im " + (n + 2) + " 0 R>>>>/Contents " + (n + 1) + " 0 R>> endobj\n").getBytes());
            offsets.add(pdf.size()); pdf.write(((n + 1) + " 0 obj <</Length " + draw.length() + ">> stream\n" + draw + "\nendstream endobj\n").getBytes());
            offsets.add(pdf.size()); pdf.write(((n + 2) + " 0 obj <</Type/XObject/Subtype/Image/Width " + w + "/Height " + h
                    + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpeg.size() + ">> stream\n").getBytes());
            jpeg.writeTo(pdf); pdf.write("\nendstream endobj\n".getBytes());
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) tail.append(String.format("%010d 00000 n \n", o));
        tail.append("trailer <</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes());
        pdf.writeTo(out);
    }
}
