#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so every AAR that
# maven-dependency-plugin copied is unpacked and its classes go into target/classes; Debian's aapt then makes R for the
# app and for each AAR package that has resources, and writes the resource apk and the
# test_config.properties through which Robolectric finds the app.
set -e
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for f in $T/aars/*.aar; do
  a=${f%.aar}; rm -rf "$a"; unzip -qo "$f" -d "$a"
  [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -d $T/classes
  if [ -d "$a/res" ]; then
    res+=(-S "$a/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lorrilix.minitv
CONFIG
