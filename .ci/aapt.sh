#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside them) and runs
# Debian's aapt over the app's and the libraries' resources: R for every package, and the
# resource package Robolectric loads (target/resources.ap_).
set -euo pipefail
target="$1"; framework="$2"
aars="$target/aars"; unpacked="$target/aar-unpacked"
mkdir -p "$target/classes" "$unpacked" "$target/generated-sources/r"
if [ ! -f "$unpacked/.done" ] || [ -n "$(find "$aars" -name '*.aar' -newer "$unpacked/.done")" ]; then
  for aar in $(find "$aars" -name '*.aar' | sort); do
    dir="$unpacked/${aar#$aars/}"; dir="${dir%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  done
  touch "$unpacked/.done"
fi
res_args=(); packages=()
for manifest in $(find "$unpacked" -name AndroidManifest.xml | sort); do
  dir="$(dirname "$manifest")"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" -F "$target/resources.ap_"
