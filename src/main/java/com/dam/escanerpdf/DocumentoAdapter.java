/*
 * Binds Documento items to list rows showing name, size, date, a first-page thumbnail and a page
 * count. Thumbnails come from Previsualizador.generar on a single background thread, are stored in
 * an LruCache keyed by absolute path plus modification time, and are posted back to the main
 * thread. The image view's tag records the key a row currently shows, so a late result for a
 * recycled row is dropped. Taps on a row and on its options button are forwarded to the
 * OnDocumentoListener, and DIFF lets ListAdapter work out which rows change when a new list is
 * submitted.
 */
package com.dam.escanerpdf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adaptador de la lista de documentos.
 *
 * Las miniaturas se generan fuera del hilo principal y se guardan en un
 * cache: abrir la lista nunca se bloquea renderizando PDFs.
 */
public class DocumentoAdapter extends ListAdapter<Documento, DocumentoAdapter.DocumentoViewHolder> {

    /** Ancho, en píxeles, al que se renderiza la miniatura de la primera página. */
    private static final int ANCHO_MINIATURA_PX = 160;

    /**
     * Items match by File, and contents by modification time and size: a renamed document counts
     * as one row removed and another inserted, while a same-path file with a new time or size is
     * rebound.
     */
    private static final DiffUtil.ItemCallback<Documento> DIFF =
            new DiffUtil.ItemCallback<Documento>() {
                @Override
                public boolean areItemsTheSame(@NonNull Documento anterior, @NonNull Documento nuevo) {
                    return anterior.getArchivo().equals(nuevo.getArchivo());
                }

                @Override
                public boolean areContentsTheSame(@NonNull Documento anterior, @NonNull Documento nuevo) {
                    return anterior.getFecha() == nuevo.getFecha()
                            && anterior.getTamanio() == nuevo.getTamanio();
                }
            };

    /**
     * Implemented by the host screen; onOpcionesClick also passes the tapped view so a menu can be
     * anchored to it.
     */
    public interface OnDocumentoListener {
        void onDocumentoClick(@NonNull Documento documento);

        void onOpcionesClick(@NonNull Documento documento, @NonNull View ancla);
    }

    private final OnDocumentoListener listener;

    /**
     * One worker renders thumbnails one at a time, in the order rows were bound.
     */
    private final ExecutorService ejecutor = Executors.newSingleThreadExecutor();
    private final Handler hiloPrincipal = new Handler(Looper.getMainLooper());

    /** Cache de miniaturas por archivo y fecha, para que una edición invalide la entrada. */
    private final LruCache<String, Previsualizador.Resultado> cache = new LruCache<>(60);

    /**
     * DIFF is handed to ListAdapter, which uses it to compare each submitted list with the
     * previous one.
     */
    public DocumentoAdapter(@NonNull OnDocumentoListener listener) {
        super(DIFF);
        this.listener = listener;
    }

    @NonNull
    @Override
    public DocumentoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_documento, parent, false);
        return new DocumentoViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentoViewHolder holder, int posicion) {
        Documento documento = getItem(posicion);
        Context contexto = holder.itemView.getContext();
        // Path and timestamp are joined with no separator, e.g. ".../A.pdf" and 123 give
        // ".../A.pdf123"; a new modification time yields a new key, so an old thumbnail is not
        // reused after the file changes.
        String clave = documento.getArchivo().getAbsolutePath() + documento.getFecha();

        holder.txtNombre.setText(documento.getNombre());
        // The tag is set before any background work so the posted callback can check whether the
        // row was rebound meanwhile.
        holder.imgMiniatura.setTag(clave);
        holder.itemView.setOnClickListener(v -> listener.onDocumentoClick(documento));
        holder.btnOpciones.setOnClickListener(v -> listener.onOpcionesClick(documento, v));

        // A cache hit shows the thumbnail and page count at once with no background job.
        Previsualizador.Resultado guardado = cache.get(clave);
        if (guardado != null) {
            mostrar(holder, documento, guardado);
            return;
        }

        // Clears the previous document's image from a recycled row; the detail omits the page
        // count until rendering finishes.
        holder.imgMiniatura.setImageDrawable(null);
        holder.txtDetalle.setText(detalle(contexto, documento, -1));

        // Rebinding a row quickly can queue several jobs; each one still fills the cache even if
        // its result is no longer displayed.
        ejecutor.execute(() -> {
            try {
                Previsualizador.Resultado resultado =
                        Previsualizador.generar(documento.getArchivo(), ANCHO_MINIATURA_PX);
                // The result is cached before the row check, so a later bind of the same document
                // is served from the cache.
                cache.put(clave, resultado);
                hiloPrincipal.post(() -> {
                    // Solo se actualiza si el holder sigue mostrando este mismo documento.
                    if (clave.equals(holder.imgMiniatura.getTag())) {
                        mostrar(holder, documento, resultado);
                    }
                });
            } catch (Exception e) {
                // Documento ilegible: la card se queda sin miniatura en vez de romper la lista.
            }
        });
    }

    /**
     * Applies a finished result: the bitmap plus a detail line that now includes the page count.
     */
    private void mostrar(DocumentoViewHolder holder, Documento documento,
                         Previsualizador.Resultado resultado) {
        holder.imgMiniatura.setImageBitmap(resultado.miniatura);
        holder.txtDetalle.setText(detalle(holder.itemView.getContext(), documento, resultado.paginas));
    }

    @NonNull
    private String detalle(@NonNull Context contexto, @NonNull Documento documento, int paginas) {
        String tamanio = Formatter.formatShortFileSize(contexto, documento.getTamanio());
        String fecha = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(documento.getFecha()));
        // Passing -1 omits pages: "1.2 MB · date" before rendering, "3 pages · 1.2 MB · date"
        // after, with the plural resource choosing the form for the count.
        if (paginas < 0) {
            return tamanio + " · " + fecha;
        }
        String textoPaginas = contexto.getResources()
                .getQuantityString(R.plurals.paginas, paginas, paginas);
        return textoPaginas + " · " + tamanio + " · " + fecha;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class DocumentoViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgMiniatura;
        final TextView txtNombre;
        final TextView txtDetalle;
        final ImageButton btnOpciones;

        DocumentoViewHolder(@NonNull View vista) {
            super(vista);
            imgMiniatura = vista.findViewById(R.id.imgMiniatura);
            txtNombre = vista.findViewById(R.id.txtNombre);
            txtDetalle = vista.findViewById(R.id.txtDetalle);
            btnOpciones = vista.findViewById(R.id.btnOpciones);
        }
    }
}
