/*
 * Copies every file in the folder named by the documentos system property into the app's documents
 * folder, starts MainActivity and prints its title, the empty-list text if visible, each row's
 * name and detail, and the scan button's text. Without the property the path "-" is used; its
 * listFiles gives null, so the app starts with no documents.
 */
package com.dam.escanerpdf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Arranca el programa: MainActivity bajo Robolectric, con el manifiesto, el tema y los recursos
 * de la app, y escribe lo que muestra la pantalla. Con -Ddocumentos=CARPETA empieza con los PDF
 * de esa carpeta. No es una prueba: mvn test no la ejecuta, el README dice cómo lanzarla.
 */
public class Arranque extends PruebaActividad {

    @Test
    public void arrancar() throws Exception {
        File[] origen = new File(System.getProperty("documentos", "-")).listFiles();
        for (File pdf : origen == null ? new File[0] : origen) {
            Files.copy(pdf.toPath(), new File(carpeta, pdf.getName()).toPath());
        }
        iniciar();
        // Deja que se dibujen las filas y que el hilo de las miniaturas termine.
        reposar();
        System.out.println("== " + actividad.getTitle() + " ==");
        TextView vacio = actividad.findViewById(R.id.txtVacio);
        if (vacio.getVisibility() == View.VISIBLE) System.out.println(vacio.getText());
        for (View fila : filas()) {
            System.out.println(texto(fila, R.id.txtNombre) + "  |  " + texto(fila, R.id.txtDetalle));
        }
        // The button is looked up from the decor view because texto takes a View as its root.
        System.out.println("[" + texto(actividad.getWindow().getDecorView(), R.id.fabEscanear) + "]");
    }
}
