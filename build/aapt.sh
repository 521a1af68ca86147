#!/bin/bash
# Called by exec-maven-plugin in generate-sources (cwd = project basedir).
# 0. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test};
# 1. puts the classes of every unpacked AAR on the class paths (main AARs -> target/classes,
#    test-scope AARs such as androidx.test:monitor -> target/test-classes);
# 2. runs aapt over the app's res/ plus every AAR's res/, generating R.java for the app package
#    and every library package, and a binary resource APK for Robolectric;
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# unpack each AAR (copied by maven-dependency-plugin:copy-dependencies) into its own folder;
# the copies are deleted afterwards so that a later build never sees a stale version
rm -rf $T/aars-main $T/aars-test
for kind in main test; do
  for aar in $T/aar-files/$kind/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aars-$kind/$(basename "$aar" .aar)
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  done
done
rm -rf $T/aar-files

for jar in $T/aars-main/*/classes.jar $T/aars-main/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
done
for jar in $T/aars-test/*/classes.jar $T/aars-test/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/test-classes; fi
done

RES_ARGS=()
PKGS=()
for d in $T/aars-main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd:)

CMD=(aapt package -f -m --auto-add-overlay
  -M src/main/AndroidManifest.xml
  -S src/main/res "${RES_ARGS[@]}"
  -I "$FRAMEWORK"
  -J $T/generated-sources/r
  --extra-packages "$EXTRA"
  -F $T/resources.apk)
if [ -d src/main/assets ]; then CMD+=(-A src/main/assets); fi
echo "${CMD[@]}" > $T/aapt-command.txt
"${CMD[@]}"

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.apk
android_custom_package=com.obvatra.pickitall
PROPS
