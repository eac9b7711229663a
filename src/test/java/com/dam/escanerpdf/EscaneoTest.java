/*
 * Presses the scan button, answers the request as the scanning device would, and checks how
 * MainActivity stores the returned PDF in the documents folder. escanear waits for the scanner
 * request to be launched, checks its action and replies with the given result code and data. Each
 * test can then inspect the options that were sent and wait for the Snackbar. Saved scans are
 * named "Escaneo " plus a date and time with dots in the time part, with " (2)" added when that
 * name is already taken.
 */
package com.dam.escanerpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Escanear un documento nuevo con el escáner (su stand-in hace de dispositivo). */
public class EscaneoTest extends PruebaActividad {

    @Test
    public void guardaElPdfEscaneadoYLoMuestra() throws Exception {
        iniciar();
        // Kept to compare with the stored copy; ISO-8859-1 maps each char of the generated PDF to
        // one byte, as escribir does.
        byte[] escaneado = pdf(2, 595, 842).getBytes("ISO-8859-1");
        // The scan is placed in the cache dir, outside the documents folder, so the only file in
        // carpeta afterwards is the saved copy.
        File origen = new File(actividad.getCacheDir(), "escaneo.pdf");
        Files.write(origen.toPath(), escaneado);

        Intent pedido = escanear(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(origen)));

        // Las opciones de MainActivity llegan al escáner.
        assertEquals(25, pedido.getIntExtra("limitePaginas", 0));
        assertTrue(pedido.getBooleanExtra("galeria", false));
        assertEquals(GmsDocumentScannerOptions.SCANNER_MODE_FULL, pedido.getIntExtra("modo", 0));
        assertArrayEquals(new int[] {GmsDocumentScannerOptions.RESULT_FORMAT_PDF},
                pedido.getIntArrayExtra("formatos"));
        esperar(() -> mensaje() != null && filas().size() == 1);
        assertEquals(actividad.getString(R.string.documento_guardado), mensaje());
        File[] guardados = carpeta.listFiles();
        assertEquals(1, guardados.length);
        // A four-digit year, two-digit month, day, hour, minute and second, then .pdf.
        assertTrue(guardados[0].getName().matches(
                "Escaneo \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.pdf"));
        assertArrayEquals(escaneado, Files.readAllBytes(guardados[0].toPath()));
        // The row shows the file name without .pdf.
        assertEquals(Collections.singletonList(guardados[0].getName().replace(".pdf", "")),
                nombres());
    }

    @Test
    public void unNombreOcupadoRecibeUnNumeroSinSobrescribir() throws Exception {
        // Ocupa los nombres de este segundo y de los dos siguientes.
        List<String> ocupados = new ArrayList<>();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
        // Three consecutive seconds are taken because the save may happen in the second the loop
        // ran or up to two seconds later; whichever one it hits, the new file must get a number.
        for (int i = 0; i < 3; i++) {
            long instante = System.currentTimeMillis() + i * 1000L;
            String nombre = "Escaneo " + formato.format(new Date(instante));
            escribir(nombre + ".pdf", "anterior", 1_000_000_000L);
            ocupados.add(nombre);
        }
        iniciar();
        // Written after iniciar and into carpeta itself, so it is removed from the listing below
        // together with the three occupied names.
        File origen = escribir("origen.pdf", "nuevo", 1_000_000_000L);

        escanear(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(origen)));

        esperar(() -> mensaje() != null);
        List<String> nombres = new ArrayList<>(Arrays.asList(carpeta.list()));
        nombres.removeAll(Arrays.asList("origen.pdf", ocupados.get(0) + ".pdf",
                ocupados.get(1) + ".pdf", ocupados.get(2) + ".pdf"));
        assertEquals(1, nombres.size());
        // Whatever second the save used, the one name left must be an occupied name plus " (2)".
        assertTrue(ocupados.contains(nombres.get(0).replace(" (2).pdf", "")));
        // Each earlier file still holds "anterior", which proves that none was overwritten.
        for (String ocupado : ocupados) {
            assertEquals("anterior",
                    new String(Files.readAllBytes(new File(carpeta, ocupado + ".pdf").toPath())));
        }
    }

    @Test
    public void unEscaneoCanceladoNoCambiaNada() throws Exception {
        iniciar();
        // A cancelled scan must add no file and show no Snackbar; reposar only lets background
        // work run.
        escanear(Activity.RESULT_CANCELED, null);
        reposar();
        assertEquals(0, carpeta.list().length);
        assertNull(mensaje());
    }

    @Test
    public void sinPdfAvisaDelErrorYNoDejaArchivo() {
        iniciar();
        // An OK result with no data Uri yields a scanning result without a PDF, which must show
        // error_guardar and leave carpeta empty.
        escanear(Activity.RESULT_OK, new Intent());
        esperar(() -> mensaje() != null);
        assertEquals(actividad.getString(R.string.error_guardar), mensaje());
        assertEquals(0, carpeta.list().length);
    }

    /** Pulsa Escanear y responde como el dispositivo de escaneo; devuelve el Intent que recibió. */
    private Intent escanear(int resultado, Intent datos) {
        actividad.findViewById(R.id.fabEscanear).performClick();
        ShadowActivity sombra = shadowOf(actividad);
        // The request is only launched once the scanner client's Task has delivered its
        // IntentSender, so the test waits for it to appear before taking it.
        esperar(() -> sombra.peekNextStartedActivityForResult() != null);
        Intent pedido = sombra.getNextStartedActivityForResult().intent;
        assertEquals(GmsDocumentScanning.ACCION_ESCANEAR, pedido.getAction());
        sombra.receiveResult(pedido, resultado, datos);
        return pedido;
    }
}
