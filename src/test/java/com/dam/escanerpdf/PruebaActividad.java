/*
 * Base for the activity tests: runs each one under Robolectric with a documents folder in the
 * app's files dir, builds MainActivity and offers helpers to write sample PDFs, wait for
 * background work and read the list, menus and Snackbar. Tests call escribir before iniciar so the
 * files exist when the list first loads. iniciar then waits until the DocumentosViewModel has
 * published a list. esperar and reposar advance the main looper by hand, so work posted from the
 * ViewModel's thread reaches the views.
 */
package com.dam.escanerpdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base de las pruebas: MainActivity arranca como el programa, bajo Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaActividad {

    protected File carpeta;
    protected MainActivity actividad;

    @Before
    public void prepararCarpeta() throws Exception {
        // AndroidViewModelFactory y FileProvider guardan en estáticos la carpeta de la primera
        // prueba, y SnackbarManager el Snackbar de la anterior.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class,
                "sInstance", null);
        // Clearing the FileProvider cache makes the next lookup read the paths again for this
        // test's files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        // The same folder the tests inspect through carpeta; its path may differ between tests,
        // which is why the statics above are reset first.
        carpeta = new File(RuntimeEnvironment.getApplication().getFilesDir(), "documentos");
        // mkdirs returns false when the folder already exists, so isDirectory keeps that case
        // passing.
        assertTrue(carpeta.mkdirs() || carpeta.isDirectory());
    }

    /** Un PDF mínimo de {@code paginas} páginas de ancho x alto puntos. */
    protected static String pdf(int paginas, int ancho, int alto) {
        // Object 1 is the catalog, 2 the page tree and 3 onwards one object per page, each with
        // its own MediaBox; for example pdf(2, 595, 842) writes objects 3 and 4. There is no
        // cross-reference table, which ShadowPdfRenderer does not need because it only scans for
        // /Type /Page and /MediaBox.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"
                + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Count " + paginas + " >> endobj\n");
        for (int i = 0; i < paginas; i++) {
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(ancho).append(' ').append(alto).append("] >> endobj\n");
        }
        return pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString();
    }

    protected File escribir(String nombre, String contenido, long fecha) throws IOException {
        File archivo = new File(carpeta, nombre);
        // ISO-8859-1 turns each char into one byte, so the file length equals the string length.
        Files.write(archivo.toPath(), contenido.getBytes(StandardCharsets.ISO_8859_1));
        // Fixed modification times decide the list order (newest first) and the date text; if
        // setLastModified fails, the test fails here.
        assertTrue(archivo.setLastModified(fecha));
        return archivo;
    }

    protected void iniciar() {
        // setup() takes the activity through create, start and resume until it is visible.
        actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The value stays null until the first load of the documents has been published.
        esperar(() -> new ViewModelProvider(actividad).get(DocumentosViewModel.class)
                .getDocumentos().getValue() != null);
    }

    /** Deja correr el hilo del ViewModel y el principal hasta que se cumpla la condición. */
    protected static void esperar(BooleanSupplier condicion) {
        // Up to 500 rounds, each 10 ms of real sleep plus 20 ms of main-looper time, about 5 s in
        // all. The sleep lets background threads run; the idle then runs what they posted.
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more so that a timeout fails here instead of returning quietly.
        assertTrue(condicion.getAsBoolean());
    }

    /** Deja pasar un rato al hilo del ViewModel y al principal, sin esperar nada en concreto. */
    protected static void reposar() throws InterruptedException {
        // 300 ms of real time for background threads, then one second of looper time for posted
        // work and timed UI such as the Snackbar.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected List<View> filas() {
        RecyclerView lista = actividad.findViewById(R.id.recyclerDocumentos);
        List<View> filas = new ArrayList<>();
        // Only attached children are included, so rows the RecyclerView has not laid out are
        // missing; the tests write few enough documents for all of them to show.
        for (int i = 0; i < lista.getChildCount(); i++) filas.add(lista.getChildAt(i));
        return filas;
    }

    protected List<String> nombres() {
        List<String> nombres = new ArrayList<>();
        for (View fila : filas()) nombres.add(texto(fila, R.id.txtNombre));
        return nombres;
    }

    /** Pulsa ⋮ en la primera tarjeta y elige la acción del menú. */
    protected void elegir(int accion) {
        // Always the first card, which is the most recent document.
        filas().get(0).findViewById(R.id.btnOpciones).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(accion));
    }

    /** El texto del Snackbar que se muestra, o null si no hay ninguno. */
    protected String mensaje() {
        // Material's id for the Snackbar text; the lookup gives null when no Snackbar is in the
        // activity's views.
        TextView texto = actividad.findViewById(com.google.android.material.R.id.snackbar_text);
        return texto == null ? null : texto.getText().toString();
    }

    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
