/*
 * Runs the single screen: a list of saved PDFs observed from DocumentosViewModel, and a button
 * that starts the Play Services document scanner. The scanner's result comes back through an
 * activity-result launcher, and its PDF Uri is handed to the view model to be copied into app
 * storage. Opening and sharing expose the private file through a FileProvider Uri with a read
 * grant. "Guardar" first records the document in the view model, then a create-document picker
 * returns the destination passed to exportar. Rename and delete go through dialogs, and results
 * are reported with a Snackbar.
 */
package com.dam.escanerpdf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

/**
 * Pantalla única: lista de PDFs guardados y botón para escanear uno nuevo.
 * Toda la lógica del escáner y del PDF vive en Google Play Services, la app
 * solo lanza la actividad, recibe el PDF y lo guarda.
 */
public class MainActivity extends AppCompatActivity implements DocumentoAdapter.OnDocumentoListener {

    /** Número máximo de páginas por escaneo. */
    private static final int PAGINAS_MAXIMAS = 25;

    /**
     * Built in onCreate from the scanner options; a new client is created each time the activity
     * is created.
     */
    private GmsDocumentScanner escaner;
    private DocumentosViewModel viewModel;
    private DocumentoAdapter adapter;
    private TextView txtVacio;

    /** Los lanzadores se registran al crear la actividad, antes de que se inicie. */
    private final ActivityResultLauncher<IntentSenderRequest> lanzadorEscaner =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    this::alRecibirEscaneo);

    /**
     * The argument given to launch is the suggested file name; the picker returns null when the
     * user cancels.
     */
    private final ActivityResultLauncher<String> lanzadorGuardar =
            registerForActivityResult(new ActivityResultContracts.CreateDocument("application/pdf"),
                    this::alElegirDestino);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtVacio = findViewById(R.id.txtVacio);
        RecyclerView recycler = findViewById(R.id.recyclerDocumentos);
        ExtendedFloatingActionButton fab = findViewById(R.id.fabEscanear);

        // ViewModelProvider returns the same instance across configuration changes, so the list
        // and the pending export survive a rotation.
        viewModel = new ViewModelProvider(this).get(DocumentosViewModel.class);
        // The activity itself receives row taps and option taps.
        adapter = new DocumentoAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // Escáner completo, con importación desde la galería y resultado en PDF.
        GmsDocumentScannerOptions opciones = new GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(true)
                .setPageLimit(PAGINAS_MAXIMAS)
                .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
                .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
                .build();
        escaner = GmsDocumentScanning.getClient(opciones);

        fab.setOnClickListener(v -> iniciarEscaneo());

        // Each posted list replaces the adapter's contents, and an empty list shows txtVacio;
        // before the first post, neither is updated.
        viewModel.getDocumentos().observe(this, documentos -> {
            adapter.submitList(documentos);
            txtVacio.setVisibility(documentos.isEmpty() ? android.view.View.VISIBLE
                    : android.view.View.GONE);
        });
    }

    // --------------------------------------------------------------------
    // Eventos de la lista
    // --------------------------------------------------------------------

    @Override
    public void onDocumentoClick(@NonNull Documento documento) {
        // An external viewer opens the content Uri; without the read grant it could not read a
        // file in private storage.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriDe(documento), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can display PDFs, so a message is shown instead of crashing.
            mostrarMensaje(R.string.sin_visor);
        }
    }

    @Override
    public void onOpcionesClick(@NonNull Documento documento, @NonNull android.view.View ancla) {
        PopupMenu menu = new PopupMenu(this, ancla);
        menu.inflate(R.menu.menu_documento);
        menu.setOnMenuItemClickListener(opcion -> {
            int id = opcion.getItemId();
            if (id == R.id.accionCompartir) {
                compartir(documento);
            } else if (id == R.id.accionGuardar) {
                // Must be set before the picker launches, because alElegirDestino triggers
                // exportar, which reads this value.
                viewModel.setPendienteDeExportar(documento);
                // Suggests the current file name, extension included.
                lanzadorGuardar.launch(documento.getArchivo().getName());
            } else if (id == R.id.accionRenombrar) {
                pedirNuevoNombre(documento);
            } else if (id == R.id.accionEliminar) {
                confirmarEliminar(documento);
            }
            // Returns true for any item, marking the click as handled.
            return true;
        });
        menu.show();
    }

    // --------------------------------------------------------------------
    // Escaneo
    // --------------------------------------------------------------------

    private void iniciarEscaneo() {
        // Obtaining the scan intent is asynchronous: success launches it through lanzadorEscaner,
        // and failure shows error_escaner.
        escaner.getStartScanIntent(this)
                .addOnSuccessListener(intentSender -> lanzadorEscaner.launch(
                        new IntentSenderRequest.Builder(intentSender).build()))
                .addOnFailureListener(e -> mostrarMensaje(R.string.error_escaner));
    }

    private void alRecibirEscaneo(@NonNull ActivityResult resultado) {
        // Any result code other than RESULT_OK ends here silently, with nothing saved.
        if (resultado.getResultCode() != RESULT_OK) {
            return; // El usuario canceló el escaneo.
        }
        GmsDocumentScanningResult escaneo =
                GmsDocumentScanningResult.fromActivityResultIntent(resultado.getData());
        // A missing result or a result without a PDF is reported as a save error.
        if (escaneo == null || escaneo.getPdf() == null) {
            mostrarMensaje(R.string.error_guardar);
            return;
        }
        // The callback runs on the main thread, so it can show the Snackbar directly.
        viewModel.guardarEscaneo(escaneo.getPdf().getUri(), correcto ->
                mostrarMensaje(correcto ? R.string.documento_guardado : R.string.error_guardar));
    }

    // --------------------------------------------------------------------
    // Acciones sobre un documento
    // --------------------------------------------------------------------

    private void alElegirDestino(@Nullable Uri destino) {
        // Nothing is exported on cancel; the pending document stays recorded until another
        // "Guardar" replaces it.
        if (destino == null) {
            return; // El usuario canceló el selector.
        }
        viewModel.exportar(destino, correcto ->
                mostrarMensaje(correcto ? R.string.guardado_en_movil : R.string.error_guardar));
    }

    private void compartir(@NonNull Documento documento) {
        // Shares the file as a stream through a chooser, with the same read grant as opening it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uriDe(documento));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.compartir)));
    }

    private void pedirNuevoNombre(@NonNull Documento documento) {
        // Inflated without a parent because the dialog supplies the container.
        android.view.View vista = getLayoutInflater().inflate(R.layout.dialog_renombrar, null);
        TextInputEditText campo = vista.findViewById(R.id.inputNombre);
        // Prefilled with the name without extension and fully selected, so typing replaces it.
        campo.setText(documento.getNombre());
        campo.selectAll();

        // A null field text becomes "", which AlmacenDocumentos.renombrar rejects as empty, so the
        // error message appears.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.renombrar)
                .setView(vista)
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.aceptar, (dialog, which) ->
                        viewModel.renombrar(documento,
                                campo.getText() == null ? "" : campo.getText().toString(),
                                correcto -> {
                                    // Only failure is reported; a successful rename shows up when
                                    // the list reloads.
                                    if (!correcto) mostrarMensaje(R.string.error_renombrar);
                                }))
                .show();
    }

    private void confirmarEliminar(@NonNull Documento documento) {
        // The confirmation message includes the document's displayed name.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.eliminar_documento)
                .setMessage(getString(R.string.confirmar_eliminar_mensaje, documento.getNombre()))
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.eliminar, (dialog, which) ->
                        viewModel.eliminar(documento, correcto ->
                                mostrarMensaje(correcto ? R.string.documento_eliminado
                                        : R.string.error_guardar)))
                .show();
    }

    @NonNull
    private Uri uriDe(@NonNull Documento documento) {
        // getUriForFile requires the authority to match a FileProvider the app declares, and the
        // file to lie within that provider's configured paths.
        return FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", documento.getArchivo());
    }

    private void mostrarMensaje(int recurso) {
        // Attached to the activity's content root so it appears over the whole screen.
        Snackbar.make(findViewById(android.R.id.content), recurso, Snackbar.LENGTH_LONG).show();
    }
}
