#!/bin/bash
# Compiles the app's resources together with every AAR's res/ using Debian's aapt (v1).
#   in : src/main/{AndroidManifest.xml,res,assets}, build/android-libs/target/aar-x/*/ (AARs unzipped there)
#   out: app/target/generated-sources/r/**/R.java (app package + every AAR package with a non-empty R.txt)
#        app/target/app.ap_ (resources.arsc + binary manifest + res/ + assets/, loaded by Robolectric)
# aapt v1 rejects a few aapt2-only constructs in AAR res/; fix_res.py rewrites copies under app/target/res-fixed.
set -euo pipefail
A=$(cd "$(dirname "$0")" && pwd); B=$(dirname "$A"); T=$A/target; X=$B/build/android-libs/target/aar-x
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$B/src/main/res" "$B/src/main/assets"
if [ -f "$T/app.ap_" ] && [ -d "$T/generated-sources/r" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/assets" \
     "$B/src/main/AndroidManifest.xml" "$A/aapt-res.sh" "$A/fix_res.py" "$X" -newer "$T/app.ap_" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0; fi
rm -rf "$T/res-fixed" "$T/generated-sources/r"; mkdir -p "$T/res-fixed" "$T/generated-sources/r"
S=(-S "$B/src/main/res"); pk=()
for a in "$X"/*/; do
  n=$(basename "$a")
  if [ -s "$a/R.txt" ]; then pk+=("$(grep -o 'package="[^"]*"' "$a/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then cp -r "$a/res" "$T/res-fixed/$n"; S+=(-S "$T/res-fixed/$n"); fi
done
python3 "$A/fix_res.py" "$T/res-fixed"
extra=$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${S[@]}" -A "$B/src/main/assets" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.ap_"
echo "aapt: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java, $(stat -c %s "$T/app.ap_") bytes app.ap_"
