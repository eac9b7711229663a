// Stand-in del escáner de documentos de ML Kit (Google Play services), que ningún registro sirve
// aquí y que depende del dispositivo: solo lo que llama MainActivity. Ver README.
package com.google.mlkit.vision.documentscanner;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** Opciones del escaneo; viajan como extras en el Intent que atiende el dispositivo. */
public class GmsDocumentScannerOptions {

    public static final int RESULT_FORMAT_PDF = 1;
    public static final int SCANNER_MODE_FULL = 1;

    final Bundle extras;

    private GmsDocumentScannerOptions(@NonNull Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        @NonNull
        public Builder setGalleryImportAllowed(boolean permitida) {
            extras.putBoolean("galeria", permitida);
            return this;
        }

        @NonNull
        public Builder setPageLimit(int limite) {
            extras.putInt("limitePaginas", limite);
            return this;
        }

        @NonNull
        public Builder setResultFormats(int formato, @NonNull int... otros) {
            int[] formatos = new int[otros.length + 1];
            formatos[0] = formato;
            System.arraycopy(otros, 0, formatos, 1, otros.length);
            extras.putIntArray("formatos", formatos);
            return this;
        }

        @NonNull
        public Builder setScannerMode(int modo) {
            extras.putInt("modo", modo);
            return this;
        }

        @NonNull
        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions(new Bundle(extras));
        }
    }
}
