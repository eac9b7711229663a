/*
 * Drives the first card's open, share and save-a-copy actions against one single-page factura.pdf
 * and checks the Intents MainActivity launches. The @Before writes the file before the activity
 * starts, keeps its bytes and waits for its single row, so every test begins with exactly one
 * card. guardarEn picks Guardar from the ⋮ menu, checks the create-document request and feeds a
 * result back through the shadow activity. The tests then wait for the Snackbar text that
 * mensaje() reads.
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Abrir, compartir y guardar una copia de un documento. */
public class AbrirCompartirGuardarTest extends PruebaActividad {

    /**
     * The content Uri expected for factura.pdf. The tests compare it with the Intent data and also
     * read it back through the ContentResolver, so it must match the way the FileProvider maps the
     * documents folder.
     */
    private static final Uri URI =
            Uri.parse("content://com.dam.escanerpdf.fileprovider/documentos/factura.pdf");

    private byte[] contenido;

    @Before
    public void abrirLista() throws Exception {
        File factura = escribir("factura.pdf", pdf(1, 595, 842), 1_000_000_000L);
        // Kept so the open and save tests can compare the bytes that come through the provider, or
        // that land at the chosen destination, with the stored file.
        contenido = Files.readAllBytes(factura.toPath());
        iniciar();
        esperar(() -> filas().size() == 1);
    }

    @Test
    public void tocarLaTarjetaAbreElPdfConElFileProvider() throws Exception {
        filas().get(0).performClick();
        Intent abrir = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals("application/pdf", abrir.getType());
        assertEquals(URI, abrir.getData());
        assertTrue((abrir.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the Uri back proves the provider serves the stored file itself, not only that
        // the Intent names it.
        assertArrayEquals(contenido, actividad.getContentResolver().openInputStream(URI).readAllBytes());
    }

    @Test
    public void sinVisorDePdfAvisa() {
        // With activity checking on, Robolectric finds no activity for ACTION_VIEW, so starting
        // the viewer fails and the app must show sin_visor instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        filas().get(0).performClick();
        esperar(() -> mensaje() != null);
        assertEquals(actividad.getString(R.string.sin_visor), mensaje());
    }

    @Test
    public void compartirOfreceElPdfEnUnSelector() {
        elegir(R.id.accionCompartir);
        Intent selector = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals(actividad.getString(R.string.compartir),
                selector.getStringExtra(Intent.EXTRA_TITLE));
        Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("application/pdf", enviar.getType());
        assertEquals(URI, enviar.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((enviar.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void guardarEnElMovilCopiaElPdfAlDestinoElegido() throws Exception {
        File destino = new File(actividad.getCacheDir(), "copia.pdf");
        guardarEn(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(destino)));
        esperar(() -> mensaje() != null);
        assertEquals(actividad.getString(R.string.guardado_en_movil), mensaje());
        assertArrayEquals(contenido, Files.readAllBytes(destino.toPath()));
    }

    @Test
    public void guardarSinDestinoNoHaceNadaYUnDestinoNoEscribibleAvisa() throws Exception {
        // A cancelled picker with null data must leave no Snackbar; reposar only gives background
        // work time, since there is no condition to wait for.
        guardarEn(Activity.RESULT_CANCELED, null);
        reposar();
        assertNull(mensaje());

        // The "no" subfolder does not exist in the cache dir, so writing the copy there fails and
        // error_guardar is expected.
        File noEscribible = new File(actividad.getCacheDir(), "no/existe.pdf");
        guardarEn(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(noEscribible)));
        esperar(() -> mensaje() != null);
        assertEquals(actividad.getString(R.string.error_guardar), mensaje());
    }

    /** Elige Guardar en el móvil y responde al selector de destino. */
    private void guardarEn(int resultado, Intent datos) {
        elegir(R.id.accionGuardar);
        ShadowActivity sombra = shadowOf(actividad);
        Intent selector = sombra.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, selector.getAction());
        assertEquals("application/pdf", selector.getType());
        assertEquals("factura.pdf", selector.getStringExtra(Intent.EXTRA_TITLE));
        // Delivers the result as if the system picker had answered that exact request.
        sombra.receiveResult(selector, resultado, datos);
    }
}
