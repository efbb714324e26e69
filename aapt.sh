#!/bin/bash
# Run by Maven after dependency:copy-dependencies put every .aar in target/aars/. Needs apt: aapt android-framework-res (unzip: 4x faster)
# Unpacks each AAR, puts its classes.jar (+libs/*.jar) in target/classes (javac + surefire read it), runs aapt -> R.java + target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
mkdir -p "$B/classes" "$B/generated-sources/r"
res=(-S src/main/res)   # first -S wins on duplicates: app first
pkgs=()
for a in "$B"/aars/*.aar; do
  d=${a%.aar}
  x "$a" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$B/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # an R class (same ids) for each AAR whose R.txt is non-empty: its code reads <package>.R at run time
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/app.ap_"
