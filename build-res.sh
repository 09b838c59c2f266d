#!/usr/bin/env bash
# Unpacks the support AARs onto the class path and makes R (and the packaged
# resources Robolectric reads) with aapt from src/main/res and the AARs' res/.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")"
res_args=()
for dir in aar test-aar; do
  [ -d "$target/$dir" ] || continue
  classes=$target/classes
  [ "$dir" = test-aar ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/$dir"/*.aar; do
    out=$target/$dir/$(basename "$aar" .aar)
    rm -rf "$out" && mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
    [ -f "$out/classes.jar" ] && (cd "$classes" && jar xf "$out/classes.jar")
    [ "$dir" = aar ] && [ -d "$out/res" ] && res_args+=(-S "$out/res")
  done
done
rm -rf "$classes/META-INF" "$target/classes/META-INF"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.graphics.drawable \
  -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/test/mysqltest/Manifest.java"  # the project has its own
