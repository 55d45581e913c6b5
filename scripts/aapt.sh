#!/usr/bin/env bash
# Unpacks each AAR that Maven resolved: its classes go to target/classes, its res/ to aapt.
# aapt then writes R for the app and for every library package, and the resource apk that
# Robolectric reads. Arguments: the AAR list file, target/, the generated sources folder.
set -euo pipefail
list=$1 target=$2 gen=$3
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$gen"
res=() packages=()
IFS=: read -ra files < "$list" || true
for aar in "${files[@]}"; do
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  --custom-package unico.instantsaver --extra-packages "$extra" \
  -J "$gen" -F "$target/res.apk"
