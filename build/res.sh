#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): takes in each AAR that the pom lists
# (its classes into target/classes, its res/ to aapt2), compiles and links the app's res/ with
# Debian's aapt2 into target/app.apk (the resource apk Robolectric reads), writes the R classes
# of the library packages, and checks that src/main/java/com/live/teer2/R.java keeps its ids.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-flat" "$T/generated-sources/r" "$T/classes"
overlays=() packages=()
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  # API 31 overrides name @android:color/system_*, absent from the API 29 framework aapt2 links against
  rm -rf "$d"/res/*-v31
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res-flat/$n.zip"
    overlays+=(-R "$T/res-flat/$n.zip")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
aapt2 link -o "$T/app.apk" -I "$FW" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --auto-add-overlay "${overlays[@]}" -R "$T/res-flat/app.zip" \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --output-text-symbols "$T/R.txt"
# the app's own R.java is kept by hand: every id it gives must be the linked one
app_r=src/main/java/com/live/teer2/R.java
awk '/static final class/ {t=$5} /static final int/ {gsub(/;/,""); print t, $5, $7}' "$app_r" |
  while read -r type name id; do
    got=$(awk -v t="$type" -v n="$name" '$2==t && $3==n {print $4}' "$T/R.txt")
    if [ -n "$got" ] && [ "$got" != "$id" ]; then echo "R.$type.$name is $got, R.java says $id" >&2; exit 1; fi
  done
rm -f "$T/generated-sources/r/com/live/teer2/R.java"
