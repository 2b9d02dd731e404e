#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs (their classes into classes/), has aapt make R for the app
# and each library package and the resource apk, and tells Robolectric where they are.
# Arguments: the project's basedir, the framework-res.apk to link against.
set -e
rm -rf aar gen
mkdir -p aar gen classes test-classes/com/android/tools
S=; P=
for f in aars/*.aar; do
  n=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$n"
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$n/res" ]; then S="$S -S $n/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
done
aapt package -f -m -J gen -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" $S --auto-add-overlay \
  --extra-packages "${P#:}" -I "$2" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=cl.talvatra.appcine\n' \
  "$PWD/resources.ap_" "$1/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
