#!/usr/bin/env bash
# Prepares the Android parts of the Maven build: unpacks the AARs (jetifying the non-androidx ones),
# puts their classes into target/classes and generates R with Debian's aapt v1.
# Usage: android.sh <build dir> <jetifier class path>
set -euo pipefail
out=$1; jcp=$2
cd "$(dirname "$0")/.."
aars=$out/aar; ex=$out/aar-x; mkdir -p "$ex" "$out/classes" "$out/generated-sources/r"
jargs=()
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar)
  case "$n" in refresh-*) ;; *) continue ;; esac
  mkdir -p "$out/jetified"; jargs+=("$a" "$out/jetified/$n.aar")
done
if [ ${#jargs[@]} -gt 0 ] && [ ! -f "$out/jetified/.done" ]; then
  java -cp "$jcp" build/Jetify.java "${jargs[@]}" && touch "$out/jetified/.done"
fi
res=()
for a in "$aars"/*.aar; do
  n=$(basename "$a" .aar); src=$a
  [ -f "$out/jetified/$n.aar" ] && src=$out/jetified/$n.aar
  d=$ex/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$src" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
    # aapt v1 rejects <id name="x"/>; rewrite it to the long form.
    [ -d "$d/res" ] && { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.bumptech.glide:com.scwang.smart.refresh.layout.kernel:com.scwang.smart.refresh.header.classics:com.scwang.smart.refresh.footer.classics
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" \
  > "$out/test-classes/com/android/tools/test_config.properties"
