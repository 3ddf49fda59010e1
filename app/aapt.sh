#!/bin/bash
# aapt.sh ROOT AARLIST OUT: one Debian aapt run over ROOT/src/main/res (first: its definitions win) and each
# AAR's res, writing R.java for the app, every library with a non-empty R.txt and the twolinelistpreference
# package into OUT/generated-sources/r, and the resources APK OUT/resources.ap_; then Robolectric's
# com/android/tools/test_config.properties into OUT/test-classes.
set -euo pipefail
root=$(cd "$1" && pwd) list=$2 out=$3
pkg=com.github.aldano.multiwindow.app.android
rm -rf "$out/aar-res" "$out/generated-sources/r"; mkdir -p "$out/aar-res" "$out/generated-sources/r"
res=(-S "$root/src/main/res"); extra=(com.github.aldano.androidlib.twolinelistpreference); n=0
# build-classpath writes no trailing newline: add one, or `read` drops the last AAR
while read -r aar; do
  n=$((n+1)); d="$out/aar-res/$n-$(basename "$aar" .aar)"
  unzip -q -o "$aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done < <({ cat "$list"; echo; } | tr ':' '\n' | grep -v '^$')
assets=(); if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
