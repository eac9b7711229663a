/*
 * Checks the document list. An empty folder shows the empty-list text. Otherwise only .pdf files
 * appear, whatever the case of the extension (SCAN.PDF is listed, notas.txt is not), newest
 * modification time first and without the extension.
 */
package com.dam.escanerpdf;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** La lista de PDFs guardados. */
public class ListaDocumentosTest extends PruebaActividad {

    @Test
    public void sinDocumentosMuestraElTextoVacio() {
        iniciar();
        assertEquals(Collections.emptyList(), nombres());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.txtVacio).getVisibility());
    }

    @Test
    public void muestraSoloLosPdfDelMasRecienteAlMasAntiguo() throws Exception {
        escribir("antiguo.pdf", pdf(1, 595, 842), 1_000_000_000L);
        escribir("SCAN.PDF", pdf(1, 595, 842), 3_000_000_000L);
        escribir("medio.pdf", pdf(1, 595, 842), 2_000_000_000L);
        escribir("notas.txt", "notas", 4_000_000_000L);
        iniciar();
        esperar(() -> filas().size() == 3);
        // SCAN.PDF loses its upper-case extension too, and the newer notas.txt is left out.
        assertEquals(Arrays.asList("SCAN", "medio", "antiguo"), nombres());
        assertEquals(View.GONE, actividad.findViewById(R.id.txtVacio).getVisibility());
    }
}
