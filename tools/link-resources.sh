#!/usr/bin/env bash
# Joins the support library's AARs to the build: their classes go into target/classes (Robolectric's
# test AARs into target/test-classes), their resources and the app's are linked by aapt2 into
# target/app.ap_, and R is written for the app's package and each library package.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r
mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/tmp
overlays=() packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  case $name in androidx.*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
  done
  [ "$dest" = $T/classes ] || continue
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    overlays+=(-R $T/flat/$name.zip)
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/app.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --custom-package com.daldato.iambatman --extra-packages "$extra" --java $T/generated-sources/r \
  --auto-add-overlay "${overlays[@]}" -R $T/flat/app.zip
# The first commit's Manifest.java is the app's only Manifest class.
rm -f $T/generated-sources/r/com/daldato/iambatman/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.daldato.iambatman
EOF
