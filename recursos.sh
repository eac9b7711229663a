#!/usr/bin/env bash
# Lo llama pom.xml antes de compilar: descomprime los AAR que copió maven-dependency-plugin,
# deja sus clases en target/classes y enlaza los recursos con el aapt de Debian.
set -e
cd target
rm -rf aar/x && mkdir -p aar/x aar/ids/values classes generated-sources/r
res=() paquetes=""
for aar in aar/*.aar; do
    d=aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    [ -s "$d/R.txt" ] || continue
    paquetes="$paquetes:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
    [ -d "$d/res" ] || continue
    # aapt v1 con la API 29 no acepta estas construcciones de los AAR: se reescriben antes.
    rm -rf "$d"/res/*-v3[1-9]*
    sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' \
        -e '/<attr name="android:lStar" *\/>/d' \
        -e 's/<dimen name=\("[^"]*"\)>\([^<]*%\)<\/dimen>/<item type="dimen" name=\1>\2<\/item>/g' \
        "$d"/res/values*/*.xml
    res+=(-S "$d/res")
done
# Los layouts de material usan @id/ antes de declararlo.
{ echo '<resources>'
  cat aar/x/*/res/layout*/*.xml | grep -o '"@id/[A-Za-z0-9_]*"' | sort -u |
      sed 's/"@id\/\(.*\)"/<item type="id" name="\1"\/>/'
  echo '</resources>'; } > aar/ids/values/ids.xml
aapt package -f -m --non-constant-id --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -S aar/ids \
    --extra-packages "${paquetes#:}" -J generated-sources/r -F recursos.ap_
# R.java, escrito a mano, es la clase R de la app.
rm -rf generated-sources/r/com/dam
# core lee ColorStateListItem_android_lStar, que se quitó arriba: toma el índice de lStar.
sed -i 's/\(public static int ColorStateListItem_lStar = \([0-9]*\);\)/\1 public static int ColorStateListItem_android_lStar = \2;/' \
    $(grep -rl ColorStateListItem_lStar generated-sources/r)
