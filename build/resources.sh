#!/usr/bin/env bash
# Unpacks every AAR: its classes go to target/classes, its res/ joins the one aapt run that writes
# every R class and the resource table (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
r_out=${R_OUT:-$t/generated-sources/r}; ap_out=${AP_OUT:-$t/resources.ap_}
mkdir -p "$t/aar" "$t/classes" "$r_out"
res=() pkgs=(com.landalia.pluginmain androidx.constraintlayout.widget)
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$r_out" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$ap_out" --extra-packages "$extra"
