#!/bin/bash
# Unpacks the Android libraries (AARs) that Maven fetched into target/classes and builds,
# with Debian's aapt2, the R classes of the app and of every library, and the resource
# package (target/resources.ap_) that Robolectric loads.
set -e
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/aar $T/flat $T/generated-sources/r
packages=()
libs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    # the framework aapt2 links against is API 29, which has no android:attr/lStar
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i '/android:lStar/d' {} + 2>/dev/null || true
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $T/flat/$n.zip ] || aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    libs+=(-R $T/flat/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --auto-add-overlay --warn-manifest-validation --manifest src/main/AndroidManifest.xml \
  --extra-packages "$extra" "${libs[@]}" -R $T/flat/app.zip \
  -A src/main/assets --java $T/generated-sources/r -o $T/resources.ap_
