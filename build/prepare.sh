#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs (Maven puts none on a class path), makes R with
# Debian's aapt for the app, the common library and each AAR package, the resource apk and the
# test_config.properties that Robolectric reads, and the AIDL interfaces with Debian's aidl.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/aidl
res=(-S src/main/res)
packages=com.ixsatro.android.commonlibrary
for f in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$f" ] || continue
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  out=$T/classes
  case "$f" in $T/test-aars/*) out=$T/test-aar-classes; mkdir -p $out ;; esac
  # -n: never overwrite, so a class that stubs/ replaces stays the compiled replacement
  [ -f "$d/classes.jar" ] && unzip -q -n "$d/classes.jar" -d $out
  case "$f" in $T/test-aars/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# the project's own Manifest.java is the one built
rm -f $T/generated-sources/r/mappen/android/juxtalab/com/mappen/Manifest.java
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$T/generated-sources/aidl {} \;
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=mappen.android.juxtalab.com.mappen
EOF
