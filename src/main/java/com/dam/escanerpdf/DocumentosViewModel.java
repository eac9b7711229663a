/*
 * Holds the document list as LiveData and runs each AlmacenDocumentos operation on one background
 * thread, so operations execute one after another in submission order. After an operation
 * finishes, the list is reread from disk and posted, and a Boolean outcome is delivered to the
 * caller's callback on the main thread. The document to export is remembered between the user
 * choosing it and picking a destination.
 */
package com.dam.escanerpdf;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Guarda la lista de documentos y las operaciones sobre ellos, que son
 * todas bloqueantes y se ejecutan fuera del hilo principal.
 */
public class DocumentosViewModel extends AndroidViewModel {

    /**
     * A single thread serializes disk work: a rename and a delete of the same file cannot overlap.
     */
    private final ExecutorService ejecutor = Executors.newSingleThreadExecutor();
    private final Handler hiloPrincipal = new Handler(Looper.getMainLooper());

    private final MutableLiveData<List<Documento>> documentos = new MutableLiveData<>();
    private final AlmacenDocumentos almacen;

    /** Documento que se copiará al destino que elija el usuario. */
    private Documento pendienteDeExportar;

    public DocumentosViewModel(@NonNull Application application) {
        super(application);
        almacen = new AlmacenDocumentos(application);
        // The first load also runs in the background; observers receive nothing until this value
        // is posted.
        ejecutor.execute(() -> documentos.postValue(almacen.listar()));
    }

    @NonNull
    public LiveData<List<Documento>> getDocumentos() {
        return documentos;
    }

    /** Recuerda qué documento hay que exportar cuando el usuario elija el destino. */
    public void setPendienteDeExportar(@NonNull Documento documento) {
        pendienteDeExportar = documento;
    }

    public void guardarEscaneo(@NonNull Uri uri, @NonNull Consumer<Boolean> alTerminar) {
        // Succeeds whenever guardarDesdeUri returns without throwing; an IOException becomes false
        // in ejecutar.
        ejecutar(() -> almacen.guardarDesdeUri(uri) != null, alTerminar);
    }

    public void renombrar(@NonNull Documento documento, @NonNull String nombre,
                          @NonNull Consumer<Boolean> alTerminar) {
        ejecutar(() -> almacen.renombrar(documento, nombre), alTerminar);
    }

    public void eliminar(@NonNull Documento documento, @NonNull Consumer<Boolean> alTerminar) {
        ejecutar(() -> almacen.eliminar(documento), alTerminar);
    }

    public void exportar(@NonNull Uri destino, @NonNull Consumer<Boolean> alTerminar) {
        // Read when exportar is called, so a later setPendienteDeExportar does not change which
        // document this export copies; null reports false.
        Documento pendiente = pendienteDeExportar;
        ejecutar(() -> {
            if (pendiente == null) return false;
            almacen.exportar(pendiente, destino);
            return true;
        }, alTerminar);
    }

    private void ejecutar(@NonNull Callable<Boolean> operacion,
                          @NonNull Consumer<Boolean> alTerminar) {
        ejecutor.execute(() -> {
            boolean correcto;
            try {
                // Any exception from the operation is turned into false, so the callback always
                // receives a result.
                correcto = operacion.call();
            } catch (Exception e) {
                correcto = false;
            }
            // Se recarga la lista siempre, también cuando la operación ha fallado.
            documentos.postValue(almacen.listar());
            // Copied to an effectively final variable so the main-thread lambda can capture it.
            boolean resultado = correcto;
            hiloPrincipal.post(() -> alTerminar.accept(resultado));
        });
    }

    @Override
    protected void onCleared() {
        // Stops the worker from accepting new tasks when the ViewModel is discarded; tasks already
        // queued still run.
        ejecutor.shutdown();
    }
}
