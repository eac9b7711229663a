// Stand-in del escáner de documentos de ML Kit (Google Play services), que ningún registro sirve
// aquí y que depende del dispositivo: solo lo que llama MainActivity. Ver README.
package com.google.mlkit.vision.documentscanner;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanning {

    /** Acción que atiende el dispositivo de escaneo; responde RESULT_OK con el PDF como dato. */
    public static final String ACCION_ESCANEAR = "com.google.mlkit.vision.documentscanner.ESCANEAR";

    private GmsDocumentScanning() {}

    @NonNull
    public static GmsDocumentScanner getClient(@NonNull GmsDocumentScannerOptions opciones) {
        // Unlike ML Kit's Play services scanner, this sends ACCION_ESCANEAR with the options as
        // extras.
        return actividad -> Tasks.forResult(PendingIntent.getActivity(actividad, 0,
                new Intent(ACCION_ESCANEAR).putExtras(opciones.extras),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender());
    }
}
