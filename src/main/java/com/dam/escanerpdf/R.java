package com.dam.escanerpdf;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034218;

        private color() {}
    }

    public static final class drawable {
        public static int ic_camera = 2131165346;
        public static int ic_launcher_foreground = 2131165350;
        public static int ic_more_vert = 2131165354;

        private drawable() {}
    }

    public static final class id {
        public static int accionCompartir = 2131230768;
        public static int accionEliminar = 2131230769;
        public static int accionGuardar = 2131230770;
        public static int accionRenombrar = 2131230771;
        public static int btnOpciones = 2131230814;
        public static int fabEscanear = 2131230888;
        public static int imgMiniatura = 2131230925;
        public static int inputNombre = 2131230928;
        public static int recyclerDocumentos = 2131231059;
        public static int txtDetalle = 2131231172;
        public static int txtNombre = 2131231173;
        public static int txtVacio = 2131231174;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_renombrar = 2131427373;
        public static int item_documento = 2131427376;

        private layout() {}
    }

    public static final class menu {
        public static int menu_documento = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {}
    }

    public static final class plurals {
        public static int paginas = 2131689473;

        private plurals() {}
    }

    public static final class string {
        public static int aceptar = 2131755035;
        public static int app_name = 2131755037;
        public static int cancelar = 2131755052;
        public static int compartir = 2131755075;
        public static int confirmar_eliminar_mensaje = 2131755076;
        public static int documento_eliminado = 2131755077;
        public static int documento_guardado = 2131755078;
        public static int eliminar = 2131755079;
        public static int eliminar_documento = 2131755080;
        public static int error_escaner = 2131755082;
        public static int error_guardar = 2131755083;
        public static int error_renombrar = 2131755085;
        public static int escanear = 2131755086;
        public static int guardado_en_movil = 2131755090;
        public static int guardar_en_movil = 2131755091;
        public static int lista_vacia = 2131755095;
        public static int nombre_documento = 2131755196;
        public static int opciones = 2131755197;
        public static int renombrar = 2131755203;
        public static int sin_visor = 2131755210;

        private string() {}
    }

    public static final class style {
        public static int Theme_EscanerPdf = 2131821095;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {}
    }
}
