// Stand-in del PdfRenderer del sistema para el anfitrión (Robolectric), cuyo renderizador nativo
// falla en SDK 35: una shadow registrada en robolectric.properties, solo con lo que llama
// Previsualizador. Cuenta las páginas del PDF y lee el MediaBox de la primera; no dibuja nada.
package com.dam.escanerpdf.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGINA = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern FLUJO = Pattern.compile("(?<!end)stream\\r?\\n");
    private static final Pattern CAJA = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+([^\\s\\]]+)\\s*]");

    @RealObject
    private PdfRenderer real;
    private int paginas;
    private int ancho;
    private int alto;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor entrada) throws IOException {
        // El descriptor no se cierra aquí: lo cierra quien lo abrió.
        byte[] bytes = new FileInputStream(entrada.getFileDescriptor()).readAllBytes();
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Las páginas pueden estar en flujos comprimidos (/ObjStm): se buscan también en ellos.
        Matcher flujo = FLUJO.matcher(pdf);
        StringBuilder texto = new StringBuilder(pdf);
        while (flujo.find()) {
            int fin = pdf.indexOf("endstream", flujo.end());
            try (InflaterInputStream datos = new InflaterInputStream(new ByteArrayInputStream(
                    bytes, flujo.end(), Math.max(0, fin - flujo.end())))) {
                texto.append(new String(datos.readAllBytes(), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // No es un flujo Flate (una imagen, por ejemplo).
            }
        }
        pdf = texto.toString();
        Matcher pagina = PAGINA.matcher(pdf);
        while (pagina.find()) {
            if (paginas++ > 0) continue;
            // El MediaBox de la primera página, o el que hereda de su /Pages si ella no lo tiene.
            int fin = pdf.indexOf("endobj", pagina.end());
            Matcher caja = CAJA.matcher(pdf).region(pdf.lastIndexOf("obj", pagina.start()),
                    fin < 0 ? pdf.length() : fin);
            if (!caja.find() && !(caja = CAJA.matcher(pdf)).find()) {
                throw new IOException("page without MediaBox");
            }
            ancho = (int) (Float.parseFloat(caja.group(3)) - Float.parseFloat(caja.group(1)));
            alto = (int) (Float.parseFloat(caja.group(4)) - Float.parseFloat(caja.group(2)));
        }
        if (paginas == 0) {
            throw new IOException("file not in PDF format or corrupted");
        }
    }

    @Implementation
    protected int getPageCount() {
        return paginas;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int indice) {
        // No index range or single-open-page check here, unlike PdfRenderer, which throws for a
        // bad index or while another page is still open.
        PdfRenderer.Page pagina = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, indice));
        ShadowPagina sombra = Shadow.extract(pagina);
        sombra.ancho = ancho;
        sombra.alto = alto;
        return pagina;
    }

    /**
     * Does nothing, unlike PdfRenderer.close, which also closes the file descriptor it took
     * ownership of.
     */
    @Implementation
    protected void close() {}

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPagina {
        private int ancho;
        private int alto;

        @Implementation
        protected void __constructor__(PdfRenderer documento, int indice) {}

        @Implementation
        protected int getWidth() {
            return ancho;
        }

        @Implementation
        protected int getHeight() {
            return alto;
        }

        /** Deja el bitmap como lo pintó quien llama. */
        @Implementation
        protected void render(Bitmap destino, Rect recorte, Matrix transformacion, int modo) {}

        /**
         * Does nothing here; in PdfRenderer, closing a page frees it so that another page can be
         * opened.
         */
        @Implementation
        protected void close() {}
    }
}
