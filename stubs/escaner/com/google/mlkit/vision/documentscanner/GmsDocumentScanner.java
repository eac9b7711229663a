// Stand-in del escáner de documentos de ML Kit (Google Play services), que ningún registro sirve
// aquí y que depende del dispositivo: solo lo que llama MainActivity. Ver README.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/** Cliente del escáner: da el IntentSender que abre la pantalla de escaneo del dispositivo. */
public interface GmsDocumentScanner {

    @NonNull
    Task<IntentSender> getStartScanIntent(@NonNull Activity actividad);
}
