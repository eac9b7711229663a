/*
 * Keeps the app's PDFs in a "documentos" folder under the private files directory and carries out
 * the file operations on them: listing, copying in from a content Uri, renaming, deleting and
 * copying out to a Uri. Both copy directions share one buffered loop. New names from a scan get a
 * numbered suffix when taken, and a rename is refused when its target already exists. An instance
 * holds only the application context and the folder.
 */
package com.dam.escanerpdf;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acceso a los PDFs guardados en el almacenamiento interno de la app.
 * No se usan permisos de almacenamiento porque los archivos son privados.
 */
public class AlmacenDocumentos {

    /**
     * Limit on the cleaned name before ".pdf" is appended, so a renamed file name is at most 104
     * characters.
     */
    private static final int LONGITUD_MAXIMA_NOMBRE = 100;

    private final Context contexto;
    private final File carpeta;

    public AlmacenDocumentos(@NonNull Context contexto) {
        // The application context is kept instead of the caller's, so the store holds no reference
        // to an activity; it supplies both the files directory and the content resolver.
        this.contexto = contexto.getApplicationContext();
        this.carpeta = new File(this.contexto.getFilesDir(), "documentos");
        // The mkdirs result is ignored; if the folder cannot be created, listFiles returns null
        // and listar yields an empty list.
        if (!carpeta.exists()) {
            //noinspection ResultOfMethodCallIgnored
            carpeta.mkdirs();
        }
    }

    /** Devuelve los documentos guardados, del más reciente al más antiguo. */
    @NonNull
    public List<Documento> listar() {
        List<Documento> documentos = new ArrayList<>();
        // The suffix check lowercases with Locale.ROOT, so "A.PDF" and "a.pdf" both match whatever
        // the device language.
        File[] archivos = carpeta.listFiles((dir, nombre) ->
                nombre.toLowerCase(Locale.ROOT).endsWith(".pdf"));
        if (archivos != null) {
            for (File archivo : archivos) {
                documentos.add(new Documento(archivo));
            }
        }
        // Newest first by the lastModified value captured in each Documento: a file stamped 500
        // sorts before one stamped 300.
        documentos.sort((a, b) -> Long.compare(b.getFecha(), a.getFecha()));
        return documentos;
    }

    /**
     * Copia el PDF generado por el escáner a un nombre definitivo dentro de la app.
     */
    @NonNull
    public File guardarDesdeUri(@NonNull Uri origen) throws IOException {
        // The time uses dots instead of colons; colons are among the characters limpiarNombre
        // strips from names.
        String base = "Escaneo " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss",
                Locale.getDefault()).format(new Date());
        // Two scans saved within the same second get distinct names through the numbered suffix.
        File destino = archivoDisponible(base);
        try (InputStream entrada = contexto.getContentResolver().openInputStream(origen);
             OutputStream salida = new FileOutputStream(destino)) {
            // openInputStream can return null; the destination file already exists by then, so
            // throwing sends control to the catch that deletes it.
            if (entrada == null) {
                throw new IOException("No se puede leer el archivo escaneado");
            }
            copiar(entrada, salida);
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            destino.delete();
            // The partial or empty file is deleted before rethrowing, so listar does not show a
            // broken document.
            throw e;
        }
        return destino;
    }

    /** @return true si se renombró correctamente. */
    public boolean renombrar(@NonNull Documento documento, @NonNull String nuevoNombre) {
        // The name is cleaned first; an empty result means false, with nothing touched on disk.
        String limpio = limpiarNombre(nuevoNombre);
        if (limpio.isEmpty()) return false;
        File destino = new File(carpeta, limpio + ".pdf");
        // Renaming to the current name counts as success without a disk operation.
        if (destino.equals(documento.getArchivo())) return true;
        if (destino.exists()) return false;
        // The target is in the same folder; renameTo's false result is passed straight back to the
        // caller.
        return documento.getArchivo().renameTo(destino);
    }

    public boolean eliminar(@NonNull Documento documento) {
        // Returns File.delete's result, which is false when the file was already gone.
        return documento.getArchivo().delete();
    }

    /** Copia un documento a una ubicación elegida por el usuario (acción "Guardar"). */
    public void exportar(@NonNull Documento documento, @NonNull Uri destino) throws IOException {
        // The Uri chosen by the user is opened for writing through the content resolver; a null
        // stream is reported as an IOException, and try-with-resources still closes the input
        // file.
        try (InputStream entrada = new FileInputStream(documento.getArchivo());
             OutputStream salida = contexto.getContentResolver().openOutputStream(destino)) {
            if (salida == null) {
                throw new IOException("No se puede escribir en el destino elegido");
            }
            copiar(entrada, salida);
        }
    }

    @NonNull
    private File archivoDisponible(@NonNull String base) {
        // Example: if "X.pdf" and "X (2).pdf" exist, the loop tries "X (2).pdf", then "X (3).pdf",
        // and returns the latter.
        File archivo = new File(carpeta, base + ".pdf");
        int numero = 2;
        while (archivo.exists()) {
            archivo = new File(carpeta, base + " (" + numero + ").pdf");
            numero++;
        }
        return archivo;
    }

    @NonNull
    private String limpiarNombre(@NonNull String nombre) {
        String limpio = nombre.trim();
        // A trailing ".pdf" in any case is dropped, so "Factura.PDF" becomes "Factura" and the
        // extension is not doubled when renombrar appends it.
        if (limpio.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            limpio = limpio.substring(0, limpio.length() - 4);
        }
        // Quita los caracteres que no se permiten en un nombre de archivo.
        limpio = limpio.replaceAll("[\\\\/:*?\"<>|]", "").trim();
        if (limpio.length() > LONGITUD_MAXIMA_NOMBRE) {
            // Trimming again after the cut stops a space at position 100 from ending the name; the
            // result can still be empty, which renombrar rejects.
            limpio = limpio.substring(0, LONGITUD_MAXIMA_NOMBRE).trim();
        }
        return limpio;
    }

    private void copiar(@NonNull InputStream entrada, @NonNull OutputStream salida)
            throws IOException {
        // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read; the
        // streams are owned and closed by the callers.
        byte[] buffer = new byte[8192];
        int leidos;
        while ((leidos = entrada.read(buffer)) != -1) {
            salida.write(buffer, 0, leidos);
        }
    }
}
