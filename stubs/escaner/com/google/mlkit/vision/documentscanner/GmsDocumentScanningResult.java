// Stand-in del escáner de documentos de ML Kit (Google Play services), que ningún registro sirve
// aquí y que depende del dispositivo: solo lo que llama MainActivity. Ver README.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Respuesta del dispositivo de escaneo: el Uri del PDF llega como dato del Intent. */
public class GmsDocumentScanningResult {

    @Nullable
    private final Pdf pdf;

    private GmsDocumentScanningResult(@Nullable Pdf pdf) {
        this.pdf = pdf;
    }

    @NonNull
    public static GmsDocumentScanningResult fromActivityResultIntent(@Nullable Intent datos) {
        Uri uri = datos == null ? null : datos.getData();
        return new GmsDocumentScanningResult(uri == null ? null : new Pdf(uri));
    }

    @Nullable
    public Pdf getPdf() {
        return pdf;
    }

    public static class Pdf {
        private final Uri uri;

        Pdf(@NonNull Uri uri) {
            this.uri = uri;
        }

        @NonNull
        public Uri getUri() {
            return uri;
        }
    }
}
