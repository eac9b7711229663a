package com.dam.escanerpdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Genera la miniatura y el número de páginas de un {@link File} PDF con la
 * API nativa {@link PdfRenderer}.
 */
public final class Previsualizador {

    /** Resultado de leer un PDF: solo se conserva la primera página (la miniatura). */
    public static class Resultado {
        public final Bitmap miniatura;
        public final int paginas;

        Resultado(Bitmap miniatura, int paginas) {
            this.miniatura = miniatura;
            this.paginas = paginas;
        }
    }

    private Previsualizador() {}

    /**
     * Lee la primera página del PDF y la dibuja en un {@link Bitmap} de
     * {@code anchoPx} píxeles de ancho (el alto se adapta a la proporción
     * real de la página, sea A4 vertical, horizontal u otro formato).
     */
    public static Resultado generar(File archivo, int anchoPx) throws IOException {
        try (ParcelFileDescriptor descriptor =
                     ParcelFileDescriptor.open(archivo, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {

            int paginas = renderer.getPageCount();

            // The page must be closed before the renderer closes, which the nested try guarantees.
            try (PdfRenderer.Page paginaInicial = renderer.openPage(0)) {
                // Integer division truncates, so a 595x842 page at anchoPx 200 gives 168400/595 =
                // 283 px. Math.max keeps the height at least 1 for very wide pages.
                int altoPx = Math.max(1, anchoPx * paginaInicial.getHeight() / paginaInicial.getWidth());
                Bitmap miniatura = Bitmap.createBitmap(anchoPx, altoPx, Bitmap.Config.ARGB_8888);
                // Areas the page doesn't paint stay transparent, so the bitmap is filled white
                // first.
                miniatura.eraseColor(Color.WHITE);
                paginaInicial.render(miniatura, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                return new Resultado(miniatura, paginas);
            }
        }
    }
}
