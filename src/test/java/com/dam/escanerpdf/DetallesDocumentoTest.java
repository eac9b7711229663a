/*
 * Writes a portrait three-page PDF, a landscape one-page PDF and a non-PDF file with decreasing
 * modification times, so the rows appear in that order. It then checks each row's detail text and
 * thumbnail size.
 */
package com.dam.escanerpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** Páginas, tamaño, fecha y miniatura de cada documento. */
public class DetallesDocumentoTest extends PruebaActividad {

    @Test
    public void muestraPaginasTamanioFechaYMiniaturaDeCadaPdf() throws Exception {
        File vertical = escribir("vertical.pdf", pdf(3, 595, 842), 3_000_000_000L);
        File apaisado = escribir("apaisado.pdf", pdf(1, 800, 400), 2_000_000_000L);
        File roto = escribir("roto.pdf", "no es un PDF", 1_000_000_000L);
        iniciar();
        // Three rows alone are not enough: the wait also needs row 1's detail to show its page
        // count, which may be filled in after the row appears.
        esperar(() -> filas().size() == 3
                && texto(filas().get(1), R.id.txtDetalle).startsWith("1 página · "));
        List<View> filas = filas();

        assertEquals("3 páginas · " + tamanioYFecha(vertical), texto(filas.get(0), R.id.txtDetalle));
        // Thumbnails are 160 wide and keep the page's aspect: 595x842 gives 160*842/595 = 226.4,
        // cut to 226, and 800x400 gives 80.
        assertMiniatura(filas.get(0), 160, 226);
        assertEquals("1 página · " + tamanioYFecha(apaisado), texto(filas.get(1), R.id.txtDetalle));
        assertMiniatura(filas.get(1), 160, 80);
        // Un PDF ilegible conserva su tarjeta, sin páginas ni miniatura.
        assertEquals("roto", texto(filas.get(2), R.id.txtNombre));
        assertEquals(tamanioYFecha(roto), texto(filas.get(2), R.id.txtDetalle));
        assertNull(((ImageView) filas.get(2).findViewById(R.id.imgMiniatura)).getDrawable());
    }

    /**
     * Builds the expected size and date text with the activity's locale-dependent Formatter and a
     * MEDIUM date with SHORT time, so the app's text must match these formats exactly.
     */
    private String tamanioYFecha(File archivo) {
        return Formatter.formatShortFileSize(actividad, archivo.length()) + " · "
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(archivo.lastModified()));
    }

    private static void assertMiniatura(View fila, int ancho, int alto) {
        ImageView imagen = fila.findViewById(R.id.imgMiniatura);
        Bitmap miniatura = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        assertEquals(ancho, miniatura.getWidth());
        assertEquals(alto, miniatura.getHeight());
    }
}
