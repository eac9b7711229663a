/*
 * Exercises renaming and deleting factura.pdf through the ⋮ menu dialogs, and the name-cleaning
 * rules of AlmacenDocumentos.renombrar called directly. Each test starts with factura.pdf written
 * before the activity starts. dialogo picks a menu action and returns the AlertDialog Robolectric
 * saw last. The tests press its buttons and wait for the list or the Snackbar to change.
 */
package com.dam.escanerpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Renombrar y eliminar un documento desde el menú ⋮. */
public class RenombrarEliminarTest extends PruebaActividad {

    private File factura;

    @Before
    public void crearFactura() throws Exception {
        factura = escribir("factura.pdf", pdf(1, 595, 842), 2_000_000_000L);
    }

    @Test
    public void renombrarLimpiaElNombreEscrito() throws Exception {
        iniciar();
        esperar(() -> filas().size() == 1);
        AlertDialog dialogo = dialogo(R.id.accionRenombrar);
        assertEquals(actividad.getString(R.string.renombrar),
                texto(dialogo, androidx.appcompat.R.id.alertTitle));
        EditText campo = dialogo.findViewById(R.id.inputNombre);
        assertEquals("factura", campo.getText().toString());
        // The whole base name is selected, 0 to 7 for "factura", so typing replaces it.
        assertEquals(0, campo.getSelectionStart());
        assertEquals(7, campo.getSelectionEnd());
        // Cancel must leave the name as it was.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        reposar();
        assertEquals(Collections.singletonList("factura"), nombres());

        dialogo = dialogo(R.id.accionRenombrar);
        ((EditText) dialogo.findViewById(R.id.inputNombre)).setText(" Factura: marzo.PDF ");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> nombres().equals(Collections.singletonList("Factura marzo")));
        assertTrue(new File(carpeta, "Factura marzo.pdf").exists());
        assertFalse(factura.exists());
        // A successful rename shows no Snackbar.
        assertNull(mensaje());
    }

    @Test
    public void renombrarAUnNombreOcupadoAvisaYNoCambiaNada() throws Exception {
        escribir("recibo.pdf", pdf(1, 595, 842), 1_000_000_000L);
        iniciar();
        esperar(() -> filas().size() == 2);
        AlertDialog dialogo = dialogo(R.id.accionRenombrar);
        ((EditText) dialogo.findViewById(R.id.inputNombre)).setText("recibo");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> mensaje() != null);
        assertEquals(actividad.getString(R.string.error_renombrar), mensaje());
        // Both rows keep their names, and factura stays first because it is newer (2e9 ms against
        // 1e9 ms).
        assertEquals(Arrays.asList("factura", "recibo"), nombres());
    }

    @Test
    public void reglasDelNuevoNombre() throws Exception {
        // No activity here: the store is built on the application, and renombrar returns whether
        // the rename counts as done.
        escribir("recibo.pdf", "recibo", 1_000_000_000L);
        AlmacenDocumentos almacen = new AlmacenDocumentos(RuntimeEnvironment.getApplication());
        // Un nombre ocupado, o uno que se queda vacío al limpiarlo, no cambia nada.
        assertFalse(almacen.renombrar(new Documento(factura), "recibo"));
        // "???" consists only of removed characters, so nothing is left.
        assertFalse(almacen.renombrar(new Documento(factura), "???"));
        // El mismo nombre es un éxito.
        assertTrue(almacen.renombrar(new Documento(factura), "factura.Pdf"));
        assertEquals(Arrays.asList("factura.pdf", "recibo.pdf"), archivos());
        // Se quitan \ / : * ? " < > |.
        assertTrue(almacen.renombrar(new Documento(factura), "a\\b/c:d*e?f\"g<h>i|j"));
        File limpio = new File(carpeta, "abcdefghij.pdf");
        assertEquals(Arrays.asList("abcdefghij.pdf", "recibo.pdf"), archivos());
        // Se corta a 100 caracteres y se vuelve a quitar el espacio final.
        String largo = new String(new char[99]).replace('\0', 'x');
        assertTrue(almacen.renombrar(new Documento(limpio), largo + " y más"));
        assertEquals(Arrays.asList("recibo.pdf", largo + ".pdf"), archivos());
    }

    private List<String> archivos() {
        // Arrays.asList over the array supports sorting in place; sorting keeps the check
        // independent of the order list() returns.
        List<String> archivos = Arrays.asList(carpeta.list());
        Collections.sort(archivos);
        return archivos;
    }

    @Test
    public void eliminarPideConfirmacionYBorraElArchivo() throws Exception {
        iniciar();
        esperar(() -> filas().size() == 1);
        AlertDialog dialogo = dialogo(R.id.accionEliminar);
        assertEquals(actividad.getString(R.string.eliminar_documento),
                texto(dialogo, androidx.appcompat.R.id.alertTitle));
        // The message names the document without its extension.
        assertEquals(actividad.getString(R.string.confirmar_eliminar_mensaje, "factura"),
                texto(dialogo, android.R.id.message));
        // Cancel must keep the file and show nothing.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        reposar();
        assertTrue(factura.exists());
        assertNull(mensaje());

        dialogo(R.id.accionEliminar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the Snackbar and the emptied list are awaited together, since either may come
        // first.
        esperar(() -> mensaje() != null && filas().isEmpty());
        assertEquals(actividad.getString(R.string.documento_eliminado), mensaje());
        assertFalse(factura.exists());
    }

    private AlertDialog dialogo(int accion) {
        elegir(accion);
        // The latest dialog Robolectric saw shown, which is the one the menu action just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texto(AlertDialog dialogo, int id) {
        // The title and message are looked up from the dialog window's decor view.
        return texto(dialogo.getWindow().getDecorView(), id);
    }
}
