#!/bin/sh
# Makes R and the resources apk with Debian's aapt, and points Robolectric at them.
# (aapt also writes a Manifest.java for the declared permission; the source tree keeps its own.)
# The aars' classes go into the build's classes; their res/ join the app's as overlays.
set -e
T=$1
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=
P=
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar)
  mkdir -p $d
  unzip -o -q $f -d $d
  unzip -o -q $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
rm -f $T/generated-sources/r/com/garrodex/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.garrodex\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ $PWD/src/main/assets > $T/test-classes/com/android/tools/test_config.properties
