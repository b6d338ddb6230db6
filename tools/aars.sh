#!/usr/bin/env bash
# Maven cannot put an AAR on the classpath, so this unpacks the AARs that copy-dependencies laid in
# $1: each classes.jar goes into the class output folder $2, and Debian's aapt builds R for the app
# and for every AAR's package into $3, with the resource apk $4 that Robolectric reads.
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
top=$(cd "$(dirname "$0")/.." && pwd)
manifest=$top/src/main/AndroidManifest.xml
mkdir -p "$classes" "$gen"
# A class the app writes itself (Picasso's RequestHandler) is the one that runs, not the AAR's.
own=$(cd "$top/src/main/java" && find . -name '*.java' | sed 's#^\./\(.*\)\.java$#^\1(\\$.*)?\\.class$#')
res=(-S "$top/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    mapfile -t skip < <(unzip -Z1 "$dir/classes.jar" | grep -E "$(paste -sd'|' <<<"$own")" || true)
    unzip -q -o "$dir/classes.jar" -d "$classes" -x "${skip[@]}"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$apk"
