#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that Maven copied, puts their classes on the class
# path and makes R and the resource apk with aapt from the app's resources and the AARs' own.
# Usage: aapt.sh <aar dir> <classes dir> <generated source dir> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 gen=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
work=$(dirname "$aars")/aar-unpacked
mkdir -p "$classes" "$gen" "$work"
res_args=()
extra=()
for aar in "$aars"/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$classes/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
