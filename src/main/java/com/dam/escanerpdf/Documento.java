package com.dam.escanerpdf;

import androidx.annotation.NonNull;

import java.io.File;

/** Representa un PDF guardado por la app. */
public class Documento {

    private final File archivo;
    private final long fecha;
    private final long tamanio;

    /**
     * Date and size are read once here, so a Documento is a snapshot. Later changes to the file
     * need a new instance from listar().
     */
    public Documento(@NonNull File archivo) {
        this.archivo = archivo;
        this.fecha = archivo.lastModified();
        this.tamanio = archivo.length();
    }

    @NonNull
    public File getArchivo() {
        return archivo;
    }

    /** Nombre sin la extensión, que es lo que se muestra al usuario. */
    @NonNull
    public String getNombre() {
        String nombre = archivo.getName();
        int punto = nombre.lastIndexOf('.');
        // The check is "punto > 0" so a name that starts with its only dot is kept whole.
        return punto > 0 ? nombre.substring(0, punto) : nombre;
    }

    public long getFecha() {
        return fecha;
    }

    public long getTamanio() {
        return tamanio;
    }
}
